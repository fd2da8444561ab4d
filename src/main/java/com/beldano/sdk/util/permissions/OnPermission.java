package com.beldano.sdk.util.permissions;

import java.util.List;

/**
 * The answer to a permission request.
 */
public interface OnPermission {

    /**
     * isAll is true when every requested permission is granted.
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * quick is always false from XXPermissions.
     */
    void noPermission(List<String> denied, boolean quick);
}
