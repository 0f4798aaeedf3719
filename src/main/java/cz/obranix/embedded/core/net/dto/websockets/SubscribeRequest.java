/*
 * Wraps a subscription payload with a numeric opcode as a plain getter and setter bean.
 */
package cz.obranix.embedded.core.net.dto.websockets;

public class SubscribeRequest {

	private SubscribeData data;
	private int opcode;

	public SubscribeData getData() {
		return data;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setData(SubscribeData data) {
		this.data = data;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

}
