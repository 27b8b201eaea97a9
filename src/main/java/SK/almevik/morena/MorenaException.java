/*
 * A checked exception that carries only a message, so every caller must catch or declare it.
 */
package SK.almevik.morena;

/**
 * Thrown when an image source fails or refuses a request.
 */
public class MorenaException extends Exception {
    public MorenaException(String message) {
        super(message);
    }
}
