package org.galvalor.stark.support.adbase;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131427360;
        public string() {
        }
    }
}
