/*
 * Contract for looking up questions by id and question paths by activity, reference and event,
 * with reports delivered through a ReportCallback. ReportBuilder uses only getQuestion, to resolve
 * the ids found in next-question links.
 */
package com.zenvolio.service.reporting;

import java.util.HashMap;
import java.util.Map;

public interface QuestionService {
	public Question getQuestion(String id);
	public void requestReport(String activityId, String referenceId, String eventId, ReportCallback cb);
	public void requestReportWithMap(String activityId, String referenceId, String eventId, ReportCallback cb, Map previousReports);
	public boolean hasQuestionPath(String activityId, String referenceId, String eventId);
	public QuestionPath getQuestionPath(String activityId, String referenceId, String eventId);
	public void requestQuestionPath(String activityId, String referenceId, String eventId, ReportCallback cb, Map previousReports);
	public HashMap getCachedQuestions();	
	public Map getCachedPaths();
	public Map getCachedReports();
}
