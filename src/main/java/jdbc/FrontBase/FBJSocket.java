/*
 * Opens a TCP connection to the database server and offers length-prefixed reads and writes of
 * strings, byte arrays and big-endian ints over it. checkForSecureCommunication must run before
 * any other exchange. The server's first int decides whether traffic stays plain or is switched to
 * the byte-wise cipher streams. From then on, every helper goes through the inbound and outbound
 * fields, so the switch applies to all later traffic.
 */
package jdbc.FrontBase;

import cryptix.provider.Cryptix;
import com.frontbase.crypto.provider.padding.PKCS1;
import cryptix.provider.rsa.RawRSACipher;
import cryptix.provider.rsa.RawRSAPublicKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.security.Security;

import xjava.security.Cipher;

/**
 * FBJSocket handles the low level Socket connection between the jdbc driver and
 * the database server.  This class is for internal driver use only.
 */

class FBJSocket extends java.net.Socket {

    /**
     * Replaced by cipher-wrapping streams in setupSecure. Read these fields afresh rather than
     * caching them before the handshake.
     */
    protected DataOutputStream outbound;
    protected DataInputStream inbound;

    protected FBJSocket(String host, int port) throws UnknownHostException, java.io.IOException {
	// A null host falls back to localhost.
	super((host == null ? "localhost" : host), port);
	setTcpNoDelay(true);
	outbound = new DataOutputStream(this.getOutputStream());
	inbound = new DataInputStream(this.getInputStream());
    }

    /**
     * Return indicator whether to do secure transport, and set
     * up secure transport.
     *
     * @exception Exception Unsecure Socket
     */

    protected boolean checkForSecureCommunication() throws Exception {
	// A first int of 0 keeps plain transport. Any other value starts the key exchange, so this
	// method either returns true or throws.
	if (inbound.readInt() == 0)
	    return true;
	else 
	    return setupSecure();
    }

    private boolean setupSecure() throws Exception {
	try {
	    Security.addProvider (new Cryptix());
	    // The server sends its RSA modulus and then its exponent, each as an int length followed
	    // by that many raw bytes, read as unsigned big integers.
	    byte[] n = new byte[inbound.readInt()];
	    receiveBytes(n);
	    byte[] e = new byte[inbound.readInt()],
		bytes;
	    receiveBytes(e);	    
	    RawRSAPublicKey rsa = 
		new RawRSAPublicKey(new BigInteger(1, n),
				    new BigInteger(1, e));
	    // Raw RSA with PKCS1 padding, used only to encrypt the session key block under the
	    // server's public key.
	    Cipher rsa_alg = Cipher.getInstance(new RawRSACipher(), null,
						   new PKCS1());
	    rsa_alg.initEncrypt(rsa);
	    FBJSecureInputStream in = new FBJSecureInputStream(inbound);
	    FBJSecureOutputStream out = new FBJSecureOutputStream(outbound);
	    // for sending
	    bytes = new byte[64];
	    in.getKeyBytes(bytes, 32);
	    out.getKeyBytes(bytes, 0);
	    bytes = rsa_alg.crypt(bytes, 0, 64);
	    // The encrypted block goes out length-prefixed on the plain stream, before the cipher
	    // streams are installed.
	    outbound.writeInt(bytes.length);
	    outbound.write(bytes, 0, bytes.length);
	    // set filters
	    inbound = new DataInputStream(in);
	    outbound = new DataOutputStream(out);	
	    return true;
	} catch (Exception e) {
	    throw new Exception(e.getMessage());
	}
    }

    /**
     * Return the underlying Stream
     *
     * @return Stream
     */

    protected DataInputStream getStream() {
	return inbound;
    }

