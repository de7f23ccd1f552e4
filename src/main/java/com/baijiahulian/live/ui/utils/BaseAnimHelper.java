/*
 * Declares an empty, package-private abstract base that LPAnimHelper extends.
 */
package com.baijiahulian.live.ui.utils;

abstract class BaseAnimHelper {
}
