/* Stand-in for ijkplayer's SDL output library (libijksdl.so), a video/audio renderer: an empty library, so the load succeeds. */
