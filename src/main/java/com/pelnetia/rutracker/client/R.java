package com.pelnetia.rutracker.client;

public final class R {
    public static final class attr {
        public static final int centered = 2130771970;
        public static final int circlePageIndicatorStyle = 2130771968;
        public static final int clipPadding = 2130771977;
        public static final int fillColor = 2130771971;
        public static final int footerColor = 2130771978;
        public static final int footerIndicatorHeight = 2130771981;
        public static final int footerIndicatorStyle = 2130771980;
        public static final int footerIndicatorUnderlinePadding = 2130771982;
        public static final int footerLineHeight = 2130771979;
        public static final int footerPadding = 2130771983;
        public static final int orientation = 2130771972;
        public static final int radius = 2130771973;
        public static final int selectedBold = 2130771985;
        public static final int selectedColor = 2130771984;
        public static final int snap = 2130771974;
        public static final int strokeColor = 2130771975;
        public static final int strokeWidth = 2130771976;
        public static final int textColor = 2130771986;
        public static final int textSize = 2130771987;
        public static final int titlePadding = 2130771988;
        public static final int titlePageIndicatorStyle = 2130771969;
        public static final int topPadding = 2130771989;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131034112;
        public static final int default_circle_indicator_snap = 2131034113;
        public static final int default_title_indicator_selected_bold = 2131034114;
    }

    public static final class color {
        public static final int default_circle_indicator_fill_color = 2131099648;
        public static final int default_circle_indicator_stroke_color = 2131099649;
        public static final int default_title_indicator_footer_color = 2131099650;
        public static final int default_title_indicator_selected_color = 2131099651;
        public static final int default_title_indicator_text_color = 2131099652;
    }

    public static final class dimen {
        public static final int default_circle_indicator_radius = 2131230720;
        public static final int default_circle_indicator_stroke_width = 2131230721;
        public static final int default_title_indicator_clip_padding = 2131230722;
        public static final int default_title_indicator_footer_indicator_height = 2131230724;
        public static final int default_title_indicator_footer_indicator_underline_padding = 2131230725;
        public static final int default_title_indicator_footer_line_height = 2131230723;
        public static final int default_title_indicator_footer_padding = 2131230726;
        public static final int default_title_indicator_text_size = 2131230727;
        public static final int default_title_indicator_title_padding = 2131230728;
        public static final int default_title_indicator_top_padding = 2131230729;
    }

    public static final class drawable {
        public static final int bg_star_empty = 2130837504;
        public static final int bg_star_fourth = 2130837505;
        public static final int bg_star_full = 2130837506;
        public static final int bg_star_half = 2130837507;
        public static final int bg_star_third = 2130837508;
        public static final int drawer_bg = 2130837509;
        public static final int ic_launcher = 2130837510;
        public static final int ic_menu_login = 2130837511;
        public static final int ic_menu_preferences = 2130837512;
        public static final int ic_menu_refresh = 2130837513;
        public static final int ic_menu_sort = 2130837514;
        public static final int icmpmove = 2130837515;
        public static final int rutracker_org = 2130837516;
    }

