package com.DrameRo;

public final class R {
    public static final class string {
        public static final int hello_world = 0x7f070088;
        public static final int app_name = 0x7f070043;
        public static final int menu_settings = 0x7f070099;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0004;
        public static final int AppTheme = 0x7f0a0031;
    }
}
