/*
 * Aliases the dialog's arguments key as a file-private constant.
 */
package com.zenberix.playback.flow.speed

private const val PLAY_SPEED_ORDINAL = PlaySpeedDialog.PLAY_SPEED_ORDINAL
