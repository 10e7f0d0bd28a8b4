package com.selvorix.components.messages;

public final class R {

    public static final class color {
        public static final int ButtonAccentNormalColor = 2131099648;
        public static final int ButtonAccentPressedColor = 2131099649;
        public static final int textcolor = 2131101562;
        public static final int textcolordarker = 2131101563;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_fpos_thin_accent = 2131233981;
        public static final int btn_fpos_thin_accent_normal = 2131233982;
        public static final int btn_fpos_thin_accent_pressed = 2131233983;
        public static final int btn_fpos_thin_accent_selected = 2131233984;

        public static final int btn_fpos_thin_blue = 2131233985;
        public static final int btn_fpos_thin_blue_normal = 2131233986;
        public static final int btn_fpos_thin_blue_pressed = 2131233987;
        public static final int btn_fpos_thin_blue_selected = 2131233988;

        public static final int btn_fpos_thin_green = 2131233989;
        public static final int btn_fpos_thin_green_normal = 2131233990;
        public static final int btn_fpos_thin_green_pressed = 2131233991;
        public static final int btn_fpos_thin_green_selected = 2131233992;

        public static final int btn_fpos_thin_greylight_normal = 2131233993;

        public static final int btn_fpos_thin_orange = 2131233994;
        public static final int btn_fpos_thin_orange_normal = 2131233995;
        public static final int btn_fpos_thin_orange_pressed = 2131233996;
        public static final int btn_fpos_thin_orange_selected = 2131233997;

        public static final int btn_fpos_thin_pink = 2131233998;
        public static final int btn_fpos_thin_pink_normal = 2131233999;
        public static final int btn_fpos_thin_pink_pressed = 2131234000;
        public static final int btn_fpos_thin_pink_selected = 2131234001;

        public static final int btn_fpos_thin_red = 2131234002;
        public static final int btn_fpos_thin_red_normal = 2131234003;
        public static final int btn_fpos_thin_red_pressed = 2131234004;
        public static final int btn_fpos_thin_red_selected = 2131234005;

        public static final int btn_fpos_thin_secondary_blue = 2131234006;
        public static final int btn_fpos_thin_secondary_blue_normal = 2131234007;
        public static final int btn_fpos_thin_secondary_blue_normalw = 2131234008;
        public static final int btn_fpos_thin_secondary_blue_pressed = 2131234009;
        public static final int btn_fpos_thin_secondary_blue_selected = 2131234010;

        public static final int btn_fpos_thin_secondary_bluew = 2131234011;
        public static final int btn_fpos_thin_secondary_green = 2131234012;
        public static final int btn_fpos_thin_secondary_green_normal = 2131234013;
        public static final int btn_fpos_thin_secondary_green_normalw = 2131234014;
        public static final int btn_fpos_thin_secondary_green_pressed = 2131234015;
        public static final int btn_fpos_thin_secondary_green_selected = 2131234016;

        public static final int btn_fpos_thin_secondary_greenw = 2131234017;
        public static final int btn_fpos_thin_secondary_greylight_normal = 2131234018;
        public static final int btn_fpos_thin_secondary_hr_blue = 2131234019;
        public static final int btn_fpos_thin_secondary_hr_blue_normal = 2131234020;
        public static final int btn_fpos_thin_secondary_hr_blue_pressed = 2131234021;
        public static final int btn_fpos_thin_secondary_hr_blue_selected = 2131234022;

        public static final int btn_fpos_thin_secondary_hr_green = 2131234023;
        public static final int btn_fpos_thin_secondary_hr_green_normal = 2131234024;
        public static final int btn_fpos_thin_secondary_hr_green_pressed = 2131234025;
        public static final int btn_fpos_thin_secondary_hr_green_selected = 2131234026;

        public static final int btn_fpos_thin_secondary_hr_orange = 2131234027;
        public static final int btn_fpos_thin_secondary_hr_orange_normal = 2131234028;
        public static final int btn_fpos_thin_secondary_hr_orange_pressed = 2131234029;
        public static final int btn_fpos_thin_secondary_hr_orange_selected = 2131234030;

        public static final int btn_fpos_thin_secondary_hr_red = 2131234031;
        public static final int btn_fpos_thin_secondary_hr_red_normal = 2131234032;
        public static final int btn_fpos_thin_secondary_hr_red_pressed = 2131234033;
        public static final int btn_fpos_thin_secondary_hr_red_selected = 2131234034;

        public static final int btn_fpos_thin_secondary_orange = 2131234035;
        public static final int btn_fpos_thin_secondary_orange_normal = 2131234036;
        public static final int btn_fpos_thin_secondary_orange_normalw = 2131234037;
        public static final int btn_fpos_thin_secondary_orange_pressed = 2131234038;
        public static final int btn_fpos_thin_secondary_orange_selected = 2131234039;

        public static final int btn_fpos_thin_secondary_orangew = 2131234040;
        public static final int btn_fpos_thin_secondary_pink = 2131234041;
        public static final int btn_fpos_thin_secondary_pink_normal = 2131234042;
        public static final int btn_fpos_thin_secondary_pink_normalw = 2131234043;
        public static final int btn_fpos_thin_secondary_pink_pressed = 2131234044;
        public static final int btn_fpos_thin_secondary_pink_selected = 2131234045;
        public static final int btn_fpos_thin_secondary_pinkw = 2131234046;

