/*
 * Holds 41 int constants, one per name, in a final class whose private constructor keeps it from
 * being instantiated. Values run consecutively from 2131623936 to 2131623976, above every value in
 * LayoutIds, MenuIds, RawResources and StyleIds, so none equals an int from those classes.
 */
package com.zenvolio.service;

public final class XmlResources
{

	private XmlResources()
	{
	}

	/**
	 * Base of the run: a constant's value is this plus its position, e.g. camera, five lines down,
	 * is 2131623936 + 5 = 2131623941.
	 */
	public static final int activitymanager = 2131623936;
	public static final int adapter = 2131623937;
	public static final int application = 2131623938;
	public static final int attachments = 2131623939;
	public static final int authentication = 2131623940;
	public static final int camera = 2131623941;
	public static final int canbus = 2131623942;
	public static final int capture = 2131623943;
	public static final int communication = 2131623944;
	public static final int contact = 2131623945;
	public static final int device = 2131623946;
	public static final int diagnostics = 2131623947;
	public static final int drivingstyle = 2131623948;
	/**
	 * drivingstyle2 has its own value, 2131623949, one above drivingstyle; the digit in the name
	 * plays no part in the number.
	 */
	public static final int drivingstyle2 = 2131623949;
	public static final int drivingstylecoach = 2131623950;
	public static final int drivingstyleui = 2131623951;
	public static final int email = 2131623952;
	public static final int fms = 2131623953;
	public static final int garminnavigationwidget = 2131623954;
	public static final int geofence = 2131623955;
	public static final int io = 2131623956;
	public static final int log = 2131623957;
	public static final int messaging = 2131623958;
	public static final int network_security_config = 2131623959;
	public static final int paths = 2131623960;
	public static final int persist = 2131623961;
	public static final int powermanagement = 2131623962;
	public static final int properties = 2131623963;
	public static final int protocol = 2131623964;
	public static final int provisioning = 2131623965;
	public static final int remote = 2131623966;
	public static final int reporting = 2131623967;
	public static final int scangaroo = 2131623968;
	public static final int state = 2131623969;
	public static final int taskmanager = 2131623970;
	public static final int temperatureui = 2131623971;
	public static final int thirdparty = 2131623972;
	public static final int tpmsui = 2131623973;
	public static final int tracing = 2131623974;
	public static final int tyresafety = 2131623975;
	/**
	 * Last value, 2131623936 + 40 = 2131623976, making 41 constants.
	 */
	public static final int util = 2131623976;
}
