/*
 * Parses and builds the unencrypted header of a device-link message. The header is a fixed 22-byte
 * head (4-byte type, 4-byte flags, 14-byte id) followed by variable-length auth data in UTF-8. The
 * byte-array constructor reads this layout and encodeHeader writes it back, so both rely on the
 * same offset constants and must change together.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;

/**
 * Pre authentication header for encapsulating communication between the lifetime and follow me applications.
 */

public class PreAuthMsg extends Message {
    private final static int POS_TYPE = 0;

    private final static int LENGTH_TYPE = 4;
    private final static int POS_FLAGS   = POS_TYPE + LENGTH_TYPE;

    private final static int LENGTH_FLAGS     = 4;
    private final static int POS_ID           = POS_FLAGS + LENGTH_FLAGS;

    private final static int LENGTH_ID        = 14;
    /**
     * Auth data therefore start at offset 4 + 4 + 14 = 22.
     */
    private final static int POS_DATA         = POS_ID + LENGTH_ID;

    // Auth data are used for authentication of follow me message.
    // The auth data is send as unencrypted.
    public String authData = "";

    private final static int LENGTH_HEAD = (LENGTH_TYPE + LENGTH_FLAGS + LENGTH_ID);

    public PreAuthMsg() {
    }

    /**
     * The buffer must hold at least the 22-byte head, and everything after offset 22 becomes
     * authData; for example, a 30-byte buffer gives 8 bytes of auth data.
     */
    public PreAuthMsg(byte[] preAuthBuff) {
        type    = Utils.readInt(preAuthBuff, POS_TYPE);
        flags   = Utils.readInt(preAuthBuff, POS_FLAGS);
        id      = new MsgId(Utils.readBytes(preAuthBuff, POS_ID, LENGTH_ID));

        try {
            authData = new String(Utils.duplicate(preAuthBuff, POS_DATA, preAuthBuff.length - POS_DATA), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            Logger.error("UTF-8 unsupported.");
            authData = new String(Utils.duplicate(preAuthBuff, POS_DATA, preAuthBuff.length - POS_DATA));
        }
    }

    public byte[] encodeHeader() {

        byte[] authDataBuff;
        try {
            authDataBuff = authData.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            Logger.error("UTF-8 unsupported.");
            authDataBuff = authData.getBytes();
        }

        // The buffer is sized exactly as head plus auth data; for example, 5 bytes of auth data
        // give a 27-byte header. id.bytes is expected to be 14 bytes, because auth data follow
        // directly at offset 22.
        byte[] buff = new byte[authDataBuff.length + LENGTH_HEAD];

        Utils.writeInt(type, buff, POS_TYPE);
        Utils.writeInt(flags, buff, POS_FLAGS);
        Utils.copy(id.bytes, buff, POS_ID);
        Utils.copy(authDataBuff, buff, POS_DATA);
        return buff;
    }

    @Override
    public String toLogString() {
        return super.toLogString();
    }

    @Override
    public String toString() {
        return "PreAuthMsg {authData='" + authData + '\'' + "} " + super.toString();
    }
}
