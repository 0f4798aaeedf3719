/*
 * Broadcasts a Transaction on a daemon thread. It wraps the transaction in a UdpFMePacket
 * addressed to the device's broadcast address on port 11108 and sends it three times with
 * one-second sleeps in between, so a run lasts about two seconds. Receivers drop the repeats by
 * message id. Any exception, including an interrupt during a sleep, sets transaction.error under
 * appLock and skips the remaining sends.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.UdpTermLink;

/**
 * Broadcasts a Transaction to Follow-Me devices in the local network.
 *
 * The message is broadcasted three times, one second apart.
 */
public class UdpFMeSender extends Thread {

    public final Transaction transaction;

    public UdpFMeSender(Transaction transaction) {
        super("DeviceLink.UdpSender." + Utils.nextCounterValue());
        setDaemon(true);
        synchronized (Terminal.appLock) {
            this.transaction = transaction;
        }
    }

    @Override
    public void run() {

        // As in TcpSender, this empty block waits until appLock is released before the first
        // broadcast.
        synchronized (Terminal.appLock) {
        }
        Logger.debug("Device link UDP broadcaster thread started.");

        try {
            UdpFMePacket p = new UdpFMePacket(transaction);
            p.remoteAddr = Device.getInstance().getBroadcastAddress();
            p.remotePort = 11108;

            UdpTermLink.getInstance().send(p, true);
            Thread.sleep(1000);

            UdpTermLink.getInstance().send(p, true);
            Thread.sleep(1000);

            UdpTermLink.getInstance().send(p, true);

        } catch (Exception e) {
            Logger.error("Exception in the Device link UDP broadcaster thread.", e);
            synchronized (Terminal.appLock) {
                transaction.error = true;
            }
        } finally {
            Logger.debug("Device link UDP broadcaster thread is terminating.");
        }
    }
}
