package l0;

import com.beldano.sdk.util.LogTool;

/**
 * Logs caught exceptions.
 */
public class ErrorLogger {

    public static void logException(Exception e) {
        LogTool.e(e);
    }
}
