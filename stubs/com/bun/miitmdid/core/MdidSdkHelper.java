// Stand-in for the MSA/MIIT OAID SDK (device stand-in): the "device" holds its OAID in the system property
// aw.device.oaid (a test sets it like device state); without one the device does not support OAID.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /**
     * Answers at once through the listener; returns 0 (the SDK's result code).
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String oaid = System.getProperty("aw.device.oaid");
        boolean support = oaid != null && !oaid.isEmpty();
        String id = support ? oaid : null;
        listener.OnSupport(support, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return support;
            }

            @Override
            public String getOAID() {
                return id;
            }
        });
        return 0;
    }
}
