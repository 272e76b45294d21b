package hr.dralelio.cm80e;

public final class R {
	public static final class xml {
		public static final int backup_descriptor = 2131689472;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131558400;
		public static final int AppTheme = 2131558401;
		public static final int FullscreenActionBarStyle = 2131558402;
		public static final int FullscreenTheme = 2131558403;
		public static final int TextAppearance_Compat_Notification = 2131558404;
		public static final int TextAppearance_Compat_Notification_Info = 2131558405;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131558406;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131558407;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558408;
		public static final int TextAppearance_Compat_Notification_Media = 2131558409;
		public static final int TextAppearance_Compat_Notification_Time = 2131558410;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131558411;
		public static final int TextAppearance_Compat_Notification_Title = 2131558412;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131558413;
		public static final int Theme_IAPTheme = 2131558414;
		public static final int Widget_Compat_NotificationActionContainer = 2131558415;
		public static final int Widget_Compat_NotificationActionText = 2131558416;
	}

	public static final class string {
		public static final int about = 2131492864;
		public static final int admob_id = 2131492865;
		public static final int admob_idi = 2131492866;
		public static final int admob_idr = 2131492867;
		public static final int agree_button = 2131492868;
		public static final int app_name = 2131492869;
		public static final int bgerr = 2131492870;
		public static final int bkg = 2131492871;
		public static final int boptions = 2131492872;
		public static final int cancel = 2131492873;
		public static final int change = 2131492874;
		public static final int cl_set = 2131492875;
		public static final int common_google_play_services_enable_button = 2131492876;
		public static final int common_google_play_services_enable_text = 2131492877;
		public static final int common_google_play_services_enable_title = 2131492878;
		public static final int common_google_play_services_install_button = 2131492879;
		public static final int common_google_play_services_install_text = 2131492880;
		public static final int common_google_play_services_install_title = 2131492881;
		public static final int common_google_play_services_notification_channel_name = 2131492882;
		public static final int common_google_play_services_notification_ticker = 2131492883;
		public static final int common_google_play_services_unknown_issue = 2131492884;
		public static final int common_google_play_services_unsupported_text = 2131492885;
		public static final int common_google_play_services_update_button = 2131492886;
		public static final int common_google_play_services_update_text = 2131492887;
		public static final int common_google_play_services_update_title = 2131492888;
		public static final int common_google_play_services_updating_text = 2131492889;
		public static final int common_google_play_services_wear_update_text = 2131492890;
		public static final int common_open_on_phone = 2131492891;
		public static final int common_signin_button_text = 2131492892;
		public static final int common_signin_button_text_long = 2131492893;
		public static final int dbi = 2131492894;
		public static final int defalt = 2131492895;
		public static final int default_web_client_id = 2131492896;
		public static final int firebase_database_url = 2131492897;
		public static final int gcm_defaultSenderId = 2131492898;
		public static final int google_api_key = 2131492899;
		public static final int google_app_id = 2131492900;
		public static final int google_crash_reporting_api_key = 2131492901;
		public static final int google_storage_bucket = 2131492902;
		public static final int ihlp = 2131492903;
		public static final int menu_about = 2131492904;
		public static final int menu_help = 2131492905;
		public static final int menu_settings = 2131492906;
		public static final int mode = 2131492907;
		public static final int no = 2131492908;
		public static final int noRot = 2131492909;
		public static final int privacy = 2131492910;
		public static final int project_id = 2131492911;
		public static final int remove_ads = 2131492912;
		public static final int remove_ads_text = 2131492913;
		public static final int reward_video_loading = 2131492914;
		public static final int s1 = 2131492915;
		public static final int s2 = 2131492916;
		public static final int s3 = 2131492917;
		public static final int s4 = 2131492918;
		public static final int s5 = 2131492919;
		public static final int s6 = 2131492920;
		public static final int s7 = 2131492921;
		public static final int sgi = 2131492922;
		public static final int showbutt = 2131492923;
		public static final int status_bar_notification_info_overflow = 2131492924;
		public static final int testDevice = 2131492925;
		public static final int title_activity_help = 2131492926;
		public static final int title_activity_splash = 2131492927;
		public static final int view_reward_video = 2131492928;
		public static final int volume = 2131492929;
		public static final int wsgi = 2131492930;
		public static final int yes = 2131492931;
	}

	public static final class raw {
		public static final int m0 = 2131427328;
		public static final int m1 = 2131427329;
		public static final int m10 = 2131427330;
		public static final int m11 = 2131427331;
		public static final int m2 = 2131427332;
		public static final int m3 = 2131427333;
		public static final int m4 = 2131427334;
		public static final int m5 = 2131427335;
		public static final int m6 = 2131427336;
		public static final int m7 = 2131427337;
		public static final int m8 = 2131427338;
		public static final int m9 = 2131427339;
		public static final int mal1 = 2131427340;
		public static final int mal10x = 2131427341;
		public static final int mal2 = 2131427342;
		public static final int mal20x = 2131427343;
		public static final int mdot = 2131427344;
		public static final int me = 2131427345;
		public static final int mminus = 2131427346;
		public static final int mtimer = 2131427347;
		public static final int mtimer0x = 2131427348;
		public static final int mvura = 2131427349;
	}

