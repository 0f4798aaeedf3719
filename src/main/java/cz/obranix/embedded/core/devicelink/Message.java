/*
 * Holds a device-link message: its id, type, flag bits and text payload. Bit 0x01 of flags marks
 * the message as a response to an earlier request with the same id.
 */
package cz.obranix.embedded.core.devicelink;

import org.json.JSONObject;

/**
 * A device link message.
 */
public class Message {

    public MsgId id;
    public int type;
    public int flags;
    public String data;
    public boolean valid = true;

    /**
     * Evaluates to 0x01, the single bit tested by isResponse and set by setResponse.
     */
    private final static int FLG_RESPONSE = 0x00 | 0x01;


    public boolean isResponse() {
        return (FLG_RESPONSE & flags) != 0;
    }

    public boolean isValid() {
        return valid;
    }

    public void setResponse() {
        // ORs the bit in, so any other flag bits are kept.
        this.flags = this.flags | FLG_RESPONSE;
    }

    public String toLogString() {
        return id + "-" + type + "-" + flags + ", is valid: " + valid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Msg { ");
        sb.append(toLogString());
        sb.append(" data= ");
        sb.append(data);
        sb.append("}");
        return sb.toString();
    }
    
    public JSONObject toJson() {
        return null;
    }

}
