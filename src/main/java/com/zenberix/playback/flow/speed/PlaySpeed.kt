/*
 * Enumerates the playback speeds from fastest to slowest, each with a label, a multiplier and a
 * mutable selection flag. Because enum constants are single shared instances, isSelected is global
 * state that every user sees.
 */
package com.zenberix.playback.flow.speed

enum class PlaySpeed(
    val description: String,
    val speedValue: Float,
    var isSelected: Boolean = false
) {
    SPEED_2("2.0x", 2.0f),
    SPEED_1_8("1.8x", 1.8f),
    SPEED_1_5("1.5x", 1.5f),
    SPEED_1_2("1.2x", 1.2f),
    SPEED_1("1.0x", 1.0f),
    SPEED_0_8("0.8x", 0.8f);

    val descriptionStr: String
        get() {
            return if (this == SPEED_1) "倍速" else description
        }

    companion object {
        // Clears every selection and returns the normal speed
        @JvmStatic
        val default: PlaySpeed
            get() {
                values().forEach { it.isSelected = false }
                return SPEED_1
            }
    }
}