        public static final int btn_fpos_thin_secondary_red = 2131234047;
        public static final int btn_fpos_thin_secondary_red_normal = 2131234048;
        public static final int btn_fpos_thin_secondary_red_normalw = 2131234049;
        public static final int btn_fpos_thin_secondary_red_pressed = 2131234050;
        public static final int btn_fpos_thin_secondary_red_selected = 2131234051;
        public static final int btn_fpos_thin_secondary_redw = 2131234052;

        public static final int button_text_color = 2131234221;
        public static final int button_text_color_hr = 2131234222;
        public static final int dialog_drawable_background = 2131234503;
        public static final int dialog_drawable_background_white = 2131234504;
        public static final int downloadfile_dialog_background = 2131234525;
        public static final int fpos_contentbox_header_blue = 2131235437;
        public static final int fpos_contentbox_header_green = 2131235438;
        public static final int fpos_contentbox_header_orange = 2131235439;
        public static final int fpos_contentbox_header_red = 2131235440;
        public static final int fpos_iconw_alert = 2131235441;
        public static final int fpos_iconw_info = 2131235442;
        public static final int fpos_iconw_question = 2131235443;
        public static final int fpos_iconw_stop = 2131235444;
        public static final int fpos_messagebox_background = 2131235445;
        public static final int fpos_messagebox_background_darker = 2131235446;
        public static final int fpos_messagebox_body = 2131235447;
        public static final int fpos_messagebox_footer = 2131235448;
        public static final int fpos_messagebox_twocolors = 2131235449;
        public static final int progressbar_blue = 2131236801;
        public static final int progressbar_green = 2131236802;
        public static final int progressbar_orange = 2131236803;
        public static final int progressbar_red = 2131236804;
        public static final int toast_bg_error = 2131237134;
        public static final int toast_bg_information = 2131237144;
        public static final int toast_bg_linesale = 2131237154;
        public static final int toast_bg_login = 2131237164;
        public static final int toast_bg_sale = 2131237174;
        public static final int toast_bg_warning = 2131237184;
        public static final int toast_icon_error = 2131237194;
        public static final int toast_icon_information = 2131237195;
        public static final int toast_icon_linesale = 2131237196;
        public static final int toast_icon_sale = 2131237197;
        public static final int toast_icon_user = 2131237198;

        private drawable() {
        }
    }

    public static final class id {
        private id() {
        }

        public static final int background = 2131361937;
        public static final int background_layout_bottom = 2131361938;
        public static final int background_layout_top = 2131361939;
        public static final int common_actions_layer = 2131362103;
        public static final int common_button_cancel = 2131362104;
        public static final int common_button_neutral = 2131362105;
        public static final int common_button_ok = 2131362106;
        public static final int common_content_body = 2131362107;
        public static final int common_layout_header = 2131362109;
        public static final int common_question = 2131362110;
        public static final int common_question_body = 2131362112;
        public static final int common_question_caption = 2131362113;
        public static final int common_question_icon = 2131362114;
        public static final int databaseupdatedialog = 2131362188;
        public static final int linearLayout1 = 2131362694;
        public static final int linearLayout2 = 2131362695;
        public static final int linearLayout3 = 2131362696;
        public static final int pb1 = 2131363091;
        public static final int pb2 = 2131363092;
        public static final int prgCaption = 2131363108;
        public static final int prgImage = 2131363109;
        public static final int prgProgressBar = 2131363110;
        public static final int prgSubCaption = 2131363111;
        public static final int progress = 2131363135;
        public static final int toastIcon = 2131363490;
        public static final int toastMainLayout = 2131363491;
        public static final int toastMessage = 2131363492;
        public static final int tv0 = 2131363522;
        public static final int tv1 = 2131363523;
        public static final int tv11 = 2131363524;
        public static final int tv2 = 2131363525;
        public static final int tv22 = 2131363526;
    }

    public static final class layout {
        private layout() {
        }

        public static final int contentbox_commonlayout = 2131558522;
        public static final int contentbox_commonlayout_height = 2131558523;
        public static final int contentbox_customlayout = 2131558524;
        public static final int contentbox_customlayout_height = 2131558525;
        public static final int downloadfile_dialog = 2131558551;
        public static final int messagebox_commonlayout = 2131558703;
        public static final int messagebox_commonlayout_hr = 2131558704;
        public static final int progressdialog_customized = 2131558797;
        public static final int siotoast = 2131558813;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131957221;
    }

    public static final class style {
        public static final int BusyDialogDimm = 2132017522;
        public static final int BusyDialogNoDimm = 2132017523;
        public static final int NewDialogWithTitle = 2132017647;
        public static final int fposDialog = 2132019005;
        public static final int fposDialogBlue = 2132019006;
        public static final int fposDialogForPopup = 2132019007;
        public static final int fposDialogForPopup_lecagy = 2132019008;
        public static final int fposDialogGreen = 2132019009;
        public static final int fposDialogOrange = 2132019010;
        public static final int fposDialogRed = 2132019011;
        public static final int fposProgressDialogBlue = 2132019012;
        public static final int fposProgressDialogGreen = 2132019013;
        public static final int fposProgressDialogOrange = 2132019014;
        public static final int fposProgressDialogRed = 2132019015;

        private style() {
        }
    }
}
