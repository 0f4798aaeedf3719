/*
 * Mutable holder of the terminal id and version strings; plain getters and setters with no checks,
 * so unset fields stay null.
 */
package cz.obranix.embedded.core.net.packagelink.dto;

/**
 * Subscribes this terminal on the package websocket.
 */
public class SubscribeTerminalRequest {

    private String terminalId;
    private String terminalVersion;

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalVersion() {
        return terminalVersion;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalVersion(String terminalVersion) {
        this.terminalVersion = terminalVersion;
    }
}
