/*
 * Holds 392 public int constants whose values run from 2131099648 to 2131100039 without a gap,
 * each one above the field before it. Fields are declared in character-code order of their names:
 * uppercase letters come before the underscore, the underscore before lowercase letters, and
 * digits are compared one at a time. Each field is static final and set from a literal, so Java
 * treats it as a compile-time constant and copies the number into the code that reads it. A
 * changed value therefore reaches that code only after it is recompiled.
 */
package com.zenvolio.service;

/**
 * Declared final with only a private constructor, so it can be neither subclassed nor instantiated
 * and serves only as a holder for the constants below.
 */
public final class ViewIds {
	/**
	 * Comes first because its uppercase S has a lower character code than every lowercase first
	 * letter that follows, and its value is the base of the range. A field's value minus
	 * 2131099648 gives its position counting from zero: alarm is 2131099655, position 7.
	 */
	public static final int ScrollView01 = 2131099648;
	public static final int activityBusyList = 2131099649;
	public static final int activityBusyTitle = 2131099650;
	public static final int activityImage = 2131099651;
	public static final int activityNameIcon = 2131099652;
	/**
	 * Sorts after activityNameIcon because the underscore (95) outranks uppercase N (78). It sorts
	 * before activiyInfo because at the seventh character t (116) precedes y (121).
	 */
	public static final int activity_manager_container = 2131099653;
	public static final int activiyInfo = 2131099654;
	public static final int alarm = 2131099655;
	public static final int attachmentsContainer = 2131099656;
	public static final int attachmentsListLayout = 2131099657;
	/**
	 * The eleven authentication-prefixed fields share a prefix and so form one block, 2131099658
	 * through 2131099668. Inside the block the first differing character decides the order, for
	 * example LanguageButton before LoginButton because a precedes o.
	 */
	public static final int authenticationLanguageButton = 2131099658;
	public static final int authenticationLoginButton = 2131099659;
	public static final int authenticationLoginPassword = 2131099660;
	public static final int authenticationLoginUser = 2131099661;
	public static final int authenticationLoginUsersButton = 2131099662;
	public static final int authenticationLoginWarning = 2131099663;
	public static final int authenticationLogoutAlertIcon = 2131099664;
	public static final int authenticationLogoutNotPossible = 2131099665;
	public static final int authenticationLogoutUser = 2131099666;
	public static final int authenticationLogoutUserIcon = 2131099667;
	public static final int authenticationWiFiConnectLabel = 2131099668;
	public static final int averageFuelConsumption = 2131099669;
	/**
	 * Names compare character by character, not by numeric suffix, so axle10 (2131099671) follows
	 * axle1 directly and comes before axle2 (2131099672). Stepping up by one from axle1 reaches
	 * axle10 second, so a number n cannot be turned into its axle field by adding n to a base.
	 */
	public static final int axle1 = 2131099670;
	public static final int axle10 = 2131099671;
	public static final int axle2 = 2131099672;
	public static final int axle3 = 2131099673;
	public static final int axle4 = 2131099674;
	public static final int axle5 = 2131099675;
	public static final int axle6 = 2131099676;
	public static final int axle7 = 2131099677;
	public static final int axle8 = 2131099678;
	public static final int axle9 = 2131099679;
	public static final int basic_dialog_container = 2131099680;
	public static final int battery = 2131099681;
	public static final int behaviorList = 2131099682;
	/**
	 * A name that is a prefix of another sorts first, so bottom gets 2131099683 and bottom_panel
	 * the next value, 2131099684.
	 */
	public static final int bottom = 2131099683;
	public static final int bottom_panel = 2131099684;
	public static final int btnInbox = 2131099685;
	public static final int btnManage = 2131099686;
	public static final int btnNewMessage = 2131099687;
	public static final int btnOutbox = 2131099688;
	/**
	 * The digits 1 to 3 (codes 49 to 51) sort before uppercase C, and C sorts before P, so button1
	 * to button3 take 2131099689 to 2131099691 and the two clean fields take 92 and 93 in the last
	 * two places. buttonPanel follows at 94. buttons_container comes last at 95 because lowercase
	 * s is above uppercase P.
	 */
	public static final int button1 = 2131099689;
	public static final int button2 = 2131099690;
	public static final int button3 = 2131099691;
	public static final int buttonCleanInbox = 2131099692;
	public static final int buttonCleanOutbox = 2131099693;
	public static final int buttonPanel = 2131099694;
	public static final int buttons_container = 2131099695;
	public static final int camera_service_container = 2131099696;
	public static final int canbus_settings_list = 2131099697;
	public static final int cancelActivity = 2131099698;
	public static final int cancelToSetGpsOn = 2131099699;
	public static final int cancel_button = 2131099700;
	public static final int captureAddContainer = 2131099701;
	public static final int capture_add_attachments = 2131099702;
	public static final int capture_attachments_container = 2131099703;
	public static final int capture_attachments_label = 2131099704;
	public static final int capture_container = 2131099705;
	public static final int capture_filechooser_container = 2131099706;
	public static final int changeActivity = 2131099707;
	public static final int clear_button = 2131099708;
	/**
	 * contactContactsList comes before the contact_ fields because uppercase C (67) is below the
	 * underscore. contentPanel follows them all, since at the fifth character a is below e.
	 */
	public static final int contactContactsList = 2131099709;
	public static final int contact_company_list_container = 2131099710;
	public static final int contact_contacts_list_container = 2131099711;
	public static final int contact_container = 2131099712;
	public static final int contact_container_detail = 2131099713;
	public static final int contentPanel = 2131099714;
	public static final int customPanel = 2131099715;
	public static final int dataBinding = 2131099716;
	public static final int deleteSensorButton = 2131099717;
	public static final int diagnosticsList = 2131099718;
	public static final int diagnosticsSwitcherLayout = 2131099719;
	public static final int diagnostics_container = 2131099720;
	public static final int disableSoundButton = 2131099721;
	public static final int drivingstyle_container = 2131099722;
	public static final int endActivity = 2131099723;
	public static final int engineTorq = 2131099724;
	public static final int enterLearningButton = 2131099725;
	public static final int exitLearningButton = 2131099726;
	public static final int fetchingCanbusDataText = 2131099727;
	public static final int fetchingServerDataText = 2131099728;
	public static final int fileAdd = 2131099729;
	public static final int file_chooser_list = 2131099730;
	/**
	 * fragmentlauncher is a prefix of fragmentlauncher_container, so it takes the lower of the two
	 * adjacent values.
	 */
	public static final int fragmentlauncher = 2131099731;
	public static final int fragmentlauncher_container = 2131099732;
	public static final int fuelSaving = 2131099733;
	public static final int garminMap = 2131099734;
	public static final int garminMapImg = 2131099735;
	public static final int garminMapTxt = 2131099736;
	public static final int garminSearch = 2131099737;
	public static final int garminSearchImg = 2131099738;
	public static final int garminSearchTxt = 2131099739;
	public static final int general_settings_list = 2131099740;
	public static final int goToSetGpsOn = 2131099741;
	public static final int harshAccelCount = 2131099742;
	public static final int harshBreakCount = 2131099743;
	public static final int header = 2131099744;
	public static final int header_logo = 2131099745;
	public static final int icon = 2131099746;
	public static final int image = 2131099747;
	public static final int imageAddCamera = 2131099748;
	public static final int imageAddDocument = 2131099749;
	public static final int imageAddSelect = 2131099750;
	public static final int imageList = 2131099751;
	public static final int imageView1 = 2131099752;
	public static final int indicator = 2131099753;
	public static final int instruction_list = 2131099754;
	public static final int itemCount = 2131099755;
	/**
	 * The label, layout and text groups reuse the Location, Task and Trip stems. Sorting keeps
	 * each prefix together, so fields with the same stem lie far apart: labelTaskName is
	 * 2131099770 and textTaskName is 2131099990, a gap of 220.
	 */
	public static final int labelAttachmentsListHeader = 2131099756;
	public static final int labelContactListHeader = 2131099757;
	public static final int labelFreightDocumentsListHeader = 2131099758;
	public static final int labelLocationDescription = 2131099759;
	public static final int labelLocationDuration = 2131099760;
	public static final int labelLocationEndTime = 2131099761;
	public static final int labelLocationName = 2131099762;
	public static final int labelLocationPlannedEndTime = 2131099763;
	public static final int labelLocationPosition = 2131099764;
	public static final int labelLocationStartTime = 2131099765;
	public static final int labelLocationStatus = 2131099766;
	public static final int labelTaskDescription = 2131099767;
	public static final int labelTaskDuration = 2131099768;
	public static final int labelTaskEndTime = 2131099769;
	public static final int labelTaskName = 2131099770;
	public static final int labelTaskPlannedEndTime = 2131099771;
	public static final int labelTaskPlannedStartTime = 2131099772;
	public static final int labelTaskStartTime = 2131099773;
	public static final int labelTaskStatus = 2131099774;
	public static final int labelTripDescription = 2131099775;
	public static final int labelTripDuration = 2131099776;
	public static final int labelTripEndTime = 2131099777;
	public static final int labelTripName = 2131099778;
	public static final int labelTripPlannedEndTime = 2131099779;
	public static final int labelTripPlannedStartTime = 2131099780;
	public static final int labelTripStartTime = 2131099781;
	public static final int labelTripStatus = 2131099782;
	/**
	 * The groups do not have the same suffixes. layoutLocationPlannedStartTime exists but there is
	 * no labelLocationPlannedStartTime, and no layout field ends in Name, so a field in one group
	 * cannot be found by swapping the prefix of a field in another.
	 */
	public static final int layoutLocationContacts = 2131099783;
	public static final int layoutLocationDescription = 2131099784;
	public static final int layoutLocationDuration = 2131099785;
	public static final int layoutLocationEndTime = 2131099786;
	public static final int layoutLocationPlannedEndTime = 2131099787;
	public static final int layoutLocationPlannedStartTime = 2131099788;
	public static final int layoutLocationStartTime = 2131099789;
	public static final int layoutTaskDescription = 2131099790;
	public static final int layoutTaskDuration = 2131099791;
	public static final int layoutTaskEndTime = 2131099792;
	public static final int layoutTaskFreightDocuments = 2131099793;
	public static final int layoutTaskFreightDocumentsList = 2131099794;
	public static final int layoutTaskPlannedEndTime = 2131099795;
	public static final int layoutTaskPlannedStartTime = 2131099796;
	public static final int layoutTaskStartTime = 2131099797;
	public static final int layoutTripDescription = 2131099798;
	public static final int layoutTripDuration = 2131099799;
	public static final int layoutTripEndTime = 2131099800;
	public static final int layoutTripPlannedEndTime = 2131099801;
	public static final int layoutTripPlannedStartTime = 2131099802;
	public static final int layoutTripStartTime = 2131099803;
	public static final int layout_buttons = 2131099804;
	public static final int learnSensorButton = 2131099805;
	public static final int listLayout = 2131099806;
	public static final int locationContactListLayout = 2131099807;
	public static final int locationPlannedStartTime = 2131099808;
	public static final int location_details_container = 2131099809;
	public static final int location_list_container = 2131099810;
	public static final int loginScreenRemoteAuthenticationImage = 2131099811;
	public static final int loginScreenUnlockButton = 2131099812;
	public static final int login_language_selection = 2131099813;
	public static final int logo = 2131099814;
	public static final int logo_header = 2131099815;
	public static final int logoutProgressBar = 2131099816;
	public static final int logsButton = 2131099817;
	/**
	 * The four menu_ fields take 2131099818 to 2131099821. clear sorts before contact, and
	 * remove_all before select_all.
	 */
	public static final int menu_clear_box = 2131099818;
	public static final int menu_contact_remove_all = 2131099819;
	public static final int menu_contact_select_all = 2131099820;
	public static final int menu_new_message = 2131099821;
	/**
	 * message has the lowest value in its family because it is a prefix of messageContact and the
	 * other message fields. The message fields all come before the messaging fields because at the
	 * seventh character e (101) is below i (105).
	 */
	public static final int message = 2131099822;
	public static final int messageContact = 2131099823;
	public static final int messageStatus = 2131099824;
	public static final int messageText = 2131099825;
	public static final int messageTime = 2131099826;
	public static final int messagingMessage = 2131099827;
	public static final int messagingMessageSender = 2131099828;
	public static final int messagingMessageTime = 2131099829;
	public static final int messagingNewMessageText = 2131099830;
	public static final int messagingNewMessageTitle = 2131099831;
	public static final int messagingNewSmsMessageText = 2131099832;
	public static final int messagingPredefinedList = 2131099833;
	public static final int messagingRecipients = 2131099834;
	public static final int messagingSmsRecipients = 2131099835;
	/**
	 * The messaging_ fields follow messagingSmsRecipients because uppercase S (83) is below the
	 * underscore (95). Among themselves, container is a prefix of the _detail and _list variants,
	 * so it takes the lowest value, 2131099836.
	 */
	public static final int messaging_container = 2131099836;
	public static final int messaging_container_detail = 2131099837;
	public static final int messaging_container_list = 2131099838;
	public static final int messaging_free = 2131099839;
	public static final int messaging_keyboard_container = 2131099840;
	public static final int messaging_new_message_container = 2131099841;
	public static final int messaging_predefined = 2131099842;
	public static final int navigationChooserList = 2131099843;
	public static final int navigationChooserRemember = 2131099844;
	public static final int navigator = 2131099845;
	public static final int noDetectionsText = 2131099846;
	/**
	 * noDetectionsText, noGPSDialog and noTaskDataLabel all come before none because uppercase D,
	 * G and T have lower codes than lowercase n.
	 */
	public static final int noGPSDialog = 2131099847;
	public static final int noTaskDataLabel = 2131099848;
	public static final int none = 2131099849;
	public static final int onAttachStateChangeListener = 2131099850;
	public static final int onDateChanged = 2131099851;
	public static final int operatorMessage = 2131099852;
	public static final int overRPM = 2131099853;
	public static final int overSpeed = 2131099854;
	public static final int pager = 2131099855;
	public static final int parametersButton = 2131099856;
	public static final int parentPanel = 2131099857;
	public static final int peakRPM = 2131099858;
	public static final int provisioningButton = 2131099859;
	public static final int pushToServerButton = 2131099860;
	public static final int questionRequired = 2131099861;
	public static final int questionStatus = 2131099862;
	public static final int questionText = 2131099863;
	public static final int recipientsContainer = 2131099864;
	public static final int referenceDebugValue = 2131099865;
	public static final int referenceTimeLabel = 2131099866;
	public static final int referenceTimeLayout = 2131099867;
	public static final int referenceTimeValue = 2131099868;
	public static final int remoteDisconnectedUnlockButton = 2131099869;
	/**
	 * The ten single-digit keys run from 0 to 9 in value order, 2131099870 to 2131099879, so key n
	 * equals remote_disconnected_unlock_key_0 plus n. This holds only because every suffix here is
	 * one digit. The axle and service_navigator_service fields include a two-digit suffix and do
	 * not follow it.
	 */
	public static final int remote_disconnected_unlock_key_0 = 2131099870;
	public static final int remote_disconnected_unlock_key_1 = 2131099871;
	public static final int remote_disconnected_unlock_key_2 = 2131099872;
	public static final int remote_disconnected_unlock_key_3 = 2131099873;
	public static final int remote_disconnected_unlock_key_4 = 2131099874;
	public static final int remote_disconnected_unlock_key_5 = 2131099875;
	public static final int remote_disconnected_unlock_key_6 = 2131099876;
	public static final int remote_disconnected_unlock_key_7 = 2131099877;
	public static final int remote_disconnected_unlock_key_8 = 2131099878;
	public static final int remote_disconnected_unlock_key_9 = 2131099879;
	/**
	 * backspace and clear follow the digit keys because b (98) and c (99) are above 9 (57). They
	 * take 2131099880 and 2131099881.
	 */
	public static final int remote_disconnected_unlock_key_backspace = 2131099880;
	public static final int remote_disconnected_unlock_key_clear = 2131099881;
	/**
	 * reportingKeyboardQuestion through reportingSelectQuestion take 2131099882 to 2131099890. The
	 * underscore-named reporting fields start at 2131099891 because uppercase letters sort before
	 * the underscore.
	 */
	public static final int reportingKeyboardQuestion = 2131099882;
	public static final int reportingKeyboardText = 2131099883;
	public static final int reportingList = 2131099884;
	public static final int reportingLoopAdd = 2131099885;
	public static final int reportingLoopList = 2131099886;
	public static final int reportingLoopQuestion = 2131099887;
	public static final int reportingPictureQuestion = 2131099888;
	public static final int reportingSelect = 2131099889;
	public static final int reportingSelectQuestion = 2131099890;
	/**
	 * Follows reportingSelectQuestion because at the tenth character uppercase S is 83 and the
	 * underscore is 95.
	 */
	public static final int reporting_list_overview = 2131099891;
	public static final int reporting_loop_overview = 2131099892;
	public static final int reporting_picture_overview = 2131099893;
	public static final int reporting_pictures_container = 2131099894;
	public static final int reporting_select_overview = 2131099895;
	public static final int resetAlarmButton = 2131099896;
	public static final int restartButton = 2131099897;
	public static final int rietveldLogoView = 2131099898;
	public static final int save_button = 2131099899;
	public static final int scanAdd = 2131099900;
	public static final int scoreLabel = 2131099901;
	public static final int scoreLabelBottom = 2131099902;
	public static final int scoreLabelTop = 2131099903;
	public static final int scoreLabelValue = 2131099904;
	public static final int scoreList = 2131099905;
	public static final int scoreValue = 2131099906;
	/**
	 * Separate from ScrollView01 at the top of the class. The ordering is case sensitive, so the
	 * lowercase s puts this field 259 positions later, at 2131099907.
	 */
	public static final int scrollView = 2131099907;
	public static final int selectActivityLayout = 2131099908;
	public static final int selectAppLayout = 2131099909;
	public static final int send_button = 2131099910;
	public static final int serviceHeaderFrame = 2131099911;
	public static final int serviceSubTitle = 2131099912;
	public static final int serviceSwitcherLayout = 2131099913;
	public static final int serviceSwitcherUser = 2131099914;
	public static final int serviceSwitcherVersionInfo = 2131099915;
	public static final int serviceTitle = 2131099916;
	/**
	 * service_actions is a prefix of service_actions_static and so takes the lower value. Both
	 * sort after serviceTitle because the underscore is above uppercase T.
	 */
	public static final int service_actions = 2131099917;
	public static final int service_actions_static = 2131099918;
	public static final int service_container = 2131099919;
	public static final int service_navigator = 2131099920;
	public static final int service_navigator_back = 2131099921;
	public static final int service_navigator_home = 2131099922;
	/**
	 * As with axle, service10 (2131099924) sits between service1 (2131099923) and service2
	 * (2131099925). Finding the field for a service number n therefore needs an explicit lookup,
	 * not an offset from service1.
	 */
	public static final int service_navigator_service1 = 2131099923;
	public static final int service_navigator_service10 = 2131099924;
	public static final int service_navigator_service2 = 2131099925;
	public static final int service_navigator_service3 = 2131099926;
	public static final int service_navigator_service4 = 2131099927;
	public static final int service_navigator_service5 = 2131099928;
	public static final int service_navigator_service6 = 2131099929;
	public static final int service_navigator_service7 = 2131099930;
	public static final int service_navigator_service8 = 2131099931;
	public static final int service_navigator_service9 = 2131099932;
	/**
	 * Follows all the service fields because at the third character r (114) is below t (116).
	 */
	public static final int settings_container = 2131099933;
	public static final int shortcut = 2131099934;
	public static final int shortcut_container = 2131099935;
	public static final int shortcut_container_row1 = 2131099936;
	public static final int shortcut_container_row2 = 2131099937;
	public static final int signAllFreightDocumentsButton = 2131099938;
	public static final int signatureAdd = 2131099939;
	public static final int signature_agreement = 2131099940;
	public static final int signature_pad = 2131099941;
	public static final int signature_pad_container = 2131099942;
	public static final int smsMessage = 2131099943;
	public static final int software_updates_settings_list = 2131099944;
	public static final int soloImage = 2131099945;
	public static final int summaryLayout = 2131099946;
	public static final int summarySwitcherLayout = 2131099947;
	/**
	 * The seven switch-prefixed fields form the block 2131099948 to 2131099954. Within it, the
	 * order is Canbus, Day, Login, System, the two TpmsP and TpmsT fields, then Trip.
	 */
	public static final int switchCanbus = 2131099948;
	public static final int switchDay = 2131099949;
	public static final int switchLogin = 2131099950;
	public static final int switchSystem = 2131099951;
	public static final int switchTpmsPressure = 2131099952;
	public static final int switchTpmsTemperature = 2131099953;
	public static final int switchTrip = 2131099954;
	public static final int system_settings_list = 2131099955;
	public static final int task_details_container = 2131099956;
	public static final int task_list_container = 2131099957;
	public static final int task_manager_container = 2131099958;
	public static final int task_manager_container_detail = 2131099959;
	/**
	 * Comes after task_manager_container_detail because at the fifth character the underscore (95)
	 * is below lowercase m (109).
	 */
	public static final int taskmanagerEndStateList = 2131099960;
	public static final int temperatureLabel = 2131099961;
	public static final int temperatureList = 2131099962;
	public static final int temperatureReferenceTimeLabel = 2131099963;
	public static final int temperatureReferenceTimeLayout = 2131099964;
	public static final int temperatureReferenceTimeValue = 2131099965;
	public static final int temperatureValue = 2131099966;
	/**
	 * textActivity is a prefix of its variants and so comes first. The Debug fields come before
	 * Duration because e (101) is below u (117), and each Duration and StartTime field comes
	 * before its Image and Label forms.
	 */
	public static final int textActivity = 2131099967;
	public static final int textActivityDebugIgnition = 2131099968;
	public static final int textActivityDebugMoving = 2131099969;
	public static final int textActivityDebugOdometer = 2131099970;
	public static final int textActivityDebugSpeed = 2131099971;
	public static final int textActivityDuration = 2131099972;
	public static final int textActivityDurationImage = 2131099973;
	public static final int textActivityDurationLabel = 2131099974;
	public static final int textActivityStartTime = 2131099975;
	public static final int textActivityStartTimeImage = 2131099976;
	public static final int textActivityStartTimeLabel = 2131099977;
	public static final int textLocationDescription = 2131099978;
	public static final int textLocationDuration = 2131099979;
	public static final int textLocationEndTime = 2131099980;
	public static final int textLocationName = 2131099981;
	public static final int textLocationPlannedEndTime = 2131099982;
	public static final int textLocationPlannedStartTime = 2131099983;
	public static final int textLocationPosition = 2131099984;
	public static final int textLocationStartTime = 2131099985;
	public static final int textLocationStatus = 2131099986;
	public static final int textTaskDescription = 2131099987;
	public static final int textTaskDuration = 2131099988;
	public static final int textTaskEndTime = 2131099989;
	public static final int textTaskName = 2131099990;
	public static final int textTaskPlannedEndTime = 2131099991;
	public static final int textTaskPlannedStartTime = 2131099992;
	public static final int textTaskStartTime = 2131099993;
	public static final int textTaskStatus = 2131099994;
	public static final int textTripDescription = 2131099995;
	public static final int textTripDuration = 2131099996;
	public static final int textTripEndTime = 2131099997;
	public static final int textTripName = 2131099998;
	public static final int textTripPlannedEndTime = 2131099999;
	/**
	 * Worked position check: 2131100000 minus the base 2131099648 gives 352, the zero-based
	 * position of this field among the 392.
	 */
	public static final int textTripPlannedStartTime = 2131100000;
	public static final int textTripStartTime = 2131100001;
	public static final int textTripStatus = 2131100002;
	public static final int textWatcher = 2131100003;
	public static final int thirdparty_container = 2131100004;
	/**
	 * The four tire fields have single-digit suffixes, so tire n equals tire1 plus n minus 1:
	 * tire4 is 2131100008.
	 */
	public static final int tire1 = 2131100005;
	public static final int tire2 = 2131100006;
	public static final int tire3 = 2131100007;
	public static final int tire4 = 2131100008;
	/**
	 * titleDivider is a prefix of titleDividerTop and comes first. title_template follows both
	 * because the underscore is above uppercase D.
	 */
	public static final int titleDivider = 2131100009;
	public static final int titleDividerTop = 2131100010;
	public static final int title_template = 2131100011;
	/**
	 * top is a prefix of topPanel and so comes before it. The total fields follow because at the
	 * third character p (112) is below t (116).
	 */
	public static final int top = 2131100012;
	public static final int topPanel = 2131100013;
	public static final int totalDistance = 2131100014;
	public static final int totalDriveTime = 2131100015;
	public static final int totalFuelConsumption = 2131100016;
	public static final int totalIdleTime = 2131100017;
	public static final int totalScore = 2131100018;
	public static final int touchevent_interceptor_container = 2131100019;
	public static final int tpmsNoDataText = 2131100020;
	public static final int tractor_led = 2131100021;
	public static final int trafficJamActivity = 2131100022;
	public static final int trafficProgressBar = 2131100023;
	public static final int trailer_led = 2131100024;
	public static final int transfollowLoginButton = 2131100025;
	public static final int transfollowLoginPassword = 2131100026;
	public static final int transfollowLoginUser = 2131100027;
	public static final int triangle = 2131100028;
	public static final int trip_details_container = 2131100029;
	public static final int trip_list_container = 2131100030;
	public static final int underline = 2131100031;
	public static final int video_container = 2131100032;
	public static final int warningImage = 2131100033;
	public static final int webView = 2131100034;
	public static final int widgetLabel = 2131100035;
	public static final int widgetSeparator = 2131100036;
	public static final int widgetValue = 2131100037;
	public static final int widget_container = 2131100038;
	/**
	 * Last and highest, at 2131100039, which is 391 above the base. That confirms 392 fields with
	 * no gap and no repeat. A new name placed in order shifts every later value by one if the run
	 * is to stay gapless.
	 */
	public static final int wifiNetworkList = 2131100039;
	
	/**
	 * The only constructor is private and empty, so no code outside this class can create an
	 * instance.
	 */
	private ViewIds() { }
}
