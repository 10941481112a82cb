/*
 * Base64 codec pair that Club swaps in through setBase64Encoder.
 */
package de.fenvarex.client;

public interface Base64Interface {
	public String encodeToString(byte[] arr);
	public byte[] decode(String b64);
}
