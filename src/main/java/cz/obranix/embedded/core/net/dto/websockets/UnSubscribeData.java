package cz.obranix.embedded.core.net.dto.websockets;

/**
 * Id of the subscription to cancel.
 */
public class UnSubscribeData {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
