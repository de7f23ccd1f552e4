/*
 * Distinct request codes that let permission results be told apart in the result callback.
 */
package com.baijiahulian.live.ui.flow.business.view

object FlowPermissionConstant {
    const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101

    const val RECORD_AUDIO_REQUEST_CODE = 102

    const val CAMERA_RECORD_AUDIO_REQUEST_CODE = 103
}
