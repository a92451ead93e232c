package com.bradero.analytics.unity;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070033;
        public static final int activity_vertical_margin=0x7f070067;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200bd;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0127;
    }
    public static final class layout {
        public static final int activity_plugin=0x7f030019;
    }
    public static final class menu {
        public static final int plugin=0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings=0x7f0500a5;
        public static final int app_name=0x7f0500a6;
        public static final int hello_world=0x7f0500bc;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f08000c;
        public static final int AppTheme=0x7f0800a3;
    }
}
