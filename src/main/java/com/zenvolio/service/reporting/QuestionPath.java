/*
 * Holds the header data and full question list of one question path. ReportBuilder reads
 * getQuestions to find top-level questions and uses getDefaultLanguage as the label fallback. It
 * uses the ids and version to fill the JSON report header, where a null activityId switches the
 * header to refId and refType.
 */
package com.zenvolio.service.reporting;

import java.io.Serializable;
import java.util.List;

public class QuestionPath implements Serializable {
	private static final long serialVersionUID = 5539659363880640421L;
	private final String id;
	private final String activityId;
	private final String referenceId;
	private final String referenceType;
	private final String eventId;
	private final String defaultLanguage;
	private final String version;
	private final boolean cancelAllowed;
	private final boolean notification;
	/**
	 * All questions of the path in path order; that order sets the order of top-level questions in
	 * generated reports.
	 */
	private final List questions;
	
	public QuestionPath(String id, String activityId, String referenceId, String referenceType, String eventId, String defaultLanguage, String version, boolean cancelAllowed, boolean notification, List questions) {
		this.id = id;
		this.activityId = activityId;
		this.referenceId = referenceId;
		this.referenceType = referenceType;
		this.eventId = eventId;
		this.defaultLanguage = defaultLanguage;
		this.version = version;
		this.cancelAllowed = cancelAllowed;
		this.notification = notification;
		this.questions = questions;
	}

	public String getId() {
		return id;
	}

	public String getActivityId() {
		return activityId;
	}
	
	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public String getVersion() {
		return version;
	}

	public String getReferenceId() {
		return referenceId;
	}
	
	public String getReferenceType() {
		return referenceType;
	}

	public String getEventId() {
		return eventId;
	}

	public boolean isCancelAllowed() {
		return cancelAllowed;
	}

	public boolean isNotification() {
		return notification;
	}

	public List getQuestions() {
		return questions;
	}
}
