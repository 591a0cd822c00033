package com.zenbevio.androidnotifications;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int icon_1 = 2131231210;

        private drawable() {
        }
    }
}
