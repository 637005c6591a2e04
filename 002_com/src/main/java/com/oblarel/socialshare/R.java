package com.oblarel.socialshare;

public final class R {
    private R() {
    }

    public static final class anim {

        public static final int share_activity_exit = 2130772051;

        private anim() {
        }
    }

    public static final class color {
        public static final int activity_bg = 2131099675;
        public static final int list_item = 2131099830;
        public static final int themeColor = 2131099907;
        public static final int tracksNotes = 2131099909;
        public static final int white = 2131099928;

        private color() {
        }
    }

    public static final class drawable {
        public static final int first_item_popdialog = 2131231398;
        public static final int ic_oblarel = 2131231480;
        public static final int first_item_popdialog_click = 2131231399;
        public static final int first_item_popdialog_none = 2131231400;
        public static final int item_textcolor_popdialog = 2131231991;
        public static final int last_item_popdialog_click = 2131232019;
        public static final int last_item_popdialog_none = 2131232020;
        public static final int last_item_popdialog = 2131232018;
        public static final int middle_item_popdialog_click = 2131232123;
        public static final int middle_item_popdialog_none = 2131232124;
        public static final int middle_item_popdialog = 2131232122;
        public static final int one_item_popdialog_click = 2131232154;
        public static final int one_item_popdialog_none = 2131232155;
        public static final int one_item_popdialog = 2131232153;

        private drawable() {
        }
    }

    public static final class id {
        public static final int tvItem = 2131297899;

        private id() {
        }
    }

    public static final class layout {
        public static final int first_item_pop_dialog = 2131427602;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492903;
        public static final int btn_share_webio = 2131492951;
        public static final int btn_share_wechat_friend = 2131492952;
        public static final int btn_share_wechat_timeline = 2131492953;
        public static final int share_to = 2131493343;
        public static final int sina_appkey = 2131493347;
        public static final int toast_wechat_uninstalled_share = 2131493769;

        private string() {
        }
    }
}
