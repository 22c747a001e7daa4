package com.dorvaza;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968582;
        public static int ic_launcher_foreground = 2130968583;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_desc = 2131296256;
        public static int app_name = 2131296260;
        public static int cd_channels = 2131296268;
        public static int cd_clear_search = 2131296269;
        public static int cd_exit_multi = 2131296270;
        public static int cd_open_link = 2131296271;
        public static int cd_refresh = 2131296272;
        public static int cd_routing = 2131296273;
        public static int cd_search = 2131296274;
        public static int cd_settings = 2131296275;
        public static int channel_current_default = 2131296276;
        public static int channel_iface_type = 2131296277;
        public static int channel_subtitle = 2131296278;
        public static int diag_cellular_always_on = 2131296283;
        public static int diag_cellular_uids = 2131296284;
        public static int diag_empty = 2131296285;
        public static int diag_ifaces_failed = 2131296286;
        public static int diag_keepalive = 2131296287;
        public static int diag_keepalive_off = 2131296288;
        public static int diag_keepalive_on = 2131296289;
        public static int diag_kernel_rules_none = 2131296290;
        public static int diag_kernel_rules_on = 2131296291;
        public static int diag_logcat_timeout = 2131296292;
        public static int diag_module = 2131296293;
        public static int diag_no_boot_log = 2131296294;
        public static int diag_no_kernel_rules = 2131296295;
        public static int diag_no_logcat = 2131296296;
        public static int diag_no_rules = 2131296297;
        public static int diag_no_wifi = 2131296298;
        public static int diag_not_set = 2131296299;
        public static int diag_off = 2131296300;
        public static int diag_on = 2131296301;
        public static int diag_root_granted = 2131296302;
        public static int diag_root_missing = 2131296303;
        public static int diag_root_ready = 2131296304;
        public static int diag_root_state = 2131296305;
        public static int diag_rule_effective = 2131296306;
        public static int diag_rule_effective_table = 2131296307;
        public static int diag_rule_not_effective = 2131296308;
        public static int diag_sec1 = 2131296309;
        public static int diag_sec2 = 2131296310;
        public static int diag_sec3 = 2131296311;
        public static int diag_sec_ifaces = 2131296312;
        public static int diag_sec_kernel = 2131296313;
        public static int diag_sec_logcat = 2131296314;
        public static int diag_sec_wifi = 2131296315;
        public static int diag_time = 2131296316;
        public static int diag_title = 2131296317;
        public static int egress_err_custom_connect = 2131296319;
        public static int egress_err_custom_http = 2131296320;
        public static int egress_err_empty = 2131296321;
        public static int egress_err_failed = 2131296322;
        public static int egress_err_iface_offline = 2131296323;
        public static int egress_err_timeout = 2131296324;
        public static int egress_err_unknown = 2131296325;
        public static int filter_all = 2131296326;
        public static int filter_configured = 2131296327;
        public static int filter_system_apps = 2131296328;
        public static int module_description = 2131296397;
        public static int module_detail_active = 2131296398;
        public static int module_detail_beacon_stale = 2131296399;
        public static int module_detail_late_boot = 2131296400;
        public static int module_detail_legacy = 2131296401;
        public static int module_detail_marker_stale = 2131296402;
        public static int module_detail_not_active = 2131296403;
        public static int module_detail_outdated = 2131296404;
        public static int module_detail_partial = 2131296405;
        public static int module_status_active = 2131296406;
        public static int module_status_legacy = 2131296407;
        public static int module_status_not_active = 2131296408;
        public static int module_status_outdated = 2131296409;
        public static int module_status_partial = 2131296410;
        public static int module_status_stale = 2131296411;
        public static int preset_cip_desc = 2131296414;
        public static int preset_cip_name = 2131296415;
        public static int preset_icanhazip_desc = 2131296416;
        public static int preset_icanhazip_name = 2131296417;
        public static int preset_ifconfig_desc = 2131296418;
        public static int preset_ifconfig_name = 2131296419;
        public static int preset_ipify_desc = 2131296420;
        public static int preset_ipify_name = 2131296421;
        public static int preset_ipip_desc = 2131296422;
        public static int preset_ipip_name = 2131296423;
        public static int server_custom = 2131296427;
        public static int settings_appearance_language = 2131296428;
        public static int settings_cellular_uids = 2131296429;
        public static int settings_cellular_uids_2 = 2131296430;
        public static int settings_dynamic_color = 2131296431;
        public static int settings_egress = 2131296432;
        public static int settings_follow_system = 2131296433;
        public static int settings_i18n_note = 2131296434;
        public static int settings_keep_cellular = 2131296435;
        public static int settings_keep_cellular_desc = 2131296436;
        public static int settings_keep_slave_wifi = 2131296437;
        public static int settings_keep_slave_wifi_desc = 2131296438;
        public static int settings_keep_slave_wifi_note = 2131296439;
        public static int settings_kernel_rules = 2131296440;
        public static int settings_language = 2131296441;
        public static int settings_language_en = 2131296442;
        public static int settings_language_zh = 2131296443;
        public static int settings_network = 2131296444;
        public static int settings_root_env = 2131296445;
        public static int settings_theme = 2131296446;
        public static int settings_theme_dark = 2131296447;
        public static int settings_theme_light = 2131296448;
        public static int tab_channels = 2131296456;
        public static int tab_routing = 2131296457;
        public static int tab_settings = 2131296458;
        public static int transport_bluetooth = 2131296462;
        public static int transport_cellular = 2131296463;
        public static int transport_ethernet = 2131296464;
        public static int transport_other = 2131296465;
        public static int transport_vpn = 2131296466;
        public static int transport_wlan = 2131296467;
        public static int ui_about = 2131296468;
        public static int ui_active_channels = 2131296469;
        public static int ui_adaptive = 2131296470;
        public static int ui_app_list = 2131296471;
        public static int ui_apps_summary = 2131296472;
        public static int ui_assign_channel = 2131296473;
        public static int ui_assign_channel_n = 2131296474;
        public static int ui_assigned_ips = 2131296475;
        public static int ui_batch_assign = 2131296476;
        public static int ui_batch_assign_desc = 2131296477;
        public static int ui_batch_title = 2131296478;
        public static int ui_cancel = 2131296479;
        public static int ui_change = 2131296480;
        public static int ui_channel_offline = 2131296481;
        public static int ui_channel_offline_short = 2131296482;
        public static int ui_checking_module = 2131296483;
        public static int ui_choose_target_channel = 2131296484;
        public static int ui_clear_all_rules = 2131296485;
        public static int ui_clear_assigned_desc = 2131296486;
        public static int ui_clear_rules_desc = 2131296487;
        public static int ui_close = 2131296488;
        public static int ui_confirm_clear = 2131296489;
        public static int ui_confirm_clear_title = 2131296490;
        public static int ui_copy_log = 2131296491;
        public static int ui_custom_test_node = 2131296492;
        public static int ui_custom_test_node_desc = 2131296493;
        public static int ui_custom_url_hint = 2131296494;
        public static int ui_default_follow_system = 2131296495;
        public static int ui_default_follow_system_desc = 2131296496;
        public static int ui_default_no_routing = 2131296497;
        public static int ui_deselect_all = 2131296498;
        public static int ui_diag_maintenance = 2131296499;
        public static int ui_direct_or_auto = 2131296500;
        public static int ui_dns_servers = 2131296501;
        public static int ui_dns_system = 2131296502;
        public static int ui_done = 2131296503;
        public static int ui_egress_diag = 2131296504;
        public static int ui_egress_diag_desc = 2131296505;
        public static int ui_egress_prefix = 2131296506;
        public static int ui_egress_result = 2131296507;
        public static int ui_estimated_bandwidth = 2131296508;
        public static int ui_filter_routed = 2131296509;
        public static int ui_force_resync = 2131296510;
        public static int ui_gateway = 2131296511;
        public static int ui_github_repo = 2131296512;
        public static int ui_iface_offline_note = 2131296513;
        public static int ui_iface_type = 2131296514;
        public static int ui_intranet_ip = 2131296515;
        public static int ui_kernel_iface = 2131296516;
        public static int ui_link_speed = 2131296517;
        public static int ui_metered = 2131296518;
        public static int ui_metered_no = 2131296519;
        public static int ui_metered_yes = 2131296520;
        public static int ui_module_channel_state = 2131296521;
        public static int ui_module_routing_state = 2131296522;
        public static int ui_module_state = 2131296523;
        public static int ui_mtu = 2131296524;
        public static int ui_mtu_value = 2131296525;
        public static int ui_no_active_network = 2131296526;
        public static int ui_no_intranet_ip = 2131296527;
        public static int ui_no_ip = 2131296528;
        public static int ui_no_matching_apps = 2131296529;
        public static int ui_no_routed_apps = 2131296530;
        public static int ui_none = 2131296531;
        public static int ui_not_tested = 2131296532;
        public static int ui_online_ifaces = 2131296533;
        public static int ui_open_source_license = 2131296534;
        public static int ui_primary_ip = 2131296535;
        public static int ui_probing_channel = 2131296536;
        public static int ui_probing_prefix = 2131296537;
        public static int ui_reset_default = 2131296538;
        public static int ui_routed_apps = 2131296539;
        public static int ui_runtime_log = 2131296540;
        public static int ui_save_apply = 2131296541;
        public static int ui_search_domains = 2131296542;
        public static int ui_search_hint = 2131296543;
        public static int ui_select_all = 2131296544;
        public static int ui_select_apps_to_assign = 2131296545;
        public static int ui_selected_apps_count = 2131296546;
        public static int ui_selected_items = 2131296547;
        public static int ui_syncing_kernel = 2131296548;
        public static int ui_system_support = 2131296549;
        public static int ui_tap_details = 2131296550;
        public static int ui_target_url = 2131296551;
        public static int ui_target_url_desc = 2131296552;
        public static int ui_test_channel_egress = 2131296553;
        public static int ui_test_channels = 2131296554;
        public static int ui_test_node = 2131296555;
        public static int ui_test_node_2 = 2131296556;
        public static int ui_test_node_short = 2131296557;
        public static int ui_test_server = 2131296558;
        public static int ui_test_server_desc = 2131296559;
        public static int ui_testing_channels = 2131296560;
        public static int ui_topology = 2131296561;
        public static int ui_underlying_iface = 2131296562;
        public static int ui_unknown = 2131296563;
        public static int ui_url_error = 2131296564;
        public static int ui_view_log = 2131296565;
        public static int vm_batch_assigned = 2131296566;
        public static int vm_batch_ok = 2131296567;
        public static int vm_batch_pending = 2131296568;
        public static int vm_cellular_off = 2131296569;
        public static int vm_cellular_on = 2131296570;
        public static int vm_cleared = 2131296571;
        public static int vm_diag_done = 2131296572;
        public static int vm_diag_failed = 2131296573;
        public static int vm_egress_done = 2131296574;
        public static int vm_egress_failed = 2131296575;
        public static int vm_keep_off = 2131296576;
        public static int vm_keep_on = 2131296577;
        public static int vm_kernel_ok = 2131296578;
        public static int vm_log_failed = 2131296579;
        public static int vm_log_loading = 2131296580;
        public static int vm_sync_failed = 2131296581;
        public static int vm_sync_ok = 2131296582;
        public static int vm_sync_pending = 2131296583;
        public static int vm_system_default = 2131296584;
        public static int vm_test_node_set = 2131296585;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MultiRoute = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int locales_config = 2131492866;

        private xml() {
        }
    }
}
