/*
 * Reports SANE errors either as free text or as a status code shown like "SANE_STATUS_INVAL (4)".
 */
package SK.almevik.sane;

import SK.almevik.morena.MorenaException;

public class SaneException extends MorenaException
		implements SaneConstants {

	public SaneException(String message) {
		super(message);
	}

	public SaneException(int status) {
		super(STATUS_CODE[status] + " (" + status + ")");
	}
}
