// Stand-in for the MSA/MIIT OAID SDK's IIdentifierListener: receives the IdSupplier.
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
