// Stand-in for the MSA/MIIT OAID SDK's IdSupplier: the device's advertising ids.
package com.bun.miitmdid.core;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
