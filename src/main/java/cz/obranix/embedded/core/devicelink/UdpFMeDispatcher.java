/*
 * Screens incoming UDP packets for the device link and forwards the accepted ones to
 * DeviceLink.receive. dispatch returns false only when a packet is not in this protocol's
 * ciphertext format, so other dispatchers can try it. Once a packet is claimed, dispatch returns
 * true even if the packet is dropped. Message ids recorded in lastTransactions suppress
 * duplicates, such as the repeated broadcasts of UdpFMeSender.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.cipher.CiphV2;
import cz.obranix.embedded.core.net.UdpDispatcher;
import cz.obranix.embedded.core.net.UdpEndpoint;
import cz.obranix.embedded.core.net.UdpLogWriter;
import cz.obranix.embedded.core.net.UdpPacket;

/**
 * Dispatches UDP packets directed to the Device Link protocol
 */

public class UdpFMeDispatcher implements UdpDispatcher {

    public DeviceLink deviceLink;

    public UdpFMeDispatcher(DeviceLink deviceLink) {
        this.deviceLink = deviceLink;
    }

    public UdpLogWriter log = new UdpLogWriter() {
        @Override
        public String formatMsg(String message) {
            return "UDP FM " + message + ".";
        }
    };

    @Override
    public String getName() {
        return "DeviceLink";
    }

    @Override
    public void endpointClosedCallback() {

    }

    @Override
    public void endpointOpenedCallback() {

    }

    @Override
    public boolean dispatch(UdpPacket packet, UdpEndpoint endpoint) {
        // ciphertext version is kept in the upper nibble of the first byte
        if (packet == null ||
                packet.data == null ||
                packet.data.length == 0 ||
                96 != (packet.data[0] & 0xf0) ||
                !CiphV2.getInstance().isCiphtextFormatValid(packet.data))
            return false;

        // Returning true claims the packet, so it is not offered to other dispatchers while
        // follow-me is off.
        if (!PropManager.getInstance().isLocalFollowMeActive()) {
            log.verbose("not active, discarding packet.");
            return true;
        }

        UdpFMePacket p = new UdpFMePacket();

        byte[] preAuthMsgBuff = CiphV2.getInstance().getHeader(packet.data);
        if (preAuthMsgBuff == null) {
            log.error("received packet has no header or is not compatible.");
            return true;
        }

        PreAuthMsg preAuth = new PreAuthMsg(preAuthMsgBuff);
        // The duplicate check and the put happen under one lock, so two threads receiving the same
        // id cannot both get through. The header was parsed first, so a duplicate is rejected
        // before its body is decrypted.
        synchronized (deviceLink.lastTransactions) {
            if (deviceLink.lastTransactions.containsKey(preAuth.id)) {
                log.debug("received packet has already been handled, discarding");
                return true;
            }

            if (!p.decode(packet, endpoint, log)) {
                log.verbose("received packet could not be decoded");
                return true;
            }

            // The key comes from the decoded packet's header, the same bytes that produced
            // preAuth.id, so later copies match the check above.
            deviceLink.lastTransactions.put(p.msg.id, p.msg.id);
        }
        log.debug("handling msg " + p.msg);

        deviceLink.receive(p.msg, packet.remoteAddr);
        return true;
    }
}
