package cn.com.galvevio.astro;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int arrow_right = 2130837504;
        public static final int btn_back = 2130837505;
        public static final int btn_love = 2130837506;
        public static final int btn_month = 2130837507;
        public static final int btn_off = 2130837508;
        public static final int btn_on = 2130837509;
        public static final int btn_share = 2130837510;
        public static final int btn_week = 2130837511;
        public static final int btn_year = 2130837512;
        public static final int content_bg = 2130837513;
        public static final int details_logo = 2130837514;
        public static final int header_bg = 2130837515;
        public static final int home_bg = 2130837516;
        public static final int icon = 2130837517;
        public static final int line = 2130837518;
        public static final int loadding = 2130837519;
        public static final int noti_icon = 2130837520;
        public static final int pic_1 = 2130837521;
        public static final int pic_10 = 2130837522;
        public static final int pic_11 = 2130837523;
        public static final int pic_12 = 2130837524;
        public static final int pic_2 = 2130837525;
        public static final int pic_3 = 2130837526;
        public static final int pic_4 = 2130837527;
        public static final int pic_5 = 2130837528;
        public static final int pic_6 = 2130837529;
        public static final int pic_7 = 2130837530;
        public static final int pic_8 = 2130837531;
        public static final int pic_9 = 2130837532;
        public static final int pic_select = 2130837533;
        public static final int shape_content = 2130837534;
        public static final int shape_setting = 2130837535;
        public static final int star_selected = 2130837536;
        public static final int star_unselected = 2130837537;
        public static final int top_blue_bg = 2130837538;
        public static final int xinzuo_1 = 2130837539;
        public static final int xinzuo_10 = 2130837540;
        public static final int xinzuo_10_selected = 2130837541;
        public static final int xinzuo_11 = 2130837542;
        public static final int xinzuo_11_selected = 2130837543;
        public static final int xinzuo_12 = 2130837544;
        public static final int xinzuo_12_selected = 2130837545;
        public static final int xinzuo_1_selected = 2130837546;
        public static final int xinzuo_2 = 2130837547;
        public static final int xinzuo_2_selected = 2130837548;
        public static final int xinzuo_3 = 2130837549;
        public static final int xinzuo_3_selected = 2130837550;
        public static final int xinzuo_4 = 2130837551;
        public static final int xinzuo_4_selected = 2130837552;
        public static final int xinzuo_5 = 2130837553;
        public static final int xinzuo_5_selected = 2130837554;
        public static final int xinzuo_6 = 2130837555;
        public static final int xinzuo_6_selected = 2130837556;
        public static final int xinzuo_7 = 2130837557;
        public static final int xinzuo_7_selected = 2130837558;
        public static final int xinzuo_8 = 2130837559;
        public static final int xinzuo_8_selected = 2130837560;
        public static final int xinzuo_9 = 2130837561;
        public static final int xinzuo_9_selected = 2130837562;
        public static final int yunshi_two_btn = 2130837563;
        public static final int yunshi_two_btn_selected = 2130837564;
        public static final int yunshi_type_btn = 2130837565;
    }

    public static final class id {
        public static final int app_back_btn = 2131099673;
        public static final int app_share_btn = 2131099675;
        public static final int app_title = 2131099674;
        public static final int app_webview = 2131099695;
        public static final int astro_aqys = 2131099660;
        public static final int astro_author = 2131099653;
        public static final int astro_description = 2131099664;
        public static final int astro_gzzk = 2131099656;
        public static final int astro_health_rate = 2131099657;
        public static final int astro_item_name = 2131099671;
        public static final int astro_item_pic = 2131099670;
        public static final int astro_lctz = 2131099661;
        public static final int astro_list = 2131099672;
        public static final int astro_love_btn = 2131099668;
        public static final int astro_match_name = 2131099659;
        public static final int astro_month_btn = 2131099666;
        public static final int astro_name = 2131099649;
        public static final int astro_parent_layout = 2131099648;
        public static final int astro_pic = 2131099669;
        public static final int astro_talking_rate = 2131099662;
        public static final int astro_time_range = 2131099650;
        public static final int astro_time_valid = 2131099654;
        public static final int astro_today_btn = 2131099651;
        public static final int astro_tomorrow_btn = 2131099652;
        public static final int astro_week_btn = 2131099665;
        public static final int astro_xingyun_color = 2131099658;
        public static final int astro_xingyun_number = 2131099663;
        public static final int astro_year_btn = 2131099667;
        public static final int astro_zhys = 2131099655;
        public static final int home_gridview = 2131099676;
        public static final int login_id = 2131099696;
        public static final int login_password = 2131099697;
        public static final int setting_astro_layout = 2131099681;
        public static final int setting_astro_selected = 2131099682;
        public static final int setting_color_layout = 2131099680;
        public static final int setting_supei_layout = 2131099679;
        public static final int setting_switch_layout = 2131099677;
        public static final int setting_update_layout = 2131099689;
        public static final int setting_warning_pic = 2131099678;
        public static final int setting_weibo_label = 2131099684;
        public static final int setting_weibo_layout = 2131099683;
        public static final int setting_weibo_name = 2131099685;
        public static final int setting_xieyi_layout = 2131099688;
        public static final int setting_yijian_layout = 2131099686;
        public static final int setting_yinsi_layout = 2131099687;
        public static final int share_content = 2131099690;
        public static final int share_pic = 2131099691;
        public static final int warning_list = 2131099692;
        public static final int warning_time_layout = 2131099693;
        public static final int warning_time_selected = 2131099694;
    }

    public static final class layout {
        public static final int astro_details_layout = 2130903040;
        public static final int astro_item_layout = 2130903041;
        public static final int astro_list_item_layout = 2130903042;
        public static final int astro_list_layout = 2130903043;
        public static final int header_layout = 2130903044;
        public static final int home_layout = 2130903045;
        public static final int loadding = 2130903046;
        public static final int setting_layout = 2130903047;
        public static final int share_layout = 2130903048;
        public static final int warning_time_layout = 2130903049;
        public static final int webview_layout = 2130903050;
        public static final int weibo_login_layout = 2130903051;
    }

    public static final class string {
        public static final int app_name = 2130968585;
        public static final int astro_list_store = 2130968602;
        public static final int astro_list_title = 2130968603;
        public static final int btn_cancel = 2130968611;
        public static final int btn_ok = 2130968612;
        public static final int closs_app_message = 2130968610;
        public static final int data_loadding = 2130968589;
        public static final int error_name_null = 2130968597;
        public static final int error_password_invalid = 2130968595;
        public static final int error_password_null = 2130968598;
        public static final int home_title = 2130968588;
        public static final int key_ac = 2130968577;
        public static final int key_astro_selected = 2130968604;
        public static final int key_avatar_url = 2130968584;
        public static final int key_color_selected = 2130968606;
        public static final int key_desc = 2130968583;
        public static final int key_expires_in = 2130968579;
        public static final int key_name = 2130968582;
        public static final int key_screen_name = 2130968580;
        public static final int key_supei_selected = 2130968605;
        public static final int key_uid = 2130968578;
        public static final int key_version_update_delay = 2130968592;
        public static final int key_warning_color_history = 2130968608;
        public static final int key_warning_open = 2130968601;
        public static final int key_warning_supei_history = 2130968607;
        public static final int key_weibo_account = 2130968581;
        public static final int label_back = 2130968586;
        public static final int label_setting = 2130968590;
        public static final int label_share = 2130968587;
        public static final int loging = 2130968596;
        public static final int setting_title = 2130968591;
        public static final int share_content_null = 2130968609;
        public static final int sharedpreference_name = 2130968576;
        public static final int update_checking = 2130968594;
        public static final int update_latest_version = 2130968593;
        public static final int weibo_label = 2130968600;
        public static final int weibo_label_cancel = 2130968599;
    }

    public static final class style {
        public static final int Theme_Default = 2131034117;
        public static final int astro_author_name = 2131034115;
        public static final int astro_description = 2131034114;
        public static final int header_btn_label = 2131034112;
        public static final int header_title = 2131034113;
        public static final int setting_text_label = 2131034116;
    }
}
