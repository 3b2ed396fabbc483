/*
 * Runs interactive questionnaires ("question paths") for a reference id, reference type and event.
 * It finds the matching definition among persisted report definitions, walks the user through
 * screens by starting activities, records answers and hands the result to a ReportCallback.
 * Answers are kept in a map keyed by Question; a loop question's answer is a list of per-iteration
 * maps, and currentAnswers points either at the top-level map or at one iteration. Question
 * actions read and write a key/value store that exists both in memory (storedValues) and in
 * persistence (persistedValues), and a snapshot is taken before fill actions so that cancelling
 * can restore it. Navigation depth is tracked by pathPosition, with stepAnswers and stepHistory
 * recording the question list and step at each depth. start must run before any path is requested,
 * because it binds the context and the collaborating services.
 */
package com.zenvolio.service.reporting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.capture.views.CaptureFragment;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.types.ConfigurationListUpdateEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.reporting.parser.QuestionPathParser;
import com.zenvolio.service.reporting.views.QuestionBarcodeActivity;
import com.zenvolio.service.reporting.views.QuestionCaptureActivity;
import com.zenvolio.service.reporting.views.QuestionDynamicSelectActivity;
import com.zenvolio.service.reporting.views.QuestionGetListActivity;
import com.zenvolio.service.reporting.views.QuestionKeyboardActivity;
import com.zenvolio.service.reporting.views.QuestionListActivity;
import com.zenvolio.service.reporting.views.QuestionLoopActivity;
import com.zenvolio.service.reporting.views.QuestionRegexInputActivity;
import com.zenvolio.service.reporting.views.QuestionScanActivity;
import com.zenvolio.service.reporting.views.QuestionSelectActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Selection models: 0 numeric input, 1 text input, 2 single select, 3 multi select,
// 4 scan, 5 picture, 6 signature, 9 regex input, 10 document
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ReportingController implements ConfigurationObserver, EventObserver, QuestionService, ServiceComponent
{
	private static final Logger log = LogManager.createLogger("reporting.ReportingController");

	// Persistence key for the parsed QuestionPath definitions; definition lookup, file loading and
	// the configuration-update handler all use it.
	private static final String REPORTS_LIST_NAME = "reports";

	// Parameter names read by configurationUpdated; values arrive as Strings, and Boolean.valueOf
	// gives true only for "true" in any letter case.
	private static final String PARAM_LOAD_FROM_FILE = "paramLoadFromFile";
	private static final String PARAM_FILE_PATH = "paramFilePath";
	private static final String PARAM_SHOW_SCAN_QUESTIONS = "paramShowScanQuestions";
	private static final String PARAM_ENABLE_EXTRA_DEBUG = "paramEnableExtraDebug";

	// Collaborators assigned in start by matching each component's type; captureService and
	// persistService are dereferenced directly by most methods, so they are expected to be bound
	// before a path starts.
	private com.zenvolio.service.adapter.DeviceAdapter						adapterManager;
	private com.zenvolio.service.capture.CaptureController					captureService;
	private PersistenceStore							persistService;
	private com.zenvolio.service.event.EventService							eventManager;
	private com.zenvolio.service.provisioning.ProvisioningService			provisioningService;

	// loadFromFile makes start read definitions from filePath and makes event ignore questionnaire
	// configuration updates.
	private boolean loadFromFile;
	private String filePath;
	private boolean showScanQuestions;
	private boolean extraDebug;

	// Parameters for current question path
	private List	questions;
	// Definition currently running; it is handed back to the callback on finish and on cancel.
	private QuestionPath questionPath; 
	// Top-level answers keyed by Question object; a loop question maps to a List of Maps, one map
	// per iteration.
	private Map	questionAnswers;
	// Outside a loop this is the same object as questionAnswers; inside a loop it is one iteration
	// map, and getAnswer and updateAnswer always go through it.
	private Map	currentAnswers;		// The answers for the currently selected list
	private Question	currentQuestion;
	// Non-null while the user is inside a loop; the navigation methods use it to choose between
	// the loop screen and the list screen.
	private Question	currentLoopQuestion;
	// Saved per depth in stepHistory and restored when going back; it is reset to 1 when a path
	// starts and on each forward move.
	private int step;
	
	private Context	context;
	private ReportCallback resultHandler;
	private String defaultLanguage;
	// Prefill data given to requestQuestionPath: its "fill" entry maps question ids to answer
	// strings used by prepareQuestion, and the whole map is also run through performExtraActions.
	private Map fillValues;
	// True after enterLoop opens an existing iteration, false after createLoop; cancelQuestion
	// keeps the last iteration only when this is true.
	private boolean loopEntered;
	private String referenceId;
	private String referenceType;
	// Set when a text-input screen is launched, so that cancelling or delaying can hide the soft
	// keyboard.
	private boolean keyboardShown;
	private boolean cancelAllowed;
	// Set by showQuestionList; finishQuestionPath clears it before calling the callback and reads
	// it afterwards to learn whether the callback opened a new list.
	private boolean navigationPending;
	private int counter;
	
	private static final String REPORTING_VALUES_KEY = "reportingValues";
	
	// persistedValues mirrors the persisted store; persistedBackup is the snapshot taken by
	// performExtraActions and written back by getCachedPaths; storedValues is the in-memory
	// working copy that getStoredValue reads.
	private HashMap persistedValues;
	private HashMap persistedBackup;
	private HashMap storedValues = new HashMap();
	
	// stepAnswers maps each depth to the list of questions shown there; stepHistory maps each
	// depth to the step value saved for it.
	private Map stepAnswers = new HashMap();
	private Map stepHistory = new HashMap();
	private int pathPosition = 0;
	// Depth at which the current loop was entered; going back to this depth shows the loop screen
	// instead of the list.
	private int loopStartPosition = 0;
	
	// Returns true for a null or empty list, so a question with no follow-ups counts as valid;
	// otherwise every question must pass isQuestionValid, which recurses through its own
	// follow-ups.
	public boolean allQuestionsValid(List qs){
		if(qs == null || qs.size() == 0)return true;
		for(int i = 0; i < qs.size(); i++){
			Question q = (Question)qs.get(i);
			if(!isQuestionValid(q))return false;
		}
		return true;
	}
	
	// Checks one question against currentAnswers and then, recursively, its follow-ups. An
	// unanswered question is valid only when it is not required. A required loop fails when its
	// answer list or map is empty, and loops skip the follow-up check. For selects, the chosen
	// option ids are mapped back to options, so follow-ups come from those options first.
	// getNextQuestions runs prepareQuestion on each follow-up, so validation can also fill in
	// answers.
	public boolean isQuestionValid(Question q){
		Object qa = getAnswer(q);
		List tempOptions = new ArrayList();
		if(qa == null){
			return !q.isRequired();
		}
		else if(q.isLoop()){
			if(!q.isRequired())return true;
			if(qa instanceof List && ((List)qa).size() <= 0){
				return false;
			} else if(qa instanceof Map && ((Map)qa).size() <= 0){
				return false;
			}
		}else if(q.getSelectionModel() == 2 || q.getSelectionModel() == 3){
			tempOptions.clear();
			Map answers = (Map)qa;
			for(Iterator i = answers.keySet().iterator(); i.hasNext();){
				String optionId = (String)i.next();
				// An unknown id yields null here, and getNextQuestions skips null options.
				tempOptions.add(q.getQuestionOptionById(optionId));
			}
			if(tempOptions.size() > 0){
				List nextQuestions = getNextQuestions(q, tempOptions);
				if(!allQuestionsValid(nextQuestions)){
					return false;
				}
			}
		}
		else{ 
			List nextQuestions = getNextQuestions(q, null);
			if(!allQuestionsValid(nextQuestions)){
				return false;
			}
		}
		return true;
	}
	
	// Applies the actions of the collected answers, optionally mails scanned documents, marks
	// reporting idle and reports the result. Because navigationPending is cleared before the
	// callback, the return value shows whether the callback opened a question list again: true
	// means the path really ended.
	public boolean finishQuestionPath(){
		logDebug("finishQuestionPath()");
		navigationPending = false;
		applyAnswers(questions, currentAnswers);
		// Scans are mailed only when the capture service is off and scan questions are shown; with
		// capture on, performQuestionActions closes their capture stores instead.
		if(!captureService.isEnabled() && showScanQuestions)emailScanDocuments();
		FWController.getInstance().setReportingIdle(true);
		resultHandler.onReportList(questions, 
				currentAnswers,
				questionPath
				);
		logStoredValues(persistedValues, "persisted values at end of question path");
		return !navigationPending;
	}
	
	// Apply the answers by performing actions
	private void applyAnswers(List questions, Map a){
		for(int i = 0; i < questions.size(); i++){
			Question q = (Question)questions.get(i);
			Object qa = a.get(q);
			if(qa != null){
				// For a non-empty loop, actions run for every answer inside each iteration map
				// rather than for the loop question itself; an empty loop list falls back to the
				// loop question's own actions.
				if(q.isLoop()){
					List loopList = (List)qa;
					if(loopList.size() > 0){
						for(Iterator ite = loopList.iterator(); ite.hasNext();){
							Map loopAnswers = (Map)ite.next();
							for(Iterator i2 = loopAnswers.entrySet().iterator(); i2.hasNext();){
								Map.Entry me = (Map.Entry)i2.next();
								performQuestionActions((Question)me.getKey(), me.getValue());
							}
						}
					}else{
						performQuestionActions(q, qa);
					}
				}else{
					performQuestionActions(q, qa);
				}
			}
		}
	}
	
	// Runs one answered question's action keys against the store, persisting each change. When
	// capture is available, capture-type questions (4, 5, 6, 10) only close their capture store
	// and skip all other actions. Scan questions are ignored entirely when scan questions are
	// hidden. The order store, remove, storelist, removeitem, removelist matters: a question that
	// both stores and removes the same key ends without that key.
	private void performQuestionActions(Question q, Object qa){
		logDebug("performActions : question=" + q + " ; qa=" + qa);
		if(q.getSelectionModel() == 4 && !showScanQuestions)return;
		
		if(isCaptureAvailable() && (q.getSelectionModel() == 5 || q.getSelectionModel() == 6 || q.getSelectionModel() == 4 || q.getSelectionModel() == 10)){
			if(qa != null)
			{
				// A capture question's answer is the id string of its capture store.
				captureService.closeStore((String)qa);
			}
			return;
		}
		
		// Update the stored values
		if(q.getActions().get("store") != null)
		{
			storeValue(q.getActions().get("store"), qa, true);
			
			logDebug("Question ID : " + q.getId() + " ; action STORE : " + qa);
		}
		
		if(q.getActions().get("remove") != null)
		{
			// Keys are comma-separated; "*" clears the whole store, persisted values included.
			String[] removeKeys = ReportBuilder.splitString((String)q.getActions().get("remove"), ",");
			if(removeKeys.length > 0)
			{
				for(int j=0; j<removeKeys.length; j++)
				{
					logDebug("Question ID : " + q.getId() + " ; action REMOVE : " + qa + " ; remove : " + removeKeys[j]);
					
					if("*".equals(removeKeys[j].trim()))
					{
						clearStoredValues(true);
						logDebug("Removed all stored values");
					}
					else
					{
						// Only remove the specified stored value if it is actually present
						Object storedValue = getStoredValue(removeKeys[j]);
						if(storedValue != null)
						{
							// Remove the stored value for the specified key
							removeStoredValue(removeKeys[j], true);
						}
					}
				}
			}
		}
		
		// Update the list of stored values
		if(q.getActions().get("storelist") != null){
			// Appends the answer to the list at that key, creating the list if it is missing; the
			// list object taken from storedValues is changed in place and then stored again.
			List list = (List)getStoredValue(q.getActions().get("storelist"));
			if(list == null)list = new ArrayList();
			list.add(qa);
			storeValue(q.getActions().get("storelist"), list, true);
			
			logDebug("Question ID : " + q.getId() + " ; action STORE_LIST : " + qa);
		}
		
		// Remove the value from a stored list
		if(q.getActions().get("removeitem") != null)
		{
			List list = (List)getStoredValue(q.getActions().get("removeitem"));
			if(list != null){
				// List.remove(Object) removes only the first equal element.
				list.remove(qa);
				storeValue(q.getActions().get("removeitem"), list, true);
				
				logDebug("Question ID : " + q.getId() + " ; action REMOVE_ITEM : " + qa);
			}
		}
		
		if(q.getActions().get("removelist") != null)
		{
			// Unlike "remove", each key here is removed unconditionally, and "*" has no special
			// meaning.
			String[] removeKeys = ReportBuilder.splitString((String)q.getActions().get("removelist"), ",");
			if(removeKeys.length > 0)
			{
				for(int j=0; j<removeKeys.length; j++)
				{
					logDebug("Question ID : " + q.getId() + " ; action REMOVE_LIST : " + qa + " ; removeList : " + removeKeys[j]);
					
					
					removeStoredValue(removeKeys[j], true);
					
				}
			}
		}
	}
	
	// Applies fill-time actions from the map given to requestQuestionPath; each action kind holds
	// a nested map. Before any change it snapshots persistedValues into persistedBackup, copying
	// list values so later in-place list edits do not alter the snapshot, and getCachedPaths
	// writes this snapshot back on cancel. After the store actions, numbered loopfill entries
	// pre-fill iterations of loop questions.
	private void performExtraActions(Map actions){
		if(actions == null)return;
		
		// With an empty store no snapshot is taken, so persistedBackup keeps the null that
		// loadStoredValues set at the start of the path.
		if(persistedValues != null && !persistedValues.isEmpty()){
			persistedBackup = new HashMap();
			for(Iterator i = persistedValues.entrySet().iterator(); i.hasNext();){
				Map.Entry e = (Map.Entry)i.next();
				if(e.getValue() instanceof List){
					List persistedList = (List)e.getValue();
					persistedBackup.put(e.getKey(), new ArrayList(persistedList));
				}else{
					persistedBackup.put(e.getKey(), e.getValue());
				}
			}
		}
		
		logDebug("performExtraActions");
		// Execute REMOVE actions
		if(actions.get("remove") != null)
		{
			// The keys of the remove map are comma-separated store keys; the map's values are not
			// used.
			Map removeActions = (Map)actions.get("remove");
			for(Iterator i2 = removeActions.entrySet().iterator(); i2.hasNext();)
			{
				Map.Entry me = (Map.Entry)i2.next();
				String[] removeKeys = ReportBuilder.splitString((String)me.getKey(), ",");
				if(removeKeys.length > 0)
				{
					for(int j=0; j<removeKeys.length; j++)
					{
						logDebug("Action REMOVE : " + removeKeys[j]);
						if("*".equals(removeKeys[j].trim()))
						{
							clearStoredValues(true);
							logDebug("Removed all stored values");
						}
						else
						{
							// Only remove the specified stored value if it is actually present
							Object qa = getStoredValue(removeKeys[j]);
							if(qa != null)
							{
								// Remove the stored value for the specified key
								removeStoredValue(removeKeys[j], true);
							}
						}
					}
				}
			}
		}
		
		// Execute STORE actions
		if(actions.get("store") != null)
		{
			// Each entry is stored as-is under its key and persisted.
			Map storeActions = (Map)actions.get("store");
			for(Iterator i2 = storeActions.entrySet().iterator(); i2.hasNext();)
			{
				Map.Entry me = (Map.Entry)i2.next();
				storeValue(me.getKey(), me.getValue(), true);
			}
		}
		
		// Execute REMOVE_LIST actions
		if(actions.get("removelist") != null)
		{
			Map removeListActions = (Map)actions.get("removelist");
			for(Iterator i2 = removeListActions.entrySet().iterator(); i2.hasNext();)
			{
				Map.Entry me = (Map.Entry)i2.next();
				String[] removeKeys = ReportBuilder.splitString((String)me.getKey(), ",");
				if(removeKeys.length > 0)
				{
					for(int j=0; j<removeKeys.length; j++)
					{
						
						removeStoredValue(removeKeys[j], true);
					}
				}
			}
		}
		
		// Execute REMOVE_ITEM actions
		if(actions.get("removeitem") != null)
		{
			Map removeActions = (Map)actions.get("removeitem");
			for(Iterator i2 = removeActions.entrySet().iterator(); i2.hasNext();)
			{
				Map.Entry me = (Map.Entry)i2.next();
				// removeitem and storelist keys have the form "storeKey.suffix", and the part
				// before the first dot names the list, so "items.1" and "items.2" both target
				// "items". A key without a dot makes indexOf return -1, and substring then throws.
				String sKey = ((String)me.getKey()).substring(0, ((String)me.getKey()).indexOf('.'));
				List list = (List)getStoredValue(sKey);
				if(list != null){
					list.remove(me.getValue());
					storeValue(sKey, list, true);
				}
			}
		}
		
		// Execute STORE_LIST actions
		if(actions.get("storelist") != null)
		{
			Map storeListActions = (Map)actions.get("storelist");
			for(Iterator i2 = storeListActions.entrySet().iterator(); i2.hasNext();)
			{
				Map.Entry me = (Map.Entry)i2.next();
				String sKey = ((String)me.getKey()).substring(0, ((String)me.getKey()).indexOf('.'));
				List list = (List)getStoredValue(sKey);
				if(list == null){
					list = new ArrayList();
				}
				list.add(me.getValue());
				storeValue(sKey, list, true);
			}
		}
		
		// Execute LOOP_FILL actions
		for(int i = 1; true; i++){
			String sKey = "loopfill." + i;
			if(actions.get(sKey) == null)break;
			
			log.debug("ActionsKey = " + sKey);
			
			Map fillActions = (Map)actions.get(sKey);
			for(Iterator i2 = fillActions.entrySet().iterator(); i2.hasNext();){
				Map.Entry me = (Map.Entry)i2.next();
				
				// Only a loop question whose id matches the key starts an iteration; the other
				// keys of the same entry are consumed by fillDependentQuestions as answers to
				// follow-up questions.
				for(Iterator i3 = getQuestions().iterator(); i3.hasNext();){
					Question q = (Question)i3.next();
					if(q.getId().equals(me.getKey()) && q.isLoop()){
						currentLoopQuestion = q;
						
						List ql = (List)getQuestionAnswers().get(q);
						log.debug("Loop answers = " + ql);
						// The first iteration creates the loop list through updateAnswer and makes
						// its map current; later iterations append an empty map, and enterLoop
						// below selects whichever map is last.
						if(ql == null){
							ql = new ArrayList();
							Map qa = new HashMap();
							ql.add(qa);
							updateAnswer(q, ql);
							setCurrentAnswers(qa);
						}else{
							ql.add(new HashMap());
						}
						int loopIndex = 0;
						if(ql != null)loopIndex = ql.size() - 1;
						enterLoop(q, loopIndex);
						
						// parseAnswer records the answer in the iteration map, because enterLoop
						// made that map currentAnswers.
						Object qa = parseAnswer(q, (String)me.getValue());
						List tempOptions = null;
						
						fillDependentQuestions(q, fillActions.entrySet(), qa);
						
						if(q.getSelectionModel() == 2 || q.getSelectionModel() == 3){
							if(qa != null){
								for(Iterator it = ((Map)qa).keySet().iterator(); it.hasNext();){
									if(tempOptions == null)tempOptions = new ArrayList();
									String optionId = (String)it.next();
									tempOptions.add(q.getQuestionOptionById(optionId));
								}
							}
						}
						
						// If the filled iteration leaves a required follow-up unanswered or
						// invalid, the iteration is removed again.
						List nextQuestions = getNextQuestions(q, tempOptions);
						if(!allQuestionsValid(nextQuestions)){
							logDebug("Not all required loop questions are present, removing loop");
							removeLoop(q, loopIndex);
						}
						logDebug("exitLoop");
						// Returns to the top-level answers so that the next entry is processed
						// from outside the loop.
						setCurrentAnswers(getQuestionAnswers());
						currentLoopQuestion = null;
					}
				}
			}
		}
	}
	
	// Walks a question's follow-ups depth-first. For each follow-up whose id appears as a key
	// among the fill entries, it parses that value as the follow-up's answer and recurses with it.
	// Select answers choose option-based follow-ups, and other questions use their nextQuestionId.
	// All answers land in currentAnswers through parseAnswer.
	private void fillDependentQuestions(Question q, Set actions, Object qa){
		if(q == null)return;
		if(actions == null)return;
		
		if(q != null){
			List tempOptions = null;
			
			if(q.getSelectionModel() == 2 || q.getSelectionModel() == 3){
				if(qa != null){
					for(Iterator it = ((Map)qa).keySet().iterator(); it.hasNext();){
						if(tempOptions == null)tempOptions = new ArrayList();
						String optionId = (String)it.next();
						tempOptions.add(q.getQuestionOptionById(optionId));
					}
				}
			}
			
			List nextQuestions = getNextQuestions(q, tempOptions);
			if(nextQuestions != null)
				for(Iterator it = nextQuestions.iterator(); it.hasNext();){
					Question nq = (Question)it.next();
					for(Iterator i = actions.iterator(); i.hasNext();){
						Map.Entry me = (Map.Entry)i.next();
						if(nq.getId().equals(me.getKey())){
							fillDependentQuestions(nq, actions, parseAnswer(nq, (String)me.getValue()));
						}
					}
				}
		}
	}
	
	@Override
	public boolean hasQuestionPath(String referenceId, String referenceType, String eventId){
		QuestionPath qp = getQuestionPath(referenceId, referenceType, eventId);
		
		return (qp != null);
	}
	
	public ReportCallback getResultHandler(){
		return resultHandler;
	}
	
	public Map getQuestionAnswers(){
		return questionAnswers;
	}
	public void setCurrentAnswers(Map a){
		currentAnswers = a;
	}
	
	// Clears answers for the given questions and, recursively, for every follow-up reachable from
	// any option of a select, so changing an answer discards the branch built on it. Loop answers
	// are removed one iteration at a time through removeLoop, which returns getlist values to
	// their stored lists. Only questions that currently have an answer are touched.
	private void removeNextQuestionAnswers(List nextQuestions){
		logDebug("removeNextQuestionAnswers");
		if(nextQuestions == null)return;
		
		for(int i = 0; i < nextQuestions.size(); i++){
			Question q = (Question)nextQuestions.get(i);
			Object qa = getAnswer(q);
			if(qa != null){
				if(q.isLoop() && qa instanceof List){
					List loopList = (List)qa;
					int count = loopList.size();
					if(count > 0){
						for(int i2 = 0; i2 < count; i2++){
							// Always index 0, because removeLoop shifts the remaining iterations
							// down.
							removeLoop(q, 0);
						}
					}
				}else if(q.getSelectionModel() == 2 || q.getSelectionModel() == 3){
					List next = getNextQuestions(q, q.getQuestionOptions());
					removeNextQuestionAnswers(next);
				}
				currentAnswers.remove(q);
			}
		}
	}
	
	// Stores or removes an answer in currentAnswers. If the question already has an answer, its
	// own answer and all downstream answers are wiped first, except for multi-select (model 3),
	// which keeps them. For a getlist question, the new value is taken out of the in-memory list;
	// in the persisted list it is removed if it was found in memory and added otherwise.
	public void updateAnswer(Question q, Object questionAnswer){
		logDebug("updateAnswer : question=" + q + " ; questionAnswer=" + questionAnswer);
		
		// Remove all answers to subsequent questions if the answer has been changed
		if(currentAnswers.get(q) != null && q.getSelectionModel() != 3){
			List nextQuestions = new ArrayList();
			nextQuestions.add(q);
			removeNextQuestionAnswers(nextQuestions);
		}
		
		if(questionAnswer != null){
			currentAnswers.put(q, questionAnswer);
		}else{
			currentAnswers.remove(q);
		}
		
		// Remove the value from getlist
		if(q.getActions().get("getlist") != null){
			List list = (List)getStoredValue(q.getActions().get("getlist"));
			if(list != null){
				logStoredValues(storedValues, "updateAnswer: in memory stored values before get list logic");
				// A copy is edited so the list object held in the store is not changed in place;
				// this change is kept in memory only (persist false).
				list = new ArrayList(list);
				logDebug("Removing value '" + questionAnswer + "' from get list for question : " + q.getId());
				boolean removed = list.remove(questionAnswer);
				storeValue(q.getActions().get("getlist"), list, false);
				
				// Example: answer "A" found in and removed from the in-memory list is also removed
				// from the persisted list; if "A" was not found there, it is added to the
				// persisted list. List answers skip this step.
				if(!(questionAnswer instanceof List)){
					List persistedList = (List)getPersistedValue(q.getActions().get("getlist"));
					persistedList = new ArrayList(persistedList);
					if(removed){
						persistedList.remove(questionAnswer);
					}else{
						persistedList.add(questionAnswer);
					}
					persistValue(q.getActions().get("getlist"), persistedList);
				}
			}
		}
	}
	
	// Turns a string into an answer and records it through updateAnswer. For selects the string is
	// a list of option ids separated by commas, with whitespace around the commas ignored. For
	// example, "A, B" yields {A → label of A, B → label of B}, with labels in the device language
	// and the path's default language as fallback. Unknown ids are skipped; if none match, or the
	// value is null, nothing is recorded and null is returned. Other models store the raw string.
	public Object parseAnswer(Question q, String value){
		int selectionModel = q.getSelectionModel();
		if(selectionModel == 2 || selectionModel == 3){
			if(value != null){
				List optionIds = Arrays.asList(value.split("\\s*,\\s*"));
				Map qa = new HashMap();
				for(Iterator it2 = optionIds.iterator(); it2.hasNext();){
					String optionId = (String)it2.next();
					QuestionOption qo = q.getQuestionOptionById(optionId);
					if(qo != null){
						qa.put(qo.getId(), qo.getLabel(context.getResources().getConfiguration().locale.getLanguage(), getDefaultLanguage()));
					}
				}
				if(!qa.isEmpty()){
					updateAnswer(q, qa);
					return qa;
				}
			}
		}else{
			if(value != null){
				updateAnswer(q, value);
				return value;
			}
		}
		return null;
	}
	
	// The given map becomes the answer map, so previously collected answers are restored;
	// cancelling is disabled for such a request.
	@Override
	public void requestReportWithMap(String referenceId, String referenceType, String eventId, ReportCallback handler, Map expectedParameterValues){
		startQuestionPath(referenceId, referenceType, eventId, handler, expectedParameterValues, true, null);
	}
	
	@Override
	public void requestReport(String referenceId, String referenceType, String eventId, ReportCallback handler){
		startQuestionPath(referenceId, referenceType, eventId, handler, null, false, null);
	}
	
	@Override
	public void requestQuestionPath(String referenceId, String referenceType, String eventId, ReportCallback handler, Map fillValues)
	{
		startQuestionPath(referenceId, referenceType, eventId, handler, null, false, fillValues);
	}
	
	// Common entry for all report requests. It reloads stored values, resets or restores the
	// answer maps, finds the definition and, if one is found, resets navigation to depth 0 and
	// step 1. It then applies fill actions and shows the question list, or finishes at once when
	// no top-level question is visible. When no definition matches, nothing is shown and the
	// handler is not called.
	private void startQuestionPath(String referenceId, String referenceType, String eventId, ReportCallback handler, Map expectedParameterValues, boolean hasDelay, Map fillValues){
		log.debug("launchQuestionPath() : referenceId=" + referenceId + " ; referenceType=" + referenceType + " ; eventId=" + eventId + " ; delayed=" + hasDelay);
		
		this.referenceId = referenceId;
		this.referenceType = referenceType;
		this.resultHandler = handler;
		
		loadStoredValues();
		logStoredValues(persistedValues, "persisted values at the start of the question path");
		
		if(expectedParameterValues != null){ // Launched with delay, so restore previous values
			questionAnswers = expectedParameterValues;
			currentAnswers = expectedParameterValues;
		}else{
			// The existing map is cleared and reused, so a caller still holding a map returned by
			// getCachedPaths or getCachedReports sees it emptied.
			if(questionAnswers != null){
				questionAnswers.clear();
				currentAnswers = questionAnswers;
			}else{
				questionAnswers = new HashMap();
				currentAnswers = questionAnswers;
			}
		}
		
		this.fillValues = fillValues;
		
		QuestionPath qp = getQuestionPath(referenceId, referenceType, eventId);
		
		if(qp != null)
		{
			if(hasDelay)
			{
				cancelAllowed = false;
			}
			else
			{
				cancelAllowed = qp.isCancelAllowed();
			}
			
			// Start activity flow has no cancel on main screen
			if("ACT".equals(referenceId) && ("ACTLI".equals(referenceType) || "ACTLO".equals(referenceType)))
			{
				cancelAllowed = false;
			}
			setQuestions(qp.getQuestions());
			defaultLanguage = qp.getDefaultLanguage();
			
			questionPath = qp;
			pathPosition = 0;
			step = 1;
			currentLoopQuestion = null;
			stepAnswers.clear();
			
			// Fill actions run before the first screen, so that stored values and loop prefills
			// are already in place when prepareQuestion runs.
			if(fillValues != null){
				performExtraActions(fillValues);
				logStoredValues(persistedValues, "persisted values after initial processing of extra actions");
			}
			
			List questionList = getVisibleQuestions();
			if(!questionList.isEmpty()){
				// Recording depth 0 lets getStepAnswers and the back methods work from the first
				// screen.
				stepAnswers.put(new Integer(pathPosition), questionList);
				stepHistory.put(new Integer(pathPosition), new Integer(step));
				
				keyboardShown = false;
				FWController.getInstance().setReportingIdle(false);
				showQuestionList();
			}else{
				finishQuestionPath();
			}
		}
	}
	
	@Override
	public QuestionPath getQuestionPath(String referenceId, String referenceType, String eventId){
		QuestionPath qp = null;
		
		List list = persistService.getEntries(REPORTS_LIST_NAME);
		if(list == null)return null;
		for(int i = 0; i < list.size(); i++){
			QuestionPath q = (QuestionPath)list.get(i);
			if(q.getActivityId() != null){
				if(q.getActivityId().equals(referenceType) && eventId.equals(q.getEventId())){
					qp = q;
					break;
				}
			}else if(referenceId.equals(q.getReferenceId()) && eventId.equals(q.getEventId())){
				if(referenceType != null && referenceType.equals(q.getReferenceType())){
					qp = q;
					break;
				}else if(q.getReferenceType() == null)qp = q;
			}
		}
		if(qp != null){
			return qp;
		}else{
			return null;
		}
	}
	
	// Returns the top-level questions that pass the visibility rules and are not hidden, preparing
	// each one on the way, so defaults, stored values and prefills are written into
	// currentAnswers. prepareQuestion runs before the hidden check, so hidden questions still
	// receive answers.
	public List getVisibleQuestions(){
		List qList = new ArrayList();
		for(int i = 0; i < questions.size(); i++){
			Question q = (Question)questions.get(i);
			if(q.isTopLevel()){
				if(isQuestionVisible(q)){
					prepareQuestion(q);
					if(!q.isHidden()){
						qList.add(q);
					}
				}
			}
		}
		return qList;
	}
	
	public String getReferenceId(){
		return referenceId;
	}
	
	public String getReferenceType(){
		return referenceType;
	}
	
	public String getDefaultLanguage(){
		return defaultLanguage;
	}
	
	// Fills in a missing answer from, in order, the "fill" map, the store key named by the get
	// action, another question's answer and the default value. qa is read once at the start and is
	// updated only by the get and answer-from steps, so an answer taken from the fill map can
	// still be replaced by a later source.
	public void prepareQuestion(Question q){
		Object qa = getAnswer(q);
		logDebug("prepareQuestion : question=" + q + " ; qa=" + qa);
		
		if(qa == null)
		{
			if(fillValues != null && fillValues.get("fill") != null){
				Map fills = (Map)fillValues.get("fill");
				for(Iterator i2 = fills.entrySet().iterator(); i2.hasNext();){
					Map.Entry me = (Map.Entry)i2.next();
					if(q.getId().equals(me.getKey()))
					{
						parseAnswer(q, (String)me.getValue());
					}
				}
			}
		}
		
		if(qa == null && q.getActions().get("get") != null){
			qa = getStoredValue(q.getActions().get("get"));
			
			if(qa != null){
				updateAnswer(q, qa);
			}
		}
		
		if(qa == null && q.getAnswerFromQuestionId() != null && q.getAnswerFromQuestionId().length() > 0){
			Question aq = getQuestion(q.getAnswerFromQuestionId());
			qa = getAnswer(aq);
			if(qa != null){
				updateAnswer(q, qa);
			}
		}
		if(qa == null && q.getDefaultValue() != null && q.getDefaultValue().length() > 0){
			updateAnswer(q, q.getDefaultValue());
		}
	}
	
	// A capture-type question is shown only when its capture type is available. Scan (4) is shown
	// when scan questions are on and capture is off, or when capture offers "scan". Signature (6),
	// picture (5, via camera or selectPicture) and document (10) always need capture. If a match
	// key is set, the stored value under it must equal one of the comma-separated match values
	// (for a String) or contain one as a key (for a HashMap); a missing stored value or any other
	// type hides the question.
	private boolean isQuestionVisible(Question q){
		if(q == null)return false;
		
		if(q.getSelectionModel() == 4 && ((!captureService.isEnabled() && !showScanQuestions) || (captureService.isEnabled() && !CaptureFragment.isTypeAvailable("scan"))))return false;
		if(q.getSelectionModel() == 6 && (!captureService.isEnabled() || !CaptureFragment.isTypeAvailable("signature")))return false;
		if(q.getSelectionModel() == 5 && (!captureService.isEnabled() || (!CaptureFragment.isTypeAvailable("camera") && !CaptureFragment.isTypeAvailable("selectPicture"))))return false;
		if(q.getSelectionModel() == 10 && (!captureService.isEnabled() || !CaptureFragment.isTypeAvailable("document")))return false;
		
		if(q.getMatchKey() != null){
			Object matchValue = getStoredValue(q.getMatchKey());
			if(matchValue != null){
				boolean match = false;
				String[] validValues = ReportBuilder.splitString(q.getMatchValue(), ",");
				if(matchValue instanceof String){
					for(int i = 0; i < validValues.length; i++){
						if(validValues[i].equals((String)matchValue)){
							match = true;
						}
					}
				}else if(matchValue instanceof HashMap){
					for(int i = 0; i < validValues.length; i++){
						if(((HashMap)matchValue).get(validValues[i]) != null){
							match = true;
						}
					}
				}
				if(match)return true;
				else return false;
			}else{
				return false;
			}
		}else return true;
	}
	
	// Resolves follow-ups, first from the nextQuestion ids of the given options in option order;
	// only if that yields nothing does it use the question's own comma-separated nextQuestionId.
	// Each candidate must be visible and not hidden, and it is prepared as it is collected.
	// Returns null when no ids are named, but an empty list when ids exist and all are filtered
	// out; callers treat both as no follow-ups.
	public List getNextQuestions(Question q, List answerOptions){
		if(answerOptions != null){
			Question nq = null;
			List qList = new ArrayList();
			for(int i2 = 0; i2 < answerOptions.size(); i2++){
				QuestionOption qo = (QuestionOption) answerOptions.get(i2);
				if(qo != null && qo.getNextQuestion() != null && !qo.getNextQuestion().equals("")){
					String[] qIds = ReportBuilder.splitString(qo.getNextQuestion(), ",");
					if(qIds.length > 0){
						for(int i3 = 0; i3 < qIds.length; i3++){
							// An unknown id gives null, which isQuestionVisible rejects.
							nq = getQuestion(qIds[i3]);
							if(isQuestionVisible(nq)){
								prepareQuestion(nq);
								if(!nq.isHidden()){
									qList.add(nq);
								}
							}
						}
					}
				}
			}
			if(!qList.isEmpty()) return qList;
		}
		
		if(q.getNextQuestionId() != null && !q.getNextQuestionId().equals("")){
			String[] qIds = ReportBuilder.splitString(q.getNextQuestionId(), ",");
			if(qIds.length > 0){
				List qList = new ArrayList();
				Question nq = null;
				for(int i = 0; i < qIds.length; i++){
					nq = getQuestion(qIds[i]);
					if(isQuestionVisible(nq)){
						prepareQuestion(nq);
						if(!nq.isHidden()){
							qList.add(nq);
						}
					}
				}
				return qList;
			}
		}
		
		return null;
	}
	
	@Override
	public Question getQuestion(String questionId){
		if(getQuestions() == null || questionId == null)return null;
		for(int i = 0; i < getQuestions().size(); i++){
			Question question = (Question)getQuestions().get(i);
			if(question.getId().equals(questionId))
				return question;
		}
		return null;
	}

	@Override
	public HashMap getCachedQuestions() {
		return storedValues;
	}
	
	// Reads currentAnswers, so inside a loop only the current iteration's answers are visible.
	public Object getAnswer(Question q){
		if(currentAnswers == null || q == null)return null;
		return currentAnswers.get(q);
	}
	
	// Marks the question current. For a getlist question with a single (non-list) answer, it puts
	// that answer back into the stored list and persists it, so the picker can offer it again;
	// updateAnswer takes it out when a new answer is chosen.
	public void openQuestion(Question question)
	{
		logDebug("openQuestion : question=" + question);
		
		currentQuestion = question;
		
		if(question.getActions().get("getlist") != null)
		{
			Object questionAnswer = getAnswer((Question)question);
			if(questionAnswer != null
					&& !(questionAnswer instanceof ArrayList))
			{
				// add the answer of this questions to list of getlist of this question
				List list = (List)getStoredValue(question.getActions().get("getlist"));
				if(list != null)
				{
					list.add(questionAnswer);
					
					storeValue(question.getActions().get("getlist"), list, true);
				}
			}
		}
	}
	
	// Launches the screen for the question's selection model after preparing its answer. Loop
	// questions are handled first. With no iterations yet, a first iteration is created and
	// entered, its start depth is recorded, and the flow goes on to the loop question's own input
	// screen. With existing iterations and no active loop, the loop screen is shown instead. A
	// getlist question with a non-empty stored list shows the list picker when showGetList is set,
	// and selects with a getidlist action use the dynamic select screen.
	public void selectQuestion(Question question, boolean showGetList){
		logDebug("questionSelected : question=" + question + " ; showGetList=" + showGetList);
		currentQuestion = question;
		
		prepareQuestion(question);

		int selectionModel = question.getSelectionModel();
		if(question.isLoop()){
			List qLoop = (List)getQuestionAnswers().get(currentQuestion);
			if(qLoop == null){
				qLoop = new ArrayList();
				Map qa = new HashMap();
				qLoop.add(qa);
				updateAnswer(question, qLoop);
				setCurrentAnswers(qa);
				currentLoopQuestion = question;
				loopStartPosition = pathPosition;
				stepHistory.put(new Integer(loopStartPosition), new Integer(step));
			}else if(currentLoopQuestion == null){
				currentLoopQuestion = question;
				loopStartPosition = pathPosition;
				stepHistory.put(new Integer(loopStartPosition), new Integer(step));
				showLoopScreen(currentLoopQuestion);
				return;
			}
		}
		if(showGetList && question.getActions().get("getlist") != null){
			List questionAnswer = (List)getStoredValue(question.getActions().get("getlist"));
			if(questionAnswer != null && questionAnswer.size() > 0){
				Intent intent = new Intent(context, QuestionGetListActivity.class);
				intent.putExtra("qId", question.getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		if((selectionModel == 2 || selectionModel == 3) && question.getActions().get("getidlist") != null)
		{
			Intent intent = new Intent(context, QuestionDynamicSelectActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("multi", (selectionModel == 3));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(selectionModel == 2 || selectionModel == 3)
		{
			Intent intent = new Intent(context, QuestionSelectActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("multi", (selectionModel == 3));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(selectionModel == 0)
		{
			// Models 0 and 1 share the keyboard screen: 0 uses a signed decimal number input, and
			// 1 uses sentence-capitalised text and marks the keyboard as shown so it can be hidden
			// later.
			Intent intent = new Intent(context, QuestionKeyboardActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(selectionModel == 1)
		{
			Intent intent = new Intent(context, QuestionKeyboardActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			keyboardShown = true;
		}
		else if(question.getSelectionModel() == 4)
		{
			// Without capture, scans go to the dedicated scan screen; with capture, the capture
			// screen opens in "scan" mode.
			if(!captureService.isEnabled())
			{
				Intent intent = new Intent(context, QuestionScanActivity.class);
				intent.putExtra("qId", question.getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(context, QuestionCaptureActivity.class);
				intent.putExtra("qId", question.getId());
				intent.putExtra("captureType", "scan");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		else if(question.getSelectionModel() == 5)
		{
			Intent intent = new Intent(context, QuestionCaptureActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("captureType", "picture");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(question.getSelectionModel() == 10)
		{
			Intent intent = new Intent(context, QuestionCaptureActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("captureType", "document");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(question.getSelectionModel() == 6)
		{
			Intent intent = new Intent(context, QuestionCaptureActivity.class);
			intent.putExtra("qId", question.getId());
			intent.putExtra("captureType", "signature");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(selectionModel == 9)
		{
			Intent intent = new Intent(context, QuestionRegexInputActivity.class);
			intent.putExtra("qId", question.getId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else if(selectionModel == 8)
		{
			Intent intent = new Intent(context, QuestionBarcodeActivity.class);
			intent.putExtra("qId", question.getId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	// Appends a new empty iteration to an existing loop answer list and makes it current; the list
	// must already be in questionAnswers. Setting loopEntered to false tells cancelQuestion that
	// this iteration is new.
	public void createLoop(Question q){
		logDebug("createLoop : question=" + q);
		
		loopEntered = false;
		List qa = (List)questionAnswers.get(q);
		Map cqa = new HashMap();
		qa.add(cqa);
		setCurrentAnswers(cqa);
	}
	
	// Makes an existing iteration current; loopIndex must lie within the loop list.
	public void enterLoop(Question q, int loopIndex){
		logDebug("enterLoop : question=" + q + " ; loopIndex=" + loopIndex);
		
		loopEntered = true;
		setCurrentAnswers((Map)((List)getQuestionAnswers().get(q)).get(loopIndex));
	}
	
	// Deletes one iteration. Before removing it, every answer inside it that belongs to a getlist
	// question is returned to its stored list and persisted, which undoes the removal made when
	// that answer was chosen. The comparison is by identity, so the same object is not added
	// twice.
	public void removeLoop(Question q, int loopIndex){
		logDebug("removeLoop : question=" + q + " ; loopIndex=" + loopIndex);
		List qa = (List)getQuestionAnswers().get(q);
		Map a = (Map)qa.get(loopIndex);
		for(Iterator i = a.entrySet().iterator(); i.hasNext();){
			Map.Entry me = (Map.Entry)i.next();
			Question key = (Question)me.getKey();
			Object qaa = me.getValue();
			if(key.getActions().get("getlist") != null){
				List gl = (List)getStoredValue(key.getActions().get("getlist"));
				if(gl == null)gl = new ArrayList();
				boolean found = false;
				for(int i2 = 0; i2 < gl.size(); i2++){
					if(gl.get(i2) == qaa){
						found = true;
						break;
					}
				}
				if(!found)gl.add(qaa);
				storeValue(key.getActions().get("getlist"), gl, true);
			}
		}
		qa.remove(loopIndex);
	}
	
	public void setQuestions(List questions){
		this.questions = questions;
	}
	
	public List getQuestions(){
		return questions;
	}
	
	// Service methods
	
	@Override
	public String[] getServiceDependencies()
	{
		// start picks each of these services out of its components by type.
		return new String[] {com.zenvolio.service.adapter.DeviceAdapter.class.getName(), PersistenceStore.class.getName(), com.zenvolio.service.event.EventService.class.getName(), com.zenvolio.service.provisioning.ProvisioningService.class.getName(), com.zenvolio.service.capture.CaptureController.class.getName()};
	}
	
	@Override
	public String getServiceId()
	{
		return QuestionService.class.getName();
	}
	
	@Override
	public void start(ServiceComponent[] components, Context context)
	{
		this.context = context;
		
		// Store references to the necessary components
		for(int i=0; i<components.length; i++)
		{
			if(components[i] instanceof com.zenvolio.service.adapter.DeviceAdapter)
			{
				adapterManager = (com.zenvolio.service.adapter.DeviceAdapter)components[i];
			}
			else if(components[i] instanceof com.zenvolio.service.capture.CaptureController)
			{
				captureService = (com.zenvolio.service.capture.CaptureController)components[i];
			}
			else if(components[i] instanceof PersistenceStore)
			{
				persistService = (PersistenceStore)components[i];
			}
			else if(components[i] instanceof com.zenvolio.service.event.EventService)
			{
				eventManager = (com.zenvolio.service.event.EventService)components[i];
				// 27: configuration list update
				eventManager.addObserver(this, new int[]{ 27 });
			}
			else if(components[i] instanceof com.zenvolio.service.provisioning.ProvisioningService)
			{
				provisioningService = (com.zenvolio.service.provisioning.ProvisioningService)components[i];
			}
		}
		
		// Load the stored values
		loadStoredValues();
		
		if(loadFromFile)
		{
			loadQuestionnairesFromFile();
		}
		
		// Check if we have some stored questionnaires
		List list = persistService.getEntries(REPORTS_LIST_NAME);
		if(list == null || list.isEmpty())
		{
			// Request the questionnaires
			provisioningService.updateEntry("QUESTIONNAIRES", 0);
		}
	}
	
	@Override
	public void stop()
	{
	}
	
	// EventObserver methods
	
	@Override
	public void event(int id, Event evt)
	{
		// If questionnaires are loaded from file, then we can ignore all events that would write the questionnaires
		if(!loadFromFile)
		{
			// 27: configuration list update
			if(id == 27)
			{
				// An update for the list named QUESTIONNAIRES replaces the persisted definitions;
				// a null parse result deletes them.
				ConfigurationListUpdateEvent e = (ConfigurationListUpdateEvent)evt;
				if("QUESTIONNAIRES".equals(e.getListName()))
				{
					List list = parseQuestionnaires(e);
					if(list == null)
					{
						persistService.delete(REPORTS_LIST_NAME);
					}
					else
					{
						persistService.putList(REPORTS_LIST_NAME, list, false);
					}
				}
			}
		}
	}
	
	// List type 2 yields null, which makes event delete the stored definitions; type 1 with
	// updates is parsed from the string form of the updates; every other case also returns null.
	private List parseQuestionnaires(ConfigurationListUpdateEvent e)
	{
		if(e.getListType() == 2)
		{
			return null;
		}
		
		if(e.getListType() == 1 && e.getUpdates() != null)
		{
			return QuestionPathParser.parseQuestionPaths(e.getUpdates().toString());
		}
		
		e.getListType();
		
		return null;
	}
	
	// Reads definitions from filePath and stores them over the persisted ones, even when parsing
	// returns null; a missing file only logs a warning and leaves the stored definitions as they
	// are.
	private void loadQuestionnairesFromFile()
	{
		try
		{
			File f = new File(filePath);
			if(!f.exists())
			{
				log.warn("Questionnaire file not found : " + filePath);
				return;
			}
			
			List list = QuestionPathParser.readQuestionPaths(f);
			persistService.putList(REPORTS_LIST_NAME, list, false);
			
			if(list != null)
			{
				log.debug("ReportingController.updateDataFromFile() : Loaded " + list.size() + " questionnaires from file : " + filePath);
			}
			else
			{
				log.debug("ReportingController.updateDataFromFile() : Failed to load questionnaires from file : " + filePath);
			}
		}
		catch(IOException ioe)
		{
			log.error("IOException caught", ioe);
		}
	}
	
	// Called after an answer: resolves the follow-ups of the given question from the supplied
	// options. With no follow-ups, the user returns to the loop screen when the current question
	// is a loop inside an active loop, and otherwise to the list. With follow-ups, the depth rises
	// by one, the new list is recorded at that depth, the step is saved for the previous depth,
	// and step resets to 1. With showList false, the caller chooses the next screen.
	public void validateInput(Question currentQuestion, List nextQuestions, boolean showList){
		logDebug("validateInput : question=" + currentQuestion);
		
		keyboardShown = false;
		
		nextQuestions = getNextQuestions(currentQuestion, nextQuestions);
		if(nextQuestions == null || nextQuestions.size() <= 0){ // No next questions
			if(currentLoopQuestion != null && this.currentQuestion.isLoop()){
				showLoopScreen(currentLoopQuestion);
			}else{
				if(showList)showQuestionList();
			}
		}else{
			pathPosition++;
			stepAnswers.put(new Integer(pathPosition), nextQuestions);
			stepHistory.put(new Integer(pathPosition - 1), new Integer(step));
			step = 1;
			if(showList)showQuestionList();
		}
	}
	
	// Backs out of a question screen. At the loop's start depth, the loop counts as valid if the
	// loop question and the follow-ups recorded one depth further in both pass validation. A new
	// (not entered) iteration is dropped when those follow-ups are missing or invalid, and then
	// the loop screen is shown. At other depths the list is shown again.
	public void cancelQuestion(){
		keyboardShown = false;
		
		if(currentLoopQuestion != null && pathPosition == loopStartPosition){
			Object qa = getQuestionAnswers().get(currentLoopQuestion);
			if(qa == null){
				log.warn("cancelQuestion : Loop is null !");
				showQuestionList();
				return;
			}
			boolean valid = false;
			List nextQuestions = (List)stepAnswers.get(new Integer(pathPosition + 1));
			if(isQuestionValid(currentLoopQuestion) && allQuestionsValid(nextQuestions)){
				valid = true;
			}
			if(!loopEntered && ((nextQuestions != null && nextQuestions.size() > 0 && !valid) || nextQuestions == null)){
				// Drop the last loop answer unless an existing loop entry was being edited
				removeLastLoopAnswer(currentLoopQuestion);
			}
			showLoopScreen(currentLoopQuestion);
		}else{
			showQuestionList();
		}
	}
	
	// Questions recorded for the current depth, or null if none were recorded.
	public List getStepAnswers(){
		return (List)stepAnswers.get(new Integer(pathPosition));
	}
	
	// Setting navigationPending lets finishQuestionPath detect that a list was opened again.
	public void showQuestionList(){
		navigationPending = true;
		Intent intent = new Intent(context, QuestionListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void showLoopScreen(Question q){
		Intent intent = new Intent(context, QuestionLoopActivity.class);
		intent.putExtra("qId", q.getId());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	// At depth 0 it cancels the whole path: getCachedPaths cleans up, the answers go to onReport,
	// and true is returned. Otherwise the list at the current depth is validated before moving up
	// one depth and restoring that depth's step. Arriving back at the loop's start depth drops the
	// last iteration if that list was invalid.
	public boolean goBack(){
		if(pathPosition == 0){
			getResultHandler().onReport(questionPath, getCachedPaths());
			FWController.getInstance().setReportingIdle(true);
			return true;
		}
		boolean valid = allQuestionsValid(getStepAnswers());
		pathPosition--;
		// stepHistory needs an entry for the new depth; a missing one unboxes null and throws.
		step = ((Integer)stepHistory.get(new Integer(pathPosition))).intValue();
		if(currentLoopQuestion != null){
			if(pathPosition == loopStartPosition){
				List qList = (List)getQuestionAnswers().get(currentLoopQuestion);
				if (qList.size() > 0 && !valid){
					removeLastLoopAnswer(currentLoopQuestion);
				}
				showLoopScreen(currentLoopQuestion);
			}else{
				showQuestionList();
			}
		}else{
			showQuestionList();
		}
		return false;
	}
	
	// Same as goBack, except that outside a loop it shows the list without moving up a depth or
	// validating.
	public boolean goBackInLoop(){
		if(pathPosition == 0){
			getResultHandler().onReport(questionPath, getCachedPaths());
			FWController.getInstance().setReportingIdle(true);
			return true;
		}
		if(currentLoopQuestion != null){
			boolean valid = allQuestionsValid(getStepAnswers());
			pathPosition--;
			step = ((Integer)stepHistory.get(new Integer(pathPosition))).intValue();
			if(pathPosition == loopStartPosition){
				List qList = (List)getQuestionAnswers().get(currentLoopQuestion);
				if (qList.size() > 0 && !valid){
					removeLastLoopAnswer(currentLoopQuestion);
				}
				showLoopScreen(currentLoopQuestion);
			}else{
				showQuestionList();
			}
		}else{
			showQuestionList();
		}
		return false;
	}
	
	// At depth 0 it finishes the path instead of cancelling; otherwise it moves up one depth
	// without validating or dropping loop iterations.
	public boolean goBackOrFinish(){
		if(pathPosition == 0)return finishQuestionPath();
		
		pathPosition--;
		step = ((Integer)stepHistory.get(new Integer(pathPosition))).intValue();
		if(currentLoopQuestion != null){
			if(pathPosition == loopStartPosition){
				showLoopScreen(currentLoopQuestion);
			}else{
				showQuestionList();
			}
		}else{
			showQuestionList();
		}
		return false;
	}
	
	public boolean isAtStart(){
		return pathPosition == 0;
	}
	
	// Leaves the loop: answers revert to the top-level map, and navigation returns to the depth
	// where the loop started.
	public void exitLoop(){
		logDebug("exitLoop");
		
		setCurrentAnswers(getQuestionAnswers());
		currentLoopQuestion = null;
		pathPosition = loopStartPosition;
		step = ((Integer)stepHistory.get(new Integer(pathPosition))).intValue();
		showQuestionList();
	}
	
	// Drops the newest iteration; does nothing when the list is empty.
	public void removeLastLoopAnswer(Question q){
		List qList = (List)getQuestionAnswers().get(q);
		int numAnswers = qList.size();
		logDebug("removeLoop : question=" + q + " ; numAnswers=" + numAnswers);
		if(numAnswers > 0)
		{
			removeLoop(q, numAnswers - 1);
		}
	}
	
	// Chooses a title by reference id. Activity paths format the label of the activity found by
	// referenceType into a resource string; an unknown activity or any other id gives an empty
	// string.
	public String getQuestionPathTitle()
	{
		if("ACT".equals(getReferenceId()))
		{
			String title = "";
			
			Activity a = FWController.getInstance().getActivityManager().getActivity(getReferenceType());
			if(a != null)
			{
				title = String.format(FWController.getInstance().getResources().getString(R.string.questionPathActivity), a.getActivityLabel());
			}
			
			return title;
		}
		else if("TRIP".equals(getReferenceId()))
		{
			return FWController.getInstance().getResources().getString(R.string.questionPathTrip);
		}
		else if("LOC".equals(getReferenceId()))
		{
			return FWController.getInstance().getResources().getString(R.string.questionPathLocation);
		}
		else if("TASK".equals(getReferenceId()))
		{
			return FWController.getInstance().getResources().getString(R.string.questionPathTask);
		}
		else
		{
			return "";
		}
	}
	
	// Returns false when no capture service is bound.
	public boolean isCaptureAvailable()
	{
		return captureService != null ? captureService.isEnabled() : false;
	}
	
	// Collects the values of each scan question's answer map as attachment ids. It also builds a
	// body of "label : answer" lines from text or numeric questions whose id starts with "SCAN_".
	// Mail is sent only when at least one scan question has an answer. For example, a scan answer
	// {d1 → doc1} plus a SCAN_REF answer "42" gives one attachment, doc1, and the body "<label> :
	// 42" followed by a newline.
	private void emailScanDocuments()
	{
		if(!showScanQuestions)return;
		Resources resources = context.getResources();
		List attachedFiles = new ArrayList();
		StringBuilder sb = new StringBuilder();
		
		boolean found = false;
		
		for(int i = 0; i < questions.size(); i++)
		{
			Question q = (Question)questions.get(i);
			if(q.getSelectionModel() == 4)
			{
				Map qa = (Map)getAnswer(q);
				if(qa == null)continue;
				for(String id : (Collection<String>)qa.values())
				{
					attachedFiles.add(id);
					log.debug("Added document : " + id);
				}
				found = true;
			}
			else
			{
				if(q.getId().startsWith("SCAN_"))
				{
					if(q.getSelectionModel() == 1 || q.getSelectionModel() == 0)
					{
						String qa = (String)getAnswer(q);
						if(qa == null)continue;
						sb.append(q.getLabel(resources.getConfiguration().locale.getLanguage(), getDefaultLanguage()));
						sb.append(" : " + qa + "\n");
					}
				}
			}
		}
		
		if(found)
		{
			FWController.getInstance().getEmailService().sendEmail(context, resources.getString(R.string.emailScanSubject), sb.toString(), new ArrayList(attachedFiles));
		}
	}
	
	// Logs only when extra debug is enabled.
	private void logDebug(String msg)
	{
		if(extraDebug)
		{
			log.debug(msg);
		}
	}
	
	// Reloads from persistence: persistedValues becomes the persisted map (an empty map if there
	// is none), and storedValues becomes a shallow copy of it, so list values are shared between
	// the two maps. The backup is cleared.
	public void loadStoredValues()
	{
		persistedValues = (HashMap)persistService.get(REPORTING_VALUES_KEY, false);
		
		if(persistedValues == null){
			persistedValues = new HashMap();
		}
		
		storedValues = new HashMap(persistedValues);
		persistedBackup = null;
	}
	
	// Reads the in-memory map, which can differ from the persisted one after changes made with
	// persist false.
	public Object getStoredValue(Object key)
	{
		logDebug("Getting stored value for key : '" + key + "'");
		return storedValues.get(key);
	}
	
	public Object getPersistedValue(Object key)
	{
		logDebug("Getting persisted stored value for key : '" + key + "'");
		
		return persistedValues.get(key);
	}
	
	// Updates the in-memory map and, when persist is set, also writes the whole persisted map back
	// to persistence.
	public void storeValue(Object key, Object value, boolean persist)
	{
		logDebug("Updating stored value for key : '" + key + "' => '" + value + "'");

		storedValues.remove(key);
		storedValues.put(key, value);
		logStoredValues(storedValues, "updated in memory stored values");
		
		if(persist)
		{	
			persistValue(key,value);
		}
	}

	// Changes only persistedValues and persistence, leaving storedValues as it is; updateAnswer
	// relies on this to update the persisted getlist separately from the in-memory one.
	public void persistValue(Object key, Object value)
	{
		logDebug("Updating persisted stored value for key : '" + key + "'");
		
		persistedValues.put(key, value);
		persistService.put(REPORTING_VALUES_KEY, persistedValues, false);
		logStoredValues(persistedValues, "updated persisted stored values");
	}
	
	// With persist false only memory changes, so the key comes back after the next
	// loadStoredValues.
	public void removeStoredValue(Object key, boolean persist)
	{
		logDebug("Removing stored value for key : '" + key + "' ; persist : " + persist);
		
		storedValues.remove(key);

		if(persist)
		{
			persistedValues.remove(key);
			persistService.put(REPORTING_VALUES_KEY, persistedValues, false);
		}
	}
	
	public void clearStoredValues(boolean persist)
	{
		logDebug("Clearing stored values ; persist : " + persist);
		
		storedValues.clear();
		
		if(persist)
		{
			persistedValues.clear();
			persistService.put(REPORTING_VALUES_KEY, persistedValues, false);
		}
	}
	
	// Logs each entry of a store map through logDebug, so nothing is printed unless extra debug is
	// on; list values are logged element by element.
	private void logStoredValues(Map values, String descr)
	{
		if(values == null && !extraDebug)return;
		
		logDebug("Logging stored values - " + descr);
		for(Iterator it = values.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry)it.next();
			if(e.getValue() instanceof String)
			{
				logDebug(" - '" + (String)e.getKey() + "' => '" + (String)e.getValue() + "'");
			}
			else if(e.getValue() instanceof List)
			{
				logDebug(" - " + (String)e.getKey() + " is a list");
				logListValues((List)e.getValue());
			}
			else
			{
				logDebug(" - '" + (String)e.getKey() + "' => '" + e.getValue() + "' - object");
			}
		}
		
		logDebug("~ Logging stored values - " + descr);
	}
	
	// Logs String elements and recurses into nested lists; elements of other types are skipped.
	private void logListValues(List values)
	{
		for(int i=0; i<values.size(); i++)
		{
			Object o = values.get(i);
			if(o instanceof String)
			{
				logDebug("___- '" + (String)o + "'");
			}
			else if(o instanceof List)
			{
				logListValues((List)o);
			}
		}
	}

	@Override
	public Map getCachedPaths() {
		if(getQuestions() == null)return null;
		logDebug("Cancel current report");
		if(persistedBackup != null){
			// Only persistence gets the snapshot back; persistedValues and storedValues in memory
			// keep their changes until the next loadStoredValues.
			persistService.put(REPORTING_VALUES_KEY, persistedBackup, false);
			logStoredValues(persistedBackup, "persisted values after restoring stored values from before extra actions");
		}
		setCurrentAnswers(getQuestionAnswers());
		for(int i = 0; i < getQuestions().size(); i++){
			Question q = (Question)getQuestions().get(i);
			if(q.isLoop()){
				List qa = (List)getAnswer(q);
				if(qa == null)continue;
				// Iterates backwards so that removing an iteration does not shift the ones still
				// to be checked.
				for(int i2 = qa.size() - 1; i2 >= 0; i2--){
					enterLoop(q, i2);
					// Loop follow-ups are taken from all options of the loop question, while
					// currentAnswers points at that iteration.
					List nextQuestions = getNextQuestions(q, q.getQuestionOptions());
					if(!allQuestionsValid(nextQuestions)){
						removeLoop(q, i2);
					}
				}
				setCurrentAnswers(getQuestionAnswers());
			}
			
			if(isCaptureAvailable())
			{
				if(q.getSelectionModel() == 5 || q.getSelectionModel() == 6 || q.getSelectionModel() == 4 || q.getSelectionModel() == 10)
				{
					Object qa = currentAnswers.get(q);
					if(qa != null)
					{
						captureService.removeStore((String)qa);
					}
				}
			}
		}
		
		Map a = getQuestionAnswers();		
		setQuestions(null);
		FWController.getInstance().setReportingIdle(true);
		// Hides the soft keyboard only if a text screen was launched during this path and the
		// input method is active.
		if(keyboardShown){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
			}
			keyboardShown = false;
		}
		return a;
	}

	@Override
	public Map getCachedReports() {
		logDebug("Delay current report");
		setCurrentAnswers(getQuestionAnswers());
		for(int i = 0; i < getQuestions().size(); i++){
			Question q = (Question)getQuestions().get(i);
			if(q.isLoop()){
				List qa = (List)getAnswer(q);
				if(qa == null)continue;
				for(int i2 = qa.size() - 1; i2 >= 0; i2--){
					enterLoop(q, i2);
					List nextQuestions = getNextQuestions(q, q.getQuestionOptions());
					if(!allQuestionsValid(nextQuestions)){
						removeLoop(q, i2);
					}
				}
				setCurrentAnswers(getQuestionAnswers());
			}
		}
		
		Map a = getQuestionAnswers();		
		setQuestions(null);
		FWController.getInstance().setReportingIdle(true);
		if(keyboardShown){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
			}
			keyboardShown = false;
		}
		return a;
	}
	
	public void setCancelAllowed(boolean cancelAllowed){
		this.cancelAllowed = cancelAllowed;
	}
	
	public boolean isCancelAllowed(){
		return cancelAllowed;
	}
	
	// ServiceComponent methods
	
	@Override
	public String getServiceConfigurationId()
	{
		return "reporting";
	}
	
	@Override
	public int getServiceConfigurationResourceId()
	{
		return R.xml.reporting;
	}
	
	// ConfigurationObserver methods
	
	@Override
	public void configurationUpdated(Map parameters)
	{
		// Only keys present in the map are applied, so a partial update keeps earlier settings; a
		// null map is ignored.
		if(parameters == null)return;
		
		Object val = parameters.get(PARAM_LOAD_FROM_FILE);
		if(val != null)
		{
			loadFromFile = Boolean.valueOf((String)val).booleanValue();
		}
		
		val = parameters.get(PARAM_FILE_PATH);
		if(val != null)
		{
			filePath = (String)val;
		}
		
		val = parameters.get(PARAM_SHOW_SCAN_QUESTIONS);
		if(val != null)
		{
			showScanQuestions = Boolean.valueOf((String)val).booleanValue();
		}
		
		val = parameters.get(PARAM_ENABLE_EXTRA_DEBUG);
		if(val != null)
		{
			extraDebug = Boolean.valueOf((String)val).booleanValue();
		}
	}
}
