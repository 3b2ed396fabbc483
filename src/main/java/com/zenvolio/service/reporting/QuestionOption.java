/*
 * Holds one answer choice of a question: its id, per-language labels, a selected flag and
 * comma-separated ids of the questions that follow it when ReportBuilder walks the question graph.
 */
package com.zenvolio.service.reporting;

import java.io.Serializable;
import java.util.Map;

public class QuestionOption implements Serializable {
	private static final long serialVersionUID = -1099829003692579839L;
	
	private final String id;
	private final boolean selected;
	private final Map labels;
	private final String nextQuestion;
	
	public QuestionOption(String id, boolean selected, Map labels, String nextQuestion) {
		this.id = id;
		this.selected = selected;
		this.labels = labels;
		this.nextQuestion = nextQuestion;
	}

	public String getId() {
		return id;
	}

	public boolean isSelected() {
		return selected;
	}

	public Map getLabels() {
		return labels;
	}
	
	public String getNextQuestion() {
		return nextQuestion;
	}

	/**
	 * Same fallback as Question.getLabel: lang first, then defaultLang, else null.
	 */
	public String getLabel(String lang, String defaultLang) {
		String result = null;
		
		result = (String) labels.get(lang);
		
		if(result == null)
			result = (String) labels.get(defaultLang);

		return result;
	}
}
