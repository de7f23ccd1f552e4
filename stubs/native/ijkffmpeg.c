/* Stand-in for ijkplayer's FFmpeg library (libijkffmpeg.so), a media decoder: an empty library, so the load succeeds. */
