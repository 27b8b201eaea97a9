package SK.almevik.sane;

import SK.almevik.morena.SelectSourceDialog;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class SaneConnection extends NetBase implements SaneConstants {

	// attributes:

	private int remoteVersion = 0;

	private SaneSource[] sources = null;

	// constructors:

	private SaneConnection(String host, int port, String userName)
		throws SaneException, IOException {
		System.err.println("-> SaneConnection.SaneConnection(\"" + host + "\", " +
								 port + ", \"" + userName + "\")");
		// open connection:
		socket = new Socket(host, port);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());

		// initialize the protocol and get the remote version:
		System.err.println("   >> SANE_NET_INIT(0x" + Integer.toHexString(SANE_VERSION) + ", \"" + userName + "\")");
		// Handshake order is opcode, client version, user name; the reply is a status word
		// followed by the server's version word.
		writeWord(SANE_NET_INIT);
		writeWord(SANE_VERSION);
		writeString(userName);
		lastStatus = readWord();
		remoteVersion = readWord();
		System.err.println("      status=" + lastStatus + ", version=0x" +
								 Integer.toHexString(remoteVersion));
		// Checked only after both reply words are read, so the stream is positioned at the next
		// reply.
		if (lastStatus != SANE_STATUS_GOOD) {
			socket.close();
			throw new SaneException(lastStatus);
		}

		// build sources:

		System.err.println("   >> SANE_NET_GET_DEVICES()");
		writeWord(SANE_NET_GET_DEVICES);

		lastStatus = readWord();
		// The wire length counts the terminating null entry. A length of 3 means 2 real entries
		// plus 1 trailing word, which is read after the loop.
		int count = readWord() - 1;
		System.err.println("      status=" + lastStatus + ", count=" + count);

		// A wire length of 0 would leave no terminator, so it is rejected as malformed.
		if (count < 0) {
			throw new IOException("Invalid device count: " + (count + 1));
		}

		Vector list = new Vector();
		for (int i = 0; i < count; i++) {
			// Each entry starts with a "pointer is null" word. A nonzero word keeps a null slot,
			// so the sources array may contain null elements.
			if (readWord() != 0) {
				list.addElement(null);

			} else {
				list.addElement(new RemoteSaneSource(in, out, socket));
			}
		}
		// Consumes the terminator word so the next request starts on a clean stream.
		readWord();

		sources = new SaneSource[list.size()];
		list.copyInto(sources);

		// The status is tested only after the whole device list is consumed. Sources are already
		// set at that point, but the caller still gets the exception, and the socket is closed.
		if (lastStatus != SANE_STATUS_GOOD) {
			socket.close();
			throw new SaneException(lastStatus);
		}

		// Only a connection that is set up is listed, for the shutdown hook to close.
		connections.addElement(this);
		System.err.println("<-");
	}

	// methods:

	public void close()
		throws Exception {
		System.err.println("-> SaneConnection.close()");
		// Nulling the socket makes a second close a no-op, and EXIT is sent only once.
		if (socket != null) {
			System.err.println("   >> SANE_NET_EXIT()");
			try {
				writeWord(SANE_NET_EXIT);
			}
			finally {
				socket.close();
				socket = null;
				connections.removeElement(this);
			}
		}
		System.err.println("<-");
	}

	public SaneSource[] listSources() {
		return sources;
	}

	public SaneSource getDefaultSource() {
		// May still return null when the server's first entry was a null device.
		if (sources != null && sources.length > 0) {
			return sources[0];
		} else {
			return null;
		}
	}

	public SaneSource selectSource(SaneSource defaultSource) {
		Frame frames[] = Frame.getFrames();

		// Parents the dialog on the first open frame, or on none. Without an explicit default, it
		// preselects the first source.
		return (SaneSource) SelectSourceDialog.selectSource(
			null != frames && frames.length != 0? frames[0] : null,
			SANE_MESSAGES.getString("SELECT_SOURCE") + socket.getInetAddress().getHostName(),
			sources,
			defaultSource != null? defaultSource : getDefaultSource());
	}

	// statics:

	public static SaneConnection connect(String host, int port, String userName)
		throws SaneException, IOException {
		return new SaneConnection(host, port, userName);
	}

	public static SaneConnection connect(String host, String userName)
		throws SaneException, IOException {
		// 6566 is the standard saned port.
		return connect(host, 6566, userName);
	}

	public static SaneConnection connect(String host)
		throws SaneException, IOException {
		return connect(host, 6566, null);
	}

	public String toString() {
		return "SaneConnection[socket=" + socket + ", version=0x" +
			Integer.toHexString(remoteVersion) + "]";
	}
}
