/*
 * Wraps a message-id byte array as a map key. Equality compares contents, and the hash is computed
 * once and cached. The array must not change after the id is used as a key.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Utils;

/**
 * A message ID.
 */
public class MsgId {

    /**
     * Expected length; the constructor does not check it.
     */
    public final static int ID_LENGTH = 14; // In Bytes

    public byte[] bytes;

    private int hashcode;


    public MsgId(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MsgId) {
            MsgId that = (MsgId) o;
            return Utils.compare(this.bytes, that.bytes);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = hashcode;
        // A cached 0 cannot be told apart from "not computed", so a hash that is really 0 is
        // recomputed on every call.
        if (h != 0) {
            return h;
        }
        
        if (bytes == null) {
            return 0;
        }

        int l = bytes.length;
        h = 1;

        for (int i = 0; i < l; i++) {
            // Same scheme as Arrays.hashCode(byte[]). For example, {1,2} gives 31*(31*1+1)+2 =
            // 994.
            h = 31 * h + bytes[i];
        }

        return hashcode = h;
    }

    @Override
    public String toString() {
        return Utils.byteArrayToHexString(this.bytes);
    }
}
