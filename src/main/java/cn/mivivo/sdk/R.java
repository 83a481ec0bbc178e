package cn.mivivo.sdk;

public final class R {

    public static final class style {
        public static final int MyDialogStyle = 2131230745;
    }

    public static final class layout {
        public static final int jpush_popwin_layout = 2130903044;
        public static final int jpush_webview_layout = 2130903045;
    }

    public static final class id {
        public static final int actionbarLayoutId = 2131361827;
        public static final int fullWebView = 2131361833;
        public static final int imgRichpushBtnBack = 2131361829;
        public static final int imgView = 2131361830;
        public static final int popLayoutId = 2131361825;
        public static final int pushPrograssBar = 2131361832;
        public static final int rlRichpushTitleBar = 2131361828;
        public static final int tvRichpushTitle = 2131361831;
        public static final int wvPopwin = 2131361826;
    }

    public static final class drawable {
        public static final int jpush_ic_richpush_actionbar_back = 2130837511;
        public static final int jpush_ic_richpush_actionbar_divider = 2130837512;
        public static final int jpush_richpush_btn_selector = 2130837513;
        public static final int jpush_richpush_progressbar = 2130837514;
    }
}
