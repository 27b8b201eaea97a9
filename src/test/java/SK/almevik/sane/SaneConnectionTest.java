/*
 * Checks connections to the saned on localhost: listing its test devices, reading device facts,
 * reading option descriptors, connection failure and repeated closing. A fresh connection is
 * opened before each test and closed after it.
 */
package SK.almevik.sane;

import static org.junit.Assert.*;

import SK.almevik.morena.MorenaOptionsDescriptor;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Connecting, devices, option descriptors and closing, against the saned on this machine.
 */
public class SaneConnectionTest {
	private SaneConnection connection;

	@Before
	public void connect() throws Exception {
		connection = SaneConnection.connect("localhost");
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	@Test
	public void listsTheTestDevices() throws Exception {
		SaneSource[] sources = connection.listSources();
		// The saned configuration is expected to expose exactly two test devices.
		assertEquals(2, sources.length);
		assertEquals("test:0", sources[0].getName());
		assertEquals("test:1", sources[1].getName());
		// The default source is the first listed source, and it is the same object.
		assertSame(sources[0], connection.getDefaultSource());
		assertTrue(connection.toString().startsWith("SaneConnection[socket="));
	}

	@Test(expected = IOException.class)
	public void connectWhereNothingListensThrows() throws Exception {
		int port;
		// The port is bound and then released at once, so nothing listens on it and the connect
		// attempt is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SaneConnection.connect("localhost", port, "user");
	}

	@Test
	public void deviceFacts() throws Exception {
		SaneSource source = connection.getDefaultSource();
		assertEquals("Noname", source.getVendor());
		assertEquals("frontend-tester", source.getModel());
		assertEquals("virtual device", source.getType());
		assertEquals("frontend-tester [test:0]", source.toString());
	}

	@Test
	public void optionDescriptors() throws Exception {
		SaneSource source = connection.getDefaultSource();
		SaneOptionDescriptor[] descriptors = source.getOptionDescriptors();
		assertEquals(descriptors.length, source.getOptionsCount());
		assertEquals(-1, source.getOptionIndex("no-such-option"));

		SaneOptionDescriptor mode = descriptors[source.getOptionIndex("mode")];
		assertEquals("mode", mode.name);
		// The text shows the name, the title, the size in bytes, the type, the capabilities and
		// the constraint.
		assertEquals("SaneOptionDescriptor[\"mode\", \"Scan mode\", 6B, STRING, SOFT_DETECT, SOFT_SELECT,"
			+ " { \"Gray\", \"Color\"}]", mode.toString());
		assertTrue(descriptors[source.getOptionIndex("depth")].toString().endsWith(", { 1, 8, 16}]"));
		// A fixed option shows its unit after the type and a DoubleRange as its constraint.
		assertTrue(descriptors[source.getOptionIndex("resolution")].toString()
			.contains("FIXED/DPI, SOFT_DETECT, SOFT_SELECT, [1.0..1200.0 step 1.0]"));

		// a fixed-point range keeps its fraction
		MorenaOptionsDescriptor.DoubleRange range = (MorenaOptionsDescriptor.DoubleRange)
			descriptors[source.getOptionIndex("fixed-constraint-range")].constraint;
		// A tolerance of 0.001 allows for rounding in the fixed-point conversion while still
		// proving the fraction is kept.
		assertEquals(-42.17, range.min, 0.001);
	}

	@Test
	public void secondCloseDoesNothing() throws Exception {
		connection.close();
		// A second close must not throw, and afterwards the socket is cleared.
		connection.close();
		assertTrue(connection.toString().contains("socket=null"));
	}
}
