/*
 * Builds client-side WebSocket frames. A WsMsg holds the FIN flag, opcode, payload and an optional
 * 4-byte mask key, and getBytes() serialises them into one array: header, extended length, mask
 * key and masked payload. The shared PONG and CLOSE frames are created once at class load, so
 * their mask keys are fixed and reused on every send. WebSocketClient uses the byte[] constructor
 * for outgoing text and the shared frames for control replies, while it parses incoming frames
 * itself.
 */
package cz.obranix.embedded.core.net;

import java.util.Random;

public class WsMsg {

    //Opcodes
    public final static int OPCODE_CONTINUE = 0;
    /**
     * Opcode values as carried in the low four bits of a frame's first byte.
     */
    public final static int OPCODE_TEXT_DATA = 1;
    public final static int OPCODE_BINARY_DATA = 2;
    public final static int OPCODE_CLOSE = 8;
    public final static int OPCODE_PING = 9;
    public final static int OPCODE_PONG = 10;

    //Status codes - Used on the CLOSE methods
    public static final byte[] STATUS_CODE_NORMAL_CLOSURE = {0x03, (byte) 0xE8};

    //Reusable messages
    public final static WsMsg PONG = new WsMsg(true, OPCODE_PONG, null, true);
    /**
     * The close frame carries the two-byte big-endian normal-closure status as its payload.
     */
    public final static WsMsg CLOSE = new WsMsg(true, OPCODE_CLOSE, STATUS_CODE_NORMAL_CLOSURE, true);

    public boolean fin;
    public int opcode;
    public byte[] data;
    public boolean masked;
    public byte[] mask;

    public WsMsg(boolean fin, int opcode, byte[] data, boolean masked, byte[] mask) {
        this.fin = fin;
        this.opcode = opcode;
        this.data = data;
        this.masked = masked;
        this.mask = mask;
    }

    public WsMsg(boolean fin, int opcode, byte[] data, boolean masked) {
        this.fin = fin;
        this.opcode = opcode;
        this.data = data;
        this.masked = masked;
        // Fresh random 4-byte mask key for each instance.
        this.mask = new byte[4];
        new Random().nextBytes(mask);
    }

    /**
     * Final, masked text frame with its own random key; WebSocketClient sends every outgoing text
     * message this way.
     */
    public WsMsg(byte[] data) {
        //Final fragment
        this.fin = true;
        //Mask (all messages are sent to the server from the client masked)
        this.mask = new byte[4];
        new Random().nextBytes(mask);
        //Message will be text
        this.opcode = OPCODE_TEXT_DATA;
        this.masked = true;
        //Add data
        this.data = data;
    }

    /**
     * currentOutput tracks where the payload starts; e.g. a masked 300-byte payload gives 2 + 4 +
     * 2 = 8 and a 308-byte array.
     */
    public byte[] getBytes() {
        byte[] bytes;
        int currentOutput = 2;

        if (masked) {
            currentOutput += 4;
        }
        if (this.data != null) {
            if (this.data.length < 126) {
                //7b
                bytes = new byte[this.data.length + currentOutput];
                bytes[1] = (byte) this.data.length;
            } else if (this.data.length >>> 16 == 0) {
                //16b
                bytes = new byte[this.data.length + 2 + currentOutput];
                bytes[1] = 126;
                bytes[2] = (byte) ((this.data.length >>> 8) & 0xFF);
                bytes[3] = (byte) (this.data.length & 0xFF);
                currentOutput += 2;
            } else {
                //64b
                int dataLength = this.data.length;
                bytes = new byte[this.data.length + 8 + currentOutput];
                bytes[1] = 127;
                bytes[9] = (byte) (dataLength & 0xFF);
                dataLength >>>= 8;
                bytes[8] = (byte) (dataLength & 0xFF);
                dataLength >>>= 8;
                bytes[7] = (byte) (dataLength & 0xFF);
                bytes[6] = (byte) ((dataLength >>> 8) & 0xFF);
                bytes[5] = 0;
                bytes[4] = 0;
                bytes[3] = 0;
                bytes[2] = 0;
                currentOutput += 8;
            }
        } else {
            bytes = new byte[currentOutput];
        }

        //First byte
        bytes[0] = (byte) this.opcode;
        if (this.fin) {
            // Adding 128 sets the FIN bit, since the opcode fits in the low four bits.
            bytes[0] += (byte) 128;
        }

        //second byte
        if (this.masked && this.data == null) {
            bytes[1] += (byte) 128;
        }
        if (this.masked && this.data != null) {
            bytes[1] += (byte) 128;
            // The mask key takes the four bytes just before the payload, and payload byte i is
            // XORed with mask[i & 3], the same cyclic indexing the reader uses to unmask.
            System.arraycopy(this.mask, 0, bytes, currentOutput - 4, this.mask.length);
            for (int i = 0; i < this.data.length; ++i) {
                bytes[i + currentOutput] = (byte) (this.data[i] ^ this.mask[i & 3]);
            }

        } else if (this.data != null) {
            System.arraycopy(this.data, 0, bytes, currentOutput, this.data.length);
        }

        return bytes;
    }

}
