package cz.obranix.embedded.core.net.dto.user;

/**
 * A job of the print-all summary.
 */
public class Job {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
