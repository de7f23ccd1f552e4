package tv.cjump.ndkbitmap_arm64v8a;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        /**
         * The application's name.
         */
        public static final int app_name = 2131820580;
    }
}
