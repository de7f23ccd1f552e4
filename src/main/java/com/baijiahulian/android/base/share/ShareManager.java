/*
 * Has no fields or methods; its instances carry no state.
 */
package com.baijiahulian.android.base.share;

public class ShareManager {

}
