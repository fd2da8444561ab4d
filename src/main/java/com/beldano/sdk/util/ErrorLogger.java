/*
 * Passes a caught exception to LogTool's error log.
 */
package com.beldano.sdk.util;

/**
 * Logs caught exceptions.
 */
public class ErrorLogger {

    public static void logException(Exception e) {
        LogTool.e(e);
    }
}
