package com.dralania.emoji;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f110024;

        private string() {}
    }

    public static final class drawable {
        public static final int gsx_emoji_appearance = 0x7f08012a;
        public static final int gsx_emoji_cry = 0x7f08012b;
        public static final int gsx_emoji_doubt = 0x7f08012c;
        public static final int gsx_emoji_embarrassed = 0x7f08012d;
        public static final int gsx_emoji_exhausted = 0x7f08012e;
        public static final int gsx_emoji_giggle = 0x7f08012f;
        public static final int gsx_emoji_heartstopper = 0x7f080130;
        public static final int gsx_emoji_heartstopper_n = 0x7f080131;
        public static final int gsx_emoji_naughty = 0x7f080132;
        public static final int gsx_emoji_powerful = 0x7f080133;
        public static final int gsx_emoji_proud = 0x7f080134;
        public static final int gsx_emoji_smile = 0x7f080135;
        public static final int gsx_emoji_speechless = 0x7f080136;
        public static final int gsx_emoji_struggle = 0x7f080137;
        public static final int gsx_emoji_surprise = 0x7f080138;
        public static final int gsx_emoji_weighs = 0x7f080139;
        public static final int gsx_emoji_worship = 0x7f08013a;

        private drawable() {}
    }
}
