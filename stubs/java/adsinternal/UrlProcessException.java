package adsinternal;

/**
 * Stand-in for the ads library's error when an ad URL cannot take the touch signals.
 */
public class UrlProcessException extends Exception {
    public UrlProcessException(String message) {
        super(message);
    }
}
