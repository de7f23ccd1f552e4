/*
 * Toggle callback base that ignores failures; subclasses implement the rest.
 */
package com.zenberix.live.infs.log.rock

import com.ixtavan.rock.ToggleCallback

abstract class SimpleToggleCallBack : ToggleCallback {
    override fun onFailure(e: Exception) {}
}
