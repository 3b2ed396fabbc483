/*
 * Holds one question of a question path: its per-language labels, a selection model code, flags,
 * its options and its links to following questions. The fields are final, but the label and action
 * maps and the option list are kept as passed in. ReportBuilder walks the question graph through
 * isTopLevel, isLoop, getQuestionOptions and getNextQuestionId. It picks the output form by
 * getSelectionModel and uses getLabel and getQuestionOptionById for text output. Question does not
 * override equals or hashCode, so reports keyed by Question match by object identity.
 */
package com.zenvolio.service.reporting;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Question implements Serializable {
	private static final long serialVersionUID = 9013505976200470214L;

	/**
	 * Selection model codes stored in selectionModel. ReportBuilder compares getSelectionModel
	 * against them to choose how an answer is written; for example, MODEL_SINGLE_SELECT and
	 * MODEL_MULTI_SELECT answers are maps keyed by option id.
	 */
	public static final int MODEL_NUMERIC      = 0;
	public static final int MODEL_KEYBOARD     = 1;
	public static final int MODEL_SINGLE_SELECT= 2;
	public static final int MODEL_MULTI_SELECT = 3;
	public static final int MODEL_SCAN         = 4;
	public static final int MODEL_PICTURE      = 5;
	public static final int MODEL_SIGNATURE    = 6;
	public static final int MODEL_ATTACHMENT    = 7;
	public static final int MODEL_BARCODE	   = 8;
	public static final int MODEL_REGEX	   = 9;
	public static final int MODEL_DOCUMENT     = 10;
	public static final int MODEL_INFO         = 11;
	
	/**
	 * Type names for the model field. ReportBuilder.formatAnswer compares against the literals
	 * "date", "time", "datetime" and "duration" rather than these constants, so both must change
	 * together.
	 */
	public static final String TYPE_NUMERIC_INTEGER = "numeric_integer";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_TIME = "time";
	public static final String TYPE_DATE_TIME = "datetime";
	public static final String TYPE_DURATION = "duration";
	public static final String TYPE_CONTAINER = "container";

	public static final String ACTION_FILL		= "fill";
	public static final String ACTION_STORE		= "store";
	public static final String ACTION_REMOVE	= "remove";
	public static final String ACTION_STORE_LIST  = "storelist";
	public static final String ACTION_GET_LIST	= "getlist";
	public static final String ACTION_LOOP_FILL = "loopfill";
	public static final String ACTION_REMOVE_LIST = "removelist";
	public static final String ACTION_REMOVE_ITEM = "removeitem";
	public static final String ACTION_GET	= "get";
	
	private final String id;
	private final Map labels;
	private final Map actions;
	private final int selectionModel;
	private final boolean required;
	private final boolean hidden;
	private final boolean loop;
	private final String answerFromQuestionId;
	private final String defaultValue;
	/**
	 * Comma-separated ids of following questions, used by ReportBuilder only when none of the
	 * options name a following question that resolves.
	 */
	private final String nextQuestion;
	private final List questionOptions;
	/**
	 * Only questions with this flag start a walk in ReportBuilder.getVisibleQuestions; the rest
	 * are reached through next-question links.
	 */
	private final boolean topLevel;
	private final String matchKey;
	private final String matchValue;
	/**
	 * Passed as the type to ReportBuilder.formatAnswer for MODEL_REGEX answers.
	 */
	private final String model;
	private final String regex;
	private final String hint;
	private final String keyboard;
	
	public Question(String id, Map labels, Map actions, int selectionModel, boolean required, boolean hidden, 
			          boolean loop, String answerFromQuestionId, String defaultValue, String nextQuestion, List questionOptions, boolean topLevel, String matchKey, String matchValue,
			          String model, String regex, String hint, String keyboard) {
		this.id = id;
		this.labels = labels;
		this.actions = actions;
		this.selectionModel = selectionModel;
		this.required = required;
		this.hidden = hidden;
		this.loop = loop;
		this.answerFromQuestionId = answerFromQuestionId;
		this.defaultValue = defaultValue;
		this.nextQuestion = nextQuestion;
		this.questionOptions = questionOptions;
		this.topLevel = topLevel;
		this.matchKey = matchKey;
		this.matchValue = matchValue;
		this.model = model;
		this.regex = regex;
		this.hint = hint;
		this.keyboard = keyboard;
	}

	public String getId() {
		return id;
	}
	
	public Map getLabels() {
		return labels;
	}
		
	public Map getActions() {
		return actions;
	}

	public int getSelectionModel() {
		return selectionModel;
	}

	public String getModel() {
		return model;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isHidden() {
		return hidden;
	}
	
	public String getAnswerFromQuestionId() {
		return answerFromQuestionId;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}

	public String getNextQuestionId() {
		return nextQuestion;
	}

	public List getQuestionOptions() {
		return questionOptions;
	}

	public boolean isTopLevel() {
		return topLevel;
	}

	public boolean isLoop() {
		return loop;
	}

	public String getMatchKey() {
		return matchKey;
	}

	public String getMatchValue() {
		return matchValue;
	}
	
	public String getHint() {
		return hint;
	}
	
	public String getKeyboard() {
		return keyboard;
	}

	/**
	 * Linear search over questionOptions that returns the first option whose id equals the
	 * argument, so with duplicate ids the earlier one wins. Returns null when the list or id is
	 * null or nothing matches.
	 */
	public QuestionOption getQuestionOptionById(String id) {
		QuestionOption result = null;
		if(questionOptions != null && id != null) {
			for(int i=0; i<questionOptions.size(); i++) {
				QuestionOption option = (QuestionOption)questionOptions.get(i);
				if(id.equals(option.getId())) {
					result = option;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Looks up lang first, then defaultLang. For example, labels {"en":"Name"} with lang "fr" and
	 * default "en" gives "Name"; the result is null if neither key is present.
	 */
	public String getLabel(String lang, String defaultLang) {
		String result = null;
		
		result = (String) labels.get(lang);
		
		if(result == null)
			result = (String) labels.get(defaultLang);
		
		return result;
	}

	public String getRegex() {
		return regex;
	}	

	@Override
	public String toString() {
		return id + " : selectionModel="+selectionModel + " ; required="+required+" ; loop="+loop+" ; topLevel="+topLevel;
	}
}
