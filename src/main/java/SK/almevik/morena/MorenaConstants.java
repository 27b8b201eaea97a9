package SK.almevik.morena;

import java.util.ResourceBundle;

/**
 * A class containing interesting constants.
 */
public interface MorenaConstants {
    /**
     * The version number of the Morena library (x.xx).
     */
    static final int VERSION = 0x06020000;

    /**
     * Convenience: an object used around Morena for easy localization of GUI messages.
     */
    ResourceBundle MORENA_MESSAGES = ResourceBundle.getBundle("SK/almevik/morena/messages");
}
