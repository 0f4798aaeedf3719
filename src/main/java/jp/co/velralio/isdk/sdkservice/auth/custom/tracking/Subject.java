/*
 * Holds one user's copy and print permissions, split by black or full colour and by large or small
 * size, together with a three-state scan setting. The custom serialization packs the eight flags
 * and the scan state into one short, then writes the user id. Scan uses two bits: 512 marks it as
 * set and 256 carries its value, so null, true and false all survive a round trip. getScan treats
 * an unset scan as allowed, while getScanExact exposes the null.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Subject implements Serializable {
    private static final long serialVersionUID = 2180738870490137701L;
    private final short COPY_BLACK_LARGE = 1;
    private final short COPY_BLACK_SMALL = 2;
    private final short COPY_FULLCOLOR_LARGE = 4;
    private final short COPY_FULLCOLOR_SMALL = 8;
    private final short PRINTER_BLACK_LARGE = 16;
    private final short PRINTER_BLACK_SMALL = 32;
    private final short PRINTER_FULLCOLOR_LARGE = 64;
    private final short PRINTER_FULLCOLOR_SMALL = 128;
    /**
     * 512 marks that scan is set, and 256 holds its value; a 256 without 512 is ignored on
     * reading.
     */
    private static final short SCAN_PERMISSION = 256;
    private static final short SCAN_ENABLED = 512;
    private boolean copyBlackLarge = false;
    private boolean copyBlackSmall = false;
    private boolean copyFullColorLarge = false;
    private boolean copyFullColorSmall = false;
    private boolean prtBlackLarge = false;
    private boolean prtBlackSmall = false;
    private boolean prtFullColorLarge = false;
    private boolean prtFullColorSmall = false;
    private String userId = null;
    /**
     * Null means not set. Although transient, it is still written, through the scan bits in
     * writeObject.
     */
    private transient Boolean scan = null;

    public Subject() {
    }

    /**
     * The read order must match writeObject: the short first, then the UTF string. Example: bits
     * 770 (512 + 256 + 2) gives copyBlackSmall true and scan TRUE; bits 512 alone gives scan
     * FALSE.
     */
    private void readObject(ObjectInputStream ois) throws IOException {
        short bits = ois.readShort();
        // Each permission has its own bit from 1 to 128, and readObject and writeObject must use
        // the same value for it.
        this.copyBlackLarge = (bits & 1) > 0;
        this.copyBlackSmall = (bits & 2) > 0;
        this.copyFullColorLarge = (bits & 4) > 0;
        this.copyFullColorSmall = (bits & 8) > 0;
        this.prtBlackLarge = (bits & 16) > 0;
        this.prtBlackSmall = (bits & 32) > 0;
        this.prtFullColorLarge = (bits & 64) > 0;
        this.prtFullColorSmall = (bits & 128) > 0;
        if ((bits & 512) > 0) {
            this.scan = (bits & 256) > 0;
        } else {
            this.scan = null;
        }

        this.userId = ois.readUTF();
    }

    /**
     * Example: copyBlackLarge and prtBlackSmall with scan false give 1 + 32 + 512 = 545.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        short bits = 0;
        if (this.copyBlackLarge) {
            bits = (short)(bits | 1);
        }

        if (this.copyBlackSmall) {
            bits = (short)(bits | 2);
        }

        if (this.copyFullColorLarge) {
            bits = (short)(bits | 4);
        }

        if (this.copyFullColorSmall) {
            bits = (short)(bits | 8);
        }

        if (this.prtBlackLarge) {
            bits = (short)(bits | 16);
        }

        if (this.prtBlackSmall) {
            bits = (short)(bits | 32);
        }

        if (this.prtFullColorLarge) {
            bits = (short)(bits | 64);
        }

        if (this.prtFullColorSmall) {
            bits = (short)(bits | 128);
        }

        // A null scan sets neither bit, which readObject turns back into null.
        if (this.scan != null) {
            bits = (short)(bits | 512);
            if (this.scan) {
                bits = (short)(bits | 256);
            }
        }

        oos.writeShort(bits);
        oos.writeUTF(this.userId);
    }

    public boolean getScan() {
        // Unset scan counts as permitted: null and TRUE return true, and only FALSE returns false.
        return this.scan == null || this.scan;
    }

    public Boolean getScanExact() {
        return this.scan;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isCopyBlackLarge() {
        return this.copyBlackLarge;
    }

    public boolean isCopyBlackSmall() {
        return this.copyBlackSmall;
    }

    public boolean isCopyFullColorLarge() {
        return this.copyFullColorLarge;
    }

    public boolean isCopyFullColorSmall() {
        return this.copyFullColorSmall;
    }

    public boolean isPrtBlackLarge() {
        return this.prtBlackLarge;
    }

    public boolean isPrtBlackSmall() {
        return this.prtBlackSmall;
    }

    public boolean isPrtFullColorLarge() {
        return this.prtFullColorLarge;
    }

    public boolean isPrtFullColorSmall() {
        return this.prtFullColorSmall;
    }

    public void setCopyBlackLarge(boolean copyBlackLarge) {
        this.copyBlackLarge = copyBlackLarge;
    }

    public void setCopyBlackSmall(boolean copyBlackSmall) {
        this.copyBlackSmall = copyBlackSmall;
    }

    public void setCopyFullColorLarge(boolean copyFullColorLarge) {
        this.copyFullColorLarge = copyFullColorLarge;
    }

    public void setCopyFullColorSmall(boolean copyFullColorSmall) {
        this.copyFullColorSmall = copyFullColorSmall;
    }

    public void setPrtBlackLarge(boolean prtBlackLarge) {
        this.prtBlackLarge = prtBlackLarge;
    }

    public void setPrtBlackSmall(boolean prtBlackSmall) {
        this.prtBlackSmall = prtBlackSmall;
    }

    public void setPrtFullColorLarge(boolean prtFullColorLarge) {
        this.prtFullColorLarge = prtFullColorLarge;
    }

    public void setPrtFullColorSmall(boolean prtFullColorSmall) {
        this.prtFullColorSmall = prtFullColorSmall;
    }

    /**
     * A call with a primitive or a literal binds to this overload; a call with null binds to the
     * Boolean one.
     */
    public void setScan(boolean scan) {
        this.scan = scan;
    }

    /**
     * Unlike setScan(boolean), this accepts null, which restores the unset state.
     */
    public void setScanExact(Boolean scan) {
        this.scan = scan;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Subject{copyBlackLarge=").append(this.copyBlackLarge).append(", copyBlackSmall=").append(this.copyBlackSmall).append(", copyFullColorLarge=").append(this.copyFullColorLarge).append(", copyFullColorSmall=").append(this.copyFullColorSmall).append(", prtBlackLarge=").append(this.prtBlackLarge).append(", prtBlackSmall=").append(this.prtBlackSmall).append(", prtFullColorLarge=").append(this.prtFullColorLarge).append(", prtFullColorSmall=").append(this.prtFullColorSmall).append(", userId='").append(this.userId).append('\'').append(", scan=").append(this.scan).append('}');
        return sb.toString();
    }

    /**
     * Same effect as setScanExact; setScan(null) resolves to this overload.
     */
    public void setScan(Boolean scan) {
        this.scan = scan;
    }
}
