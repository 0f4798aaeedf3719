/*
 * Builds a Transaction flagged by setResponse, usually carrying the id of the message it answers
 * so the peer can match it. It reacts to no replies of its own, and it is sent through
 * DeviceLink.execute without waiting.
 */
package cz.obranix.embedded.core.devicelink;

import java.net.InetAddress;

/**
 * Response to a received message.
 *
 * The Response does not react on incoming responses - its handleResponse() does nothing.
 */
public class Response extends Transaction {
    public Response(MsgId originId, int responseType, String data, int dest, InetAddress host) {
        super(originId, responseType, data, dest, host);
        setResponse();
    }

    /**
     * Answers msg with msg's own id and type, addressed to the single given host.
     */
    public Response(Message msg, String data, InetAddress host) {
        this(msg.id, msg.type, data, Transaction.SEND_TO_ONE, host);
    }

    public Response(int type, String data, int dest, String host) {
        super(type, data, dest, host);
        setResponse();
    }

    @Override
    public void handleResponse(String deviceId, PostAuthMsg msg) {
        // do nothing
    }

    public Response(int type, String data, int dest, InetAddress host) {
        super(type, data, dest, host);
        setResponse();
    }

    @Override
    public void execute() {
        DeviceLink.getInstance().execute(this);
    }
}
