package cz.obranix.embedded.core.net.packagelink;

import cz.obranix.embedded.core.net.packagelink.dto.TerminalMessage;

/**
 * Callback for server responses to a direct Package messages.
 */

public interface TerminalCallback {
    /**
     * Called at most once for each registered request, on the thread that receives socket
     * messages.
     */
    public void onResponse(TerminalMessage message);
}
