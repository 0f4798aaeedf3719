package cz.obranix.embedded.core.cipher;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher records, version 2: a readable header and an AES/CBC encrypted body, signed together by
 * HMAC-SHA256. Layout: lead(1) keyId(1) ivType(1) iv(16) headerLen(4) header bodyLen(4) body mac(32).
 * Used for the encrypted files on the storage (key 1) and for the device link between terminals
 * (key 2).
 */
public class CiphV2 implements CoreModule
{
	/**
	 * Storage files key.
	 */
	public static final byte KID_STORAGE = 1;
	/**
	 * Device link (terminal to terminal) key, derived from the configuration password.
	 */
	public static final byte KID_DEVICE_LINK = 2;

	/**
	 * IV made of the time stamp (ms) followed by random bytes.
	 */
	public static final byte IV_TIMESTAMP = 1;

	/**
	 * Lead byte of device link messages: the version in the upper nibble.
	 */
	public static final byte VERSION = 0x60;

	private static final int IV_LEN = 16;
	private static final int MAC_LEN = 32;
	private static final int HEADER_POS = 3 + IV_LEN;

	/**
	 * Default keys, 128 bits long.
	 */
	private static final byte [] KEY_STORAGE = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte [] KEY_DEVICE_LINK = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private static CiphV2 instance;

	private final Hashtable keys = new Hashtable();

	private final SecureRandom random = new SecureRandom();

	public static CiphV2 getInstance ()
	{
		return instance;
	}

	/**
	 * The previous instance is unplugged before the new one is plugged.
	 */
	public static void setInstance (CiphV2 cipher)
	{
		if (instance != null) instance.unplug();

		instance = cipher;
		instance.plug();
	}

	public byte getDefaultIVType ()
	{
		return IV_TIMESTAMP;
	}

	public byte getDefaultKeyId ()
	{
		return KID_STORAGE;
	}

	public byte [] encrypt (byte [] header, byte [] body, byte keyId)
	{
		return encrypt (VERSION, header, body, keyId);
	}

	public byte [] encrypt (byte lead, byte [] header, byte [] body, byte keyId)
	{
		return encrypt (new CiphRecord (lead, header, body, keyId, getDefaultIVType ()));
	}

	/**
	 * A missing key or a failing cipher is a programming error and throws MyqException.
	 */
	public byte [] encrypt (CiphRecord record)
	{
		try
		{
			byte [] iv = new byte [IV_LEN];
			random.nextBytes (iv);
			if (IV_TIMESTAMP == record.ivType)
				ByteBuffer.wrap (iv).putLong (System.currentTimeMillis ());

			Cipher cipher = Cipher.getInstance ("AES/CBC/PKCS5Padding");
			cipher.init (Cipher.ENCRYPT_MODE, getKey (record.keyId), new IvParameterSpec (iv));
			byte [] body = cipher.doFinal (record.body);

			ByteBuffer out = ByteBuffer.allocate (HEADER_POS + 4 + record.header.length + 4 + body.length + MAC_LEN);
			out.put (record.lead).put (record.keyId).put (record.ivType).put (iv);
			out.putInt (record.header.length).put (record.header);
			out.putInt (body.length).put (body);
			out.put (mac (record.keyId, out.array (), out.position ()));
			record.iv = iv;
			return out.array ();
		}
		catch (GeneralSecurityException ex)
		{
			throw new MyqException ("Data encryption failed.", ex);
		}
	}

	/**
	 * Checks only the layout: lengths that fit the buffer exactly.
	 */
	public boolean isCiphtextFormatValid (byte [] data)
	{
		if (data == null || data.length < HEADER_POS + 8 + MAC_LEN)
			return false;
		ByteBuffer in = ByteBuffer.wrap (data);
		int headerLen = in.getInt (HEADER_POS);
		if (headerLen < 0 || headerLen > data.length - HEADER_POS - 8 - MAC_LEN)
			return false;
		int bodyLen = in.getInt (HEADER_POS + 4 + headerLen);
		return bodyLen >= 0 && HEADER_POS + 8 + headerLen + bodyLen + MAC_LEN == data.length;
	}