    public static final class id {
        public static final int b_main_panel_search = 2130968585;
        public static final int b_view_download = 2130968646;
        public static final int b_view_forum = 2130968645;
        public static final int box_main_forum = 2130968588;
        public static final int btn_dlg_login_cap_refresh = 2130968659;
        public static final int cbAutoLogin = 2130968655;
        public static final int cbSavePassword = 2130968654;
        public static final int cb_select_list_item_select = 2130968615;
        public static final int ePassword = 2130968653;
        public static final int eUserName = 2130968652;
        public static final int edit_dlg_filter = 2130968650;
        public static final int et_main_panel_search = 2130968584;
        public static final int horizontal = 2130968576;
        public static final int id_dlg_login = 2130968651;
        public static final int id_dlg_login_cap = 2130968656;
        public static final int id_dlg_webui = 2130968660;
        public static final int img_dlg_login_cap = 2130968657;
        public static final int img_logo = 2130968583;
        public static final int img_sort_list_drag = 2130968635;
        public static final int l_dlg_filter = 2130968649;
        public static final int l_main_panel = 2130968587;
        public static final int l_main_panel_pb = 2130968589;
        public static final int l_main_panel_search = 2130968582;
        public static final int l_main_top = 2130968581;
        public static final int l_select_list_buttons = 2130968613;
        public static final int l_select_list_group = 2130968610;
        public static final int l_select_list_top = 2130968609;
        public static final int l_settings_about = 2130968628;
        public static final int l_settings_select_list = 2130968622;
        public static final int l_settings_sort_list = 2130968625;
        public static final int l_settings_top = 2130968616;
        public static final int l_settings_webui = 2130968631;
        public static final int l_view_button = 2130968644;
        public static final int l_view_center = 2130968647;
        public static final int l_view_center_in = 2130968648;
        public static final int l_view_top = 2130968638;
        public static final int ll_item = 2130968602;
        public static final int lvMain = 2130968586;
        public static final int lv_select_list = 2130968612;
        public static final int lv_sort_list = 2130968634;
        public static final int mLogin = 2130968665;
        public static final int mSettings = 2130968667;
        public static final int mSort = 2130968666;
        public static final int none = 2130968578;
        public static final int pb_main_panel_pb = 2130968591;
        public static final int rl_item_bottom = 2130968608;
        public static final int rl_item_top = 2130968603;
        public static final int seekBar1 = 2130968621;
        public static final int tpi_view = 2130968642;
        public static final int triangle = 2130968579;
        public static final int txt_dlg_item_author = 2130968592;
        public static final int txt_dlg_item_date = 2130968594;
        public static final int txt_dlg_item_downloads = 2130968597;
        public static final int txt_dlg_item_extra = 2130968598;
        public static final int txt_dlg_item_leech = 2130968596;
        public static final int txt_dlg_item_rip = 2130968599;
        public static final int txt_dlg_item_seed = 2130968595;
        public static final int txt_dlg_item_size = 2130968593;
        public static final int txt_dlg_login_cap = 2130968658;
        public static final int txt_dlg_title_genre = 2130968601;
        public static final int txt_dlg_title_name = 2130968600;
        public static final int txt_dlg_webui_ip = 2130968661;
        public static final int txt_dlg_webui_password = 2130968664;
        public static final int txt_dlg_webui_port = 2130968662;
        public static final int txt_dlg_webui_username = 2130968663;
        public static final int txt_item_genre = 2130968606;
        public static final int txt_item_name = 2130968604;
        public static final int txt_item_rips = 2130968607;
        public static final int txt_item_year = 2130968605;
        public static final int txt_main_panel_pb_text = 2130968590;
        public static final int txt_select_list_group = 2130968611;
        public static final int txt_select_list_group_name = 2130968614;
        public static final int txt_settings_about = 2130968629;
        public static final int txt_settings_about_ext = 2130968630;
        public static final int txt_settings_count_pages = 2130968618;
        public static final int txt_settings_count_pages_ext = 2130968619;
        public static final int txt_settings_count_pages_value = 2130968620;
        public static final int txt_settings_select_list = 2130968623;
        public static final int txt_settings_select_list_ext = 2130968624;
        public static final int txt_settings_sort_list = 2130968626;
        public static final int txt_settings_sort_list_ext = 2130968627;
        public static final int txt_settings_title = 2130968617;
        public static final int txt_settings_webui = 2130968632;
        public static final int txt_settings_webui_ext = 2130968633;
        public static final int txt_sort_list_item = 2130968636;
        public static final int txt_sort_list_item_search = 2130968637;
        public static final int txt_view_top_genre = 2130968640;
        public static final int txt_view_top_name = 2130968639;
        public static final int txt_view_top_year = 2130968641;
        public static final int underline = 2130968580;
        public static final int vertical = 2130968577;
        public static final int vp_view = 2130968643;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131165184;
        public static final int default_title_indicator_footer_indicator_style = 2131165185;
    }

    public static final class layout {
        public static final int ac_main = 2130903040;
        public static final int ac_main_list_dlg_item = 2130903041;
        public static final int ac_main_list_dlg_title = 2130903042;
        public static final int ac_main_list_item = 2130903043;
        public static final int ac_main_list_item_bottom = 2130903044;
        public static final int ac_select_list = 2130903045;
        public static final int ac_select_list_group = 2130903046;
        public static final int ac_select_list_item = 2130903047;
        public static final int ac_select_list_root = 2130903048;
        public static final int ac_settings = 2130903049;
        public static final int ac_settings_pro = 2130903050;
        public static final int ac_sort_list = 2130903051;
        public static final int ac_sort_list_item = 2130903052;
        public static final int ac_view = 2130903053;
        public static final int ac_view_page = 2130903054;
        public static final int dlg_filter = 2130903055;
        public static final int dlg_login = 2130903056;
        public static final int dlg_login_cap = 2130903057;
        public static final int dlg_webui = 2130903058;
    }

