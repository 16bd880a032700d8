/*
 * Encrypts and decrypts strings, byte arrays and streams with one AES key held by a lazily created
 * single instance. The constructor registers Bouncy Castle, reads the serialized key from a
 * class-path resource and test-builds a cipher. Each operation then builds a fresh AES/ECB/PKCS7
 * cipher from that static key. Strings travel as hex text, and main creates the key file the
 * constructor loads.
 */
package org.brinorel.qms.encryption.crypto.manager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.brinorel.qms.encryption.crypto.ICrypto;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.exception.QMSException;

public class CryptoManager implements ICrypto {

	/**
	 * Passed straight to Cipher.getInstance, so lookups use this object rather than searching
	 * registered providers by name.
	 */
	private static final Provider provider = new BouncyCastleProvider();

	private static ICrypto manager;
	/**
	 * Assigned only in the constructor, so it stays null until the first newInstance call loads
	 * it.
	 */
	private static SecretKey key;

	private CryptoManager() {

		Security.addProvider(provider);

		//extract key
		InputStream is = getClass().getResourceAsStream("qms.bin");
		try {
			// A relative resource name resolves against this class's package, so qms.bin must sit
			// beside the class on the class path.
			ObjectInputStream ois = new ObjectInputStream(is);
		    key = (SecretKey)ois.readObject();
		    ois.close();

		    // check that the loaded key can initialise a cipher
			getCipher(Cipher.ENCRYPT_MODE);

		} catch (IOException e) {
			ExceptionHandler.handleException(new QMSException("Failed to pull stored key", e), true);
		} catch (ClassNotFoundException e) {
			ExceptionHandler.handleException(new QMSException("Failed to pull stored key", e), true);
		}
	}

	public synchronized static ICrypto newInstance() {

		// Synchronization keeps concurrent first calls from running the constructor twice.
		if (manager == null) manager = new CryptoManager();

		return manager;
	}

	public String encrypt(String value) {
		// Example: "This is a test" is 14 bytes, PKCS7 pads it to one 16-byte block, and hex turns
		// that into 32 characters.
		return new String(Hex.encode(encrypt(value.getBytes())));
	}

	public byte[] encrypt(byte[] value) {

		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		try {
			return cipher.doFinal(value);
		} catch (IllegalBlockSizeException e) {
			ExceptionHandler.handleException(e, false);
		} catch (BadPaddingException e) {
			ExceptionHandler.handleException(e, false);
		}
		// Reached only when doFinal threw and the handler returned, so callers get null.
		return null;
	}

	public InputStream encrypt(InputStream in) {
		// The returned stream encrypts as it is read; closing it closes the wrapped stream.
		return new CipherInputStream(in, getCipher(Cipher.ENCRYPT_MODE));
	}

	public OutputStream encrypt(OutputStream out) {
		return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE));
	}

	public String decrypt(String value) {

		// Expects hex from encrypt(String); the decoded bytes must fill whole 16-byte blocks for
		// doFinal to succeed.
		byte[] decoded = Hex.decode(value.getBytes());
		byte[] decrypted = decrypt(decoded);
		// Both directions use the default charset, so text round-trips only when both run under
		// the same default.
		return decrypted == null ? null : new String(decrypted);
	}

	public byte[] decrypt(byte[] value) {

		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		try {
			return cipher.doFinal(value);
		} catch (IllegalBlockSizeException e) {
			ExceptionHandler.handleException(e, "org.brinorel.qms.encryption", false);
		} catch (BadPaddingException e) {
			ExceptionHandler.handleException(e, "org.brinorel.qms.encryption", false);
		}
		return null;
	}

	public InputStream decrypt(InputStream in) {
		return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE));
	}

	public OutputStream decrypt(OutputStream out) {
		return new CipherOutputStream(out, getCipher(Cipher.DECRYPT_MODE));
	}

	private Cipher getCipher(int mode) {

		Cipher cipher = null;
		try {
			// A fresh cipher per call means open streams never share Cipher state.
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", provider);
			cipher.init(mode, key);
		} catch (NoSuchAlgorithmException e) {
			ExceptionHandler.handleException(e, "org.brinorel.qms.encryption", false);
		} catch (NoSuchPaddingException e) {
			ExceptionHandler.handleException(e, "org.brinorel.qms.encryption", false);
		} catch (InvalidKeyException e) {
			ExceptionHandler.handleException(e, "org.brinorel.qms.encryption", false);
		}
		// Null when getInstance threw; if only init threw, the cipher comes back uninitialised.
		return cipher;
	}

	public static void main(String[] args) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES", provider);
        kgen.init(128);
        SecretKey key = kgen.generateKey();

		//test and save

		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("qms.bin"));
        // Written to the working directory, so it must be copied beside CryptoManager on the class
        // path before the constructor can find it.
        oos.writeObject(key);
        oos.close();

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", provider);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		byte[] result = cipher.doFinal("This is a test".getBytes());

		// Reading the file back, rather than reusing key, proves the serialized form alone can
		// decrypt.
		ObjectInputStream oin = new ObjectInputStream(new FileInputStream("qms.bin"));
        SecretKey sKey = (SecretKey)oin.readObject();
        oin.close();

		Cipher cipher2 = Cipher.getInstance("AES/ECB/PKCS7Padding", provider);
		cipher2.init(Cipher.DECRYPT_MODE, sKey);

		byte[] decryptResult = cipher2.doFinal(result);

		if (!"This is a test".equals(new String(decryptResult))) {
			System.out.println("Failed to use stored key for encryption/decryption");
			return;
		}

		System.out.println("Key verified and ready to use.");
	}
}
