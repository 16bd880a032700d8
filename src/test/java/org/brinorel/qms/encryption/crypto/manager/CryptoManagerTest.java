/*
 * Tests that CryptoManager.main writes a serialized 128-bit AES key to qms.bin. Also tests that
 * the ICrypto from newInstance round-trips text, byte arrays and streams, and returns null for
 * empty or tampered input.
 */
package org.brinorel.qms.encryption.crypto.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.bouncycastle.util.io.Streams;
import org.brinorel.qms.encryption.crypto.ICrypto;
import org.junit.Test;

public class CryptoManagerTest {

	private final byte[] plain = "Audit record 42".getBytes();

	@Test
	public void mainWritesUsableKey() throws Exception {

		// A relative path puts the file in the working directory, and the finally block deletes it
		// even when an assertion fails.
		File file = new File("qms.bin");
		try {
			CryptoManager.main(new String[0]);
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			SecretKey key = (SecretKey)ois.readObject();
			ois.close();
			assertEquals("AES", key.getAlgorithm());
			// Sixteen encoded bytes means a 128-bit AES key.
			assertEquals(16, key.getEncoded().length);

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(plain);
			cipher.init(Cipher.DECRYPT_MODE, key);
			assertArrayEquals(plain, cipher.doFinal(encrypted));
		} finally {
			file.delete();
		}
	}

	@Test
	public void textRoundTrip() {

		ICrypto crypto = CryptoManager.newInstance();
		String hex = crypto.encrypt("Audit record 42");
		assertNotEquals("Audit record 42", hex);
		assertEquals("Audit record 42", crypto.decrypt(hex));
		// Empty ciphertext is expected to decrypt to null rather than throw.
		assertNull(crypto.decrypt(""));
	}

	@Test
	public void bytesRoundTripAndTamperedGiveNull() {

		ICrypto crypto = CryptoManager.newInstance();
		byte[] encrypted = crypto.encrypt(plain);
		assertArrayEquals(plain, crypto.decrypt(encrypted));
		// Flipping the low bit of the last byte must make decryption fail, which the manager
		// reports as null.
		encrypted[encrypted.length - 1] ^= 1;
		assertNull(crypto.decrypt(encrypted));
	}

	@Test
	public void streamsRoundTrip() throws Exception {

		ICrypto crypto = CryptoManager.newInstance();
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		OutputStream out = crypto.encrypt(sink);
		out.write(plain);
		// The sink is read only after close, so anything the stream emits on closing is included.
		out.close();
		assertArrayEquals(plain, Streams.readAll(crypto.decrypt(new ByteArrayInputStream(sink.toByteArray()))));

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// The roles are reversed here: an input stream encrypts and an output stream decrypts, so
		// result must hold the plaintext.
		out = crypto.decrypt(result);
		Streams.pipeAll(crypto.encrypt(new ByteArrayInputStream(plain)), out);
		out.close();
		assertArrayEquals(plain, result.toByteArray());
	}
}
