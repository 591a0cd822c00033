package io.bidmachine.rendering;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int bm_bottom_sheet_slide_in = 2130771982;
        public static int bm_bottom_sheet_slide_out = 2130771983;

        private anim() {
        }
    }

    public static final class color {
        public static int bm_privacy_button_bg_color = 2131099711;
        public static int bm_privacy_button_icon_color = 2131099712;
        public static int bm_privacy_button_ripple_color = 2131099713;
        public static int bm_privacy_button_text_color = 2131099714;
        public static int bm_privacy_icon_ripple_color = 2131099715;
        public static int bm_privacy_sheet_bg_color = 2131099716;
        public static int bm_privacy_subtitle_color = 2131099717;
        public static int bm_privacy_title_color = 2131099718;

        private color() {
        }
    }

    public static final class dimen {
        public static int bm_bottom_sheet_round_radius = 2131165280;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bm_bg_privacy_button = 2131231012;
        public static int bm_bg_privacy_divider = 2131231013;
        public static int bm_bg_privacy_sheet = 2131231014;
        public static int bm_bg_ripple_circle = 2131231015;
        public static int bm_ic_close = 2131231016;

        private drawable() {
        }
    }

    public static final class id {
        public static int bmPrivacySheetActionButtonsContainer = 2131361984;
        public static int bmPrivacySheetClose = 2131361985;
        public static int bmPrivacySheetSubtitle = 2131361986;
        public static int bmPrivacySheetTitle = 2131361987;

        private id() {
        }
    }

    public static final class integer {
        public static int bm_bottom_sheet_slide_duration = 2131427331;

        private integer() {
        }
    }

    public static final class style {
        public static int Bm_Animation_BottomSheetDialog = 2131951852;
        public static int Bm_BottomSheetDialog = 2131951853;

        private style() {
        }
    }

    public static final class layout {
        public static int bm_privacy_sheet = 2131558609;

        private layout() {
        }
    }
}
