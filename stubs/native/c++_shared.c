/* Stand-in for the NDK's C++ runtime (libc++_shared.so) that App loads: an empty library, so the load succeeds. */
