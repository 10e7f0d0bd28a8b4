package com.selvorix.components.updates;

public final class R {

    public static final class dimen {
        public static final int bottombuttontextsize = 2131165360;
        public static final int heightpadding = 2131165565;
        public static final int widthpadding = 2131166581;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notificationbox_background = 2131236710;
        public static final int notificationbox_header = 2131236711;
        public static final int notificationbox_inset_background = 2131236712;

        private drawable() {}
    }

    public static final class id {
        public static final int common_button_cancel = 2131362104;
        public static final int common_button_ok = 2131362106;
        public static final int common_layout_footer = 2131362108;
        public static final int common_layout_header = 2131362109;
        public static final int common_question = 2131362110;
        public static final int common_question_caption = 2131362113;
        public static final int common_question_master = 2131362115;
        public static final int webcontent = 2131363679;

        private id() {}
    }

    public static final class layout {
        public static final int notificationbox_commonlayout = 2131558773;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131957221;

        private string() {}
    }

    public static final class style {
        public static final int CLOUDDialog = 2132017524;

        private style() {}
    }

    public static final class xml {
        public static final int updater_provider_paths = 2132148235;

        private xml() {}
    }
}
