/*
 * Parses a resource container into a map from UTF-8 key to raw byte value. The container comes
 * from HDD or USB storage, or from any stream. Loading reads a length-prefixed body, decrypts it
 * in place and walks its key/value entries. It then requires the type and name entries, so a
 * constructed instance holds both until clear() is called. The accessors decode values as UTF-8
 * strings, and getVersion prefers an entry specific to the device hardware version.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.HddStorage;
import cz.obranix.embedded.core.device.UsbStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Resource {
	/**
	 * Upper bound for the whole container including its 4-byte length header; load accepts a body
	 * of at most MAX_RES_LEN - 4 bytes, e.g. 199996 passes and 199997 is rejected before any
	 * allocation.
	 */
	public static int MAX_RES_LEN = 200000;
	
	private static final String RES_SUBTYPE = "res.subtype";
	private static final String RES_TYPE = "res.type";
	private static final String RES_NAME = "res.name";
	private static final String RES_VERSION = "res.version";
	public static final String RT_LOGO = "res.logo";
	
	public static final String RT_SKIN_KYOCERA = "res.skin.kyocera";
	public static final String RT_SKIN_RICOH = "res.skin.ricoh";
	public static final String RT_SKIN_ANDROID = "res.skin.android";
	
	private int buffLen;
	/**
	 * Keys are Strings and values byte arrays; a key repeated in the data keeps the value of its
	 * last occurrence.
	 */
	public final HashMap items = new HashMap();

	
	public Resource(String path, boolean hdd) throws IOException {
		InputStream stream = null;
		try {
			// The stream is closed in the finally block even when load throws.
			stream = (hdd ? HddStorage.getInstance() : UsbStorage.getInstance()).openRead(path);
			load(stream);
		} finally {
			Utils.close(stream);
		}
	}
	
	public Resource(InputStream stream) throws IOException {
		load(stream);
	}

	private void load(InputStream stream) throws IOException {
		buffLen = Utils.readInt(stream);
		if (buffLen < 0 || MAX_RES_LEN - 4 < buffLen) {
			throw new IOException("The stream header contains illegal length.");
		}

		byte[] buff = new byte[buffLen];
		if (buffLen != Utils.readBuff(stream, buff)){
			throw new IOException("The input stream ended prematurely.");
		}
		
		// Decryption works in place on buff; the returned length may be shorter than buffLen but
		// must not exceed it, and only that prefix is parsed.
		int decriptedLen = Ciph.getInstance().hdrDecryptInPlace(buff, 0, buffLen, 26);
		if (decriptedLen > buffLen) {
			throw new IOException("The resource data has illegal length.");
		}
		
		// each entry: 1-byte key length, key, 4-byte value length, value
		int offset = 12;
		// Entries start at offset 12 of the decrypted data and run until the offset reaches
		// decriptedLen; each length check keeps the next read inside that bound.
		while (offset < decriptedLen) {
			int keyLen = buff[offset];
			// buff[offset] is a signed byte, so key lengths above 127 read as negative and are
			// rejected; the +5 covers the key length byte and the 4-byte value length, e.g. keyLen
			// 3 at offset 12 with decriptedLen 20 passes since 8 is not greater than 8.
			if (keyLen < 0 || keyLen + 5 > decriptedLen - offset) {
				throw new IOException("The resource entry contains illegal key length.");
			}
			String key = new String(buff, offset + 1, keyLen, "UTF-8");
			offset += keyLen + 1;

			int val_len = Utils.readInt(buff, offset);
			offset += 4;
			if (val_len < 0 || val_len > decriptedLen - offset) {
				throw new IOException("The resource entry contains illegal value length.");
			}
			
			byte[] value = Utils.duplicate(buff, offset, val_len);
			offset += val_len;
			
			this.items.put(key, value);
		}
		// Checked after all entries are read, so the type and name may appear anywhere in the
		// data.
		if (!this.contains(RES_TYPE) || !this.contains(RES_NAME)) {
			throw new IOException("The resource metadata is missing.");
		}
	}
	
	public void clear() {
		this.items.clear();
	}
	
	public boolean contains(String name) {
		return this.items.containsKey(name);
	}
	
	public byte[] get(String key) {
		return  (byte[]) this.items.get(key);
	}
	
	public byte[] getNotNull(String key) {
		byte[] res = (byte[])items.get(key);
		// Unlike get, a missing key raises the unchecked MyqException instead of returning null.
		if (res == null)
			throw new MyqException("The resource '" + key + "' was not found.");
		
		return res;
	}

	public int getBuffLen() {
		return buffLen;
	}
	
	public String getType() {
		try {
			return new String(getNotNull(RES_TYPE), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	public String getSubType() {
		try {
			byte[] subType = get(RES_SUBTYPE);
			// The subtype is optional, so an absent entry yields an empty string rather than an
			// exception.
			return (subType == null) ? "" : new String(subType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	public String getName() {
		try {
			return new String(getNotNull(RES_NAME), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public String getVersion() {
		try {
			// The hardware version is cast to int and appended, e.g. version 3 looks up
			// res.version.3; if that is absent, the generic res.version entry must exist or
			// MyqException is thrown.
			byte[] binary_ver = get(RES_VERSION + "." + (int) Device.getInstance().getHWVersion());
			if (binary_ver == null) {
				binary_ver = getNotNull(RES_VERSION);
			}

			return new String(binary_ver, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
