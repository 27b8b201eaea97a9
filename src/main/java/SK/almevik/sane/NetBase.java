/*
 * Reads and writes the words and strings of the SANE network protocol over a socket's data
 * streams. Subclasses own the connection, and they must set in and out before any read or write,
 * because both start as null. Strings are built on words: a length word comes first, then the
 * bytes. A read returns only after the whole value has arrived, and it fails if the stream ends
 * first.
 */
package SK.almevik.sane;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Base class of the objects talking to a saned: the streams of the connection and the SANE
 * network encoding of words and strings.
 */
class NetBase extends SaneBase {
	protected DataInputStream in = null;
	protected DataOutputStream out = null;
	protected Socket socket = null;

	/**
	 * A word is 4 bytes, most significant first.
	 */
	protected void writeWord(int word) throws IOException {
		out.writeInt(word);
	}

	protected int readWord() throws IOException {
		return in.readInt();
	}

	/**
	 * A string is a word holding its byte count with the closing NUL, then the bytes and the NUL;
	 * null is sent as the count 0.
	 */
	protected void writeString(String s) throws IOException {
		if (s == null) {
			writeWord(0);
			return;
		}
		// getBytes uses the platform's default charset, so the count is in bytes, not in
		// characters.
		byte[] bytes = s.getBytes();
		// The +1 counts the closing NUL, so "Gray" is sent as 5 followed by five bytes.
		writeWord(bytes.length + 1);
		out.write(bytes);
		out.write(0);
	}

	/**
	 * Reads a string in the form writeString sends; the text ends at the first NUL, as string
	 * option values arrive padded with NULs to the option's size.
	 */
	protected String readString() throws IOException {
		int count = readWord();
		// A count of 0 mirrors how writeString sends null.
		if (count == 0) {
			return null;
		}
		// A negative count would make the array allocation fail, so it is reported as a protocol
		// error instead.
		if (count < 0) {
			throw new IOException("Invalid string length " + count);
		}
		byte[] bytes = new byte[count];
		in.readFully(bytes);
		int length = 0;
		// With the 6 bytes "Gray" NUL NUL, the loop stops at 4 and the method returns "Gray".
		while (length < count && bytes[length] != 0) {
			length++;
		}
		return new String(bytes, 0, length);
	}
}
