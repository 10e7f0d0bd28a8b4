package com.selvorix.components.ui;

public final class R {
    public static final class drawable {
        public static final int card_border = 2131234233;
        public static final int card_status_undefined = 2131234234;
        public static final int card_transparent = 2131234235;
        public static final int cloud_data_checking = 2131234248;
        public static final int ic_add_white_48dp = 2131235503;
        public static final int ic_cog = 2131235521;
        public static final int ic_dots_vertical = 2131235524;
        public static final int tic_check = 2131237122;
        public static final int tic_clock = 2131237123;
        public static final int tic_close = 2131237124;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_save = 2131361886;
        public static final int common_button_cancel = 2131362104;
        public static final int common_button_neutral = 2131362105;
        public static final int common_button_ok = 2131362106;
        public static final int common_content_body = 2131362107;
        public static final int common_layout_header = 2131362109;
        public static final int common_question = 2131362110;
        public static final int common_question_caption = 2131362113;
        public static final int coordinatorlayout = 2131362152;
        public static final int customTextView = 2131362185;
        public static final int drawer_layout = 2131362250;
        public static final int fab = 2131362294;
        public static final int layoutFromDate = 2131362629;
        public static final int layoutIndeterminate = 2131362632;
        public static final int layoutToDate = 2131362652;
        public static final int layoutViewPagerContainer = 2131362658;
        public static final int linearLayout = 2131362693;
        public static final int my_recycler_view = 2131362957;
        public static final int rb_customized = 2131363146;
        public static final int rb_custommonth = 2131363147;
        public static final int rb_customyear = 2131363148;
        public static final int rb_group = 2131363149;
        public static final int rb_last30days = 2131363150;
        public static final int rb_last365days = 2131363151;
        public static final int rb_last7days = 2131363152;
        public static final int rb_lastmonth = 2131363153;
        public static final int rb_lastweek = 2131363154;
        public static final int rb_lastyear = 2131363155;
        public static final int rb_onemonthago = 2131363156;
        public static final int rb_oneweekago = 2131363157;
        public static final int rb_oneyearago = 2131363158;
        public static final int rb_samemonthyearago = 2131363159;
        public static final int rb_sameweekmonthago = 2131363160;
        public static final int rb_sameweekyearago = 2131363161;
        public static final int rb_thismonth = 2131363162;
        public static final int rb_thisweek = 2131363163;
        public static final int rb_thisyear = 2131363164;
        public static final int rb_today = 2131363165;
        public static final int rb_twodaysago = 2131363166;
        public static final int rb_yesterday = 2131363167;
        public static final int spinnerMonth = 2131363284;
        public static final int spinnerYear = 2131363285;
        public static final int switchIndeterminate = 2131363335;
        public static final int tabLayout = 2131363338;
        public static final int tabPager = 2131363340;
        public static final int textViewFromDate = 2131363457;
        public static final int textViewToDate = 2131363458;
        public static final int toolbar = 2131363497;
        public static final int viewPagerContainer = 2131363638;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_tablayout_nodrawer_generic = 2131558437;
        public static final int appbar_tablayout_generic = 2131558443;
        public static final int card_selector_custom = 2131558454;
        public static final int card_selector_day = 2131558455;
        public static final int card_selector_month = 2131558456;
        public static final int card_selector_week = 2131558457;
        public static final int card_selector_year = 2131558458;
        public static final int date_selector_fragment = 2131558529;
        public static final int dateselectionbox_layout = 2131558530;
        public static final int frame_tablayout_generic = 2131558611;
        public static final int spinner_text_item = 2131558818;


        private layout() {
        }
    }

    public static final class menu {
        public static final int dateselection = 2131689476;

        private menu() {
        }
    }

    public static final class string {
        public static final int app_name = 2131957221;


        private string() {
        }
    }

    public static final class style {
        public static final int datepickerBlue = 2132019001;
        public static final int datepickerGreen = 2132019002;
        public static final int datepickerOrange = 2132019003;
        public static final int datepickerRed = 2132019004;

        private style() {
        }
    }
}
