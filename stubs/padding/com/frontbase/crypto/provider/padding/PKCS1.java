// Stand-in: no served package holds this padding class. PKCS#1 v1.5 encryption padding (block
// type 2) for xjava.security.Cipher, written from FBJSocket's use of it.
package com.frontbase.crypto.provider.padding;

import java.security.SecureRandom;

import xjava.security.PaddingScheme;

public class PKCS1 extends PaddingScheme {

    private final SecureRandom random = new SecureRandom();

    public PKCS1() {
        super("PKCS1");
    }

    /**
     * The block holds the data at its front; it becomes 02, random non-zero bytes, 00, data, which
     * with the modulus' leading zero byte is the encoding that RSA/ECB/PKCS1Padding takes.
     */
    protected int enginePad(byte[] in, int offset, int length) {
        int padLength = blockSize - length;
        System.arraycopy(in, offset, in, offset + padLength, length);
        in[offset] = 2;
        for (int i = 1; i < padLength - 1; i++) {
            do {
                in[offset + i] = (byte) random.nextInt(256);
            } while (in[offset + i] == 0);
        }
        in[offset + padLength - 1] = 0;
        return padLength;
    }

    protected int engineUnpad(byte[] in, int offset, int length) {
        // Unlike PKCS#1 v1.5 decoding, this stub neither checks the leading 2 nor requires eight
        // non-zero padding bytes.
        int i = offset + 1;
        while (i < offset + length && in[i] != 0)
            i++;
        return offset + length - i - 1;
    }

    protected boolean engineIsValidBlockSize(int size) {
        return size > 11;
    }
}
