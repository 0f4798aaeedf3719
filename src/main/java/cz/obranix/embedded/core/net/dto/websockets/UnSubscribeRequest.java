/*
 * Wraps an unsubscription payload with a numeric opcode as a plain getter and setter bean.
 */
package cz.obranix.embedded.core.net.dto.websockets;

public class UnSubscribeRequest {

	private UnSubscribeData data;
	private int opcode;

	public UnSubscribeData getData() {
		return data;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setData(UnSubscribeData data) {
		this.data = data;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

}
