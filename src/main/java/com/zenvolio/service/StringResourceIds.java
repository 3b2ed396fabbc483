/*
 * Holds 534 named int constants whose values rise by exactly one, from 2131427328 at ACCEPTED to
 * 2131427861 at yes. The values follow the order of the names, which run in ascending
 * character-code order with the 16 upper-case names first. The class has no state and computes
 * nothing; callers read the fields directly through the class name. Each field is static final
 * with a literal initializer, so javac copies its value into every class that uses it, and a
 * changed value reaches those classes only when they are recompiled. The final modifier and the
 * private constructor leave no way to extend the class or create an instance.
 */
package com.zenvolio.service;

/**
 * Declared final so no subclass can be made from it. Together with the private constructor below,
 * the type serves only as a namespace for its static fields. Every field is a constant variable,
 * so each can appear as a case label in a switch statement, and because all 534 values are
 * distinct, two labels taken from this class never collide.
 */
public final class StringResourceIds {
	
	/**
	 * First and lowest value in the sequence. Every other constant equals 2131427328 plus its
	 * position counted from zero: ARRIVED at position 1 is 2131427329, and RESUMED at position 12
	 * is 2131427340. The position arithmetic in the comments below holds only while this base and
	 * the step of one stay intact.
	 */
	public final static int ACCEPTED = 2131427328;
	public final static int ARRIVED = 2131427329;
	public final static int CANCELLED = 2131427330;
	public final static int DELETED = 2131427331;
	public final static int DEPARTED = 2131427332;
	public final static int ENDED = 2131427333;
	public final static int FAILED = 2131427334;
	public final static int NAVIGATION_STARTED = 2131427335;
	public final static int PARTIALLY_SUCCEEDED = 2131427336;
	public final static int PAUSED = 2131427337;
	public final static int RECEIVED = 2131427338;
	public final static int REJECTED = 2131427339;
	public final static int RESUMED = 2131427340;
	public final static int STARTED = 2131427341;
	public final static int SUCCEEDED = 2131427342;
	/**
	 * Last of the 16 upper-case names, at position 15, so 2131427328 + 15 = 2131427343. The
	 * lower-case names continue at 2131427344 with no gap, because in character code every
	 * upper-case letter sorts before any lower-case one.
	 */
	public final static int UNKNOWN = 2131427343;
	/**
	 * accept and ACCEPTED differ only in letter case. Java identifiers are case-sensitive, so
	 * these are two separate fields, 2131427344 and 2131427328, which are 16 apart. Using one in
	 * place of the other compiles without complaint and yields a different identifier.
	 */
	public final static int accept = 2131427344;
	public final static int acceptBtn = 2131427345;
	public final static int activity = 2131427346;
	public final static int activityBusyQuestion = 2131427347;
	public final static int activityCancel = 2131427348;
	public final static int activityDuration = 2131427349;
	public final static int activityKeep = 2131427350;
	public final static int activityLabel = 2131427351;
	public final static int activityOverwrite = 2131427352;
	public final static int activityStartTime = 2131427353;
	/**
	 * Sorts after activityStartTime because lower-case m (109) comes after upper-case S (83) in
	 * character code; this is not an alphabetical order that ignores case. A new name keeps the
	 * list consistent only if it is placed by the same code-point comparison and every later value
	 * is moved up by one.
	 */
	public final static int activitymanagerServiceName = 2131427354;
	public final static int all = 2131427355;
	/**
	 * The underscore is part of the name. app_name sorts after all because p follows l, which puts
	 * it at position 28 with the value 2131427356.
	 */
	public final static int app_name = 2131427356;
	public final static int attachmentDownloading = 2131427357;
	public final static int attachmentsListHeader = 2131427358;
	public final static int attachmentsServiceName = 2131427359;
	public final static int attachmentsSubTitleKept = 2131427360;
	public final static int authenticationAlertDriving = 2131427361;
	public final static int authenticationDoLogout = 2131427362;
	public final static int authenticationLoginButton = 2131427363;
	public final static int authenticationLoginError = 2131427364;
	public final static int authenticationLoginPassword = 2131427365;
	public final static int authenticationLoginUser = 2131427366;
	public final static int authenticationLogoutBusy = 2131427367;
	public final static int authenticationLogoutButton = 2131427368;
	/**
	 * authenticationLogoutImpossibleDueTo and the six names that extend it (Activity,
	 * AutomatedLogin, Location, Movement, Task, Trip) take the consecutive values 2131427369
	 * through 2131427375. Each suffixed value is the bare one plus its rank among the six; for
	 * example, the Location variant is 2131427369 + 3 = 2131427372.
	 */
	public final static int authenticationLogoutImpossibleDueTo = 2131427369;
	public final static int authenticationLogoutImpossibleDueToActivity = 2131427370;
	public final static int authenticationLogoutImpossibleDueToAutomatedLogin = 2131427371;
	public final static int authenticationLogoutImpossibleDueToLocation = 2131427372;
	public final static int authenticationLogoutImpossibleDueToMovement = 2131427373;
	public final static int authenticationLogoutImpossibleDueToTask = 2131427374;
	public final static int authenticationLogoutImpossibleDueToTrip = 2131427375;
	public final static int authenticationLogoutUser = 2131427376;
	public final static int authenticationManualLogoutNecessary = 2131427377;
	public final static int authenticationPleaseLogin = 2131427378;
	public final static int authenticationServiceName = 2131427379;
	public final static int authenticationUnknownDriverID = 2131427380;
	public final static int authenticationWiFiConnectToVehicle = 2131427381;
	public final static int authenticationWiFiConnecting = 2131427382;
	public final static int authenticationWiFiNoVehiclesInRange = 2131427383;
	public final static int back = 2131427384;
	/**
	 * The five cameraExt constants run from 2131427385 to 2131427389 in the order Driver, Front,
	 * Left, Rear, Right. That order comes purely from spelling, so stepping through them by adding
	 * 0 to 4 to cameraExtDriver visits them alphabetically.
	 */
	public final static int cameraExtDriver = 2131427385;
	public final static int cameraExtFront = 2131427386;
	public final static int cameraExtLeft = 2131427387;
	public final static int cameraExtRear = 2131427388;
	public final static int cameraExtRight = 2131427389;
	public final static int cameraServiceName = 2131427390;
	public final static int cancel = 2131427391;
	public final static int cancelActivity = 2131427392;
	public final static int cancelTrip = 2131427393;
	/**
	 * capture_attached_file and capture_attached_files are separate constants, one apart, at
	 * 2131427394 and 2131427395. Nothing here derives the plural from the singular, so each must
	 * be referenced by its own field.
	 */
	public final static int capture_attached_file = 2131427394;
	public final static int capture_attached_files = 2131427395;
	public final static int capture_clear_signature = 2131427396;
	public final static int capture_no_attached_files = 2131427397;
	public final static int capture_save_signature = 2131427398;
	public final static int capture_signature_label = 2131427399;
	public final static int changeActivity = 2131427400;
	public final static int changeActivityTitle = 2131427401;
	public final static int configurationServiceName = 2131427402;
	public final static int confirm = 2131427403;
	public final static int confirmCleanInbox = 2131427404;
	public final static int confirmCleanOutbox = 2131427405;
	public final static int confirmDelete = 2131427406;
	public final static int confirmEndLocation = 2131427407;
	public final static int confirmFinishedTask = 2131427408;
	public final static int confirmLeftLocation = 2131427409;
	public final static int confirmStartNewTrip = 2131427410;
	public final static int confirmStartNextTask = 2131427411;
	public final static int contactCompaniesHeader = 2131427412;
	public final static int contactContactsHeader = 2131427413;
	public final static int contactListHeader = 2131427414;
	public final static int contactServiceName = 2131427415;
	public final static int currentActivityTitle = 2131427416;
	/**
	 * Opens the run of diagnosticsCanbus names, from 2131427417 to 2131427452, which is 2131427452
	 * − 2131427417 + 1 = 36 constants. The bare diagnosticsCanbus comes first because a name sorts
	 * before every longer name that starts with it.
	 */
	public final static int diagnosticsCanbus = 2131427417;
	public final static int diagnosticsCanbusCruiseDistance = 2131427418;
	public final static int diagnosticsCanbusCruiseTime = 2131427419;
	/**
	 * Comes before diagnosticsCanbusDateTime because upper-case C (67) is lower than lower-case a
	 * (97). An all-capitals abbreviation therefore lands ahead of mixed-case words that share its
	 * first letter.
	 */
	public final static int diagnosticsCanbusDCF = 2131427420;
	public final static int diagnosticsCanbusDateTime = 2131427421;
	public final static int diagnosticsCanbusDriveStateAvailable = 2131427422;
	public final static int diagnosticsCanbusDriveStateDriving = 2131427423;
	public final static int diagnosticsCanbusDriveStateResting = 2131427424;
	public final static int diagnosticsCanbusDriveStateWorking = 2131427425;
	public final static int diagnosticsCanbusDriverCardPresent = 2131427426;
	public final static int diagnosticsCanbusDriverID = 2131427427;
	public final static int diagnosticsCanbusDriverState = 2131427428;
	public final static int diagnosticsCanbusDriverTacho = 2131427429;
	public final static int diagnosticsCanbusDrivingTime = 2131427430;
	public final static int diagnosticsCanbusEngineHours = 2131427431;
	public final static int diagnosticsCanbusError = 2131427432;
	public final static int diagnosticsCanbusFetchingData = 2131427433;
	public final static int diagnosticsCanbusFirmware = 2131427434;
	public final static int diagnosticsCanbusFuelIdle = 2131427435;
	public final static int diagnosticsCanbusFuelLevel = 2131427436;
	public final static int diagnosticsCanbusFuelPTO = 2131427437;
	public final static int diagnosticsCanbusFuelUsed = 2131427438;
	/**
	 * A constant of its own, 2131427439, one above diagnosticsCanbusFuelUsed. The trailing digit
	 * is part of the name, and no numbered series starts from it.
	 */
	public final static int diagnosticsCanbusFuelUsed2 = 2131427439;
	public final static int diagnosticsCanbusIdleTime = 2131427440;
	public final static int diagnosticsCanbusOdometer = 2131427441;
	public final static int diagnosticsCanbusPTO = 2131427442;
	public final static int diagnosticsCanbusPTOTime = 2131427443;
	public final static int diagnosticsCanbusProfile = 2131427444;
	public final static int diagnosticsCanbusRPM = 2131427445;
	public final static int diagnosticsCanbusSpeed = 2131427446;
	public final static int diagnosticsCanbusTorque = 2131427447;
	public final static int diagnosticsCanbusType = 2131427448;
	public final static int diagnosticsCanbusUnableToFetchData = 2131427449;
	public final static int diagnosticsCanbusVIN = 2131427450;
	public final static int diagnosticsCanbusValid = 2131427451;
	public final static int diagnosticsCanbusVehicleRegistrationNumber = 2131427452;
	public final static int diagnosticsFalse = 2131427453;
	public final static int diagnosticsNameHeader = 2131427454;
	public final static int diagnosticsOff = 2131427455;
	public final static int diagnosticsOn = 2131427456;
	public final static int diagnosticsPushToServer = 2131427457;
	public final static int diagnosticsSendingToServer = 2131427458;
	public final static int diagnosticsServiceName = 2131427459;
	/**
	 * Opens the diagnosticsSystem run, from 2131427460 to 2131427518, which is 59 constants.
	 * diagnosticsTrue and diagnosticsValueHeader come after the whole run because T and V both
	 * sort after S.
	 */
	public final static int diagnosticsSystem = 2131427460;
	public final static int diagnosticsSystemAnalogVoltage = 2131427461;
	public final static int diagnosticsSystemApplicationMode = 2131427462;
	public final static int diagnosticsSystemApplicationModeConnected = 2131427463;
	public final static int diagnosticsSystemApplicationModeStandalone = 2131427464;
	public final static int diagnosticsSystemBestLocationAccuracy = 2131427465;
	public final static int diagnosticsSystemBestLocationTime = 2131427466;
	public final static int diagnosticsSystemConfigurationGroup = 2131427467;
	public final static int diagnosticsSystemCurrentTime = 2131427468;
	public final static int diagnosticsSystemCustomer = 2131427469;
	public final static int diagnosticsSystemDeviceID = 2131427470;
	public final static int diagnosticsSystemDeviceName = 2131427471;
	public final static int diagnosticsSystemFirmware = 2131427472;
	public final static int diagnosticsSystemFreeDiskSpace = 2131427473;
	public final static int diagnosticsSystemFreeMemory = 2131427474;
	public final static int diagnosticsSystemGarminDeviceManager = 2131427475;
	public final static int diagnosticsSystemGarminNavigation = 2131427476;
	public final static int diagnosticsSystemGroupName = 2131427477;
	public final static int diagnosticsSystemHardwareRevision = 2131427478;
	public final static int diagnosticsSystemIgnition = 2131427479;
	public final static int diagnosticsSystemIsidorSync = 2131427480;
	public final static int diagnosticsSystemLastLocationAccuracy = 2131427481;
	public final static int diagnosticsSystemLastLocationTime = 2131427482;
	public final static int diagnosticsSystemLastPosition = 2131427483;
	public final static int diagnosticsSystemMinimumAnalogVoltage = 2131427484;
	public final static int diagnosticsSystemMoving = 2131427485;
	public final static int diagnosticsSystemNotInstalled = 2131427486;
	public final static int diagnosticsSystemNotUptodate = 2131427487;
	public final static int diagnosticsSystemPositionPinned = 2131427488;
	public final static int diagnosticsSystemReferenceTime = 2131427489;
	public final static int diagnosticsSystemSatellites = 2131427490;
	public final static int diagnosticsSystemSectionConfigurationLists = 2131427491;
	public final static int diagnosticsSystemSectionDeviceProvisioning = 2131427492;
	public final static int diagnosticsSystemSectionGPS = 2131427493;
	public final static int diagnosticsSystemSectionGarmin = 2131427494;
	public final static int diagnosticsSystemSectionGarminMaps = 2131427495;
	public final static int diagnosticsSystemSectionRemoteDeviceProvisioning = 2131427496;
	public final static int diagnosticsSystemSectionRemoting = 2131427497;
	public final static int diagnosticsSystemSectionState = 2131427498;
	public final static int diagnosticsSystemSectionThirdPartyAppsInfo = 2131427499;
	public final static int diagnosticsSystemSectionThirdPartyInfo = 2131427500;
	public final static int diagnosticsSystemSectionTimeSync = 2131427501;
	public final static int diagnosticsSystemSnapshotVersion = 2131427502;
	public final static int diagnosticsSystemSoftwareName = 2131427503;
	public final static int diagnosticsSystemSoftwareVersion = 2131427504;
	public final static int diagnosticsSystemSpeed = 2131427505;
	public final static int diagnosticsSystemTimeDiff = 2131427506;
	public final static int diagnosticsSystemTimeSinceAppStart = 2131427507;
	public final static int diagnosticsSystemTimeSinceBoot = 2131427508;
	public final static int diagnosticsSystemTimeSyncSource = 2131427509;
	public final static int diagnosticsSystemUptodate = 2131427510;
	public final static int diagnosticsSystemUserID = 2131427511;
	public final static int diagnosticsSystemUserTachoID = 2131427512;
	public final static int diagnosticsSystemWifiAccessPoint = 2131427513;
	public final static int diagnosticsSystemWifiAccessPointEnabled = 2131427514;
	public final static int diagnosticsSystemWifiDirect = 2131427515;
	public final static int diagnosticsSystemWifiPassword = 2131427516;
	public final static int diagnosticsSystemWifiSSID = 2131427517;
	public final static int diagnosticsSystemWifiType = 2131427518;
	/**
	 * diagnosticsTrue (2131427519) and diagnosticsFalse (2131427453) are 66 apart, so neither can
	 * be reached from the other by adding one. diagnosticsOff (2131427455) and diagnosticsOn
	 * (2131427456) are adjacent only because no other name sorts between them.
	 */
	public final static int diagnosticsTrue = 2131427519;
	public final static int diagnosticsValueHeader = 2131427520;
	/**
	 * Opens the driveStyleCoach run, from 2131427521 to 2131427568, which is 48 constants covering
	 * 12 measures. Each measure has one or more Lower names, one or more Metric names and one
	 * Upper name, so a measure can span three to nine values. AverageFuel spans six (2131427521 to
	 * 2131427526), while EngineTorq spans three (2131427527 to 2131427529).
	 */
	public final static int driveStyleCoachAverageFuelLower = 2131427521;
	public final static int driveStyleCoachAverageFuelMetricKmL = 2131427522;
	public final static int driveStyleCoachAverageFuelMetricL100Km = 2131427523;
	public final static int driveStyleCoachAverageFuelMetricMpgImp = 2131427524;
	public final static int driveStyleCoachAverageFuelMetricMpgUS = 2131427525;
	public final static int driveStyleCoachAverageFuelUpper = 2131427526;
	public final static int driveStyleCoachEngineTorqLower = 2131427527;
	public final static int driveStyleCoachEngineTorqMetric = 2131427528;
	public final static int driveStyleCoachEngineTorqUpper = 2131427529;
	/**
	 * FuelSaving carries unit variants on its Lower names as well as its Metric names, giving nine
	 * constants from 2131427530 to 2131427538. Its Upper is therefore 8 past its first Lower,
	 * whereas for AverageFuel, which has a single Lower, the Upper is 5 past it.
	 */
	public final static int driveStyleCoachFuelSavingLowerKmL = 2131427530;
	public final static int driveStyleCoachFuelSavingLowerL100Km = 2131427531;
	public final static int driveStyleCoachFuelSavingLowerMpgImp = 2131427532;
	public final static int driveStyleCoachFuelSavingLowerMpgUS = 2131427533;
	public final static int driveStyleCoachFuelSavingMetricKmL = 2131427534;
	public final static int driveStyleCoachFuelSavingMetricL100Km = 2131427535;
	public final static int driveStyleCoachFuelSavingMetricMpgImp = 2131427536;
	public final static int driveStyleCoachFuelSavingMetricMpgUS = 2131427537;
	public final static int driveStyleCoachFuelSavingUpper = 2131427538;
	public final static int driveStyleCoachHarhAccelLower = 2131427539;
	public final static int driveStyleCoachHarhAccelMetric = 2131427540;
	public final static int driveStyleCoachHarhAccelUpper = 2131427541;
	public final static int driveStyleCoachHarshBreakLower = 2131427542;
	public final static int driveStyleCoachHarshBreakMetric = 2131427543;
	public final static int driveStyleCoachHarshBreakUpper = 2131427544;
	public final static int driveStyleCoachMaxRPMLower = 2131427545;
	public final static int driveStyleCoachMaxRPMMetric = 2131427546;
	public final static int driveStyleCoachMaxRPMUpper = 2131427547;
	public final static int driveStyleCoachOverRPMLower = 2131427548;
	public final static int driveStyleCoachOverRPMMetric = 2131427549;
	public final static int driveStyleCoachOverRPMUpper = 2131427550;
	/**
	 * Overspeed has two Lower names, Kph and Mph, but only one Metric name. Its four values run
	 * from 2131427551 to 2131427554, so the layout differs from both AverageFuel and
	 * TotalDistance.
	 */
	public final static int driveStyleCoachOverspeedLowerKph = 2131427551;
	public final static int driveStyleCoachOverspeedLowerMph = 2131427552;
	public final static int driveStyleCoachOverspeedMetric = 2131427553;
	public final static int driveStyleCoachOverspeedUpper = 2131427554;
	public final static int driveStyleCoachTotalDistanceLower = 2131427555;
	public final static int driveStyleCoachTotalDistanceMetricKm = 2131427556;
	public final static int driveStyleCoachTotalDistanceMetricMile = 2131427557;
	public final static int driveStyleCoachTotalDistanceUpper = 2131427558;
	public final static int driveStyleCoachTotalDriveTimeLower = 2131427559;
	public final static int driveStyleCoachTotalDriveTimeMetric = 2131427560;
	public final static int driveStyleCoachTotalDriveTimeUpper = 2131427561;
	public final static int driveStyleCoachTotalFuelLower = 2131427562;
	public final static int driveStyleCoachTotalFuelMetricGallon = 2131427563;
	public final static int driveStyleCoachTotalFuelMetricLiter = 2131427564;
	public final static int driveStyleCoachTotalFuelUpper = 2131427565;
	public final static int driveStyleCoachTotalIdleTimeLower = 2131427566;
	public final static int driveStyleCoachTotalIdleTimeMetric = 2131427567;
	public final static int driveStyleCoachTotalIdleTimeUpper = 2131427568;
	public final static int drivingStyleCoachServiceName = 2131427569;
	public final static int drivingStyleEventServiceName = 2131427570;
	public final static int drivingStyleServiceName = 2131427571;
	public final static int dsBehaviorDialogWarningTitle = 2131427572;
	/**
	 * dsBehaviorLabel_0 through dsBehaviorLabel_4 are five consecutive values, 2131427573 to
	 * 2131427577. For an index n from 0 to 4 the field equals dsBehaviorLabel_0 + n, so n = 3
	 * gives 2131427576. An n outside 0 to 4 lands on an unrelated constant, such as
	 * dsBehaviorNoDetections at 2131427578, and raises no error.
	 */
	public final static int dsBehaviorLabel_0 = 2131427573;
	public final static int dsBehaviorLabel_1 = 2131427574;
	public final static int dsBehaviorLabel_2 = 2131427575;
	public final static int dsBehaviorLabel_3 = 2131427576;
	public final static int dsBehaviorLabel_4 = 2131427577;
	public final static int dsBehaviorNoDetections = 2131427578;
	public final static int dsDialogCriticalText = 2131427579;
	public final static int dsDialogCriticalTitle = 2131427580;
	public final static int dsDialogWarningText = 2131427581;
	public final static int dsDialogWarningTitle = 2131427582;
	public final static int dsReferenceNoData = 2131427583;
	public final static int dsReferenceTimeLabel = 2131427584;
	/**
	 * The nine dsScoreLabel constants, 2131427585 to 2131427593, follow the spelling of their
	 * suffixes: accel, behavior, brake, coast, cruise, idle, overRpm, overSpeed, pedalaccel.
	 * overRpm precedes overSpeed because R (82) is one below S (83).
	 */
	public final static int dsScoreLabel_accel = 2131427585;
	public final static int dsScoreLabel_behavior = 2131427586;
	public final static int dsScoreLabel_brake = 2131427587;
	public final static int dsScoreLabel_coast = 2131427588;
	public final static int dsScoreLabel_cruise = 2131427589;
	public final static int dsScoreLabel_idle = 2131427590;
	public final static int dsScoreLabel_overRpm = 2131427591;
	public final static int dsScoreLabel_overSpeed = 2131427592;
	public final static int dsScoreLabel_pedalaccel = 2131427593;
	public final static int dsSwitchDayButton = 2131427594;
	public final static int dsSwitchLoginButton = 2131427595;
	public final static int dsSwitchTripButton = 2131427596;
	public final static int dsTotalScoreLabel = 2131427597;
	public final static int emailBodyDateTime = 2131427598;
	public final static int emailBodyDoNotRespond = 2131427599;
	public final static int emailBodyDriver = 2131427600;
	public final static int emailBodyLicensePlate = 2131427601;
	public final static int emailBodyNumberDocuments = 2131427602;
	public final static int emailScanSubject = 2131427603;
	public final static int emailSubject = 2131427604;
	public final static int endActivity = 2131427605;
	/**
	 * The six endStateBtn constants run from 2131427606 to 2131427611 in suffix order (Back,
	 * Cancel, Failed, Finished, Partially, Success). endStateChooserHeader follows at 2131427612,
	 * so the button group is exactly endStateBtnBack + 0 to 5.
	 */
	public final static int endStateBtnBack = 2131427606;
	public final static int endStateBtnCancel = 2131427607;
	public final static int endStateBtnFailed = 2131427608;
	public final static int endStateBtnFinished = 2131427609;
	public final static int endStateBtnPartially = 2131427610;
	public final static int endStateBtnSuccess = 2131427611;
	public final static int endStateChooserHeader = 2131427612;
	public final static int endTrip = 2131427613;
	public final static int failTrip = 2131427614;
	public final static int freightDocumentsListHeader = 2131427615;
	public final static int geofenceEnteredMessage = 2131427616;
	public final static int geofenceLeftMessage = 2131427617;
	public final static int gpsNoService = 2131427618;
	public final static int inbox = 2131427619;
	public final static int installExternalAppFailedInstall = 2131427620;
	public final static int installExternalAppSuccessInstall = 2131427621;
	public final static int installExternalApplications = 2131427622;
	public final static int installExternalApplicationsProgress = 2131427623;
	public final static int installExternalApplicationsSuccess = 2131427624;
	public final static int installExternalNoSDAppsFound = 2131427625;
	public final static int installExternalNoSDCardFound = 2131427626;
	public final static int installInstructionFailed = 2131427627;
	public final static int installInstructionNoSDCardFound = 2131427628;
	public final static int installInstructionProgress = 2131427629;
	public final static int installInstructionSuccess = 2131427630;
	public final static int installUpdateBtn = 2131427631;
	public final static int labelCleanInbox = 2131427632;
	public final static int labelCleanOutbox = 2131427633;
	public final static int labelInbox = 2131427634;
	public final static int labelLocationListHeader = 2131427635;
	public final static int labelManage = 2131427636;
	public final static int labelNewMessage = 2131427637;
	public final static int labelOperatorMessage = 2131427638;
	public final static int labelOutbox = 2131427639;
	public final static int labelSmsMessage = 2131427640;
	/**
	 * The location, task and trip detail names share most of their suffixes, but a common offset
	 * does not reach the same field in all three. Status is Description + 10 for location
	 * (2131427641 to 2131427651) and for task (2131427776 to 2131427786), but Description + 9 for
	 * trip (2131427826 to 2131427835). The difference comes from locationPosition and
	 * taskManagerNoData, which sit inside their runs.
	 */
	public final static int locationDescription = 2131427641;
	public final static int locationDuration = 2131427642;
	public final static int locationEndTime = 2131427643;
	public final static int locationListHeader = 2131427644;
	public final static int locationName = 2131427645;
	public final static int locationNameHeader = 2131427646;
	public final static int locationPlannedEndTime = 2131427647;
	public final static int locationPlannedStartTime = 2131427648;
	public final static int locationPosition = 2131427649;
	public final static int locationStartTime = 2131427650;
	public final static int locationStatus = 2131427651;
	/**
	 * loginTitleSlogan, loginTitleSloganCDN and loginTitleSloganRM are consecutive, 2131427652 to
	 * 2131427654. The shortest name comes first because it is a prefix of the other two.
	 */
	public final static int loginTitleSlogan = 2131427652;
	public final static int loginTitleSloganCDN = 2131427653;
	public final static int loginTitleSloganRM = 2131427654;
	public final static int menuClearBox = 2131427655;
	public final static int menuNewMessage = 2131427656;
	public final static int menuOptions = 2131427657;
	public final static int menuShowDetails = 2131427658;
	/**
	 * The 18 messaging constants run from 2131427659 to 2131427676. messagingAnswer and
	 * messagingAnswerMessage are adjacent at 2131427659 and 2131427660, and each must be used by
	 * its own name.
	 */
	public final static int messagingAnswer = 2131427659;
	public final static int messagingAnswerMessage = 2131427660;
	public final static int messagingAttachments = 2131427661;
	public final static int messagingBackOffice = 2131427662;
	public final static int messagingDelete = 2131427663;
	public final static int messagingFreeMessage = 2131427664;
	public final static int messagingIncomingMessage = 2131427665;
	public final static int messagingLabelMessage = 2131427666;
	public final static int messagingLabelRecipients = 2131427667;
	public final static int messagingLabelSender = 2131427668;
	public final static int messagingLabelTime = 2131427669;
	public final static int messagingMarkRead = 2131427670;
	public final static int messagingNoAddresseesSelected = 2131427671;
	public final static int messagingOptions = 2131427672;
	public final static int messagingOutgoingMessage = 2131427673;
	public final static int messagingPredefinedMessage = 2131427674;
	public final static int messagingServiceName = 2131427675;
	public final static int messagingUnreadMessages = 2131427676;
	public final static int multicameraServiceName = 2131427677;
	public final static int navigationChoiceShowMap = 2131427678;
	public final static int navigationChoiceShowRoute = 2131427679;
	public final static int navigationChoiceTitle = 2131427680;
	public final static int navigationChoiceWhereTo = 2131427681;
	public final static int navigationChooserRemember = 2131427682;
	public final static int navigationChooserTitle = 2131427683;
	public final static int navigationServiceName = 2131427684;
	public final static int navigationWidgetDescription = 2131427685;
	public final static int navigationWidgetName = 2131427686;
	/**
	 * no is 2131427687 and yes is 2131427861, which are 174 apart. The pair cannot be handled as a
	 * base plus an offset the way the numbered label series can.
	 */
	public final static int no = 2131427687;
	public final static int none = 2131427688;
	public final static int notificationTextAppActive = 2131427689;
	public final static int notificationTextNewMessage = 2131427690;
	public final static int notificationTextNewTask = 2131427691;
	public final static int notificationTextRemoteDeviceDisconnected = 2131427692;
	public final static int notificationTextRemoteFmsConnected = 2131427693;
	public final static int notificationTextUnreadMessage = 2131427694;
	public final static int notificationTextUnreadMessages = 2131427695;
	public final static int notificationTickerNewMessage = 2131427696;
	public final static int notificationTickerNewTask = 2131427697;
	public final static int notificationTitleAppName = 2131427698;
	public final static int notifyNoGPSText = 2131427699;
	public final static int notifyNoGPSTicker = 2131427700;
	public final static int notifyNoGPSTitle = 2131427701;
	public final static int ok = 2131427702;
	public final static int outbox = 2131427703;
	public final static int permissionsAllRequired = 2131427704;
	public final static int permissionsRestartApp = 2131427705;
	public final static int questionPathActivity = 2131427706;
	public final static int questionPathLocation = 2131427707;
	public final static int questionPathTask = 2131427708;
	public final static int questionPathTrip = 2131427709;
	public final static int recipients = 2131427710;
	public final static int recipientsPlaceholder = 2131427711;
	public final static int rejectBtn = 2131427712;
	public final static int reportingServiceName = 2131427713;
	/**
	 * The nine settingsCanbus constants, 2131427714 to 2131427722, come first among the settings
	 * names. The 20 settingsSystem names come later, at 2131427754 to 2131427773.
	 */
	public final static int settingsCanbusActivatePTO = 2131427714;
	public final static int settingsCanbusClearMemory = 2131427715;
	public final static int settingsCanbusCommandSent = 2131427716;
	public final static int settingsCanbusCommands = 2131427717;
	public final static int settingsCanbusDeactivatePTO = 2131427718;
	public final static int settingsCanbusEnterMileage = 2131427719;
	public final static int settingsCanbusRebootDevice = 2131427720;
	public final static int settingsCanbusSetMileage = 2131427721;
	public final static int settingsCanbusShowDiagnosticsCanbus = 2131427722;
	public final static int settingsClearKnownUsersPreference = 2131427723;
	/**
	 * settingsDeleteKeptAttachments (2131427724) and settingsDeletedKeptAttachments (2131427725)
	 * differ by a single letter and by one in value. Picking the wrong one compiles and yields the
	 * neighbouring identifier.
	 */
	public final static int settingsDeleteKeptAttachments = 2131427724;
	public final static int settingsDeletedKeptAttachments = 2131427725;
	public final static int settingsDisplayUncradledNotification = 2131427726;
	public final static int settingsFetchingServerData = 2131427727;
	public final static int settingsFetchingServerDataFailed = 2131427728;
	public final static int settingsForceDeviceSoftwareUpdate = 2131427729;
	public final static int settingsForceRemoteDeviceSoftwareUpdate = 2131427730;
	public final static int settingsForceThirdpartyAppsUpdate = 2131427731;
	public final static int settingsInstallInstruction = 2131427732;
	public final static int settingsInstruction = 2131427733;
	public final static int settingsKnownUsersPreferenceCleared = 2131427734;
	public final static int settingsNavigationPreferenceRemoved = 2131427735;
	public final static int settingsNoSoftwareUpdateNeeded = 2131427736;
	public final static int settingsParameters = 2131427737;
	public final static int settingsProvisioning = 2131427738;
	public final static int settingsProvisioningUpdateStarted = 2131427739;
	public final static int settingsRemoveNavigationPreference = 2131427740;
	public final static int settingsRestartDevice = 2131427741;
	public final static int settingsSendDeviceLogs = 2131427742;
	public final static int settingsSendDeviceLogsStarted = 2131427743;
	public final static int settingsSendDiagnostics = 2131427744;
	public final static int settingsSendDiagnosticsStarted = 2131427745;
	public final static int settingsSoftwareUpdate = 2131427746;
	public final static int settingsSoftwareUpdateStarted = 2131427747;
	public final static int settingsSoftwareUpdates = 2131427748;
	public final static int settingsSubTitleCanbus = 2131427749;
	public final static int settingsSubTitleGeneral = 2131427750;
	public final static int settingsSubTitleInstruction = 2131427751;
	public final static int settingsSubTitleSoftwareUpdates = 2131427752;
	public final static int settingsSubTitleSystem = 2131427753;
	public final static int settingsSystem = 2131427754;
	public final static int settingsSystemAbout = 2131427755;
	public final static int settingsSystemBluetooth = 2131427756;
	public final static int settingsSystemDateTime = 2131427757;
	public final static int settingsSystemDisplay = 2131427758;
	public final static int settingsSystemGarminDevice = 2131427759;
	public final static int settingsSystemGarminDisplay = 2131427760;
	public final static int settingsSystemGarminLanguageKeyboard = 2131427761;
	public final static int settingsSystemGarminLorryProfile = 2131427762;
	public final static int settingsSystemGarminMapVehicle = 2131427763;
	public final static int settingsSystemGarminNavigation = 2131427764;
	public final static int settingsSystemGarminProximityAlert = 2131427765;
	public final static int settingsSystemGarminSound = 2131427766;
	public final static int settingsSystemGarminTraffic = 2131427767;
	public final static int settingsSystemGarminUnitTime = 2131427768;
	public final static int settingsSystemInput = 2131427769;
	public final static int settingsSystemLocale = 2131427770;
	public final static int settingsSystemSound = 2131427771;
	public final static int settingsSystemStorage = 2131427772;
	public final static int settingsSystemWireless = 2131427773;
	public final static int settingsThirdpartyUpdatesStarted = 2131427774;
	public final static int startTrip = 2131427775;
	public final static int taskDescription = 2131427776;
	public final static int taskDuration = 2131427777;
	public final static int taskEndTime = 2131427778;
	public final static int taskListHeader = 2131427779;
	/**
	 * Falls among the task detail names because M (77) sorts between the L of ListHeader and the N
	 * of Name. This moves taskName and every later task field one place further from
	 * taskDescription than the matching trip field is from tripDescription.
	 */
	public final static int taskManagerNoData = 2131427780;
	public final static int taskName = 2131427781;
	public final static int taskNameHeader = 2131427782;
	public final static int taskPlannedEndTime = 2131427783;
	public final static int taskPlannedStartTime = 2131427784;
	public final static int taskStartTime = 2131427785;
	public final static int taskStatus = 2131427786;
	public final static int taskmanagerServiceName = 2131427787;
	/**
	 * temperatureLabel_1 to temperatureLabel_8 are eight consecutive values, 2131427788 to
	 * 2131427795. Label k, for k from 1 to 8, equals temperatureLabel_1 + (k − 1), so k = 5 gives
	 * 2131427792. This series starts at 1 while dsBehaviorLabel starts at 0, so one offset formula
	 * does not fit both.
	 */
	public final static int temperatureLabel_1 = 2131427788;
	public final static int temperatureLabel_2 = 2131427789;
	public final static int temperatureLabel_3 = 2131427790;
	public final static int temperatureLabel_4 = 2131427791;
	public final static int temperatureLabel_5 = 2131427792;
	public final static int temperatureLabel_6 = 2131427793;
	public final static int temperatureLabel_7 = 2131427794;
	public final static int temperatureLabel_8 = 2131427795;
	public final static int temperatureNameHeader = 2131427796;
	public final static int temperatureServiceName = 2131427797;
	public final static int temperatureValueHeader = 2131427798;
	public final static int thirdpartyServiceName = 2131427799;
	public final static int timeSyncRebootWarning = 2131427800;
	public final static int timeSyncRebooting = 2131427801;
	/**
	 * Locations and Trips each have Added, Deleted and Updated variants, six values from
	 * 2131427802 to 2131427807. Because the two groups are adjacent, each Trips value is the
	 * matching Locations value plus three: 2131427803 + 3 = 2131427806.
	 */
	public final static int tmInfoMessageLocationsAdded = 2131427802;
	public final static int tmInfoMessageLocationsDeleted = 2131427803;
	public final static int tmInfoMessageLocationsUpdated = 2131427804;
	public final static int tmInfoMessageTripsAdded = 2131427805;
	public final static int tmInfoMessageTripsDeleted = 2131427806;
	public final static int tmInfoMessageTripsUpdated = 2131427807;
	public final static int tpmsNoData = 2131427808;
	public final static int tpmsNotificationTickerAlert = 2131427809;
	public final static int tpmsPressureHeader = 2131427810;
	public final static int tpmsServiceName = 2131427811;
	public final static int tpmsTemperatureHeader = 2131427812;
	/**
	 * The six tpmsWarning constants, 2131427813 to 2131427818, follow suffix spelling:
	 * CommunicationError, FastLeak, Generic, HighPressure, HighTemperature, LowPressure. Their
	 * positions carry no ranking beyond that spelling.
	 */
	public final static int tpmsWarningCommunicationError = 2131427813;
	public final static int tpmsWarningFastLeak = 2131427814;
	public final static int tpmsWarningGeneric = 2131427815;
	public final static int tpmsWarningHighPressure = 2131427816;
	public final static int tpmsWarningHighTemperature = 2131427817;
	public final static int tpmsWarningLowPressure = 2131427818;
	public final static int traffic = 2131427819;
	public final static int trafficJamActivity = 2131427820;
	public final static int transfollowFreightDelivered = 2131427821;
	public final static int transfollowFreightDocumentNotFound = 2131427822;
	public final static int transfollowLoginInvalid = 2131427823;
	public final static int transfollowPDFNotFound = 2131427824;
	public final static int transfollowSignAll = 2131427825;
	public final static int tripDescription = 2131427826;
	public final static int tripDuration = 2131427827;
	public final static int tripEndTime = 2131427828;
	public final static int tripListHeader = 2131427829;
	public final static int tripName = 2131427830;
	public final static int tripNameHeader = 2131427831;
	public final static int tripPlannedEndTime = 2131427832;
	public final static int tripPlannedStartTime = 2131427833;
	public final static int tripStartTime = 2131427834;
	public final static int tripStatus = 2131427835;
	/**
	 * The six ts constants run from 2131427836 to 2131427841. The EnterLearningMode and
	 * ExitLearningMode pair sits adjacent at 2131427838 and 2131427839, with Enter first because n
	 * sorts before x.
	 */
	public final static int tsDeleteSensor = 2131427836;
	public final static int tsDisableSound = 2131427837;
	public final static int tsEnterLearningMode = 2131427838;
	public final static int tsExitLearningMode = 2131427839;
	public final static int tsLearnSensor = 2131427840;
	public final static int tsResetAlarm = 2131427841;
	public final static int warning = 2131427842;
	public final static int warningCouldNotStartActivity = 2131427843;
	public final static int warningDataRemoved = 2131427844;
	public final static int warningDisconnected = 2131427845;
	public final static int warningInactiveTrip = 2131427846;
	public final static int warningLocationPaused = 2131427847;
	public final static int warningNoEndStatesAvailable = 2131427848;
	public final static int warningNoNavigationAppFound = 2131427849;
	public final static int warningNoNavigationAppFoundTryLater = 2131427850;
	public final static int warningOperationProcessed = 2131427851;
	public final static int warningReportSetAside = 2131427852;
	public final static int warningReportSetAsideUndetermined = 2131427853;
	public final static int warningSelectionImpossibleNoContacts = 2131427854;
	public final static int warningSoftwareUpdateDownloaded = 2131427855;
	public final static int warningSoftwareUpdatePresent = 2131427856;
	public final static int warningTaskPaused = 2131427857;
	public final static int warningTripPaused = 2131427858;
	public final static int watchdogTriggeredRebooting = 2131427859;
	public final static int watchdogTriggeredWarning = 2131427860;
	/**
	 * Last and highest value, 2131427861. A new name that sorts after yes would take 2131427862
	 * without shifting anything. A name inserted anywhere earlier would push every later value up
	 * by one, while classes compiled against the old values keep the numbers they already hold.
	 */
	public final static int yes = 2131427861;
	
	/**
	 * Private and empty so no code outside this class can create an instance. Every field is
	 * static, so an instance would hold nothing, and no code in the class calls this constructor.
	 */
	private StringResourceIds() {
	}

};