    /**
     * Close the underlying socket.
     *
     * @exception IOException Couldn't close socket
     */
    public void close() throws java.io.IOException {
	if (isClosed())
	    return;	// closing a stream below closes the socket again
	try {
	    // The socket is closed before the streams, so the streams' own close calls find it already
	    // closed and return early through the check above.
	    super.close();
	    if (outbound != null) {
		outbound.close();
		outbound = null;
	    }
	    if (inbound != null) {
		inbound.close();
		inbound = null;
	    }
	} catch (java.io.IOException ioe) {
	    throw new java.io.IOException("Could not close socket: " + this + ", reason: " + ioe.getMessage());
	}
    }

    /**
     * Receive an array of bytes, prefixed with the number of bytes, using the FBJ protocol.
     *
     * @param expectedLength  The number of byte to read.
     * @return The bytes read.
     */
    protected byte[] receiveBytes(int expectedLength) throws java.io.IOException {
	byte[] buf = null;
	try {
	    int length = inbound.readInt();
	    // An expectedLength of zero or less accepts any length the server sends.
	    if ((expectedLength > 0) && ( length != expectedLength)) {
		throw new java.io.IOException("receiveBytesWithProtocol, expected " + expectedLength + ", got " + length);
	    }
	    buf = new byte[length];
	    inbound.readFully(buf);
	    return buf;
	} catch (java.io.IOException ioe) {
	    throw new java.io.IOException("Could not read from socket: " + this + ", reason: " + ioe.getMessage());
	}
    }


    /**
     * Receive an array of bytes, not prefixed by size
     *
     * @param buffer  The array to read into
     */
    protected void receiveBytes(byte [] buffer) throws java.io.IOException {
	try {
	    inbound.readFully(buffer);
	} catch (java.io.IOException ioe) {
	    throw new java.io.IOException("Could not read from socket: " + this + ", reason: " + ioe.getMessage());
	}
    }

    /**
     * Receive a string prefixed with the length of the string.
     *
     * @return The string from the database server.
     */

    protected synchronized String receiveStringWithProtocol() throws java.io.IOException, java.io.UnsupportedEncodingException {
        byte[] buf = null;
        try {
	    // Uses this class's readInt, so the length is read through the current, possibly
	    // encrypted, inbound stream.
	    int length = readInt();
	    buf = new byte[length];
	    inbound.readFully(buf,0,length);
	} catch (java.io.IOException ioe) {
	    throw new java.io.IOException("Could not read from socket: " + this + ", reason: " + ioe.getMessage());
	}

	return new String(buf, "UTF8");
    }

    /**
     * Write a string as a byte array to database server prefixed with the string length.
     *
     * @param msg The string to write to the database server.
     */
    protected synchronized void writeStringWithProtocol(String msg) throws java.io.IOException {
	try {
	    byte[] buf = msg.getBytes("UTF8");
	    outbound.writeInt(buf.length);
	    outbound.write(buf, 0, buf.length);
	} catch (java.io.IOException ioe) {
	    throw new java.io.IOException("Could not write to socket: " + this + ", reason: " + ioe.getMessage());
	}
    }

    /**
     * Write an array of bytes. Identical to receiveBytes, except motion in other direction
     */

    protected void writeBytes(byte[] bytes, int length) throws java.io.IOException {
	try {
	    outbound.write(bytes, 0, length);
	} catch (java.io.IOException ioe) {
	    throw new java.io.IOException("Could not write to socket: " + this + ", reason: " + ioe.getMessage());
	}
    }

    protected void writeBytes(byte[] bytes) throws java.io.IOException {
	writeBytes(bytes, bytes.length);
    }        

    /**
     * Builds a big-endian int from four single-byte reads. For example, bytes 0, 0, 1, 2 give 258.
     */
    protected int readInt() throws java.io.IOException {
	int ch1 = inbound.read();
	int ch2 = inbound.read();
	int ch3 = inbound.read();
	int ch4 = inbound.read();
	// Any -1 from end of stream makes the OR negative, so a short read raises IOException instead
	// of returning a wrong value.
	if ((ch1 | ch2 | ch3 | ch4) < 0)
	    throw new java.io.IOException();
	return (((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0)));
    }
}
