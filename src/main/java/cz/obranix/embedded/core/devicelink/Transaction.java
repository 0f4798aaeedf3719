/*
 * A device-link message that tracks its own delivery. The constructors set id, type, data,
 * destination kind and optionally host, and new ids combine the device UID with a unique long.
 * executeBlocking records the start time, hands the transaction to DeviceLink, then waits in
 * one-second steps until isAlive turns false or error is set, and returns whatever response holds.
 * receiveResponse counts down responseWaiting and passes each reply to handleResponse, which
 * subclasses override.
 */
package cz.obranix.embedded.core.devicelink;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Transaction query
 *
 * The Transaction is a message sent over the device link. When executed blocking,
 * it waits for a response until a timeout.
 */
public class Transaction extends PostAuthMsg {

    public boolean error = false;
    public long start;

    public boolean finished = false;

    public Object response = null;

    /**
     * Starts at 1, so the first receiveResponse call makes isAlive report false.
     */
    private int responseWaiting = 1;
    public int destType;
    public InetAddress host;

    public static final int SEND_TO_ALL = 0;
    public static final int SEND_TO_ONE = 1;

    public Transaction(byte[] destId, int msgType, String msgData, int dest) {
        id = new MsgId(destId);
        data = msgData;
        destType = dest;
        type = msgType;
    }

    public Transaction(MsgId originId, int msgType, String msgData, int dest, InetAddress host) {
        this.host = host;
        id = originId;
        data = msgData;
        destType = dest;
        type = msgType;
    }

    public Transaction() {
        id = getNewId();
    }

    public Transaction(int type, String msg, int dest) {
        id = getNewId();
        data = msg;
        destType = dest;
        this.type = type;
    }

    public Transaction(int type, String msg, int dest, int flags) {
        id = getNewId();
        data = msg;
        destType = dest;
        this.type = type;
        this.flags = flags;
    }

    /**
     * If the name cannot be resolved, host stays null and error is set, so executeBlocking returns
     * right after dispatching instead of waiting.
     */
    public Transaction(int type, String msg, int dest, String remoteHostName) {
        this(type, msg, dest);
        try {
            host = InetAddress.getByName(remoteHostName);
        } catch (UnknownHostException e) {
            Logger.error("Error resolving hostname.", e);
            error = true;
        }
    }

    public Transaction(int type, String msg, int dest, InetAddress remoteHost) {
        this(type, msg, dest);
        host = remoteHost;
    }

    public boolean preAuthMsg(PreAuthMsg authMsg) {
        return isValid();
    }

    public final void receiveResponse(String deviceId, PostAuthMsg response) {
        responseWaiting--;
        handleResponse(deviceId, response);
    }

    public MsgId getNewId() {
        // 14 bytes: device UID followed by a unique long at offset 6
        byte[] newId = new byte[14];
        // The unique long is 8 bytes written at offset 6, so it ends exactly at byte 14, filling
        // the 14-byte id field that PreAuthMsg expects.
        Utils.copy(Device.getInstance().getDeviceUid(), newId, 0);
        Utils.writeLong(Utils.getUid(), newId, 6);
        return new MsgId(newId);
    }

    public synchronized void handleResponse(String deviceId, PostAuthMsg response) {
    }

    /**
     * Measured from start, which is set only by executeBlocking; for example, 10001 ms after start
     * this returns true.
     */
    public boolean timeout() {
        return (System.currentTimeMillis() - start) > 10000;
    }

    public boolean isAlive() {
        boolean ok = response != null;
        boolean notServed = responseWaiting > 0;

        // The transaction stays alive only while it is valid, younger than 10 s, without a
        // response object, and still awaiting a reply; any one of these failing ends the wait.
        boolean alive = valid && !timeout() && !ok && notServed;

        Logger.debug("Transaction " + id + " waiting for response, is alive: " + alive +
                " responsesWaiting:" + responseWaiting + " l:" + timeout() +
                " resp:" + ok + ".");

        return alive;
    }

    /**
     * The method is synchronized because wait needs this object's monitor; wait releases the
     * monitor, so the synchronized handleResponse can run while this thread waits.
     */
    public synchronized Object executeBlocking() {
        Logger.debug("Transaction " + id + " executeBlocking, " + data);

        start = System.currentTimeMillis();
        DeviceLink.getInstance().execute(this);

        // wait(1000) returns after at most a second even without a notify, so timeout and error
        // are rechecked at least once per second.
        while (isAlive() && !error) {
            try {
                this.wait(1000);
            } catch (InterruptedException e) {
                // An interrupt is logged, the interrupt status is restored and the wait ends.
                Logger.error("Transaction execution interrupted.", e);
                Thread.currentThread().interrupt();
                break;
            }
        }

        Logger.debug("Transaction " + id + " response: " + response + ".");
        return response;
    }

    public void execute() {
        DeviceLink.getInstance().execute(this);
    }
}
