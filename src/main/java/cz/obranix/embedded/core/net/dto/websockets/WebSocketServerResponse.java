package cz.obranix.embedded.core.net.dto.websockets;

/**
 * The data is kept as a JSON tree: its toString() is the data's JSON text, which the link parses again.
 */
public class WebSocketServerResponse {

	private com.fasterxml.jackson.databind.JsonNode data;
	private int opcode;

	public Object getData() {
		return data;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setData(com.fasterxml.jackson.databind.JsonNode data) {
		this.data = data;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

}
