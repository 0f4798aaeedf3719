package cz.obranix.embedded.core.cipher;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.HddStorageSecure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data encryption and checksum calculation module. It uses Java native classes to
 * obtain cipher instances. It provides AES (ECB) cipher instances with available
 * keys and data encrypt/decrypt methods. Cipher instances available for encrypt and/or
 * decrypt. It also calculate some checksums with set of available CRC algorithms.
 */
public class Ciph implements CoreModule
{
	/**
         * Interface for Command interpreter cipher key.
	 */
	public static final byte KID_COMMON 		= 0x1A;
	/**
         * Kernel, USB serial cipher key.
	 */
	public static final byte KID_USB_SERIAL		= 0x20;

	/**
         * Kernel, UDP master cipher key.
	 */
	public static final byte KID_UDP_MASTER 	= 0x01;
	/**
         * Kernel, UDP default cipher key.
	 */
	public static final byte KID_UDP_DEFAULT	= 0x02;
	/**
         * Kernel, UDP extended cipher key.
	 */
	public static final byte KID_UDP_EXTENDED	= 0x03;
	/**
         * Kernel, UDP custom cipher key.
	 */
	public static final byte KID_UDP_CUSTOM		= 0x04;
	
	/**
         * Kernel, HMAC cipher ID.
	 */
	public static final byte KID_HASH_MAC		= 0x10;
	/**
         * Kernel, TCP packet header cipher ID.
	 */
	public static final byte KID_TCP_PACKET		= 0x30;
	/**
         * Kernel, TCP packet data cipher ID.
	 */
	public static final byte KID_TCP_DATA		= 0x31;
	
	/**
         * Invalid cipher ID.
	 */
	public static final byte KID_INVALID 		= 0x00;

	/**
         * Encrypted block length.
	 */
	public static final int ENC_BLOCK_LEN		= 0x10;
	/**
         * Length limit to be additionally added for optimally encrypted data message
         * (payload data encryption with predefined block length overhead).
	 */
	public static final int ENC_ADD_PAYLOAD		= 0x20;
	/**
         * Encrypted header length.
	 */
	public static final int HDR_LEN				= 0x0c;

