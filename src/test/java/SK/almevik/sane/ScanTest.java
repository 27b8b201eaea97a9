/*
 * Runs whole scans on the default device and checks what the ImageConsumer receives. Each test
 * reads the consumer right after startProduction returns, so the tests rely on the scan being
 * complete by then. The tests cover a gray scan repeated twice, a color scan, and a 16-bit scan
 * that ends in an error.
 */
package SK.almevik.sane;

import static org.junit.Assert.*;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scans from the test backend, at the 50 dpi of the project's test.conf.
 */
public class ScanTest {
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

	/** Keeps what a scan delivers. */
	static class Consumer implements ImageConsumer {
		/**
		 * The status stays at -1 until imageComplete is called, which shows a scan that never
		 * finished.
		 */
		int width, height, pixels, colored, status = -1;

		public void setDimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] p, int off, int scansize) {
			// Only w pixels from off are counted, so the totals add up only if each delivery is a
			// single row.
			for (int i = 0; i < w; i++) {
				count(model.getRGB(p[off + i] & 0xff));
			}
		}

		public void setPixels(int x, int y, int w, int h, ColorModel model, int[] p, int off, int scansize) {
			for (int i = 0; i < w; i++) {
				count(model.getRGB(p[off + i]));
			}
		}

		private void count(int rgb) {
			pixels++;
			// A pixel counts as colored when its red or green differs from its blue. A gray value
			// has all three equal.
			if ((rgb >> 16 & 0xff) != (rgb & 0xff) || (rgb >> 8 & 0xff) != (rgb & 0xff)) {
				colored++;
			}
		}

		public void imageComplete(int status) {
			this.status = status;
		}

		public void setProperties(Hashtable props) {
		}

		public void setColorModel(ColorModel model) {
		}

		public void setHints(int hints) {
		}
	}

	private Consumer scan() {
		Consumer consumer = new Consumer();
		source.startProduction(consumer);
		return consumer;
	}

	@Test
	public void scansGrayTwice() {
		// The second pass checks that the source can scan again after a completed scan.
		for (int i = 0; i < 2; i++) {
			Consumer image = scan();
			assertEquals(ImageConsumer.STATICIMAGEDONE, image.status);
			// At 50 dpi the test device yields 157 by 196 pixels.
			assertEquals(157, image.width);
			assertEquals(196, image.height);
			assertEquals(157 * 196, image.pixels);
			assertEquals(0, image.colored);
		}
	}

	@Test
	public void scansColor() throws Exception {
		// The color pattern together with color mode should make some pixels differ between
		// channels.
		source.setOption("test-picture", "Color pattern");
		source.setColorMode();
		Consumer image = scan();
		assertEquals(ImageConsumer.STATICIMAGEDONE, image.status);
		assertEquals(157 * 196, image.pixels);
		assertTrue(image.colored > 0);
	}

	@Test
	public void sixteenBitsIsAnError() throws Exception {
		source.setBitDepth(16);
		// Delivery of 16-bit data is expected to end in IMAGEERROR.
		assertEquals(ImageConsumer.IMAGEERROR, scan().status);
	}
}
