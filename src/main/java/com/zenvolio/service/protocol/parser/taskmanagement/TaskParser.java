/*
 * Reads the tasks element of a location into Task objects, which are added as children of that
 * Location, and also builds task references that are registered on an Operation. Each full task
 * gets its identity, name, type, planned times, attachment references and properties, with dates
 * going through DateTimeParser and properties through PropertyParser.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

import com.zenvolio.service.protocol.parser.JsonMessageParser;
import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.protocol.parser.properties.PropertyParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskParser {

	/**
	 * Parsing the tasks element, which may contain an array of task elements or
	 * a single task element.
	 */
	public static void parseTasks(Location parentLocation, JSONObject element) {
		if (element != null) {
			// task holds either one object or an array, so only one of the two lookups is
			// non-null; array elements that are not objects are skipped.
			parseTaskList(parentLocation, element.optJSONObject(TaskManagementKeys.taskKey), element.optJSONArray(TaskManagementKeys.taskKey));
		}
	}

	private static void parseTaskList(Location location, JSONObject task, JSONArray tasks) {
		if (tasks != null) {
			for (int i = 0; i < tasks.length(); i++) {
				parseTask(location, tasks.optJSONObject(i));
			}
		}
		if (task != null) {
			parseTask(location, task);
		}
	}

	private static void parseTask(Location parentLocation, JSONObject task) {
		if (task != null) {
			String id = task.optString(TaskManagementKeys.idKey);
			String code = task.optString(TaskManagementKeys.codeKey);
			// id is used when non-empty, otherwise code; a task with an empty id and code "T3"
			// gets identifier "T3".
			Task aTask = new Task(id != null && id.length() > 0 ? id : code);
			aTask.setCode(code);
			aTask.setName(task.optString(TaskManagementKeys.nameKey));
			// Description and taskType default to null, whereas a missing name is an empty string,
			// seq is 0 and missing times become 0.
			aTask.setDescription(task.optString(TaskManagementKeys.descriptionKey, null));
			aTask.setSequence(task.optLong(TaskManagementKeys.sequenceKey));
			aTask.setType(task.optString(TaskManagementKeys.taskTypeKey, null));
			aTask.setPlannedStartTime(DateTimeParser.parseDateTime(task
					.optString(TaskManagementKeys.plannedStartKey)));
			aTask.setPlannedEndTime(DateTimeParser.parseDateTime(task.optString(TaskManagementKeys.plannedEndKey)));
			aTask.setAttachmentReferences(JsonMessageParser.parseAttachmentReferences(
					task.optJSONObject(TaskManagementKeys.attRefsKey)));
			
			// A single prop object is wrapped in a one-element list; if it fails to parse, no
			// properties are set.
			JSONObject propsJObj = task.optJSONObject(TaskManagementKeys.propsKey);
			if(propsJObj != null)
			{
				JSONArray propsJArr = propsJObj.optJSONArray(TaskManagementKeys.propKey);
				if(propsJArr != null)
				{
					aTask.setProperties(PropertyParser.parseProperties(propsJArr));
				}
				else
				{
					JSONObject propJObj = propsJObj.optJSONObject(TaskManagementKeys.propKey);
					if(propJObj != null)
					{
						Property property = PropertyParser.parseProperty(propJObj);
						if(property != null)
						{
							List properties = new ArrayList();
							properties.add(property);
							aTask.setProperties(properties);
						}
					}					
				}
			}

			parentLocation.addChild(aTask);
		}
	}

	/**
	 * A reference task carries only id, code and the ref flag, and it is registered on the
	 * operation instead of on a location.
	 */
	public static void parseTaskRef(JSONObject taskJObj, Operation operation) {
		if (taskJObj != null) {
			String id = taskJObj.optString(TaskManagementKeys.idKey);
			String code = taskJObj.optString(TaskManagementKeys.codeKey);
			Task taskRef = new Task(id != null && id.length() > 0 ? id : code);
			taskRef.setCode(code);
			taskRef.setRef(true);
			operation.registerTask(taskRef);
		}
	}

}
