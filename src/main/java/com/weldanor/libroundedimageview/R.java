package com.weldanor.libroundedimageview;

public final class R {
    private R() {}

    public static final class color {
        public static final int white = 2131100559;

        private color() {}
    }

    public static final class string {
        public static final int app_name = 2131951728;

        private string() {}
    }
}
