/*
 * Reads and writes options of the default device through both names and indices. Every test opens
 * a fresh connection and closes it afterwards. The tests check the Java type each option kind maps
 * to, the refusals the device gives, and the mask switches that turn those refusals into null
 * results or silent no-ops.
 */
package SK.almevik.sane;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Reading and setting option values of test:0. The test backend refuses further requests after
 * a mode or depth change until the descriptors are loaded again, so no test changes them here.
 */
public class OptionTest {
	private SaneConnection connection;
	private SaneSource source;

	@Before
	public void connect() throws Exception {
		connection = SaneConnection.connect("localhost");
		source = connection.getDefaultSource();
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	@Test
	public void readsValuesOfEachType() throws Exception {
		// A fixed-point option such as resolution comes back as a Double, while an integer option
		// comes back as an Integer.
		assertEquals(8, source.getOption("depth"));
		assertEquals(50.0, source.getOption("resolution"));
		assertEquals("Gray", source.getOption("mode"));
		assertEquals(Boolean.FALSE, source.getOption("hand-scanner"));
		assertEquals(4096, ((int[]) source.getOption("gamma-table")).length);
		// Index 1 is a group, which has no value.
		assertNull(source.getOption(1)); // group
		assertNull(source.getOption("print-options")); // button
	}

	@Test
	public void readsEveryOptionAndTheConnectionLives() throws Exception {
		// The loop reads every index, inactive ones included. The final read checks that the
		// refusals left the connection usable.
		for (int i = 0; i < source.getOptionsCount(); i++) {
			try {
				source.getOption(i);
			} catch (SaneException e) {
				// inactive options are refused
				assertTrue(e.getMessage(), e.getMessage().startsWith("SANE_STATUS_INVAL"));
			}
		}
		assertEquals(8, source.getOption("depth"));
	}

	@Test
	public void badReads() throws Exception {
		try {
			source.getOption("three-pass"); // inactive
			fail();
		} catch (SaneException e) {
			// The message is the status name followed by its numeric code in parentheses.
			assertEquals("SANE_STATUS_INVAL (4)", e.getMessage());
		}
		try {
			source.getOption(999);
			fail();
		} catch (SaneException e) {
		}
		// Once masked, an index out of range gives null instead of an exception.
		source.maskUnsupportedCapabilityException(true);
		assertNull(source.getOption(999));
	}

	@Test(timeout = 20000)
	public void setsValues() throws Exception {
		int[] table = new int[256];
		for (int i = 0; i < table.length; i++) {
			// The table runs from 255 down to 0, which differs from any default ramp, so the
			// read-back proves the write took effect.
			table[i] = 255 - i;
		}
		assertArrayEquals(table, (int[]) source.setOption("red-gamma-table", table));
		assertArrayEquals(table, (int[]) source.getOption("red-gamma-table"));
		assertEquals("Grid", source.setOption("test-picture", "Grid"));
		assertEquals("Grid", source.getOption("test-picture"));
		// Pressing a button returns null and leaves the other settings as they were.
		assertNull(source.setOption("print-options", null)); // button
		assertEquals("Grid", source.getOption("test-picture"));

		try {
			// Option 0 holds the option count and is read-only.
			source.setOption(0, 3); // the option count can't be set
			fail();
		} catch (SaneException e) {
		}
		source.maskBadValueException(true);
		assertNull(source.setOption(0, 3));
	}

	@Test
	public void scanSettings() throws Exception {
		source.setResolution(75);
		assertEquals(75.0, source.getOption("resolution"));
		// Mixed int and double arguments land as fixed values, for example 10 becomes 10.0.
		source.setFrame(10, 20, 50, 60.0);
		assertEquals(10.0, source.getOption("tl-x"));
		assertEquals(20.0, source.getOption("tl-y"));
		assertEquals(50.0, source.getOption("br-x"));
		assertEquals(60.0, source.getOption("br-y"));
		source.setGrayScaleMode();
		assertEquals("Gray", source.getOption("mode"));

		try {
			source.setContrast(1); // the device has no contrast
			fail();
		} catch (SaneException e) {
		}
		source.maskUnsupportedCapabilityException(true);
		// Masked, the missing capability is ignored instead of thrown.
		source.setContrast(1);
	}
}
