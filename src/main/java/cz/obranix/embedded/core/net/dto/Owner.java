package cz.obranix.embedded.core.net.dto;

/**
 * Owner of a print job as the server names it.
 */
public class Owner {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
