package com.example.dropdownmenu;

public final class R {
    public static final class anim {
        public static final int menu_in = 2130968580;
        public static final int menu_out = 2130968581;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837630;
        public static final int round = 2130837721;
    }
    public static final class id {
        public static final int icon = 2131427582;
        public static final int text = 2131427581;
        public static final int tv_number = 2131427580;
    }
    public static final class layout {
        public static final int menu_item = 2130903096;
    }
    public static final class string {
        public static final int action_settings = 2131230722;
        public static final int app_name = 2131230720;
        public static final int hello_world = 2131230721;
    }
    public static final class style {
        public static final int menu_anim_style = 2131296256;
    }
}
