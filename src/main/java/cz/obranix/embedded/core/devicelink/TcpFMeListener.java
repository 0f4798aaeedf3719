/*
 * Accepts device-link TCP connections and hands each one to a work item that reads one
 * length-prefixed, encrypted message. The header is extracted and pre-authorized by DeviceLink
 * before the body is decrypted. Only then is a PostAuthMsg built from both parts and passed to
 * DeviceLink.receive together with the sender's address. While local follow-me is inactive,
 * connections are dropped without reading anything.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.net.TcpServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class TcpFMeListener extends TcpServer {

    @Override
    public TcpWorkItem getTcpWorkItem(Socket socket) throws IOException {
        return new DeviceLinkTcpWorkItem(socket);
    }

    public TcpFMeListener() {
        super("DeviceLink.TcpListener");
    }

    public class DeviceLinkTcpWorkItem extends TcpWorkItem {
        public DeviceLinkTcpWorkItem(Socket socket) throws IOException {
            super(socket);
        }

        @Override
        public void payload() throws Exception {
            if (!PropManager.getInstance().isLocalFollowMeActive()) {
                Logger.debug("Local follow me is not active, discarding socket.");
                return;
            }

            InputStream is = socket.getInputStream();

            // The mask 0xffffffff is the int -1, so the AND leaves the 4-byte prefix unchanged; a
            // prefix with its top bit set therefore arrives negative, and readMessage rejects it.
            int msgLength = (int) (0xffffffff & Utils.readInt(is));
            byte[] msgBuff = readMessage(is, msgLength);

            byte[] preAuthMsg = CiphV2.getInstance().getHeader(msgBuff);
            if (preAuthMsg == null) {
                Logger.debug("Message contains no header, discarded.");
                return;
            }

            PreAuthMsg preAuth = new PreAuthMsg(preAuthMsg);

            // The header is checked first, so a message refused here is dropped without its body
            // ever being decrypted.
            if (!DeviceLink.getInstance().preAuthorize(preAuth)) {
                return;
            }

            // note: postAuthMsg is message data only
            byte[] postAuthMsg = CiphV2.getInstance().getBody(msgBuff, (byte) 2, true);
            if (postAuthMsg == null) {
                Logger.debug("Message contains no data, discarded.");
                return;
            }

            payload(preAuthMsg, postAuthMsg);
        }

        /**
         * Reads exactly length bytes in chunks of at most 8192. For example, length 20000 needs at
         * least three reads (8192, 8192, 3616). A stream that ends early raises EOFException, and
         * length 0 returns an empty array.
         */
        private byte[] readMessage(InputStream is, int length) throws IOException {
            if (length < 0)
                throw new IOException("Invalid message length: " + length + ".");

            // the buffer grows with the data actually received, not with the announced length
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
            byte[] chunk = new byte[8192];
            int remaining = length;
            while (remaining > 0) {
                int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
                if (n < 0)
                    throw new EOFException("Unexpected end of message.");
                out.write(chunk, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        }

        public void payload(byte[] preAuthMsg, byte[] postAuthMsg) throws Exception {
            // The header bytes are parsed a second time here, this time into the PostAuthMsg,
            // since preAuth from payload() is not passed along.
            PostAuthMsg authMsg = new PostAuthMsg(preAuthMsg, postAuthMsg);
            payload(authMsg);
        }

        public void payload(PostAuthMsg authMsg) throws Exception {
            DeviceLink.getInstance().receive(authMsg, socket.getInetAddress());
        }
    }
}
