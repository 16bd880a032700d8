package org.brinorel.qms.encryption.crypto.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Test;

public class CryptoManagerTest {

	@Test
	public void mainWritesUsableKey() throws Exception {

		File file = new File("qms.bin");
		try {
			CryptoManager.main(new String[0]);
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			SecretKey key = (SecretKey)ois.readObject();
			ois.close();
			assertEquals("AES", key.getAlgorithm());
			assertEquals(16, key.getEncoded().length);

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal("value".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key);
			assertArrayEquals("value".getBytes(), cipher.doFinal(encrypted));
		} finally {
			file.delete();
		}
	}
}
