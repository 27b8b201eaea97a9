/*
 * Exercises the source-picking dialog and the example viewer through real Swing windows.
 * selectSource blocks until the dialog closes, so it runs on a separate thread inside a FutureTask
 * while the test looks for the dialog. All clicks and selections happen on the event thread
 * through invokeAndWait, and the future's result shows what the dialog returned. The example test
 * feeds the viewer's CancelFilter an aborted image and checks that a placeholder image appears
 * instead.
 */
package SK.almevik.sane;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The source dialog and the example program; they need a display.
 */
public class GuiTest {

	/**
	 * Polls every 100 ms up to 100 times, about ten seconds, and returns the first dialog that is
	 * showing.
	 */
	private static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Searches depth first through nested containers. A non-null text casts the match to
	 * AbstractButton, so it only works with button types.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void selectSource() throws Exception {
		SaneConnection connection = SaneConnection.connect("localhost");
		try {
			SaneSource[] sources = connection.listSources();
			// The call runs off the test thread because it blocks until the dialog is closed.
			FutureTask<SaneSource> chosen = new FutureTask<>(() -> connection.selectSource(null));
			new Thread(chosen).start();
			JDialog dialog = waitForDialog();
			assertTrue(dialog.getTitle().endsWith("localhost"));
			JList list = find(dialog, JList.class, null);
			SwingUtilities.invokeAndWait(() -> {
				// Index 1 must yield the second listed source, as the assertSame below checks.
				list.setSelectedIndex(1);
				find(dialog, AbstractButton.class, "OK").doClick();
			});
			assertSame(sources[1], chosen.get(10, TimeUnit.SECONDS));

			// This time sources[0] is passed in as the starting choice.
			FutureTask<SaneSource> cancelled = new FutureTask<>(() -> connection.selectSource(sources[0]));
			new Thread(cancelled).start();
			JDialog second = waitForDialog();
			SwingUtilities.invokeAndWait(() -> {
				find(second, JList.class, null).clearSelection();
				find(second, AbstractButton.class, "OK").doClick();
			});
			// Pressing OK with nothing selected leaves the dialog open.
			assertTrue(second.isShowing());
			SwingUtilities.invokeAndWait(() -> find(second, AbstractButton.class, "Cancel").doClick());
			// Cancel makes selectSource return null.
			assertNull(cancelled.get(10, TimeUnit.SECONDS));
		} finally {
			connection.close();
		}
	}

	@Test
	public void exampleShowsTheScanAndReplacesAnAbortedOne() throws Exception {
		// The host is set as a system property before the example is built.
		System.setProperty("sane.host", "localhost");
		ExampleShowAdvanced example = new ExampleShowAdvanced();
		try {
			assertEquals(157, example.image.getWidth(null));
			assertEquals(196, example.image.getHeight(null));
			assertEquals(157, example.getWidth());
			assertTrue(example.isShowing());

			// Reports IMAGEABORTED at once and delivers no pixels.
			ImageProducer aborting = new ImageProducer() {
				public void addConsumer(ImageConsumer ic) {
				}

				public boolean isConsumer(ImageConsumer ic) {
					return false;
				}

				public void removeConsumer(ImageConsumer ic) {
				}

				public void startProduction(ImageConsumer ic) {
					ic.imageComplete(ImageConsumer.IMAGEABORTED);
				}

				public void requestTopDownLeftRightResend(ImageConsumer ic) {
				}
			};
			Image image = Toolkit.getDefaultToolkit().createImage(example.new CancelFilter(aborting));
			MediaTracker tracker = new MediaTracker(example);
			tracker.addImage(image, 0);
			tracker.waitForAll();
			// The abort is not reported as an error, because the filter substitutes its
			// placeholder image.
			assertFalse(tracker.isErrorAny());
			// the placeholder examples/aborted.gif
			assertEquals(160, image.getWidth(null));
			assertEquals(120, image.getHeight(null));
		} finally {
			example.dispose();
		}
	}
}
