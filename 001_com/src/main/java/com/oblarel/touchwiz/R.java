package com.oblarel.touchwiz;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int activity_bg = 0x7f050000;
        public static final int btnTextColor = 0x7f050004;
        public static final int btnTextWarnNormal = 0x7f050006;
        public static final int btnTextWarnPress = 0x7f050007;
        public static final int promptTextColor = 0x7f050005;
        public static final int recordTrack = 0x7f050003;
        public static final int textColor = 0x7f050002;
        public static final int title_bar_bg = 0x7f050001;
    }
    public static final class drawable {
        public static final int btn_track = 0x7f020000;
        public static final int btn_warn = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
        public static final int icon_mileage = 0x7f020003;
    }
    public static final class id {
        public static final int btnDriveMode = 0x7f08000b;
        public static final int btnReconnect = 0x7f080003;
        public static final int btnWalkMode = 0x7f08000a;
        public static final int ivMileageIcon = 0x7f080004;
        public static final int llContent = 0x7f080002;
        public static final int llRecordTrackMode = 0x7f080009;
        public static final int tvKM = 0x7f080007;
        public static final int tvMileage = 0x7f080005;
        public static final int tvMileageCount = 0x7f080006;
        public static final int tvPrompt = 0x7f080000;
        public static final int tvRecordTrack = 0x7f080008;
        public static final int tvTitle = 0x7f080001;
    }
    public static final class layout {
        public static final int connecting_fragment = 0x7f030000;
        public static final int main_activity = 0x7f030001;
        public static final int reconcent_fragment = 0x7f030002;
        public static final int record_track_fragment = 0x7f030003;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int btnDriveMode = 0x7f060010;
        public static final int btnPauseRecord = 0x7f060011;
        public static final int btnReconnect = 0x7f06000e;
        public static final int btnRecordTrack = 0x7f06000d;
        public static final int btnWalkMode = 0x7f06000f;
        public static final int dataIsBeingRetrieved = 0x7f060004;
        public static final int im_note = 0x7f060013;
        public static final int toast_gps_is_trun_off = 0x7f060012;
        public static final int tvCheckingStatus = 0x7f06000a;
        public static final int tvConnectingPeer = 0x7f060009;
        public static final int tvKm = 0x7f060003;
        public static final int tvLogoutUser = 0x7f06000c;
        public static final int tvLostConnect = 0x7f06000b;
        public static final int tvMileage = 0x7f060001;
        public static final int tvNewMileage = 0x7f060002;
        public static final int tvNotFoundPeer = 0x7f060006;
        public static final int tvNotHasLogin = 0x7f060007;
        public static final int tvNotHasTrip = 0x7f060008;
        public static final int tvReConnect = 0x7f060005;
    }
    public static final class style {
        public static final int FullscreenTheme = 0x7f070000;
        public static final int HorizontalStretch = 0x7f070002;
        public static final int MatchParent = 0x7f070003;
        public static final int WrapContent = 0x7f070001;
        public static final int btnStyle = 0x7f070004;
    }
    public static final class xml {
        public static final int accessoryservices = 0x7f040000;
    }
}
