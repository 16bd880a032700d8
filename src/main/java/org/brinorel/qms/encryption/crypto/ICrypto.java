/*
 * Contract for two-way encryption of strings, byte arrays and streams; each encrypt form has a
 * decrypt counterpart taking the same type.
 */
package org.brinorel.qms.encryption.crypto;

import java.io.InputStream;
import java.io.OutputStream;

public interface ICrypto {

	public String encrypt(String value);
	public byte[] encrypt(byte[] value);
	public InputStream encrypt(InputStream in);
	public OutputStream encrypt(OutputStream out);

	public String decrypt(String value);
	public byte[] decrypt(byte[] value);
	public InputStream decrypt(InputStream in);
	public OutputStream decrypt(OutputStream out);

}
