/*
 * Turns a filled-in report, a map from Question objects to answers, into a JSON string or a
 * plain-text summary for one QuestionPath. toJson and toText both flatten the path with
 * getVisibleQuestions, which takes each top-level question and the questions reachable from it,
 * resolves linked ids through the QuestionService and drops repeated ids. Each answer is then
 * written by its question's selection model. A loop question's answer is a list of maps, one per
 * iteration, keyed by the loop question and its sub-questions. Capture answers are reference
 * strings whose capture count comes from a CaptureController that is fetched once and cached.
 */
package com.zenvolio.service.reporting;

import android.content.res.Resources;
import android.util.Log;

import com.zenvolio.service.FWController;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.time.Clock;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportBuilder {
	private static CaptureController captureService;

	/**
	 * Set when the class loads, so FWController.getInstance() must already work the first time
	 * ReportBuilder is touched.
	 */
	private static Resources resources = FWController.getInstance().getResources();

	/**
	 * The plain formats parse values as entered (day-month-year, 24-hour clock); the iso formats
	 * write them out with a zone offset. All of them are shared static instances.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-ddZZZZZ");
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	private static final DateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");	
	private static final DateFormat isoTimeFormat = new SimpleDateFormat("HH:mm:ssZZZZZ");	
	private static final DateFormat todayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
	
	/**
	 * Builds {"questionPathReport":{header, "answers":{"answer":[...]}}} by hand in sb, using
	 * counters to decide when a leading comma is needed. The "answers" part is left out when no
	 * question has an answer.
	 */
	public static String toJson(List questionPaths, Map report, QuestionPath qp) {
		List sortedQuestions = getVisibleQuestions(qp);
		StringBuffer sb = new StringBuffer();

		sb.append("{");

		// With an activity id the header carries actId; otherwise it carries refId and, when
		// present, refType.
		if(qp.getActivityId() != null) {
			sb.append("\"questionPathReport\":{\"qpId\":\"" + qp.getId() + "\", \"eventId\":\"" + qp.getEventId() + "\", \"actId\":\"" + qp.getActivityId() + "\", \"qpVersion\":\"" + qp.getVersion() + "\", \"timestamp\":\"" + Clock.now() + "\"");
		} else {
			sb.append("\"questionPathReport\":{\"qpId\":\"" + qp.getId() + "\", \"eventId\":\"" + qp.getEventId() + "\", \"refId\":\"" + qp.getReferenceId() + "\", ");
			
			if(qp.getReferenceType() != null)
				sb.append("\"refType\":\"" + qp.getReferenceType() + "\", ");
			
			sb.append("\"qpVersion\":\"" + qp.getVersion() + "\", \"timestamp\":\"" + Clock.now() + "\"");
		}
		
		// answerCount decides whether an entry opens the "answers" array or starts with a comma;
		// answersOpen says whether that array must be closed at the end.
		boolean answersOpen = false;
		int answerCount = 0;

		for(int i=0; i<sortedQuestions.size(); i++) {
			Question question = (Question)sortedQuestions.get(i);
			Object answer = getAnswer(question, report);

			// Skips null answers and empty lists or maps, so such questions leave no trace in the
			// output.
			if(answer != null && (!(answer instanceof List) || ((List)answer).size()>0) && (!(answer instanceof Map) || ((Map)answer).size()>0)) {
				// A loop answer must be a List of per-iteration maps. subQuestions holds the loop
				// question plus everything reachable from it, because getVisibleQuestions does not
				// expand loop questions.
				if(question.isLoop() && ((List)answer).size()>0) {
					List subQuestions = new ArrayList();

					subQuestions.add(question);
					addSubQuestions(question, subQuestions);

					List loopReportList = (List)answer; 
					
					if(answerCount==0)
						sb.append(", \"answers\":{ \"answer\":[{\"qId\":\"" + question.getId() + "\", \"loops\":{ \"loop\":[");
					else
						sb.append(", {\"qId\":\"" + question.getId() + "\", \"loops\":{ \"loop\":[");
					
					int loopCount = 0;

					for(Iterator loops = loopReportList.iterator();loops.hasNext();) {
						Map loopReportMap = (Map)loops.next();
						
						if(loopCount==0)
							sb.append("{\"answers\":{ \"answer\":[");
						else
							sb.append(",{\"answers\":{ \"answer\":[");

						int loopAnswerCount = 0;

						for(int j=0; j<subQuestions.size(); j++) {
							
							Question q = (Question)subQuestions.get(j);

							// Each iteration map is keyed by Question objects, like the top-level
							// report.
							Object loopAnswer = loopReportMap.get(q);

							// A scan question whose value is a Map is left out, as in the non-loop
							// branch.
							if(loopAnswer != null && !(q.getSelectionModel() == Question.MODEL_SCAN && loopAnswer instanceof Map)) {
								
								if(loopAnswerCount==0)
									sb.append("{\"qId\":\"" + q.getId() + "\"");
								else
									sb.append(", {\"qId\":\"" + q.getId() + "\"");
	
								// Select answers are maps whose keys are option ids; the values
								// are not read. Keys "o1" and "o2" give
								// "results":{"result":[{"oId":"o1"},{"oId":"o2"}]}, in the map's
								// iteration order.
								if(q.getSelectionModel() == Question.MODEL_SINGLE_SELECT || q.getSelectionModel() == Question.MODEL_MULTI_SELECT) {
									int selectedCount = 0;
									Iterator selectedOptionIds = ((Map)loopAnswer).keySet().iterator();
										
									while(selectedOptionIds.hasNext()) {
										if(selectedCount==0)
											sb.append(",\"results\":{\"result\":[{\"oId\":\"" + (String)selectedOptionIds.next() + "\"}");
										else
											sb.append(",{\"oId\":\"" + (String)selectedOptionIds.next() + "\"}");
											selectedCount++;
									}
	
									// An empty map opened no results array here, so "]}" is added
									// only after at least one id.
									if(selectedCount>0)
										sb.append("]}");
								} else if(q.getSelectionModel() == Question.MODEL_SCAN ||
										  q.getSelectionModel() == Question.MODEL_PICTURE ||
										  q.getSelectionModel() == Question.MODEL_SIGNATURE ||
										  q.getSelectionModel() == Question.MODEL_ATTACHMENT ||
										  q.getSelectionModel() == Question.MODEL_DOCUMENT) {
										// A capture answer is a reference string; numRef is the
										// number of captures listed for it, or 0 when listCaptures
										// returns null.
										String listRef = (String)loopAnswer;
										 
										int loopCountCapture = 0;
										List captureList = getCaptureService().listCaptures(listRef);
										
										if(captureList != null)
											loopCountCapture = captureList.size();

										sb.append(",\"results\":{\"result\":[{\"ref\":" + JSONObject.quote(listRef) + ", \"numRef\":" + loopCountCapture + "}]}");
									} else if(q.getSelectionModel() == Question.MODEL_REGEX) {
										sb.append(",\"results\":{\"result\":[{\"value\":" + JSONObject.quote(formatAnswer((String)loopAnswer, q.getModel())) + "}]}");										
									} else {
										sb.append(",\"results\":{\"result\":[{\"value\":" + JSONObject.quote((String)loopAnswer) + "}]}");
									}
								
								sb.append("}");
								
								loopAnswerCount++;
							}
						}

						// Closes this iteration's answer list, its "answers" object and the
						// iteration object.
						sb.append("]}}");
						loopCount++;
					}
					// Closes the loop array, the "loops" object and the loop question's answer
					// entry.
					sb.append("]}}");
				} else {
					// Scan answers held as a Map are skipped before anything is written, so
					// answerCount and answersOpen stay unchanged.
					if(question.getSelectionModel() == Question.MODEL_SCAN && answer instanceof Map) {
						continue;
					}
					
					if(answerCount==0)
						sb.append(", \"answers\":{ \"answer\":[{\"qId\":\"" + question.getId() + "\"");
					else
						sb.append(", {\"qId\":\"" + question.getId() + "\"");
					
					if(question.getSelectionModel() == Question.MODEL_SINGLE_SELECT || question.getSelectionModel() == Question.MODEL_MULTI_SELECT) {
						int selectedCount = 0;
						Iterator selectedOptionIds = ((Map)answer).keySet().iterator();
							
						while(selectedOptionIds.hasNext()) {
							if(selectedCount==0)
								sb.append(",\"results\":{\"result\":[{\"oId\":\"" + (String)selectedOptionIds.next() + "\"}");
							else
								sb.append(",{\"oId\":\"" + (String)selectedOptionIds.next() + "\"}");

							selectedCount++;
						}

						// Unlike the loop branch, this closes the array unconditionally; that
						// stays balanced because empty maps were filtered out above.
						sb.append("]}");
					} else if(question.getSelectionModel() == Question.MODEL_SCAN ||
							  question.getSelectionModel() == Question.MODEL_PICTURE ||
							  question.getSelectionModel() == Question.MODEL_SIGNATURE ||
							  question.getSelectionModel() == Question.MODEL_ATTACHMENT ||
							  question.getSelectionModel() == Question.MODEL_DOCUMENT) {
						String listRef = (String)answer;
						
						int loopCountCapture = 0;
						List captureList = getCaptureService().listCaptures(listRef);
						
						if(captureList != null)
							loopCountCapture = captureList.size();

						sb.append(",\"results\":{\"result\":[{\"ref\":" + JSONObject.quote(listRef) + ", \"numRef\":" + loopCountCapture + "}]}");
					} else if(question.getSelectionModel() == Question.MODEL_REGEX) {
						sb.append(",\"results\":{\"result\":[{\"value\":" + JSONObject.quote(formatAnswer((String)answer, question.getModel())) + "}]}");
					} else {
						sb.append(",\"results\":{\"result\":[{\"value\":" + JSONObject.quote((String)answer) + "}]}");
					}

					sb.append("}");
				}

				answersOpen = true;
				answerCount++;
			}
		}

		if(answersOpen)
			sb.append("]}");

		sb.append("}}");

		// commas are escaped in the whole report
		return StringUtils.replaceAll(sb.toString(), ",", "\\,");

	}
	
	/**
	 * Converts an entered value to its ISO-style form by type; for example, type "duration" with
	 * "45" gives "PT45M". Unknown types, and values that fail to parse (which are logged), come
	 * back unchanged.
	 */
	public static String formatAnswer(String answer, String type) {
		try {
			if ("date".equals(type)) {
				return isoDateFormat.format(dateFormat.parse(answer));
			} else if ("time".equals(type)) {
				// A bare time is prefixed with today's date so dateTimeFormat can parse it. For
				// example, "14:30" becomes today at 14:30 and is written as 14:30:00 with the zone
				// offset in force today.
				return isoTimeFormat.format(dateTimeFormat.parse(todayDateFormat.format(new Date()) + " " + answer));
			} else if ("datetime".equals(type)) {
				return isoDateTimeFormat.format(dateTimeFormat.parse(answer));
			} else if ("duration".equals(type)) {
				return "PT" + answer + "M";
			}
		} catch(ParseException pe) {
			Log.e("reporting.TextUtils", "ParseException model = " + type + " ; answer = '" + answer + "'");
		}
		return answer;
	}

	/**
	 * Returns null for a null report. Otherwise it concatenates, for each answered visible
	 * question, the separator, the label and the value. Loop answers emit every sub-question
	 * answer of every iteration in turn.
	 */
	public static String toText(List questionPaths, Map report, QuestionPath qp, String lang, String horizontalSeparator) {
		String result = null;
		
		if(report==null)
			return result;

		List sortedQuestions = getVisibleQuestions(qp);
		StringBuffer sb = new StringBuffer();

		for(int i=0; i<sortedQuestions.size(); i++) {
			Question question = (Question)sortedQuestions.get(i);
			Object answer = getAnswer(question, report);

			if(answer != null && (!(answer instanceof List) || ((List)answer).size()>0) && (!(answer instanceof Map) || ((Map)answer).size()>0)) {
				boolean isLoopAnswer = false;
				if(question.isLoop() && ((List)answer).size()>0) {
					List subQuestions = new ArrayList();

					subQuestions.add(question);
					addSubQuestions(question, subQuestions);

					List loopReportList = (List)answer; 
					
					for(Iterator loops = loopReportList.iterator();loops.hasNext();) {
						Map loopReportMap = (Map)loops.next();
						
						for(int j=0; j<subQuestions.size(); j++) {
							Question q = (Question)subQuestions.get(j);
							Object loopAnswer = loopReportMap.get(q);

							if(loopAnswer != null) {
								isLoopAnswer = true;
								appendTextAnswer(sb, q, loopAnswer, isLoopAnswer, lang, horizontalSeparator, qp);
							}
						}
					}
				} else 
					appendTextAnswer(sb, question, answer, isLoopAnswer, lang, horizontalSeparator, qp);
			}
		}

		return sb.toString();
	}

	/**
	 * Labels use lang, with the path's default language as fallback. Only select, keyboard and
	 * numeric answers get a value; other models contribute just the separator and the label.
	 */
	private static void appendTextAnswer(StringBuffer sb, Question question, Object answer, boolean isLoopAnswer, String lang, String horizontalSeparator, QuestionPath qp) {
		sb.append(horizontalSeparator);
		sb.append(question.getLabel(lang, qp.getDefaultLanguage()) + " ");

		if(question.getSelectionModel() == Question.MODEL_SINGLE_SELECT || question.getSelectionModel() == Question.MODEL_MULTI_SELECT) {
			int selectedCount = 0;

			for(Iterator iter = ((Map)answer).keySet().iterator(); iter.hasNext();) {
				if(selectedCount!=0)
					sb.append(", ");
				
				// Each selected option id is turned back into its option label, and options are
				// joined by ", ".
				sb.append(question.getQuestionOptionById((String)iter.next()).getLabel(lang, qp.getDefaultLanguage()));
				
				selectedCount++;
			}
		} else if(question.getSelectionModel() == Question.MODEL_KEYBOARD || question.getSelectionModel() == Question.MODEL_NUMERIC) 
			sb.append((String)answer);
	}

	/**
	 * Replaces each "#BR#" marker with a backslash followed by a newline.
	 */
	private static String convertLineBreaks(String s) {
		return s.replace("#BR#", "\\\n");
	}
	
	/**
	 * Question keeps object identity for equals and hashCode, so the report must be keyed by the
	 * same instances that the path and QuestionService hand out.
	 */
	private static Object getAnswer(Question question, Map report) {
		return report.get(question);
	}

	/**
	 * Orders questions depth-first: each top-level question in path order, then the questions
	 * reachable from it; loop questions come without their sub-questions. For example, top-level A
	 * whose options point to "B,C", with B linking to D, gives A, B, D, C.
	 */
	private static List getVisibleQuestions(QuestionPath qp) {
		ArrayList result = new ArrayList();
		List questions = qp.getQuestions();

		for(int i=0; i<questions.size(); i++) {
			Question question = (Question)questions.get(i);

			if(question.isTopLevel()) {
				addQuestion(question, result);
				
				if(!question.isLoop()) { 
					addSubQuestions(question, result);
				}
			}
		}
		
		return result;
	}
	
	private static void addSubQuestions(Question question, List p) {
		List nextQuestions = getNextQuestions(question, question.getQuestionOptions());
		
		if(nextQuestions == null)
			return; 
		for(int i=0; i<nextQuestions.size(); i++) {
			Question nextQuestion = (Question)nextQuestions.get(i);
			addQuestion(nextQuestion, p);
			addSubQuestions(nextQuestion, p);
		}
	}
	
	/**
	 * Adds the question only if no question with the same id is already in p, so the first
	 * occurrence keeps its place.
	 */
	private static void addQuestion(Question newQuestion, List p) {
		boolean questionExists = false;
		
		for(int i=0; i<p.size(); i++) {
			Question question = (Question)p.get(i);

			if(question.getId().equals(newQuestion.getId())) {
				questionExists = true;
				break;
			}
		}
		
		if(!questionExists)
			p.add(newQuestion);
	}
	
	/**
	 * Option links take precedence: ids from all options are gathered, and the question's own
	 * next-id list applies only when none of them resolves to a question. Returns null when
	 * neither source names any id; the fallback list can be empty if no id resolves.
	 */
	private static List getNextQuestions(Question question, List options) {
		if(options != null) {
			List<Question> nextQuestions = new ArrayList<Question>();

			for(int i=0; i<options.size(); i++) {
				QuestionOption option = (QuestionOption)options.get(i);

				if(option!=null && option.getNextQuestion()!=null && !option.getNextQuestion().equals("")) {
					String[] ids = splitString(option.getNextQuestion(),",");

					if(ids.length>0) {
						for(int j=0; j<ids.length; j++) {
							Question next = FWController.getInstance().getQuestionService().getQuestion(ids[j]);
							
							if(next != null)
								nextQuestions.add(next);
						}
					}
				}
			}

			if(nextQuestions.size()>0)
				return nextQuestions;
		}
		
		if(question.getNextQuestionId()!=null && !question.getNextQuestionId().equals("")) {
			String[] ids = splitString(question.getNextQuestionId(),",");

			if(ids.length>0) {
				List<Question> nextQuestions = new ArrayList<Question>();
				for(int j=0; j<ids.length; j++) {
					Question next = FWController.getInstance().getQuestionService().getQuestion(ids[j]);
					
					if(next != null)
						nextQuestions.add(next);
				}
				
				return nextQuestions;
			}
		}
		
		return null;
	}

	/**
	 * Fetches the CaptureController from FWController on the first call and reuses it afterwards.
	 */
	private static CaptureController getCaptureService() {
		return captureService != null ? captureService : (captureService = FWController.getInstance().getCaptureService());
	}
	
	/**
	 * Splits on a single-character delimiter, comparing one character at a time. Every piece but
	 * the last is trimmed: "A, B ,C " gives "A", "B", "C ". Null input gives an empty array, and
	 * an empty string gives one empty piece.
	 */
	public static String[] splitString(String input, String delimiter) {
		if (input==null)
			return new String[0];
		
		int beginIndex = 0;
		ArrayList strings = new ArrayList();
		
		for (int i=0; i<input.length(); i++) {
			if (input.substring(i, i+1).equals(delimiter)) {
				strings.add(input.substring(beginIndex, i).trim());
				beginIndex = i+1;
			}
		}
		strings.add(input.substring(beginIndex));
		
		if (strings.size()>0) {
			int count = strings.size();
			String[] array = new String[count];
			for (int i=0; i<count; i++){
				array[i] = strings.get(i).toString();
			}
			return array;
		}
		return new String[0];
	}
	
	
}
