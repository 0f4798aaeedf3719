/*
 * Carries one terminal message as a mutable holder. It has an opcode taken from the constants
 * below, an optional request id and a JSON payload, and each is set and read through plain
 * accessors.
 */
package cz.obranix.embedded.core.net.packagelink.dto;

import com.eclipsesource.json.JsonObject;

public class TerminalMessage {

	public final static int OPCODE_SUBSCRIBE = 1;
	public final static int OPCODE_REPORT_TERMINAL_STATUS = 2;
	public final static int OPCODE_REPORT_CONNECTION_STATUS = 3;
	public final static int OPCODE_DISCOVERY_FAILED = 4;
	public final static int OPCODE_THEME_VISUALS_CHANGED = 5;
	public final static int OPCODE_PING = 6;
	public final static int OPCODE_PONG = 7;

	/**
	 * Holds one of the OPCODE_ values; nothing here checks that it is in range.
	 */
	private int opCode;
	private String requestId;
	private JsonObject message;

	public JsonObject getMessage() {
		return message;
	}

	public int getOpCode() {
		return opCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setMessage(JsonObject message) {
		this.message = message;
	}

	public void setOpCode(int opCode) {
		this.opCode = opCode;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

}
