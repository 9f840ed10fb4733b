package com.quanerex.vpn;

/**
 * Resource constant definitions.
 */
public final class R {

    private R() {
    }

    public static final class color {
    private color() {}
        public static int background_end = 2131034141;
        public static int background_start = 2131034146;
        public static int black = 2131034147;
        public static int button_primary_background = 2131034160;
        public static int glass_background = 2131034224;
        public static int glass_border = 2131034225;
        public static int glass_card_background = 2131034226;
        public static int ic_logo_background = 2131034229;
        public static int ic_logoback = 2131034230;
        public static int ic_power_background = 2131034231;
        public static int text_primary = 2131034909;
        public static int text_secondary = 2131034910;
        public static int text_white = 2131034911;
        public static int white = 2131034916;
    }

    public static final class drawable {
    private drawable() {}
        public static int quanerex = 2131165303;
        public static int cancel = 2131165314;
        public static int cloud_download = 2131165315;
        public static int code = 2131165316;
        public static int dashboard = 2131165336;
        public static int delete = 2131165337;
        public static int history = 2131165345;
        public static int ic_check = 2131165354;
        public static int ic_cross = 2131165357;
        public static int ic_google = 2131165358;
        public static int ic_power_on = 2131165367;
        public static int ic_stat_name = 2131165369;
        public static int paste = 2131165443;
        public static int pause = 2131165444;
        public static int place_item = 2131165445;
        public static int play = 2131165446;
        public static int save = 2131165448;
        public static int search = 2131165449;
        public static int servers = 2131165450;
        public static int settings = 2131165451;
        public static int tarif = 2131165452;
    }

    public static final class mipmap {
    private mipmap() {}
        public static int ic_banner = 2131558400;
        public static int ic_launcher = 2131558401;
        public static int ic_logo = 2131558402;
        public static int ic_power = 2131558403;
        public static int ic_power_foreground = 2131558404;
        public static int ic_power_round = 2131558405;
        public static int logo = 2131558406;
        public static int logoback = 2131558407;
        public static int mir = 2131558408;
        public static int power = 2131558409;
        public static int sbp = 2131558410;
        public static int usdt = 2131558411;
    }

    public static final class string {
    private string() {}
        public static int about = 2131755035;
        public static int app_icon = 2131755038;
        public static int app_name = 2131755039;
        public static int apps_not_found = 2131755041;
        public static int apps_summary = 2131755042;
        public static int apps_title = 2131755043;
        public static int auto = 2131755044;
        public static int back = 2131755046;
        public static int backup = 2131755047;
        public static int backup_failed = 2131755048;
        public static int backup_success = 2131755049;
        public static int bypass_lan_summary = 2131755056;
        public static int bypass_lan_title = 2131755057;
        public static int bypass_selected_apps = 2131755058;
        public static int cancel = 2131755066;
        public static int check_for_updates = 2131755070;
        public static int clear_search = 2131755071;
        public static int close_search = 2131755074;
        public static int config = 2131755094;
        public static int config_in_use = 2131755095;
        public static int config_not_found = 2131755096;
        public static int config_save_success = 2131755097;
        public static int configuration = 2131755098;
        public static int confirm = 2131755099;
        public static int connecting = 2131755100;
        public static int connectivity_test = 2131755101;
        public static int connectivity_test_failed = 2131755102;
        public static int connectivity_test_invalid_url = 2131755103;
        public static int connectivity_test_latency = 2131755104;
        public static int connectivity_test_target = 2131755105;
        public static int connectivity_test_timeout = 2131755106;
        public static int content = 2131755107;
        public static int core_stats_title = 2131755110;
        public static int create_config_failed = 2131755111;
        public static int delete_config = 2131755114;
        public static int delete_fail = 2131755115;
        public static int delete_rule_file_message = 2131755116;
        public static int delete_rule_file_title = 2131755117;
        public static int disable_vpn_summary = 2131755118;
        public static int disable_vpn_title = 2131755119;
        public static int dns_ipv4 = 2131755120;
        public static int dns_ipv6 = 2131755121;
        public static int download = 2131755122;
        public static int download_cancelled = 2131755123;
        public static int download_failed = 2131755124;
        public static int download_success = 2131755125;
        public static int downloading = 2131755126;
        public static int downloading_no_size = 2131755127;
        public static int export = 2131755132;
        public static int export_failed = 2131755133;
        public static int export_success = 2131755134;
        public static int export_to_clipboard = 2131755135;
        public static int failed_to_check_for_updates = 2131755139;
        public static int filename = 2131755143;
        public static int filename_already_exists = 2131755144;
        public static int filename_empty = 2131755145;
        public static int filename_invalid = 2131755146;
        public static int general = 2131755147;
        public static int geoip_url = 2131755148;
        public static int geosite_url = 2131755149;
        public static int http_proxy_summary = 2131755151;
        public static int http_proxy_title = 2131755152;
        public static int import_failed = 2131755154;
        public static int import_file = 2131755155;
        public static int import_from_clipboard = 2131755156;
        public static int import_invalid_format = 2131755157;
        public static int import_success = 2131755158;
        public static int invalid_config_format = 2131755161;
        public static int invalid_ipv4 = 2131755162;
        public static int invalid_ipv6 = 2131755163;
        public static int invalid_port = 2131755164;
        public static int invalid_port_range = 2131755165;
        public static int invalid_timeout = 2131755166;
        public static int inverse_selection = 2131755167;
        public static int ipv6 = 2131755168;
        public static int ipv6_enabled = 2131755169;
        public static int kernel = 2131755171;
        public static int log = 2131755172;
        public static int more = 2131755269;
        public static int new_profile = 2131755333;
        public static int new_version_available_message = 2131755334;
        public static int new_version_available_title = 2131755335;
        public static int no_app_for_export = 2131755336;
        public static int no_config_files = 2131755337;
        public static int no_log_entries = 2131755338;
        public static int no_new_version_available = 2131755339;
        public static int not_select_config = 2131755340;
        public static int open_source = 2131755343;
        public static int reset_file = 2131755352;
        public static int restore = 2131755353;
        public static int restore_default_url = 2131755354;
        public static int restore_failed = 2131755355;
        public static int restore_success = 2131755356;
        public static int rule_file_default = 2131755357;
        public static int rule_file_restore_geoip_success = 2131755358;
        public static int rule_file_restore_geosite_success = 2131755359;
        public static int rule_file_update_url = 2131755360;
        public static int rule_files_category_title = 2131755361;
        public static int save = 2131755362;
        public static int save_fail = 2131755363;
        public static int search = 2131755364;
        public static int select_all = 2131755369;
        public static int servers = 2131755371;
        public static int settings = 2131755372;
        public static int share = 2131755373;
        public static int show_system_apps = 2131755374;
        public static int socks_port = 2131755378;
        public static int source = 2131755379;
        public static int stats_alloc = 2131755383;
        public static int stats_downlink = 2131755384;
        public static int stats_num_gc = 2131755385;
        public static int stats_num_goroutine = 2131755386;
        public static int stats_uplink = 2131755387;
        public static int stats_uptime = 2131755388;
        public static int theme_dark = 2131755394;
        public static int theme_light = 2131755395;
        public static int theme_summary = 2131755396;
        public static int theme_title = 2131755397;
        public static int update = 2131755400;
        public static int use_template_summary = 2131755401;
        public static int use_template_title = 2131755402;
        public static int version = 2131755405;
        public static int vpn_interface = 2131755406;
    }

    public static final class xml {
    private xml() {}
        public static int filepaths = 2131951616;
    }
}
