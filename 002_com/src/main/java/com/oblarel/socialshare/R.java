package com.oblarel.socialshare;

public final class R {
    private R() {
    }

    public static final class anim {

        public static final int share_activity_exit = 2130970880;

        private anim() {
        }
    }

    public static final class color {
        public static final int activity_bg = 2131429632;
        public static final int list_item = 2131429633;
        public static final int themeColor = 2131429634;
        public static final int tracksNotes = 2131429635;
        public static final int white = 2131429636;

        private color() {
        }
    }

    public static final class drawable {
        public static final int first_item_popdialog = 2130839808;
        public static final int ic_oblarel = 2130839809;
        public static final int first_item_popdialog_click = 2130839810;
        public static final int first_item_popdialog_none = 2130839811;
        public static final int item_textcolor_popdialog = 2130839812;
        public static final int last_item_popdialog_click = 2130839813;
        public static final int last_item_popdialog_none = 2130839814;
        public static final int last_item_popdialog = 2130839815;
        public static final int middle_item_popdialog_click = 2130839816;
        public static final int middle_item_popdialog_none = 2130839817;
        public static final int middle_item_popdialog = 2130839818;
        public static final int one_item_popdialog_click = 2130839819;
        public static final int one_item_popdialog_none = 2130839820;
        public static final int one_item_popdialog = 2130839821;

        private drawable() {
        }
    }

    public static final class id {
        public static final int tvItem = 2131495168;

        private id() {
        }
    }

    public static final class layout {
        public static final int first_item_pop_dialog = 2130905344;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131167488;
        public static final int btn_share_webio = 2131167489;
        public static final int btn_share_wechat_friend = 2131167490;
        public static final int btn_share_wechat_timeline = 2131167491;
        public static final int share_to = 2131167492;
        public static final int sina_appkey = 2131167493;
        public static final int toast_wechat_uninstalled_share = 2131167494;

        private string() {
        }
    }
}
