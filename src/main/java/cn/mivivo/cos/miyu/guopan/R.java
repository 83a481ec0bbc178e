package cn.mivivo.cos.miyu.guopan;

public final class R {

    public static final class anim {
    }

    public static final class array {
    }

    public static final class attr {
    }

    public static final class color {
        public static final int fuse19_color_black = 2131099650;
        public static final int fuse19_color_gray_light = 2131099648;
        public static final int fuse19_color_orange = 2131099651;
        public static final int fuse19_color_white = 2131099649;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int fuse19_img_login_et = 2130837504;
        public static final int fuse19_img_logo_l = 2130837505;
        public static final int fuse19_img_logo_p = 2130837506;
        public static final int fuse19_pay_title_back = 2130837507;
        public static final int fuse19_selector_btn_left = 2130837508;
        public static final int fuse19_selector_btn_right = 2130837509;
        public static final int ic_launcher = 2130837515;
        public static final int icon = 2130837510;
        public static final int jpush_ic_richpush_actionbar_back = 2130837511;
        public static final int jpush_ic_richpush_actionbar_divider = 2130837512;
        public static final int jpush_richpush_btn_selector = 2130837513;
        public static final int jpush_richpush_progressbar = 2130837514;
        public static final int logo_l = 2130837516;
    }

    public static final class id {
        public static final int actionbarLayoutId = 2131361827;
        public static final int bofang_bt = 2131361902;
        public static final int btnCancel = 2131361897;
        public static final int btnFinish = 2131361896;
        public static final int btnPlay = 2131361895;
        public static final int btnStart = 2131361894;
        public static final int btn_ceshi = 2131361792;
        public static final int btn_change = 2131361806;
        public static final int btn_createRole = 2131361804;
        public static final int btn_exit = 2131361803;
        public static final int btn_exitSub = 2131361807;
        public static final int btn_init = 2131361799;
        public static final int btn_into = 2131361805;
        public static final int btn_login = 2131361801;
        public static final int btn_pay = 2131361802;
        public static final int btn_set = 2131361798;
        public static final int btn_sp = 2131361800;
        public static final int cancel = 2131361900;
        public static final int change = 2131361908;
        public static final int changesub = 2131361914;
        public static final int createsub = 2131361912;
        public static final int entersub = 2131361913;
        public static final int et_aid = 2131361793;
        public static final int et_channelid = 2131361796;
        public static final int et_gameid = 2131361795;
        public static final int et_pid = 2131361794;
        public static final int et_sbid = 2131361797;
        public static final int exit = 2131361910;
        public static final int exitsub = 2131361915;
        public static final int fullWebView = 2131361833;
        public static final int fuse19_btn_cancel = 2131361818;
        public static final int fuse19_btn_ok = 2131361819;
        public static final int fuse19_btn_oneok = 2131361816;
        public static final int fuse19_double_btn = 2131361817;
        public static final int fuse19_ll_msg = 2131361810;
        public static final int fuse19_msg = 2131361811;
        public static final int fuse19_pay_black = 2131361822;
        public static final int fuse19_pay_llTitle = 2131361820;
        public static final int fuse19_pay_progressBar = 2131361824;
        public static final int fuse19_pay_title = 2131361821;
        public static final int fuse19_pay_webView = 2131361823;
        public static final int fuse19_single_btn = 2131361815;
        public static final int fuse19_title = 2131361809;
        public static final int imgRichpushBtnBack = 2131361829;
        public static final int imgView = 2131361830;
        public static final int keyboard_back = 2131361891;
        public static final int login = 2131361907;
        public static final int luXiang_bt = 2131361903;
        public static final int lv_update_progress = 2131361812;
        public static final int pay = 2131361909;
        public static final int popLayoutId = 2131361825;
        public static final int pushPrograssBar = 2131361832;
        public static final int queren = 2131361901;
        public static final int rlRichpushTitleBar = 2131361828;
        public static final int selectsub = 2131361911;
        public static final int spiner_text = 2131361898;
        public static final int surfaceview = 2131361899;
        public static final int time = 2131361893;
        public static final int tvRichpushTitle = 2131361831;
        public static final int tv_md5 = 2131361808;
        public static final int update_progress = 2131361813;
        public static final int update_progress_text = 2131361814;
        public static final int wvPopwin = 2131361826;
    }

    public static final class integer {
    }

    public static final class layout {
        public static final int activity_main = 2130903048;
        public static final int fuse19_down_dialog = 2130903041;
        public static final int fuse19_init_dialog = 2130903042;
        public static final int fuse19_layout_webview = 2130903043;
        public static final int jpush_popwin_layout = 2130903044;
        public static final int jpush_webview_layout = 2130903045;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int confirm_cancel = 2131165249;
        public static final int confirm_exit = 2131165247;
        public static final int confirm_yes = 2131165248;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int MyDialogStyle = 2131230745;
        public static final int fuse19_style_Dialog = 2131230722;
        public static final int fuse19_style_dialog_title = 2131230723;
    }

    public static final class styleable {
    }
}
