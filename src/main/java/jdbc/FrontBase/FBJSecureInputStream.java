/*
 * Decrypts a byte stream one byte at a time, using a feedback scheme built on three DES engines
 * run as encrypt, decrypt, encrypt. Both constructors split 32 key bytes into an IV and three
 * keys. getKeyBytes returns those same 32 bytes so the sending side can be keyed alike. Each read
 * takes one byte from the wrapped stream and passes it to decrypt, which advances the feedback
 * state ct.
 */
package jdbc.FrontBase;

import cryptix.provider.cipher.DES;
import cryptix.provider.key.RawSecretKey;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyException;
import java.security.SecureRandom;

public class FBJSecureInputStream extends java.io.InputStream {
    private InputStream in;
    private DES des_alg_1, des_alg_2, des_alg_3;
    private RawSecretKey iv, k1, k2, k3;
    /**
     * Eight-byte feedback state, seeded from the IV bytes. Every byte read changes it, so bytes
     * must be decrypted in exactly the order they were sent.
     */
    private byte[] ct;

    protected FBJSecureInputStream(InputStream in, byte[] bytes) throws KeyException {
	super();
	this.in = in;
	des_alg_1 = new DES();
	des_alg_2 = new DES();
	des_alg_3 = new DES();
	iv = new RawSecretKey("DES", bytes, 0, 8);
	k1 = new RawSecretKey("DES", bytes, 8, 8);
	k2 = new RawSecretKey("DES", bytes, 16, 8);
	k3 = new RawSecretKey("DES", bytes, 24, 8);
	ct = iv.getEncoded();	
	des_alg_1.initEncrypt(k1);
	des_alg_2.initDecrypt(k2);
	des_alg_3.initEncrypt(k3);
    }

    protected FBJSecureInputStream(InputStream in) throws KeyException {
	super();
	this.in = in;
	des_alg_1 = new DES();
	des_alg_2 = new DES();
	des_alg_3 = new DES();
	// With no key bytes supplied, 32 fresh random bytes supply the IV and all three keys.
	byte[] bytes = new SecureRandom().generateSeed(32);
	iv = new RawSecretKey("DES", bytes, 0, 8);
	k1 = new RawSecretKey("DES", bytes, 8, 8);
	k2 = new RawSecretKey("DES", bytes, 16, 8);
	k3 = new RawSecretKey("DES", bytes, 24, 8);
	ct = iv.getEncoded();	
	des_alg_1.initEncrypt(k1);
	des_alg_2.initDecrypt(k2);
	des_alg_3.initEncrypt(k3);
    }

    /**
     * Writes the 32 key bytes at offSet in the order IV, k1, k2, k3, which matches the layout both
     * constructors read.
     */
    protected void getKeyBytes(byte[] bytes, int offSet) {
	byte[] raw_iv = iv.getEncoded();
	byte[] raw_k1 = k1.getEncoded();
	byte[] raw_k2 = k2.getEncoded();
	byte[] raw_k3 = k3.getEncoded();
	for (int i = 0; i < 8; i++) {
	    bytes[offSet+i] = raw_iv[i];
	    bytes[offSet+i+8] = raw_k1[i];
	    bytes[offSet+i+16] = raw_k2[i];	
	    bytes[offSet+i+24] = raw_k3[i];
	}
    }

    protected int decrypt(int data) {
	ct = des_alg_1.crypt(ct);
	ct = des_alg_2.crypt(ct);
	ct = des_alg_3.crypt(ct);
	// The keystream byte is the first byte of the newly enciphered state. Casting data to byte and
	// masking with 0xFF keeps the result between 0 and 255.
	int result = ((byte) data ^ ct[0]) & 0xFF;
	// Folds the ciphertext byte into ct[7] and the plaintext byte into ct[4], the same update the
	// writer makes, so both states stay equal.
	ct[7] = (byte) (ct[7] ^ data);
	ct[4] = (byte) (ct[4] ^ result);
	return result;
    }

    public int read() throws IOException {
	// decrypts the data read from the wire
	try {
	    int data = in.read();
	    // End of stream returns -1 without touching ct.
	    return data == -1 ? -1 : decrypt(data);
	} catch (Exception e) {
	    throw new IOException(e.getMessage());
	}
    }
}