	/**
	 * The header is readable without the key; null when the data has no valid layout.
	 */
	public byte [] getHeader (byte [] data)
	{
		if (!isCiphtextFormatValid (data))
			return null;
		int headerLen = ByteBuffer.wrap (data).getInt (HEADER_POS);
		return Arrays.copyOfRange (data, HEADER_POS + 4, HEADER_POS + 4 + headerLen);
	}

	/**
	 * Decrypts the body with the key given. With verify the signature must match first. Null when
	 * the data is damaged or was made with another key.
	 */
	public byte [] getBody (byte [] data, byte keyId, boolean verify)
	{
		CiphRecord record = decrypt (data, keyId, verify);
		return record == null ? null : record.body;
	}

	private CiphRecord decrypt (byte [] data, byte keyId, boolean verify)
	{
		if (!isCiphtextFormatValid (data) || getKey (keyId) == null)
			return null;
		try
		{
			int macPos = data.length - MAC_LEN;
			byte [] mac = Arrays.copyOfRange (data, macPos, macPos + MAC_LEN);
			if (verify && !MessageDigest.isEqual (mac, mac (keyId, data, macPos)))
				return null;

			ByteBuffer in = ByteBuffer.wrap (data);
			byte [] iv = Arrays.copyOfRange (data, 3, 3 + IV_LEN);
			int headerLen = in.getInt (HEADER_POS);
			int bodyPos = HEADER_POS + 8 + headerLen;
			Cipher cipher = Cipher.getInstance ("AES/CBC/PKCS5Padding");
			cipher.init (Cipher.DECRYPT_MODE, getKey (keyId), new IvParameterSpec (iv));
			byte [] body = cipher.doFinal (data, bodyPos, macPos - bodyPos);

			CiphRecord record = new CiphRecord (data [0], getHeader (data), body, data [1], data [2]);
			record.iv = iv;
			record.mac = mac;
			return record;
		}
		catch (GeneralSecurityException ex)
		{
			return null;
		}
	}

	/**
	 * Null when the file can't be decrypted with the key given.
	 */
	public CiphRecord readRecord (Storage storage, String path, byte keyId) throws IOException
	{
		InputStream is = storage.openRead (path);
		try
		{
			ByteArrayOutputStream data = new ByteArrayOutputStream ();
			Utils.copy (is, data);
			return decrypt (data.toByteArray (), keyId, true);
		}
		finally
		{
			Utils.close (is);
		}
	}

	public void writeRecord (CiphRecord record, Storage storage, String path, boolean enqueue) throws IOException
	{
		byte [] data = encrypt (record);
		OutputStream os = storage.openWrite (path, enqueue);
		try
		{
			os.write (data);
			os.flush ();
		}
		finally
		{
			Utils.close (os);
		}
	}

	private SecretKeySpec getKey (byte keyId)
	{
		return (SecretKeySpec) keys.get (new Integer (keyId));
	}

	private byte [] mac (byte keyId, byte [] data, int len) throws GeneralSecurityException
	{
		Mac signer = Mac.getInstance ("HmacSHA256");
		signer.init (new SecretKeySpec (getKey (keyId).getEncoded (), "HmacSHA256"));
		signer.update (data, 0, len);
		return signer.doFinal ();
	}

	private void setKey (byte keyId, byte [] key)
	{
		keys.put (new Integer (keyId), new SecretKeySpec (key, "AES"));
	}

	/**
	 * The device link key follows the configuration password, as Ciph's TCP key does.
	 */
	public void init ()
	{
		Ciph ciph = Ciph.getInstance ();
		setKey (KID_DEVICE_LINK, ciph == null ? KEY_DEVICE_LINK : ciph.getTcpKey ());
	}

	/**
	 * The storage key is set here, so files can be read before the module starts.
	 */
	public void plug ()
	{
		setKey (KID_STORAGE, KEY_STORAGE);
		setKey (KID_DEVICE_LINK, KEY_DEVICE_LINK);
	}

	public void reconfigure (Properties oldProperties, Properties newProperties)
	{
		if (!Utils.compare (oldProperties.configPassword, newProperties.configPassword))
			init ();
	}

	public void restart () { init (); }

	public void resume () { /* Ignore. */ }

	public void start () { init (); }

	public void stop () { /* Ignore. */ }

	public void suspend () { /* Ignore. */ }

	public void unplug () { keys.clear (); }
}