	public static final class menu {
		public static final int activity_help = 2131361792;
		public static final int activity_play = 2131361793;
		public static final int activity_settings = 2131361794;
	}

	public static final class layout {
		public static final int activity_help = 2131296256;
		public static final int activity_howto = 2131296257;
		public static final int activity_play = 2131296258;
		public static final int activity_settings = 2131296259;
		public static final int activity_splash = 2131296260;
		public static final int notification_action = 2131296261;
		public static final int notification_action_tombstone = 2131296262;
		public static final int notification_media_action = 2131296263;
		public static final int notification_media_cancel_action = 2131296264;
		public static final int notification_template_big_media = 2131296265;
		public static final int notification_template_big_media_custom = 2131296266;
		public static final int notification_template_big_media_narrow = 2131296267;
		public static final int notification_template_big_media_narrow_custom = 2131296268;
		public static final int notification_template_custom_big = 2131296269;
		public static final int notification_template_icon_group = 2131296270;
		public static final int notification_template_lines_media = 2131296271;
		public static final int notification_template_media = 2131296272;
		public static final int notification_template_media_custom = 2131296273;
		public static final int notification_template_part_chronometer = 2131296274;
		public static final int notification_template_part_time = 2131296275;
	}

	public static final class integer {
		public static final int cancel_button_image_alpha = 2131230720;
		public static final int google_play_services_version = 2131230721;
		public static final int status_bar_notification_info_maxnum = 2131230722;
	}

