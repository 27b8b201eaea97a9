/*
 * Gathers the integer codes shared by the SANE network classes: request numbers, status codes with
 * their printable names, value types, units, constraint kinds, frame formats, option actions and
 * capability bit flags. Classes implement this interface to use the names unqualified; for
 * example, the connection writes SANE_NET_INIT and then SANE_NET_GET_DEVICES, and SaneException
 * turns a status into text through STATUS_CODE.
 */
package SK.almevik.sane;

import SK.almevik.morena.MorenaConstants;

import java.util.ResourceBundle;

public interface SaneConstants extends MorenaConstants {

	public static final int SANE_VERSION = 0x01000003;
	/**
	 * Divisor for fixed-point words, equal to 2 to the 16th, so a word of 98304 becomes 98304 /
	 * 65536 = 1.5 when shown as a double.
	 */
	public static final int UNFIX_CONST = 65536;

	/**
	 * Each request starts with one of these words; the connection sends 0 to open the session, 1
	 * to list devices and 10 when it closes.
	 */
	public static final int SANE_NET_INIT                     = 0;
	public static final int SANE_NET_GET_DEVICES              = 1;
	public static final int SANE_NET_OPEN                     = 2;
	public static final int SANE_NET_CLOSE                    = 3;
	public static final int SANE_NET_GET_OPTION_DESCRIPTORS   = 4;
	public static final int SANE_NET_CONTROL_OPTION           = 5;
	public static final int SANE_NET_GET_PARAMETERS           = 6;
	public static final int SANE_NET_START                    = 7;
	public static final int SANE_NET_CANCEL                   = 8;
	public static final int SANE_NET_AUTHORIZE                = 9;
	public static final int SANE_NET_EXIT                     = 10;

	/**
	 * Indexed by status value, so the order must match the SANE_STATUS_* numbers below: index 9
	 * gives "SANE_STATUS_IO_ERROR". A status outside 0 to 11 has no entry, and looking it up
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String STATUS_CODE[] = {
		"SANE_STATUS_GOOD",
		"SANE_STATUS_UNSUPPORTED",
		"SANE_STATUS_CANCELLED",
		"SANE_STATUS_DEVICE_BUSY",
		"SANE_STATUS_INVAL",
		"SANE_STATUS_EOF",
		"SANE_STATUS_JAMMED",
		"SANE_STATUS_NO_DOCS",
		"SANE_STATUS_COVER_OPEN",
		"SANE_STATUS_IO_ERROR",
		"SANE_STATUS_NO_MEM",
		"SANE_STATUS_ACCESS_DENIED" };

	/**
	 * Loaded once when the interface is initialized; if the bundle cannot be found, getBundle
	 * throws MissingResourceException and every class using these constants fails to initialize.
	 */
	public static final ResourceBundle SANE_MESSAGES = ResourceBundle.getBundle("SK/almevik/sane/messages");

	public static final int SANE_STATUS_GOOD            = 0;
	public static final int SANE_STATUS_UNSUPPORTED     = 1;
	public static final int SANE_STATUS_CANCELLED       = 2;
	public static final int SANE_STATUS_DEVICE_BUSY     = 3;
	public static final int SANE_STATUS_INVAL           = 4;
	public static final int SANE_STATUS_EOF             = 5;
	public static final int SANE_STATUS_JAMMED          = 6;
	public static final int SANE_STATUS_NO_DOCS         = 7;
	public static final int SANE_STATUS_COVER_OPEN      = 8;
	public static final int SANE_STATUS_IO_ERROR        = 9;
	public static final int SANE_STATUS_NO_MEM          =  10;
	public static final int SANE_STATUS_ACCESS_DENIED   =  11;

	public static final int SANE_TYPE_BOOL         = 0;
	public static final int SANE_TYPE_INT          = 1;
	public static final int SANE_TYPE_FIXED        = 2;
	public static final int SANE_TYPE_STRING       = 3;
	public static final int SANE_TYPE_BUTTON       = 4;
	public static final int SANE_TYPE_GROUP        = 5;

	public static final int SANE_UNIT_NONE         = 0;
	public static final int SANE_UNIT_PIXEL        = 1;
	public static final int SANE_UNIT_BIT          = 2;
	public static final int SANE_UNIT_MM           = 3;
	public static final int SANE_UNIT_DPI          = 4;
	public static final int SANE_UNIT_PERCENT      = 5;
	public static final int SANE_UNIT_MICROSECOND  = 6;

	public static final int SANE_CONSTRAINT_NONE         = 0;
	public static final int SANE_CONSTRAINT_RANGE        = 1;
	public static final int SANE_CONSTRAINT_WORD_LIST    = 2;
	public static final int SANE_CONSTRAINT_STRING_LIST  = 3;

	public static final int SANE_FRAME_GRAY   = 0;
	public static final int SANE_FRAME_RGB    = 1;
	public static final int SANE_FRAME_RED    = 2;
	public static final int SANE_FRAME_GREEN  = 3;
	public static final int SANE_FRAME_BLUE   = 4;

	/**
	 * Action codes that say whether an option value is read, written or set automatically.
	 */
	public static final int SANE_ACTION_GET_VALUE  = 0;
	public static final int SANE_ACTION_SET_VALUE  = 1;
	public static final int SANE_ACTION_SET_AUTO   = 2;

	/**
	 * Each capability is a single bit, so one cap word can hold several at once; test with (cap &
	 * flag) != 0, e.g. a cap of 0x50 has AUTOMATIC (16) and ADVANCED (64) set.
	 */
	public static final int SANE_CAP_SOFT_SELECT  = (1 << 0);
	public static final int SANE_CAP_HARD_SELECT  = (1 << 1);
	public static final int SANE_CAP_SOFT_DETECT  = (1 << 2);
	public static final int SANE_CAP_EMULATED     = (1 << 3);
	public static final int SANE_CAP_AUTOMATIC    = (1 << 4);
	public static final int SANE_CAP_INACTIVE     = (1 << 5);
	public static final int SANE_CAP_ADVANCED     = (1 << 6);
}
