// Stand-in for the print-management server's side of the terminal's TCP link (port 11108) and print stream (port 10040).
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.*;

import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.*;
import javax.crypto.spec.*;

/**
 * One connection to the terminal. Frames are a little-endian length and an AES-128/ECB block of
 * [FNV-64 checksum | data length | JSON | zero padding]; the inner data record holds pid, session id and value.
 * Both keys are 16 zero bytes, as the terminal uses while no config password is set.
 */
final class TermLink implements Closeable {
    private static final byte[] ZERO_KEY = new byte[16];
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final String sessionId;
    private int pid;

    TermLink(String host, int port) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(30_000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        sessionId = command(16, null, true).asText();
    }

    /** Sends one command; returns the reply's value, or null when the command gets no reply. */
    JsonNode command(int opcode, JsonNode value, boolean reply) throws IOException {
        String p = String.valueOf(++pid);
        ObjectNode packet = StandInServer.JSON.createObjectNode().put("opcode", opcode).put("pid", p).putNull("param");
        if (sessionId != null) {
            ObjectNode data = StandInServer.JSON.createObjectNode().put("pid", p).put("sid", sessionId);
            data.set("value", value);
            packet.put("data", Base64.getEncoder().encodeToString(seal(data.toString().getBytes(StandardCharsets.UTF_8))));
            packet.put("dataKey", false);
        }
        byte[] frame = seal(packet.toString().getBytes(StandardCharsets.UTF_8));
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(frame.length).array());
        out.write(frame);
        out.flush();
        if (!reply) return null;
        byte[] len = new byte[4];
        in.readFully(len);
        byte[] answer = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(answer);
        JsonNode json = StandInServer.JSON.readTree(open(answer));
        if (json.path("opcode").asInt() != 0) throw new IOException("terminal refused command " + opcode + ": " + json);
        return json.hasNonNull("data") ? StandInServer.JSON.readTree(open(Base64.getDecoder().decode(json.get("data").asText()))).get("value") : null;
    }

    /** Reads the log blocks (12-byte mark, little-endian length, data) that follow GET_LOG_ALL's reply, up to the empty end block. */
    byte[] logBlocks() throws IOException {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        byte[] len = new byte[4];
        for (int n = 1; n > 0; ) {
            in.readFully(new byte[12]);
            in.readFully(len);
            n = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
            log.write(in.readNBytes(n));
        }
        return log.toByteArray();
    }

    private static byte[] seal(byte[] json) throws IOException {
        byte[] buf = new byte[(json.length + 12 + 15) / 16 * 16];
        System.arraycopy(json, 0, buf, 12, json.length);
        ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(8, json.length);
        b.putLong(0, fnv64(buf, 8, json.length + 4));
        return aes(Cipher.ENCRYPT_MODE, buf);
    }

    private static byte[] open(byte[] packet) throws IOException {
        byte[] buf = aes(Cipher.DECRYPT_MODE, packet);
        ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        int len = b.getInt(8);
        if (len < 0 || len > buf.length - 12 || b.getLong(0) != fnv64(buf, 8, len + 4)) throw new IOException("bad TCP link frame");
        return java.util.Arrays.copyOfRange(buf, 12, 12 + len);
    }

    private static long fnv64(byte[] buf, int from, int len) {
        long h = 0xCBF29CE484222325L;
        for (int i = from; i < from + len; i++) {
            h *= 0x100000001B3L;
            h ^= buf[i] & 0xFF;
        }
        return h;
    }

    private static byte[] aes(int mode, byte[] data) throws IOException {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(ZERO_KEY, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Streams print data to the terminal's print link, which forwards it to the device's port. */
    static void printStream(String host, int port, int destinationPort, byte[] data) throws IOException {
        try (Socket s = new Socket(host, port)) {
            byte[] header = ("{\"destinationPort\":" + destinationPort + ",\"encryption\":\"none\"}").getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(header.length).array());
            out.write(header);
            DeflaterOutputStream z = new DeflaterOutputStream(out);
            z.write(data);
            z.finish();
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
