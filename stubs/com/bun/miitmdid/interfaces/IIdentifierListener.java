// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which the registry does not serve: the callback
// that receives the ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
