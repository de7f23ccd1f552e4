// Stand-in for the dynamic skin library (com.valravia.android.zenberix_dynamic_skin), not in the sources: told of a
// skin load's steps.
package com.valravia.android.zenberix_dynamic_skin.dynamic;

/**
 * Told of the steps of SkinManager.load.
 */
public interface ILoaderListener {
    void onSkinLoadStart();

    void onSkinLoadComplete();

    void onSkinLoadFailed(String error);
}
