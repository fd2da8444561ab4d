package com.beldano.sdk.util;

public class PermissionsUtil {
    /**
     * false while a permission request is pending; XXPermissions answers its requests at once, so none stays pending
     */
    public static volatile boolean hasPermission = true;
}