    public static final class menu {
        public static final int menu_main = 2131427328;
    }

    public static final class string {
        public static final int Cancel = 2131361804;
        public static final int NaN = 2131361832;
        public static final int Ok = 2131361803;
        public static final int app_name = 2131361792;
        public static final int desc_description = 2131361794;
        public static final int desc_images = 2131361795;
        public static final int desc_kinopoisk = 2131361796;
        public static final int dlg_get_desc = 2131361797;
        public static final int dlg_get_img = 2131361798;
        public static final int dlg_get_kinoposik = 2131361799;
        public static final int dlg_get_section = 2131361824;
        public static final int download = 2131361828;
        public static final int enter_name = 2131361845;
        public static final int forum = 2131361827;
        public static final int login_auto_login = 2131361806;
        public static final int login_exit = 2131361834;
        public static final int login_fail = 2131361808;
        public static final int login_ok = 2131361807;
        public static final int login_password = 2131361802;
        public static final int login_save_password = 2131361805;
        public static final int login_title = 2131361800;
        public static final int login_title_cap = 2131361833;
        public static final int login_username = 2131361801;
        public static final int notifi_compite = 2131361830;
        public static final int notifi_failed = 2131361831;
        public static final int notifi_start = 2131361829;
        public static final int select_list_all_group = 2131361823;
        public static final int select_list_def_search = 2131361825;
        public static final int settings = 2131361809;
        public static final int settings_about = 2131361841;
        public static final int settings_about_ext = 2131361842;
        public static final int settings_count_pages = 2131361811;
        public static final int settings_count_pages_ext = 2131361812;
        public static final int settings_select_list = 2131361813;
        public static final int settings_select_list_ext = 2131361814;
        public static final int settings_sort_list = 2131361815;
        public static final int settings_sort_list_ext = 2131361816;
        public static final int settings_upper = 2131361810;
        public static final int settings_webui = 2131361817;
        public static final int settings_webui_ext = 2131361818;
        public static final int settings_webui_ip = 2131361819;
        public static final int settings_webui_password = 2131361822;
        public static final int settings_webui_port = 2131361820;
        public static final int settings_webui_username = 2131361821;
        public static final int sort_date = 2131361836;
        public static final int sort_downloads = 2131361838;
        public static final int sort_leechs = 2131361840;
        public static final int sort_list_def_search = 2131361826;
        public static final int sort_seeds = 2131361839;
        public static final int sort_size = 2131361837;
        public static final int sorting = 2131361835;
        public static final int txt_logo = 2131361793;
        public static final int webui_torrent_add_failed = 2131361844;
        public static final int webui_torrent_add_ok = 2131361843;
    }

    public static final class style {
        public static final int Theme_PageIndicatorDefaults = 2131296256;
        public static final int Widget_CirclePageIndicator = 2131296257;
        public static final int Widget_MyTitlepageIndicator = 2131296259;
        public static final int Widget_TitlePageIndicator = 2131296258;
    }

    public static final class styleable {
        public static final int CirclePageIndicator_centered = 0;
        public static final int CirclePageIndicator_fillColor = 1;
        public static final int CirclePageIndicator_orientation = 2;
        public static final int CirclePageIndicator_radius = 3;
        public static final int CirclePageIndicator_snap = 4;
        public static final int CirclePageIndicator_strokeColor = 5;
        public static final int CirclePageIndicator_strokeWidth = 6;
        public static final int TitlePageIndicator_clipPadding = 0;
        public static final int TitlePageIndicator_footerColor = 1;
        public static final int TitlePageIndicator_footerIndicatorHeight = 4;
        public static final int TitlePageIndicator_footerIndicatorStyle = 3;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
        public static final int TitlePageIndicator_footerLineHeight = 2;
        public static final int TitlePageIndicator_footerPadding = 6;
        public static final int TitlePageIndicator_selectedBold = 8;
        public static final int TitlePageIndicator_selectedColor = 7;
        public static final int TitlePageIndicator_textColor = 9;
        public static final int TitlePageIndicator_textSize = 10;
        public static final int TitlePageIndicator_titlePadding = 11;
        public static final int TitlePageIndicator_topPadding = 12;
        public static final int ViewPagerIndicator_circlePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_titlePageIndicatorStyle = 1;
        public static final int[] CirclePageIndicator = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
                2130771975, 2130771976};
        public static final int[] TitlePageIndicator = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
                2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989};
        public static final int[] ViewPagerIndicator = {2130771968, 2130771969};
    }
}
