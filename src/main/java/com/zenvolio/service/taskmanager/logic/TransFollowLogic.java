/*
 * Connects task-manager activity to TransFollow by queuing intents for TransFollowActivity on a
 * TransFollowManager. A login is queued at construction when TransFollow is installed, on every
 * properties change, and one second after event 13 on a new thread. Event 14 queues a logout when
 * automatic logout is configured. Each data commit queues a preload of freight document keys, and
 * answered report questions with ids TF-COMMENT1 to TF-COMMENT50 become comments on the reporting
 * entity's freight documents.
 */
package com.zenvolio.service.taskmanager.logic;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.properties.PropertiesListener;
import com.zenvolio.service.properties.PropertiesService;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.QuestionPath;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.integration.TransFollowActivity;
import com.zenvolio.service.taskmanager.integration.TransFollowFreightDocument;
import com.zenvolio.service.taskmanager.integration.TransFollowManager;
import com.zenvolio.service.taskmanager.state.EntityReportListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.properties.PropertyQueries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransFollowLogic implements EventObserver, PropertiesListener, CommitListener, EntityReportListener {

	private static final Logger logger = LogManager.createLogger("taskmanager.logic.TransFollowLogic");

	private Context context;
	private TaskManagerService taskManager;
	private EventService eventManager;
	private PropertiesService propertiesManager;
	private ThirdPartyService thirdPartyManager;
	private TaskManagerConfiguration configuration;
	private DataManagerContract dataManager;
	private EntityStateManager stateManager;
	/**
	 * Every intent built in this class goes through this manager's queue.
	 */
	private TransFollowManager integration;

	public TransFollowLogic(Context context, TaskManagerService taskManager, EventService eventManager,
							PropertiesService propertiesManager, ThirdPartyService thirdPartyManager,
							TaskManagerConfiguration configuration, DataManagerContract dataManager,
							EntityStateManager stateManager, TransFollowManager integration) {
		this.context = context;
		this.taskManager = taskManager;
		this.eventManager = eventManager;
		this.propertiesManager = propertiesManager;
		this.thirdPartyManager = thirdPartyManager;
		this.configuration = configuration;
		this.dataManager = dataManager;
		this.stateManager = stateManager;
		this.integration = integration;

		dataManager.addCommitListener(this);
		stateManager.addReportListener(this);
		eventManager.addObserver(this, new int[] { 13, 14 });
		this.propertiesManager.addListener(this);

		// Only the first login depends on the installed check; onPropertiesChanged later calls
		// performLogin without it.
		if (this.taskManager.isTransFollowInstalled()) {
			performLogin();
		}
	}

	@Override
	public void event(int eventId, Event event) {
		// Logout needs both the automatic-logout flag and an installed TransFollow. The event-13
		// login runs on a fresh thread through TransFollowLoginTask, so event() returns without
		// waiting out its one-second delay.
		if (eventId == 14) {

			// logout of transfollow
			if (configuration.isTransFollowAutomaticLogout() && taskManager.isTransFollowInstalled()) {
				logout();
			}
		} else if (eventId == 13 && taskManager.isTransFollowInstalled()) {

			new Thread(new TransFollowLoginTask(this)).start();
		}
	}

	@Override
	public void onCommit() {
		// Runs on every commit, not only the first, so preloads can repeat for the same documents.
		preloadDocuments();
	}

	@Override
	public void onPropertiesChanged() {
		performLogin();
	}

	/**
	 * maps questions to transfollow fields : TF-COMMENT1 ... TF-COMMENT50.  selected options will be separated by a comma and space
	 */
	@Override
	public void onReportReady(Entity entity, int entityState, List definitions, Map answers, QuestionPath activePath) {
		// Nothing is sent unless TransFollow is installed and both definitions and answers are
		// present.
		if (!taskManager.isTransFollowInstalled() || definitions == null || definitions.isEmpty() || answers == null) {
			return;
		}

		// Labels are looked up with the device locale's language, together with the active path's
		// default language.
		String language = context.getResources().getConfiguration().locale.getLanguage();

		// Indexes 1 through 50 are tried in order, and each resolves to at most one question, so a
		// report yields at most 50 comments per document.
		int index = 1;
		while (index <= 50) {
			Question definition = findQuestion("TF-COMMENT" + index, definitions);

			if (definition != null) {
				Object answer = answers.get(definition);
				// Loop questions are skipped. The comment text is the question label, a space,
				// then the answer.
				if (answer != null && !definition.isLoop()) {
					int selectionModel = definition.getSelectionModel();

					StringBuffer comment = new StringBuffer();
					comment.append(definition.getLabel(language, activePath.getDefaultLanguage()) + " ");

					// Models 2 and 3 store a Map keyed by option id. Each option's label is
					// appended in the map's iteration order, separated by ", ". Example: label
					// "Damage" with options labelled Box and Pallet gives "Damage Box, Pallet".
					if (selectionModel == 2 || selectionModel == 3) {
						Map answerMap = (Map)answer;
						Set optionKeys = answerMap.keySet();
						Iterator itOption = optionKeys.iterator();
						boolean comma = false;
						while (itOption.hasNext()) {
							if (comma) {
								comment.append(", ");
							} else {
								comma = true;
							}

							String optionId = (String)itOption.next();

							comment.append(definition.getQuestionOptionById(optionId)
									.getLabel(language, activePath.getDefaultLanguage()));
						}
					} else if (selectionModel == 1 || selectionModel == 0) {
						// Models 0 and 1 hold a String that is appended as is; any other model
						// leaves only the label.
						comment.append((String)answer);
					}

					if (comment.toString().length() > 0) {
						// The same comment goes out as one add_comment intent per freight document
						// of the reporting entity.
						List transFollowFreightDocumentList = entity.getTransFollowFreightDocuments();

						if (transFollowFreightDocumentList != null && !transFollowFreightDocumentList.isEmpty()) {
							Iterator iterator = transFollowFreightDocumentList.iterator();

							while (iterator.hasNext()) {
								TransFollowFreightDocument document = (TransFollowFreightDocument)iterator.next();
								addComment(document, comment.toString());
							}
						}
					}
				}

			}

			index++;
		}
	}

	/**
	 * Returns the first question, in list order, whose id starts with the prefix and is not
	 * followed by another digit. So prefix TF-COMMENT1 matches TF-COMMENT1 and TF-COMMENT1a but
	 * not TF-COMMENT10. A null prefix or list returns null.
	 */
	private Question findQuestion(String prefix, List questions) {
		if (prefix == null || questions == null) {
			return null;
		}

		Iterator it = questions.iterator();
		while (it.hasNext()) {
			Question q = (Question)it.next();
			String id = q.getId();
			if (id.startsWith(prefix)
					&& (id.length() == prefix.length() || !Character.isDigit(id.charAt(prefix.length())))) {
				return q;
			}
		}

		return null;
	}

	/**
	 * Tries credential sources in order: current user properties, then device, then generic. The
	 * first level holding both a login and a pass key wins, and later levels are skipped. Example:
	 * a user login without a user pass falls through to the device properties. If no level has
	 * both, nothing is queued.
	 */
	public void performLogin() {
        boolean loginMade = false;

        List<Property> userProperties = propertiesManager.getCurrentUserProperties();
        if (userProperties != null) {
            Property loginProperty = PropertyQueries.findByKey("tf.user.login", userProperties);
            Property passProperty = PropertyQueries.findByKey("tf.user.pass", userProperties);
            if (loginProperty != null && passProperty != null) {
                String login = loginProperty.getValue();
                String pass = passProperty.getValue();
                logger.debug("Performing TransFollow user login : " + login);
                login(login, pass);
                loginMade = true;
            }
        }

        if (!loginMade) {
            List<Property> deviceProperties = propertiesManager.getDeviceProperties();
            if (deviceProperties != null) {
                Property loginProperty = PropertyQueries.findByKey("tf.device.login", deviceProperties);
                Property passProperty = PropertyQueries.findByKey("tf.device.pass", deviceProperties);
                if (loginProperty != null && passProperty != null) {
                    String login = loginProperty.getValue();
                    String pass = passProperty.getValue();
                    logger.debug("Performing TransFollow device login : " + login);
                    login(login, pass);
                    loginMade = true;
                }
            }
        }

        if (!loginMade) {
            List<Property> properties = propertiesManager.getProperties();
            if (properties != null) {
                Property loginProperty = PropertyQueries.findByKey("tf.generic.login", properties);
                Property passProperty = PropertyQueries.findByKey("tf.generic.pass", properties);
                if (loginProperty != null && passProperty != null) {
                    String login = loginProperty.getValue();
                    String pass = passProperty.getValue();
                    logger.debug("Performing TransFollow generic login : " + login);
                    login(login, pass);
                }
            }
        }
	}

	/**
	 * Queues, rather than starts, an intent with action login and both values as extras.
	 */
	public void login(String user, String pass) {
		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra("action", "login");
		intent.putExtra("user", user);
		intent.putExtra("pass", pass);
		integration.queueIntent(intent);
	}

	public void logout() {
		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra("action", "logout");
		integration.queueIntent(intent);
	}

	/**
	 * collectDocumentKeys gathers keys into docs from all current entities; an empty result sends
	 * nothing.
	 */
	public void preloadDocuments() {
		ArrayList<String> docs = new ArrayList<String>();
		integration.collectDocumentKeys(dataManager.getEntities(), docs);

		if (!docs.isEmpty()) {
			sendPreload(docs);
		}
	}

	/**
	 * The keys travel as the PRELOAD_DOCUMENTS string list extra under action preload.
	 */
	private void sendPreload(ArrayList<String> docids) {
		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra("action", "preload");
		intent.putStringArrayListExtra("PRELOAD_DOCUMENTS", docids);
		integration.queueIntent(intent);
	}

	private void addComment(TransFollowFreightDocument document, String comment) {
		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra("action", "add_comment");
		intent.putExtra("fdid", document.getKey());
		intent.putExtra("comment", comment);
		// carrier_code is added only when the document has one, as sendFreightUpdates in
		// StateLogic also does.
		if (document.getCarrierCode() != null) {
			intent.putExtra("carrier_code", document.getCarrierCode());
		}
		integration.queueIntent(intent);
	}
}
