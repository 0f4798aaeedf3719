/*
 * Holds one command record: a lead byte, header and body bytes, optional MAC and IV, a key ID and
 * an IV type. Every constructor chains down to init, so header and body are never null after
 * construction. JSON constructors store each object's text as UTF-8 bytes. Key ID and IV type
 * default to values from the CiphV2 singleton. The constructors never set mac or iv, so they stay
 * null unless assigned directly.
 */
package cz.obranix.embedded.core.cipher;

import cz.obranix.embedded.core.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CiphRecord {

	/* Record first byte - should hold KID */
	public byte lead;
	/* Header and Body of the command */
	public byte [] header, body;
	/* MAC and IV which were specified, may be null */
	public byte [] mac, iv;
	/* Key to be used (used at signing operation) */
	public byte keyId, ivType;

	public CiphRecord() {
		this ((byte[]) null);
	}

	public JSONObject getBodyAsJson() throws JSONException {
		return Utils.byteArrayToJson (body);
	}

	public JSONObject getHeaderAsJson() throws JSONException {
		return Utils.byteArrayToJson (header);
	}

	public byte[] getIV() {
		return iv;
	}

	public byte[] getMac() {
		return mac;
	}

	public long getTimeStamp () {
		// Returns -1 unless an IV is present and ivType is 1; then the first eight bytes of iv are
		// read as a long.
		return (null == iv || 1 != ivType) ? -1 : Utils.readLong (iv, 0);
	}

	public void init (byte lead, byte[] header, byte[] body, byte keyId, byte ivType) {
		this.lead = lead;
		// A null header or body becomes an empty array.
		this.header = header == null ? new byte [0] : header;
		this.body = body     == null ? new byte [0] : body;
		this.keyId = keyId;
		this.ivType = ivType;
	}

	public CiphRecord (byte [] header) {
		this (header, (byte []) null);
	}

	public CiphRecord(JSONObject header) {
		this (header, (JSONObject) null);
	}

	public CiphRecord(byte [] header, byte [] body) {
		this ((byte) 0, header, body);
	}

	public CiphRecord(JSONObject header, JSONObject body) {
		this ((byte) 0, header, body);
	}

	public CiphRecord(byte leadingChar, byte [] header, byte [] body) {
		// CiphV2.getInstance() must return an instance before this runs, or the call fails.
		this (leadingChar, header, body, CiphV2.getInstance().getDefaultKeyId (), CiphV2.getInstance().getDefaultIVType ());
	}

	public CiphRecord(byte leadingChar, JSONObject header, JSONObject body) {
		this (leadingChar, header, body, CiphV2.getInstance().getDefaultKeyId (), CiphV2.getInstance().getDefaultIVType ());
	}

	public CiphRecord(byte leadingChar, byte [] header, byte [] body, byte keyid, byte ivtype) {
		init (leadingChar, header, body, keyid, ivtype);
	}

	public CiphRecord(byte leadingChar, JSONObject header, JSONObject body, byte keyId, byte ivType) {
		// Starts with empty arrays; each non-null JSON object then replaces its part with UTF-8
		// text bytes, and a null object leaves its part empty.
		this (leadingChar, (byte []) null, (byte []) null, keyId, ivType);
		try {
			if (header != null) {
				this.header = header.toString().getBytes ("UTF-8");
			}
			if (body != null) {
				this.body = body.toString().getBytes ("UTF-8");
			}
		} catch (UnsupportedEncodingException ex) {
			// Intentionally left blank.
		}
	}
}
