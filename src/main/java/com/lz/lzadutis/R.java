package com.lz.lzadutis;

public final class R {
    private R() {}

    public static final class color {
        public static final int transparent = 0x7f05005b;

        private color() {}
    }

    public static final class drawable {
        public static final int bg_kp_click_tips = 0x7f070064;
        public static final int bg_kp_djs = 0x7f070065;
        public static final int bg_kp_logo = 0x7f070066;
        public static final int lz_appdownloader_action_bg = 0x7f070089;
        public static final int lz_appdownloader_download_progress_bar_horizontal_new = 0x7f07008a;
        public static final int progress_ad_loading = 0x7f07009e;
        public static final int shape_ad_loading = 0x7f0700a8;
        public static final int ttdownloader_icon_download = 0x7f0700b3;

        private drawable() {}
    }

    public static final class id {
        public static final int fl_ad_kp = 0x7f080075;
        public static final int fl_click_tip = 0x7f08007a;
        public static final int fl_container = 0x7f08007b;
        public static final int iv_hand = 0x7f0800cf;
        public static final int iv_kp = 0x7f0800d7;
        public static final int iv_qq = 0x7f0800e0;
        public static final int ll_djs = 0x7f080105;
        public static final int pb_load = 0x7f080141;
        public static final int tt_appdownloader_action = 0x7f080199;
        public static final int tt_appdownloader_desc = 0x7f08019a;
        public static final int tt_appdownloader_download_progress_new = 0x7f08019b;
        public static final int tt_appdownloader_download_size = 0x7f08019c;
        public static final int tt_appdownloader_download_status = 0x7f08019d;
        public static final int tt_appdownloader_download_success = 0x7f08019e;
        public static final int tt_appdownloader_download_success_size = 0x7f08019f;
        public static final int tt_appdownloader_download_success_status = 0x7f0801a0;
        public static final int tt_appdownloader_download_text = 0x7f0801a1;
        public static final int tt_appdownloader_icon = 0x7f0801a2;
        public static final int tt_appdownloader_root = 0x7f0801a3;
        public static final int tv_click_tip = 0x7f0801ae;
        public static final int tv_djs = 0x7f0801b6;
        public static final int tv_load_dialog = 0x7f0801c0;
        public static final int web_float = 0x7f080212;

        private id() {}
    }

    public static final class layout {
        public static final int activity_reward_video = 0x7f0a0024;
        public static final int dialog_ad_loading = 0x7f0a0029;
        public static final int view_kp = 0x7f0a0043;
        public static final int view_lzad_download_notify = 0x7f0a0045;

        private layout() {}
    }

    public static final class mipmap {
        public static final int hand_click_kp = 0x7f0b0014;
        public static final int qq_kp_click = 0x7f0b005b;

        private mipmap() {}
    }

    public static final class string {
        public static final int default_filedownloader_notification_content = 0x7f0d002b;
        public static final int default_filedownloader_notification_title = 0x7f0d002c;

        private string() {}
    }

    public static final class style {
        public static final int adLoadingDialog = 0x7f0e0161;
        public static final int lz_appdownloader_style_progress_bar_new = 0x7f0e0162;

        private style() {}
    }
}