	/**
         * Default UDP communication cipher key, 128 bits long.
	 */
        private static final byte [] KEY_UDP_DEFAULT 		= { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
         * Default simple cipher key, 128 bits long.
	 */
        private static final byte [] KEY_COMMON 		= { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
         * HMAC cipher key, 128 bits long.
	 */
        private static final byte [] KEY_HASH_MAC		= { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * USB/serial port communication cipher key, 128 bits long.
	 */
	private static final byte [] KEY_USB_SERIAL		= { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
         * Default TCP communication cipher key, 128 bits long.
	 */
	private static final byte [] KEY_TCP_PACKET		= { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	/**
         * Own instance of cipher and CRC module.
	 */
	private static Ciph instance;
	/**
         * Collection of loaded cipher and HMAC objects.
	 */
	private final Hashtable ciphers;
	
	/*	PACKET FORMAT ENCRIPTION FIELD LOCATIONS */
	/**
	 * Packet field position - CSUM - checksum.
	 */
	private final int CSUM_POS	= 0;
	/**
	 * Packet field position - DLEN - data length.
	 */
	private final int DLEN_POS	= CSUM_POS + 8;
	/**
	 * Packet field position - DATA - data start.
	 */
	private final int DATA_POS	= CSUM_POS + 12;

	/**
	 * Single-use self-initiator.
	 */
	{
		ciphers = new Hashtable ();
	}

    /**
     * Returns the instance of crypto and CRC module in the process.
     * @return Instance of crypto and CRC module in the process.
     */
    public static Ciph getInstance ()
    {
    	return instance;
    }

	/**
     * Main privately visible encryption decryption data manipulation method.
     * The other methods provide parameter checking, this one does the hard work,
     * each NULL data should be taken care of, destroyed or even corrupted data can
     * be caused when unaware used publicly.
	 * 
	 * @param buffer Input/output buffer.
	 * @param srcFrom Operation source offset.
	 * @param srcLen Operation source and total length.
     * @param keyID Positive encrypt / negative decrypt cipher key identifier, zero is ignored.
	 */
    private void processEncDec (byte [] buffer, int srcFrom, int srcLen, int keyID)
    {
    	if (buffer == null || keyID == KID_INVALID)
    		return;
	    // Checking parameters for error conditions.
    	if ((getPaddedLen(srcLen) != srcLen) || srcFrom < 0 || buffer.length <= srcFrom || srcLen < 0 || buffer.length < srcFrom + srcLen)
    		throw new MyqException ("Invalid input specified (srclen " + buffer.length + ", from " + srcFrom + ", len " + srcLen + ").");

        // Get cipher for the algorithm.
        Cipher cipher;
        synchronized (ciphers) { cipher = (Cipher) ciphers.get(new Integer(keyID)); }
        // Invalid credentials.
        if (cipher == null)
        	throw new MyqException ("Invalid cipher key ID specified (" + keyID + ").");

	    try
	    {
	        // Update and final data on successfully acquired object, can be long and multi-threaded, locking on instance.
	        int srcProc;
            byte [] data;
            synchronized (cipher)
	        {
	            srcProc = cipher.update(buffer, srcFrom, srcLen, buffer, srcFrom);
	            data = cipher.doFinal();
	        }
            // Copying non-zero final data if necessary.
            if (data != null && data.length != 0)
            	if (srcLen - srcProc == data.length) Utils.copy(data, buffer, srcFrom + srcProc);
            // Unexpected length change.
            else Logger.error("Encryption output length differs from input, result will be undefined.");
    	}
    	catch (Exception ex) { throw new MyqException ("Data encription/decription failed.", ex); }
    }

    /**
     * Statically sets instance of the cipher and CRC class. Although can be run multiple
     * times, always has new instance set. The previous instance gets unplugged.
     * 
     * @param cipher New instance to set.
     */
    public static void setInstance (Ciph cipher)
    {
    	if (instance != null) instance.unplug ();
    	(instance = cipher).plug ();
    }

	/**
	 * Data decryption.
	 * 
	 * @param packetBufferIn Encrypted input source data. 
	 * @param keyId Cipher key ID to be used.	 
	 * @return Decrypted data.
	 */
	public byte [] decrypt (byte [] packetBufferIn, int keyId)
	{
		byte [] packetBufferOut = Utils.duplicate (packetBufferIn);
		decryptInPlace (packetBufferOut, 0, packetBufferOut.length, keyId);
		return packetBufferOut;
	}

	/**
	 * In-place data decryption.
	 * 
	 * @param buffer Encrypted input/output data. 
	 * @param srcFrom Offset start within source data.
	 * @param srcLen Length of data to decrypt. 
	 * @param keyId Cipher key ID to be used. 
	 */
	public void decryptInPlace (byte [] buffer, int srcFrom, int srcLen, int keyId)
	{
		processEncDec (buffer, srcFrom, srcLen, - keyId);
	}

	/**
	 * Data encryption.
	 * 
	 * @param packetBufferIn Decrypted input source data. 
	 * @param keyId Cipher key ID to be used. 
	 * @return Encrypted data.
	 */
    public byte [] encrypt (byte [] packetBufferIn, int keyId)
	{
		if (packetBufferIn == null)
			return null;
		int paddedLen = getPaddedLen (packetBufferIn.length);
		byte [] packetBufferOut = new byte [paddedLen];
		Utils.copy (packetBufferIn, packetBufferOut, 0);
		processEncDec (packetBufferOut, 0, paddedLen, keyId);
		return packetBufferOut;
	}

	/**
	 * In-place data encryption.
	 * 
	 * @param buffer Unencrypted input/output data.
	 * @param srcFrom Offset start within source data. 
	 * @param srcLen Length of data to encrypt. 
	 * @param keyId Cipher key ID to be used.
	 */
	public void encryptInPlace (byte [] buffer, int srcFrom, int srcLen, int keyId)
	{
		processEncDec (buffer, srcFrom, srcLen, keyId);
	}

	/**
	 * 16bit CRC checksum for passed buffer section calculation.
	 * 
	 * @param buffer Data to compute CRC checksum from.
	 * @param startOff Start offset of data within the source buffer.
	 * @param length Data length.
	 * @return Computed 16bit CRC checksum.
	 */
	public short getCrc16 (byte [] buffer, int startOff, int length)
	{
		return getCrc16 (0xFFFF, buffer, startOff, length);
	}

	/**
	 * 32bit CRC checksum for passed buffer section calculation.
	 * 
	 * @param buffer Data to compute CRC checksum from.
	 * @param startOff Start offset of data within the source buffer.
	 * @param length Data length.
	 * @return Computed 32bit CRC checksum.
	 */
	public int getCrc32 (byte [] buffer, int startOff, int length)
	{
		return getCrc32 (0, buffer, startOff, length);
	}

	/**
	 * Decryption stream construction.
	 * 
	 * @param stream Input stream data source for decryption.
	 * @param keyId Cipher key ID to be used.
	 * @return Cipher input stream wrapping the source, created without a cipher.
	 */
	public CipherInputStream getDecStream (InputStream stream, String keyId)
	{
		return new CipherInputStream (stream, null);
	}

	/**
	 * Encryption stream construction.
	 * 
	 * @param stream Output stream to accept encrypted data.
	 * @param keyId Cipher key ID to be used.
	 * @return Cipher output stream wrapping the target, created without a cipher.
	 */
	public CipherOutputStream getEncStream (OutputStream stream, String keyId)
	{
		return new CipherOutputStream (stream, null);
	}

	/**
	 * Algorithm to Fowler/Noll/Vo-hash.
	 * 
	 * @param buffer Data to compute hash from.
	 * @param startOff Start offset of data within the source buffer.
	 * @param length Data length.
	 * @return Computed 32bit hash.
	 */
	public int getFnv32 (byte [] buffer, int startOff, int length)
	{
		int hash = 0x811C9DC5;
		for (int i = startOff; i < startOff + length; i ++)
		{
			hash *= 0x01000193;
			hash ^= buffer [i] & 0xFF;
		}
		return hash;
	}

	/**
	 * Algorithm to Fowler/Noll/Vo-hash.
	 * 
	 * @param buffer Data to compute hash from.
	 * @param startOff Start offset of data within the source buffer.
	 * @param length Data length.
	 * @return Computed 64bit hash.
	 */
	public long getFnv64 (byte [] buffer, int startOff, int length)
	{
		long hash = 0xCBF29CE484222325L;
		for (int i = startOff; i < startOff + length; i ++)
		{
			hash *= 0x00000100000001B3L;
			hash ^= 0xFFL & buffer [i];
		}
		return hash;
	}

	/**
	 * HMAC algorithm checksum calculation.
	 * 
	 * @param msgImageIn Data to compute HMAC checksum from.
	 * @param keyno Cipher key ID to be used.
	 * @return Computed 20B (SHA1) HMAC message.
	 */
	public byte [] getHmacSha1 (byte [] msgImageIn, int keyno)
	{
		Mac mac; synchronized (ciphers)
		{ mac = (Mac) ciphers.get(new Integer(keyno)); }
		if (mac == null)
			throw new MyqException ("Invalid HMAC cipher key ID specified (" + keyno + ").");
		// Make calculation on dedicated instance.
		try { synchronized (mac)
		{ return mac.doFinal(msgImageIn); } } catch (Exception ex)
		{ throw new MyqException ("Data encription/decription failed.", ex); }
	}

	/**
	 * Calculates size of length padded to frame size, i.e. multiple of block information unit length.
	 * 
	 * @param len Initial data size to be padded.
	 * @return Data segment size at least as big as source, formatted to fit encryption length processed blocks.
	 */
	public int getPaddedLen (int len)
	{
		if (len < 0)
			throw new IndexOutOfBoundsException ("Length less than zero (" + len + ").");

		return ((len - 1) / ENC_BLOCK_LEN) * ENC_BLOCK_LEN + ENC_BLOCK_LEN;
	}

	/**
	 * Writes total data block length after inclusion of length of additional information: 
	 * [ CSUM ; DLEN ; ... ] 
	 * @param length Initial data length.
	 * @return Length after addition of information header (CSUM, DLEN).
	 */
	public int getLenWithHdr (int length)
	{
		return length + HDR_LEN;
	}

	/**
	 * Returns TCP cipher key computed on the basis of configuration file password.
	 * When password not set, returns the default constant key.
	 * 
	 * @return TCP cipher key.
	 */
	public byte [] getTcpKey ()
	{
		byte [] password = PropManager.getInstance().getConfigPassword ();
		if (Utils.isNullOrEmpty(password))
			return KEY_TCP_PACKET;

		byte [] expand = Utils.copy (password, new byte [16], 0);
		try { return MessageDigest.getInstance("MD5").digest (expand); } catch (NoSuchAlgorithmException ex)
		{
			Terminal.getInstance().fail ("Unable to initialize the MD5 hash algorhithm.", ex);
			throw new MyqException ("Unable to initialize the MD5 hash algorhithm.", ex);
		}
	}

    /**
     * Header data decryption in one segment.
     * 
     * @param rawData Raw encrypted header data. 
     * @param keyID Cipher key ID to be used. 
     * @return Decrypted data.
     */
    public byte [] hdrDecrypt (byte [] rawData, int keyID)
	{
    	byte [] buffer = Utils.duplicate (rawData);
    	return Utils.duplicate (buffer, HDR_LEN, hdrDecryptInPlace (buffer, 0, buffer.length, keyID) - HDR_LEN);
	}

    /**
     * Header data decryption in-place.
     * 
     * @param buffer Encrypted input/output data.
     * @param srcFrom Offset start within source data. 
     * @param srcLen Length of data to decrypt. 
     * @param keyID Cipher key ID to be used. 
     * @return Length of data decrypted.
     */
    public int hdrDecryptInPlace (byte [] buffer, int srcFrom, int srcLen, int keyID)
	{
    	decryptInPlace (buffer, srcFrom, srcLen, keyID);
    	// Header field check against the integrity check field.
		int dataLen = Utils.readInt(buffer, srcFrom + DLEN_POS);
		if (dataLen < 0 || srcLen - HDR_LEN < dataLen)
			throw new MyqException ("Invalid header field DLEN.");
		// Check integrity check.
		if (Utils.readLong(buffer, srcFrom + CSUM_POS) != getFnv64(buffer, srcFrom + DLEN_POS, dataLen + HDR_LEN - DLEN_POS))
			throw new MyqException ("Invalid header field CSUM.");
		// Data block affected length for fragment decryption.
		return dataLen + HDR_LEN;
	}

    /**
     * Header data encryption.
     * 
     * @param cmdWithoutHdr	Decrypted input source data. 
     * @param keyID		Cipher key ID to be used. 
     * @return Encrypted data, with information block.
     */
	public byte [] hdrEncrypt (byte [] cmdWithoutHdr, int keyID)
	{
		// In-packet command length.
		int	communicationLength = getLenWithHdr(cmdWithoutHdr.length);
		// Transferred frame size (payload).
		int frameSize = getPaddedLen(communicationLength);
		byte [] packetBufferOut = new byte [frameSize];
		// Offseting data inside transfer buffer.
		Utils.copy (cmdWithoutHdr, packetBufferOut, HDR_LEN);

		hdrEncryptInPlace (packetBufferOut, 0, communicationLength, keyID);

		return packetBufferOut;
	}

    /**
     * In-place encryption of header data with format [CSUM ; DLEN ; ...].
     * 
     * @param buffer Unencrypted input/output data.
     * @param srcFrom Offset start within source data. 
     * @param srcLen Length of data to encrypt. 
     * @param keyID Cipher key ID to be used.
     * @return New data length.
     */
    public int hdrEncryptInPlace (byte [] buffer, int srcFrom, int srcLen, int keyID)
	{
		// Security margin, internal position setting.
		if (srcLen < HDR_LEN)
			throw new MyqException ("Input too short (" + buffer.length + "/" + srcLen + ").");

		// Insertion of information fields into buffer.
		Utils.writeInt (srcLen - HDR_LEN, buffer, srcFrom + DLEN_POS);
		Utils.writeLong (getFnv64(buffer, srcFrom + DLEN_POS, srcLen - DLEN_POS), buffer, srcFrom + CSUM_POS);

		// Encryption including additional alignment.
		int paddedLen = getPaddedLen (srcLen);
		encryptInPlace (buffer, srcFrom, paddedLen, keyID);
		return paddedLen;
	}

    /**
     * Module startup initialization to reflect configuration parameters.
     */
    public void init ()
    {
    	setCiphKey (KID_UDP_CUSTOM, PropManager.getInstance().getCustomUdpKey ());
		setCiphKey (KID_TCP_DATA, getTcpKey ());
    }

	/**
	 * Check if cipher key is set with given ID.
	 * @param keyId Key to search for.
	 * @return True if cipher already set with required cipher ID.
	 */
	public boolean isCiphKeySet (int keyId)
	{
		synchronized (ciphers)
		{ return ciphers.containsKey(new Integer(keyId)); }
	}

    /**
     * Initializes cipher module.
     */
    public void plug()
    {
    	setCiphKey (KID_UDP_DEFAULT, KEY_UDP_DEFAULT);
    	setCiphKey (KID_COMMON, KEY_COMMON);
    	setHmacKey (KID_HASH_MAC, KEY_HASH_MAC);
    	setCiphKey (KID_USB_SERIAL, KEY_USB_SERIAL);
    	setCiphKey (KID_TCP_PACKET, KEY_TCP_PACKET);
    }

    /**
     * Reloads keys given UDP key or configuration password altered.
     */
    public void reconfigure (Properties oldProperties, Properties newProperties)
    {
    	if (! (Utils.compare (oldProperties.udpKey, newProperties.udpKey) &&
			Utils.compare (oldProperties.configPassword, newProperties.configPassword)))
			init ();
    }

    /**
     * Restarts cipher module according to new settings assigned.
     */
    public void restart () { init(); }

    public void resume () { /* Ignore. */ }

    /**
     * Sets cipher key for encryption and decryption for the ID given.
     *
     * @param keyID Cipher key identifier (positive for encryption).
     * @param cipherKey New cipher key to be used.
     */
    public void setCiphKey (int keyID, byte [] cipherKey)
    {
    	if (keyID == KID_INVALID)
    	{
    		Logger.warning ("Cipher key with zero index, will be ignored. Debug session?");
    		return;
    	}
    	if (cipherKey == null || cipherKey.length == 0)
    	{
    		synchronized (ciphers)
    		{
    			ciphers.remove (new Integer (keyID));
    			ciphers.remove (new Integer(-keyID));
    		}
    		return;
    	}

    	if (16 != cipherKey.length)
    		throw new MyqException ("Invalid new cipher key length.");

        try
        {
            Cipher encCipher;
            Cipher decCipher;
            encCipher = Cipher.getInstance("AES/ECB/NoPadding");
            decCipher = Cipher.getInstance("AES/ECB/NoPadding");
            encCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"));
            decCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey, "AES"));
            synchronized (ciphers)
            {
	            ciphers.put(new Integer(keyID), encCipher);
	            ciphers.put(new Integer(-keyID), decCipher);
            }
        } catch (GeneralSecurityException ex) { Terminal.getInstance().fail ("Unable to initialize data encription.", ex); }
    }

    /**
     * Sets HMAC function key with given ID.
     *
     * @param keyID Cipher key identifier.
     * @param cipherKey New cipher key to be used for HMAC.
     */
    public void setHmacKey (int keyID, byte [] cipherKey)
    {
    	if (cipherKey == null || cipherKey.length == 0)
    	{
    		synchronized (ciphers)
    		{ ciphers.remove (new Integer (keyID)); }
    		return;
    	}

        try
        {
            Mac signer;
            signer = Mac.getInstance("HmacSHA1");
            signer.init(new SecretKeySpec(cipherKey, "HmacSHA1"));
            synchronized (ciphers)
            { ciphers.put(new Integer(keyID), signer); }
        } catch (GeneralSecurityException ex) { Terminal.getInstance().fail ("Unable to initialize data encription.", ex); }
    }

	/**
	 * Start up method implementation.
	 */
	public void start ()
	{
		init ();
	}

	public void stop () { /* Ignore. */ }

	public void suspend () { /* Ignore. */ }

    /**
     * Clean up class module data respecting currently local module state.
     */
    public void unplug ()
    {
    	setCiphKey (KID_UDP_DEFAULT, null);
    	setCiphKey (KID_COMMON, null);
    	setHmacKey (KID_HASH_MAC, null);
    	setCiphKey (KID_USB_SERIAL, null);
	setCiphKey (KID_TCP_PACKET, null);
    }

	/**
	 * Calculates CSUM using CRC initial start value, use for chaining multiple changes of one CRC.
	 * @param crc Initial CRC value to start with.
	 * @param buffer Data to compute CRC checksum from.
	 * @param startOff Start offset of data within the source buffer.
	 * @param length Data length.
	 * @return Computed 16bit CRC checksum.
	 */
	public short getCrc16(int crc, byte[] buffer, int startOff, int length)
	{
		crc &= 0x0FFFF;

		for (int i = startOff; i < startOff + length; i ++)
		{
			int v = 0xFFFF & (crc << 8);
			int x = (crc >> 8) & 0xFF | v;
			x ^= (buffer [i] & 0xFF); crc = x;
			x ^= (x & 0xFF) >>> 4;
			x ^= x << 12;
			x ^= (x & 0xFF) << 5;
			crc = x; 
		}
		return (short) crc;
	}

	/**
	 * Calculates CSUM using CRC initial start value, use for chaining multiple changes of one CRC.
	 * @param crc Initial CRC value to start with.
	 * @param buffer Data to compute CRC checksum from.
	 * @param startOff Start offset of data within the source buffer.
	 * @param length Data length.
	 * @return Computed 32bit CRC checksum.
	 */
	public int getCrc32 (int crc, byte [] buffer, int startOff, int length)
	{
		for (int i = startOff; i < startOff + length; i ++)
		{
			crc ^= buffer [i] & 0xFF;
			for (int bit = 0; bit < 8; bit ++)
			{
				int t = crc & 1;
				crc >>>= 1; if (t != 0) { crc ^= 0xEDB88320; }
			}
		}
		return crc;
	}

    /**
     * Stream decrypting, data are copied from input to output stream as they are.
     *
     * @param encInStream Input stream with encrypted data.
     * @param decOutStream Output stream for decrypted data.
     * @param inStreamLen Length of data to be decrypted.
     * @param fileKey Cipher key file ID.
     * @return Bytes total transfered.
     * @throws IOException Unable to Decrypt input stream.
     */
    public long decrypt(InputStream encInStream, OutputStream decOutStream, long inStreamLen, String fileKey) throws IOException
    {
	return Utils.copy (encInStream, decOutStream, inStreamLen);
    }

    /**
     * File decrypting from source path to destination file.
     *
     * @param encFilePath Source path to encrypted file.
     * @param decFilePath Output decrypted path.
     * @param fileKey Cipher key file ID.
     * @throws IOException Unable to Decrypt input stream.
     */
    public void decrypt (String encFilePath, String decFilePath, String fileKey) throws IOException
    {
	HddStorageSecure hdd;
	InputStream is = null; OutputStream os = null;
	try
	{
	    hdd = HddStorageSecure.getInstance();
	    long fileLength = hdd.getFileLen (encFilePath);
	    is = hdd.openRead (encFilePath);
	    os = hdd.openWrite (decFilePath);
	    long bytesCopied = decrypt (is, os, fileLength, fileKey);
	    if (bytesCopied != fileLength)
		throw new IOException ("Source file stream ended prematurely, read " + bytesCopied + " bytes vs file length of " + fileLength + " bytes.");
	}
	finally
	{
	    if (is != null) try { is.close(); } catch (IOException ex) { /* Ignore. */ }
	    if (os != null) try { os.close(); } catch (IOException ex) { /* Ignore. */ }
	}
    }

    /**
     * Stream encrypting, data are copied from input to output stream as they are.
     *
     * @param decInStream Input stream with decrypted data.
     * @param encOutStream Output stream for encrypted data.
     * @param inStreamLen Length of data to be encrypted.
     * @param fileKey Cipher key file ID.
     * @return Bytes total transfered.
     * @throws IOException Unable to Encrypt input stream.
     */
    public long encrypt (InputStream decInStream, OutputStream encOutStream, long inStreamLen, String fileKey) throws IOException
    {
	return Utils.copy (decInStream, encOutStream, inStreamLen);
    }

    /**
     * File encrypting from source path to destination file.
     *
     * @param decFilePath Source path to decrypted file.
     * @param encFilePath Output encrypted path.
     * @param fileKey Cipher key file ID.
     * @throws IOException Unable to Encrypt input stream.
     */
    public void encrypt (String decFilePath, String encFilePath, String fileKey) throws IOException
    {
	HddStorageSecure hdd;
	InputStream is = null; OutputStream os = null;
	try
	{
	    hdd = HddStorageSecure.getInstance();
	    long fileLength = hdd.getFileLen (decFilePath);
	    is = hdd.openRead (decFilePath);
	    os = hdd.openWrite (encFilePath);
	    long bytesCopied = encrypt(is, os, fileLength, fileKey);
	    if (bytesCopied != fileLength)
		throw new IOException ("Source file stream ended prematurely, read " + bytesCopied + " bytes vs file length of " + fileLength + " bytes.");
	}
	finally
	{
	    if (is != null) try { is.close(); } catch (IOException ex) { /* Ignore. */ }
	    if (os != null) try { os.close(); } catch (IOException ex) { /* Ignore. */ }
	}
    }
}