	public static final class id {
		public static final int action0 = 2131165184;
		public static final int action_container = 2131165185;
		public static final int action_divider = 2131165186;
		public static final int action_image = 2131165187;
		public static final int action_text = 2131165188;
		public static final int actions = 2131165189;
		public static final int ad = 2131165190;
		public static final int adjust_height = 2131165191;
		public static final int adjust_width = 2131165192;
		public static final int agButton = 2131165193;
		public static final int async = 2131165194;
		public static final int auto = 2131165195;
		public static final int blocking = 2131165196;
		public static final int cancel_action = 2131165197;
		public static final int checkBox1 = 2131165198;
		public static final int chronometer = 2131165199;
		public static final int dark = 2131165200;
		public static final int end_padder = 2131165201;
		public static final int forever = 2131165202;
		public static final int frpl = 2131165203;
		public static final int fullscreen_content_controls = 2131165204;
		public static final int htext = 2131165205;
		public static final int htextmh = 2131165206;
		public static final int htlv = 2131165207;
		public static final int httext = 2131165208;
		public static final int ibg = 2131165209;
		public static final int icon = 2131165210;
		public static final int icon_group = 2131165211;
		public static final int icon_only = 2131165212;
		public static final int imageView1 = 2131165213;
		public static final int info = 2131165214;
		public static final int italic = 2131165215;
		public static final int light = 2131165216;
		public static final int line1 = 2131165217;
		public static final int line3 = 2131165218;
		public static final int m_about = 2131165219;
		public static final int m_help = 2131165220;
		public static final int m_rem_ads = 2131165221;
		public static final int m_settings = 2131165222;
		public static final int media_actions = 2131165223;
		public static final int menu_button = 2131165224;
		public static final int menu_help = 2131165225;
		public static final int menu_privacy = 2131165226;
		public static final int menu_sgi = 2131165227;
		public static final int none = 2131165228;
		public static final int normal = 2131165229;
		public static final int norot = 2131165230;
		public static final int notification_background = 2131165231;
		public static final int notification_main_column = 2131165232;
		public static final int notification_main_column_container = 2131165233;
		public static final int obkg = 2131165234;
		public static final int progressBar1 = 2131165235;
		public static final int progressBar2 = 2131165236;
		public static final int radio0 = 2131165237;
		public static final int radio1 = 2131165238;
		public static final int right_icon = 2131165239;
		public static final int right_side = 2131165240;
		public static final int seekBar1 = 2131165241;
		public static final int seg = 2131165242;
		public static final int standard = 2131165243;
		public static final int status_bar_latest_event_content = 2131165244;
		public static final int text = 2131165245;
		public static final int text2 = 2131165246;
		public static final int textView1 = 2131165247;
		public static final int textView2 = 2131165248;
		public static final int time = 2131165249;
		public static final int title = 2131165250;
		public static final int wide = 2131165251;
		public static final int wsplash = 2131165252;
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 2131099648;
		public static final int common_google_signin_btn_icon_dark = 2131099649;
		public static final int common_google_signin_btn_icon_dark_focused = 2131099650;
		public static final int common_google_signin_btn_icon_dark_normal = 2131099651;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2131099652;
		public static final int common_google_signin_btn_icon_disabled = 2131099653;
		public static final int common_google_signin_btn_icon_light = 2131099654;
		public static final int common_google_signin_btn_icon_light_focused = 2131099655;
		public static final int common_google_signin_btn_icon_light_normal = 2131099656;
		public static final int common_google_signin_btn_icon_light_normal_background = 2131099657;
		public static final int common_google_signin_btn_text_dark = 2131099658;
		public static final int common_google_signin_btn_text_dark_focused = 2131099659;
		public static final int common_google_signin_btn_text_dark_normal = 2131099660;
		public static final int common_google_signin_btn_text_dark_normal_background = 2131099661;
		public static final int common_google_signin_btn_text_disabled = 2131099662;
		public static final int common_google_signin_btn_text_light = 2131099663;
		public static final int common_google_signin_btn_text_light_focused = 2131099664;
		public static final int common_google_signin_btn_text_light_normal = 2131099665;
		public static final int common_google_signin_btn_text_light_normal_background = 2131099666;
		public static final int googleg_disabled_color_18 = 2131099667;
		public static final int googleg_standard_color_18 = 2131099668;
		public static final int ic_launcher = 2131099669;
		public static final int ic_notif = 2131099670;
		public static final int m0 = 2131099671;
		public static final int m1 = 2131099672;
		public static final int m2 = 2131099673;
		public static final int n1 = 2131099674;
		public static final int nbut = 2131099675;
		public static final int notification_action_background = 2131099676;
		public static final int notification_bg = 2131099677;
		public static final int notification_bg_low = 2131099678;
		public static final int notification_bg_low_normal = 2131099679;
		public static final int notification_bg_low_pressed = 2131099680;
		public static final int notification_bg_normal = 2131099681;
		public static final int notification_bg_normal_pressed = 2131099682;
		public static final int notification_icon_background = 2131099683;
		public static final int notification_template_icon_bg = 2131099684;
		public static final int notification_template_icon_low_bg = 2131099685;
		public static final int notification_tile_bg = 2131099686;
		public static final int notify_panel_notification_icon_bg = 2131099687;
		public static final int s1 = 2131099688;
		public static final int s10 = 2131099689;
		public static final int s11 = 2131099690;
		public static final int s12 = 2131099691;
		public static final int s13 = 2131099692;
		public static final int s14 = 2131099693;
		public static final int s15 = 2131099694;
		public static final int s16 = 2131099695;
		public static final int s17 = 2131099696;
		public static final int s18 = 2131099697;
		public static final int s19 = 2131099698;
		public static final int s2 = 2131099699;
		public static final int s20 = 2131099700;
		public static final int s3 = 2131099701;
		public static final int s4 = 2131099702;
		public static final int s5 = 2131099703;
		public static final int s6 = 2131099704;
		public static final int s7 = 2131099705;
		public static final int s8 = 2131099706;
		public static final int s9 = 2131099707;
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131034112;
		public static final int compat_button_inset_vertical_material = 2131034113;
		public static final int compat_button_padding_horizontal_material = 2131034114;
		public static final int compat_button_padding_vertical_material = 2131034115;
		public static final int compat_control_corner_material = 2131034116;
		public static final int notification_action_icon_size = 2131034117;
		public static final int notification_action_text_size = 2131034118;
		public static final int notification_big_circle_margin = 2131034119;
		public static final int notification_content_margin_start = 2131034120;
		public static final int notification_large_icon_height = 2131034121;
		public static final int notification_large_icon_width = 2131034122;
		public static final int notification_main_column_padding_top = 2131034123;
		public static final int notification_media_narrow_margin = 2131034124;
		public static final int notification_right_icon_size = 2131034125;
		public static final int notification_right_side_padding_top = 2131034126;
		public static final int notification_small_icon_background_padding = 2131034127;
		public static final int notification_small_icon_size_as_large = 2131034128;
		public static final int notification_subtext_size = 2131034129;
		public static final int notification_top_pad = 2131034130;
		public static final int notification_top_pad_large_text = 2131034131;
	}

