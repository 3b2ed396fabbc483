/*
 * Maps each name to a fixed int, one public static final constant per name, with no methods and no
 * state beyond these values. The class is final and its only constructor is private, so it works
 * purely as a namespace read as LayoutIds.name. The 136 values run from 2131230720 to 2131230855
 * without a gap, each one larger by one than the constant above it, so a value's offset from the
 * first equals the constant's position in the listing. No value here falls inside the ranges used
 * by MenuIds, RawResources, StyleIds or XmlResources, so an int from this class never equals one
 * from those.
 */
package com.zenvolio.service;

public final class LayoutIds
{

	/**
	 * Private and empty so no code outside the class can create an instance; nothing in the class
	 * needs one, since every member is static.
	 */
	private LayoutIds()
	{
	}

	/**
	 * First value of the run and the base for the offsets: activitymanager_current2, the next
	 * constant, is 2131230720 + 1 = 2131230721, and each line below adds one more.
	 */
	public static final int activitymanager = 2131230720;
	/**
	 * Each constant is initialised with an int literal, so it is a compile-time constant: classes
	 * that read it get the value copied in when they are compiled, and a change here only reaches
	 * them once they are compiled again.
	 */
	public static final int activitymanager_current2 = 2131230721;
	/**
	 * A separate value from activitymanager_current2 despite the shared prefix; code that compares
	 * ids with == sees them as different, 2131230722 against 2131230721.
	 */
	public static final int activitymanager_current2_backup = 2131230722;
	public static final int activitymanager_paged_select = 2131230723;
	public static final int activitymanager_pagedselectactivity = 2131230724;
	public static final int activitymanager_select = 2131230725;
	public static final int activitymanager_selectactivity = 2131230726;
	public static final int activitymanager_traffic = 2131230727;
	public static final int alert_dialog_holo = 2131230728;
	public static final int attachment_container = 2131230729;
	public static final int attachment_entry = 2131230730;
	public static final int attachment_keep_item = 2131230731;
	public static final int attachments_keep_list = 2131230732;
	public static final int authentication_language_selection = 2131230733;
	public static final int authentication_login = 2131230734;
	public static final int authentication_login_warning_dialog = 2131230735;
	public static final int authentication_logout = 2131230736;
	public static final int authentication_logout_busy = 2131230737;
	public static final int authentication_logout_dialog = 2131230738;
	public static final int authentication_remote_login = 2131230739;
	public static final int authentication_remotedeviceselection = 2131230740;
	/**
	 * Because all values are distinct constant expressions, any of them can serve as a case label
	 * in a switch over an int, and no two would clash as duplicate labels.
	 */
	public static final int basic_dialog = 2131230741;
	public static final int blackbox = 2131230742;
	public static final int camera_main = 2131230743;
	public static final int camera_view_1 = 2131230744;
	public static final int camera_view_2 = 2131230745;
	public static final int camera_view_4 = 2131230746;
	public static final int canbus_settings = 2131230747;
	public static final int capture_filechooser = 2131230748;
	public static final int capture_image_detail = 2131230749;
	public static final int capture_item = 2131230750;
	public static final int capture_list = 2131230751;
	public static final int capture_signature = 2131230752;
	public static final int contact_companies = 2131230753;
	public static final int contact_contacts = 2131230754;
	public static final int contact_entry = 2131230755;
	public static final int contact_main = 2131230756;
	/**
	 * contact_main_large has its own value, 2131230757, one above contact_main; nothing in this
	 * class picks between the two, so that choice rests with the code that reads them.
	 */
	public static final int contact_main_large = 2131230757;
	public static final int default_list_entry = 2131230758;
	public static final int diagnostics = 2131230759;
	public static final int diagnostics_item = 2131230760;
	public static final int diagnostics_list = 2131230761;
	public static final int diagnostics_section = 2131230762;
	public static final int drivingstyle = 2131230763;
	public static final int drivingstyle_behavior = 2131230764;
	public static final int drivingstyle_behavior_item = 2131230765;
	public static final int drivingstyle_event_item = 2131230766;
	public static final int drivingstyle_main = 2131230767;
	public static final int drivingstyle_score_item = 2131230768;
	public static final int drivingstylecoach = 2131230769;
	public static final int drivingstylecoach_score_item = 2131230770;
	public static final int drivingstyleevent = 2131230771;
	public static final int file_chooser = 2131230772;
	public static final int fragmentlauncher = 2131230773;
	public static final int garmin_navigation_options = 2131230774;
	public static final int garmin_navigation_widget = 2131230775;
	public static final int garmin_navigation_widget_service_container = 2131230776;
	public static final int garmin_navigation_widget_shortcut = 2131230777;
	public static final int general_settings = 2131230778;
	public static final int instruction = 2131230779;
	public static final int instruction_video = 2131230780;
	public static final int logoheader = 2131230781;
	public static final int logoheader_rm = 2131230782;
	public static final int messaging = 2131230783;
	public static final int messaging_capture = 2131230784;
	public static final int messaging_inbox = 2131230785;
	public static final int messaging_keyboard = 2131230786;
	public static final int messaging_keyboard_include = 2131230787;
	public static final int messaging_listmessage = 2131230788;
	/**
	 * A check of the offset rule midway: messaging_main sits 69 places below activitymanager, and
	 * 2131230720 + 69 = 2131230789.
	 */
	public static final int messaging_main = 2131230789;
	public static final int messaging_manage = 2131230790;
	public static final int messaging_message_detail = 2131230791;
	public static final int messaging_new_message = 2131230792;
	public static final int messaging_outbox = 2131230793;
	public static final int messaging_predefined = 2131230794;
	public static final int messaging_predefined_choice = 2131230795;
	public static final int messaging_predefinedmessage = 2131230796;
	public static final int messaging_sms = 2131230797;
	public static final int messaging_type_selector = 2131230798;
	public static final int navigation_chooser = 2131230799;
	public static final int navigation_chooser_entry = 2131230800;
	public static final int notification_nogps = 2131230801;
	public static final int remote_disconnected = 2131230802;
	public static final int reporting_keyboard = 2131230803;
	public static final int reporting_list = 2131230804;
	public static final int reporting_listitem = 2131230805;
	public static final int reporting_loop = 2131230806;
	public static final int reporting_loopfooter = 2131230807;
	public static final int reporting_loopitem = 2131230808;
	public static final int reporting_picture = 2131230809;
	public static final int reporting_regex = 2131230810;
	public static final int reporting_select = 2131230811;
	public static final int reporting_selectitem = 2131230812;
	public static final int request_permissions = 2131230813;
	public static final int sensor_temperature_item = 2131230814;
	public static final int service_actions = 2131230815;
	public static final int service_actions_static = 2131230816;
	public static final int service_header = 2131230817;
	public static final int service_navigator = 2131230818;
	public static final int serviceswitcher = 2131230819;
	/**
	 * serviceswitcher_item_redesign and serviceswitcher_redesign (2131230820 and 2131230821) are
	 * distinct from serviceswitcher (2131230819); the values themselves say nothing about which
	 * one is in use.
	 */
	public static final int serviceswitcher_item_redesign = 2131230820;
	public static final int serviceswitcher_redesign = 2131230821;
	public static final int settings = 2131230822;
	public static final int software_update_settings = 2131230823;
	public static final int startup_splash = 2131230824;
	public static final int startup_splash_software_update = 2131230825;
	public static final int system_settings = 2131230826;
	public static final int taskmanager_activitybusy = 2131230827;
	public static final int taskmanager_activitybusy_entry = 2131230828;
	public static final int taskmanager_contactentry = 2131230829;
	public static final int taskmanager_endstatechooser = 2131230830;
	public static final int taskmanager_endstatechooser_entry = 2131230831;
	public static final int taskmanager_freightdocumententry = 2131230832;
	public static final int taskmanager_location_list = 2131230833;
	public static final int taskmanager_locationdetails = 2131230834;
	public static final int taskmanager_locationentry = 2131230835;
	public static final int taskmanager_main = 2131230836;
	public static final int taskmanager_task_list = 2131230837;
	public static final int taskmanager_taskdetails = 2131230838;
	public static final int taskmanager_taskentry = 2131230839;
	public static final int taskmanager_trip_list = 2131230840;
	public static final int taskmanager_tripdetails = 2131230841;
	public static final int taskmanager_tripentry = 2131230842;
	public static final int temperature = 2131230843;
	public static final int thirdparty = 2131230844;
	public static final int thirdparty_item = 2131230845;
	public static final int thirdparty_page = 2131230846;
	public static final int thirdparty_paged = 2131230847;
	public static final int touchevent_interceptor = 2131230848;
	public static final int tpms = 2131230849;
	public static final int tpms_axle = 2131230850;
	public static final int transfollow = 2131230851;
	public static final int transfollow_login = 2131230852;
	public static final int tyresafety = 2131230853;
	public static final int unlock = 2131230854;
	/**
	 * Last value of the run, 2131230855 = 2131230720 + 135, which makes 136 constants in all; a
	 * new constant needs a value outside this run and outside the other id classes' ranges to keep
	 * every id distinct.
	 */
	public static final int webview = 2131230855;
}
