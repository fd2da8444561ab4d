package app.popup;

/**
 * SDK switches read by the float ball (the banner check runs only when enabled).
 */
public class SdkStatusFlags {

    /**
     * Volatile so a write on one thread is seen by the float ball's reads on another.
     */
    public static volatile boolean isEnabled;
}