	public static final class color {
		public static final int black_overlay = 2130968576;
		public static final int common_google_signin_btn_text_dark = 2130968577;
		public static final int common_google_signin_btn_text_dark_default = 2130968578;
		public static final int common_google_signin_btn_text_dark_disabled = 2130968579;
		public static final int common_google_signin_btn_text_dark_focused = 2130968580;
		public static final int common_google_signin_btn_text_dark_pressed = 2130968581;
		public static final int common_google_signin_btn_text_light = 2130968582;
		public static final int common_google_signin_btn_text_light_default = 2130968583;
		public static final int common_google_signin_btn_text_light_disabled = 2130968584;
		public static final int common_google_signin_btn_text_light_focused = 2130968585;
		public static final int common_google_signin_btn_text_light_pressed = 2130968586;
		public static final int common_google_signin_btn_tint = 2130968587;
		public static final int notification_action_color_filter = 2130968588;
		public static final int notification_icon_bg_color = 2130968589;
		public static final int notification_material_background_media_default_color = 2130968590;
		public static final int primary_text_default_material_dark = 2130968591;
		public static final int ripple_material_light = 2130968592;
		public static final int secondary_text_default_material_dark = 2130968593;
		public static final int secondary_text_default_material_light = 2130968594;
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2130903040;
	}

	public static final class attr {
		public static final int adSize = 2130837504;
		public static final int adSizes = 2130837505;
		public static final int adUnitId = 2130837506;
		public static final int buttonSize = 2130837507;
		public static final int circleCrop = 2130837508;
		public static final int colorScheme = 2130837509;
		public static final int font = 2130837510;
		public static final int fontProviderAuthority = 2130837511;
		public static final int fontProviderCerts = 2130837512;
		public static final int fontProviderFetchStrategy = 2130837513;
		public static final int fontProviderFetchTimeout = 2130837514;
		public static final int fontProviderPackage = 2130837515;
		public static final int fontProviderQuery = 2130837516;
		public static final int fontStyle = 2130837517;
		public static final int fontWeight = 2130837518;
		public static final int imageAspectRatio = 2130837519;
		public static final int imageAspectRatioAdjust = 2130837520;
		public static final int metaButtonBarButtonStyle = 2130837521;
		public static final int metaButtonBarStyle = 2130837522;
		public static final int scopeUris = 2130837523;
	}

	public static final class array {
		public static final int ht = 2130771968;
	}

	public static final class styleable {
		public static final int[] AdsAttrs;
		public static final int AdsAttrs_adSize = 0;

		public static final int AdsAttrs_adSizes = 1;

		public static final int AdsAttrs_adUnitId = 2;

		public static final int[] ButtonBarContainerTheme;
		public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;

		public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;

		public static final int[] FontFamily;
		public static final int[] FontFamilyFont;
		public static final int FontFamilyFont_font = 0;

		public static final int FontFamilyFont_fontStyle = 1;

		public static final int FontFamilyFont_fontWeight = 2;

		public static final int FontFamily_fontProviderAuthority = 0;

		public static final int FontFamily_fontProviderCerts = 1;

		public static final int FontFamily_fontProviderFetchStrategy = 2;

		public static final int FontFamily_fontProviderFetchTimeout = 3;

		public static final int FontFamily_fontProviderPackage = 4;

		public static final int FontFamily_fontProviderQuery = 5;

		public static final int[] LoadingImageView;
		public static final int LoadingImageView_circleCrop = 0;

		public static final int LoadingImageView_imageAspectRatio = 1;

		public static final int LoadingImageView_imageAspectRatioAdjust = 2;

		public static final int[] SignInButton;
		public static final int SignInButton_buttonSize = 0;

		public static final int SignInButton_colorScheme = 1;

		public static final int SignInButton_scopeUris = 2;

		static {
			int[] adsAttrs = new int[3];
			adsAttrs[0] = 2130837504;
			adsAttrs[1] = 2130837505;
			adsAttrs[2] = 2130837506;
			AdsAttrs = adsAttrs;

			int[] buttonBarContainerTheme = new int[2];
			buttonBarContainerTheme[0] = 2130837521;
			buttonBarContainerTheme[1] = 2130837522;
			ButtonBarContainerTheme = buttonBarContainerTheme;

			int[] fontFamily = new int[6];
			fontFamily[0] = 2130837511;
			fontFamily[1] = 2130837512;
			fontFamily[2] = 2130837513;
			fontFamily[3] = 2130837514;
			fontFamily[4] = 2130837515;
			fontFamily[5] = 2130837516;
			FontFamily = fontFamily;

			int[] fontFamilyFont = new int[3];
			fontFamilyFont[0] = 2130837510;
			fontFamilyFont[1] = 2130837517;
			fontFamilyFont[2] = 2130837518;
			FontFamilyFont = fontFamilyFont;

			int[] loadingImageView = new int[3];
			loadingImageView[0] = 2130837508;
			loadingImageView[1] = 2130837519;
			loadingImageView[2] = 2130837520;
			LoadingImageView = loadingImageView;

			int[] signInButton = new int[3];
			signInButton[0] = 2130837507;
			signInButton[1] = 2130837509;
			signInButton[2] = 2130837523;
			SignInButton = signInButton;
		}
	}
}
