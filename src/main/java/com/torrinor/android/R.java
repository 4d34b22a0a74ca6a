package com.torrinor.android;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837593;
    }

    public static final class id {
        public static final int action_settings = 2131230804;
        public static final int textView1 = 2131230786;
        public static final int webView = 2131230725;
    }

    public static final class layout {
        public static final int activity_copy_login = 2130903040;
        public static final int activity_main = 2130903041;
    }

    public static final class menu {
        public static final int copy_login = 2131427328;
        public static final int main = 2131427331;
    }

    public static final class string {
        public static final int action_settings = 2131034135;
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034136;
        public static final int title_activity_copy_login = 2131034137;
        public static final int title_activity_main = 2131034134;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
    }
}
