package cz.obranix.embedded.core.net.packagelink.dto;

/**
 * Result of the terminal subscription, 0 when subscribed.
 */
public class SubscribeTerminalResponse {

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
