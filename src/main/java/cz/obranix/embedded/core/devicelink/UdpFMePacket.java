/*
 * Wraps a PostAuthMsg as a UDP payload. decode splits the ciphertext into the header and the
 * decrypted body and builds msg from both. encode encrypts msg's header and body, passing the same
 * 96 value that UdpFMeDispatcher tests on incoming packets.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.net.UdpEndpoint;
import cz.obranix.embedded.core.net.UdpLogWriter;
import cz.obranix.embedded.core.net.UdpPacket;

/**
 * Device Link communication light UDP packet
 */

public class UdpFMePacket extends UdpPacket {

    public PostAuthMsg msg;

    public UdpFMePacket() {
    }

    public boolean decode(UdpPacket packet, UdpEndpoint endpoint, UdpLogWriter logWriter) {
        return decode(packet.data, 0, packet.data.length, logWriter);
    }

    @Override
    public boolean decode(byte[] data, int posData, int lengthData, UdpLogWriter logWriter) {
        // Only the given range is copied, so decoding works on a slice without touching the
        // caller's array.
        byte[] packetCiphText = Utils.duplicate(data, posData, lengthData);

        byte[] preAuthMsg = CiphV2.getInstance().getHeader(packetCiphText);
        byte[] postAuthMsg = CiphV2.getInstance().getBody(packetCiphText, (byte) 2, true);
        // If either part is missing, msg is left unchanged and false is returned; the dispatcher
        // then drops the packet.
        if (preAuthMsg == null || postAuthMsg == null)
            return false;

        msg = new PostAuthMsg(preAuthMsg, postAuthMsg);
        logWriter.debug("decoded message, ID:" + msg.id + " Type:" + msg.type +
                " flags:" + msg.flags + "-" + msg.data + ".");

        return true;
    }

    @Override
    public byte[] encode(UdpLogWriter logWriter) {
        return CiphV2.getInstance().encrypt((byte) 96, msg.encodeHeader(),
                msg.encodeData(), (byte) 2);
    }

    public UdpFMePacket(PostAuthMsg postAuthMsg) {
        this.msg = postAuthMsg;
    }
}
