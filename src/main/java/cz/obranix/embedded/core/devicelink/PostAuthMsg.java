/*
 * Carries a device-link message body as a UTF-8 string on top of the header fields read by
 * PreAuthMsg. The two-buffer constructor decodes the header and the body separately, and
 * encodeData turns the body back into bytes, using the platform charset if UTF-8 is unavailable.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Logger;

/**
 * Basic input message in Device link protocol
 */

public class PostAuthMsg extends PreAuthMsg {
    public PostAuthMsg() {
    }

    public PostAuthMsg(byte[] preAuthBuff, byte[] postAuthBuff) {
        super(preAuthBuff);
        try {
            data = new String(postAuthBuff, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            Logger.error("UTF-8 unsupported.");
            data = new String(postAuthBuff);
        }
    }

    /**
     * Null data encodes to an empty array, so a message without a body still yields a body buffer.
     */
    public byte[] encodeData() {
        if (data == null)
            return new byte[0];

        try {
            return data.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            Logger.error("UTF-8 unsupported.");
            return data.getBytes();
        }
    }

    @Override
    public String toString() {
        return "PostAuthMsg{} " + super.toString();
    }
}
