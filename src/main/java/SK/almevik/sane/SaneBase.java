package SK.almevik.sane;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base sane class containing common variables and methods.
 * The shutdown hook can be enabled or disabled with the property <em>sane.shutdown.hook</em>.
 */
class SaneBase {
	// static fields and initializer:
	protected static boolean debug = false;
	protected static Vector connections = new Vector();
	protected static Vector sources = new Vector();

	static {
		try {
			// Debug is on only when sane.debug is exactly "true". A SecurityException leaves it
			// off.
			debug = System.getProperty("sane.debug", "false").equals("true");
		}
		catch (SecurityException ex) {
			// we're debugless...
			;
		}

		boolean useHook = true;
		try {
			// If reading the property is denied, useHook stays true and installing the hook is
			// still attempted.
			useHook = System.getProperty("sane.shutdown.hook", "true").equals("true");
		}
		catch (SecurityException ex) {
			// no hooks...
			;
		}
		try {
			if (useHook) {
				Runtime.getRuntime().addShutdownHook(new ShutdownHook());
			}
		}
		catch (SecurityException ex) {
			// no hooks...
			;
		}
	}

	static class ShutdownHook extends Thread {
		public void run() {
			// Exceptions are swallowed because the JVM is exiting. One thrown by a close ends the
			// loop.
			try {
				SaneConnection conn;
				// A copy is walked, as each close removes its connection from the list.
				Enumeration en = ((Vector) connections.clone()).elements();
				while (en.hasMoreElements()) {
					conn = (SaneConnection) en.nextElement();
					conn.close();
				}
			}
			catch (Exception ex) {
				// we're shutting down: nothing more we can catch
			}
		}
	}

	// non-static fields/methods:

	protected int lastStatus = 0;

  /**
   * Returns result code of the last operation.
   * @return code of the last library operation
   */
  public int getResultCode() {
    // 0 after a successful reply. The code treats any other value as failure.
    return lastStatus;
  }

}
