/*
 * Sends one Transaction to its host over TCP on a daemon thread. The header and body are encrypted
 * together, then written as a 4-byte ciphertext length followed by the ciphertext, and the socket
 * is closed. Any exception sets transaction.error under Terminal.appLock; executeBlocking checks
 * that flag to stop waiting.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.CiphV2;

import java.io.OutputStream;
import java.net.Socket;

/**
 * DeviceLink transaction TCP sender thread
 */
public class TcpSender extends Thread {

    private final Transaction transaction;

    public TcpSender(Transaction transaction) {
        super("DeviceLink.TcpSender." + Utils.nextCounterValue());
        setDaemon(true);
        synchronized (Terminal.appLock) {
            this.transaction = transaction;
        }
    }

    @Override
    public void run() {

        // The empty block waits until whichever thread holds appLock releases it, so sending
        // starts only after the thread that created this sender has left its locked section.
        synchronized (Terminal.appLock) {
        }
        Logger.debug("Device link TCP sender thread started, connecting to " +
                transaction.host.getHostAddress() + ".");

        Socket socket = null;

        try {
            socket = new Socket(transaction.host, 10030);
            OutputStream os = socket.getOutputStream();

            byte[] ciphText = CiphV2.getInstance().encrypt(transaction.encodeHeader(),
                    transaction.encodeData(), (byte) 2);

            Utils.writeInt(os, ciphText.length);
            os.write(ciphText);
            os.flush();
            os.close();

        } catch (Exception e) {
            Logger.error("Exception in the Device link TCP sender thread.", e);
            synchronized (Terminal.appLock) {
                transaction.error = true;
            }
        } finally {
            // Closing in finally releases the socket even when the connect or write throws.
            Utils.close(socket);
            Logger.debug("Device link TCP sender thread is terminating.");
        }
    }
}
