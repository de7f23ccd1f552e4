/*
 * Names the toggles callers may query; mValue is the key sent.
 */
package com.zenberix.live.infs.log.rock

enum class RockToggleName(var mValue: String) {
    Wz_Player_Dov("wz_player_dov"),
    Hubble_Sdk_Update("hubble_sdk_update"),
    Hk_Hubble_Sdk_Update("hk_hubble_sdk_update");

}
