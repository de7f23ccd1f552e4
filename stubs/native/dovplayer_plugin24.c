/* Stand-in for libdovplayer_plugin24.so, the dov player's renderer plugin for Android 7+: an empty library, so the load succeeds. */
