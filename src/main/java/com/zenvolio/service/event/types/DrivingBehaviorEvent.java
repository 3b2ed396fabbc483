/*
 * Records a detected driving behavior by numeric id, source tag, free-form metadata array and
 * timestamp, and derives a category from the id. getType and getTypeName map the same id ranges to
 * a constant and to a display name. toString formats accelerometer readings from fixed metadata
 * slots, and compareTo orders events newest first.
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;

/**
 * Event thrown when a driving behavior is detected. Event ids are:
 * - 100-110: harsh acceleration
 * - 111-120: harsh deceleration
 * - 121-130: bad cornering
 * - 131-140: dangerous overtake
 * - other: other
 */
public class DrivingBehaviorEvent implements Event, Comparable {
	private static final long serialVersionUID = 8832475171242123162L;

	public static final String SOURCE_ACCELERO = "ACC";

	public static final int CATEGORY_OTHER = 0;
	public static final int CATEGORY_HARSH_ACCELERATION = 1;
	public static final int CATEGORY_HARSH_DECELERATION = 2;
	public static final int CATEGORY_BAD_CORNERING = 3;
	public static final int CATEGORY_DANGEROUS_OVERTAKE = 4;

	private final int id;
	private final String source;
	private final Object[] metaData;
	private final long timestamp;

	public DrivingBehaviorEvent(int id, String source, Object[] metaData, long timestamp) {
		this.id = id;
		this.source = source;
		this.metaData = metaData;
		this.timestamp = timestamp;
	}

	public int getId() {
		return id;
	}

	/**
	 * Once id >= 100 holds, the ranges are checked in rising order, so each branch tests only its
	 * upper bound. For example, id 115 fails <= 110 and passes <= 120, giving
	 * CATEGORY_HARSH_DECELERATION. Ids 99, 141 and any negative id fall through to CATEGORY_OTHER.
	 */
	public int getType() {
		if (id >= 100) {
			if (id <= 110) {
				return CATEGORY_HARSH_ACCELERATION;
			} else if (id <= 120) {
				return CATEGORY_HARSH_DECELERATION;
			} else if (id <= 130) {
				return CATEGORY_BAD_CORNERING;
			} else if (id <= 140) {
				return CATEGORY_DANGEROUS_OVERTAKE;
			}
		}
		return CATEGORY_OTHER;
	}

	/**
	 * Uses the same bounds as getType, so changing one range means changing both methods.
	 */
	public String getTypeName() {
		if (id >= 100) {
			if (id <= 110) {
				return "Harsh acceleration";
			} else if (id <= 120) {
				return "Harsh deceleration";
			} else if (id <= 130) {
				return "Bad cornering";
			} else if (id <= 140) {
				return "Dangerous overtake";
			}
		}
		return "Other";
	}

	public String getSource() {
		return source;
	}

	public Object[] getMetaData() {
		return metaData;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String toString() {
		// For the ACC source, metaData must have at least 21 entries. Slots 11 to 19 hold three
		// values per axis and slot 20 holds the elapsed time.
		if (SOURCE_ACCELERO.equals(source)) {
			return "id=" + id + " type=" + getTypeName() + " elapsed time=" + metaData[20]
					+ "\n acc X       = {" + metaData[11] + ", "
					+ metaData[12] + ", "
					+ metaData[13] + " }"
					+ "\n acc Y       = {" + metaData[14] + ", "
					+ metaData[15] + ", "
					+ metaData[16] + " }"
					+ "\n acc Z       = {" + metaData[17] + ", "
					+ metaData[18] + ", "
					+ metaData[19] + " }";
		} else {
			return super.toString();
		}
	}

	/**
	 * Throws ClassCastException if the argument is not a DrivingBehaviorEvent.
	 */
	public int compareTo(Object object) {
		return compareTo((DrivingBehaviorEvent) object);
	}
	
	// Newest events first
	public int compareTo(DrivingBehaviorEvent anotherEvent) {
		// Example: with this event at 1000 and the other at 2000, this returns 1, so the newer
		// event sorts first. Equal timestamps give 0.
		if (anotherEvent.timestamp > timestamp) {
			return 1;
		}
		return anotherEvent.timestamp < timestamp ? -1 : 0;
	}
}
