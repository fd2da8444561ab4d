package com.beldano.sdk.util;

/**
 * Readers wait while hasPermission is false.
 */
public class PermissionsUtil {
    /**
     * false while a permission request is pending
     */
    public static volatile boolean hasPermission = true;
}
