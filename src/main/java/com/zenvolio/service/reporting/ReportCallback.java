/*
 * Receives report results: one path with its report, or lists of paths and reports.
 */
package com.zenvolio.service.reporting;

import java.util.List;
import java.util.Map;

public interface ReportCallback {
	public void onReport(QuestionPath path, Map report);
	public void onReportList(List paths, Map reports, QuestionPath questionPath);
}
