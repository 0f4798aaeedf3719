/*
 * Pairs a numeric opcode with untyped data, whose runtime type is whatever was stored.
 */
package cz.obranix.embedded.core.net.dto.websockets;

public class WebSocketServerResponse {

	private Object data;
	private int opcode;

	public Object getData() {
		return data;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

}
