/*
 * Converts a JSON "operation" object into an Operation of type "upd" or "del", with "upd" taking
 * precedence. It hands the nested trips, locations and attachments, or the referenced trip,
 * location and task, to the taskmanagement and attachment parsers. The operation id is read first
 * so that, if any later step throws, a NOK OperationResult for that id can be posted through the
 * EventService. After that the method returns whatever Operation it had built so far.
 */
package com.zenvolio.service.protocol.parser;

import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.TaskManagerOperationResultEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.model.attachments.OperationResult;
import com.zenvolio.service.model.taskmanager.TaskManagerException;
import com.zenvolio.service.protocol.parser.attachment.AttachmentParser;
import com.zenvolio.service.protocol.parser.taskmanagement.LocationParser;
import com.zenvolio.service.protocol.parser.taskmanagement.TaskParser;
import com.zenvolio.service.protocol.parser.taskmanagement.TripParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class JsonTaskManagerDataParser {
	
	private static final Logger LOG = LogManager.createLogger("protocol.parser.JSONTaskManagerDataParser");
	
	/**
	 * Reads the whole file into one string with line breaks dropped; an IOException reaches the
	 * caller and nothing is posted.
	 */
	public static Operation parseFile(File file, EventService eventService) throws IOException {
		StringBuffer strbuf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			for (;;) {
				String line = reader.readLine();
				if (line == null)
					break;
				strbuf.append(line);
			}
		} finally {
			reader.close();
		}
		return parse(strbuf.toString(), eventService);
	}

	public static Operation parse(String text, EventService eventService) {
		JSONObject json;
		// Stays null only if the text or its "operation" object can't be parsed, which is what the
		// caller then gets back.
		Operation taskData = null;
		
		// extract the id in a first pass, we need it to generate a proper response in case of an exception
		// to make sure the server knows what went wrong
		String operationId = null;
		try {			
			json = new JSONObject(text).getJSONObject("operation");
		    // optString yields "" for a missing id and the text form of a number, so 3112 becomes
		    // "3112"; from here on a failure can be reported against this id.
		    operationId = json.optString("id");
		    
		    // determine operation (upd or del)
		    taskData = new Operation(operationId, "upd");
			JSONObject updData = json.optJSONObject(taskData.getType());
			if (updData != null) {		    
		    
			    // see if there is an ignore option in the operation tag
			    taskData.setIgnoreActive(updData.optBoolean("ignore"));
			    
			    // set the update mode
			    String mode = updData.optString("mode", null);
			    // Without a "mode" key the Operation keeps its own default update mode.
			    if (mode != null) {
			    	taskData.setUpdateMode(mode);
			    }
			    
			    // parse it further
			    fillOperation(updData, taskData);
			} else {
				// it must be a del operation
				taskData = new Operation(operationId, "del");
				JSONObject delData = json.optJSONObject(taskData.getType());
				taskData.setIgnoreActive(delData.optBoolean("ignore"));
				// The "force" flag likewise defaults to false.
				taskData.setForceDelete(delData.optBoolean("force"));
				
				if (delData != null) {
					fillOperation(delData, taskData);
				}
			}
		} catch (Throwable e) {
			// Throwable also catches runtime errors raised inside the nested parsers, so partial
			// Operations can be returned after a logged error.
			LOG.error("Error while parsing taskmanager data", e);
			
			// The NOK result is posted only when an event service was passed and the id was read;
			// otherwise the error is only logged.
			if (eventService != null && operationId != null) {
				// The exception message is wrapped as a device error so the server can see what
				// went wrong for this operation.
				OperationResult operationResult = OperationResult.getNOK(operationId, TaskManagerException.getDeviceErrorException(e.getMessage()), null);
				eventService.postEvent(200, new TaskManagerOperationResultEvent(operationResult));
			}
		}		
		return taskData;
	}

	/**
	 * Picks the child parsers by operation type and passes each child object straight to its
	 * parser; optJSONObject makes that object null when its key is absent.
	 */
	private static void fillOperation(JSONObject jsonObject, Operation operation) {
		if (jsonObject != null) {
		    if (operation.getType().equals("upd")) {
		    	TripParser.parseTrips(jsonObject.optJSONObject("trips"), operation);
		    	LocationParser.parseLocations(null, jsonObject.optJSONObject("locs"), operation);
		    	AttachmentParser.parseAttachmentInto(jsonObject.optJSONObject("refAtt"), operation);
		    } else {
		    	TripParser.parseTripRef(jsonObject.optJSONObject("trip"), operation);
		    	LocationParser.parseLocationRef(jsonObject.optJSONObject("location"), operation);
		    	TaskParser.parseTaskRef(jsonObject.optJSONObject("task"), operation);
		    }
	    }
	}


	/**
	 * Parses a sample "upd" operation with no event service and prints the result, so any failure
	 * is only logged and the printed value may be partial or null.
	 */
	public static void main(String[] args) {
		try {
			
			Operation operation = JsonTaskManagerDataParser.parse("{\"operation\":{\"id\":3112,\"asset\":{\"code\":\"0002\",\"systemId\":39},\"deviceCode\":\"IMEI_000000000000000\",\"upd\":{\"trips\":{\"trip\":{\"code\":\"ab360f80-8edd-4d72-8d78-433a3cc3bf58\",\"name\":\"54292-001\",\"desc\":\"Container: KKTU 742602 7; type: 20DV; lading: 3670 kg 260 cartons Grille Ventilationer\",\"locs\":{\"location\":[{\"code\":\"e7c29d97-d886-419c-81d7-e503fe5197e7\",\"name\":\"Example Terminal Harbour Road 1 1000 AA Example City\",\"pos\":{\"coordinate\":{\"lat\":0,\"long\":0}},\"contacts\":{\"contact\":{\"organisation\":\"EXTERM\",\"name\":\"Example Terminal\",\"phone\":0}},\"tasks\":{\"task\":{\"code\":\"5f2e1d47-c248-44cf-b436-92c149c23520\",\"name\":\"Referentie: G63268; datum\\/tijd: 16-06-2011\\/13:50; details: COSCO THAILAND\",\"taskType\":\"ACTCUTK\"}}},{\"code\":\"18fa8f9c-cdbb-4752-953f-bfebd12ef926\",\"name\":\"Sample Plastics bv Main Street 2 2000 BB Sample Town\",\"pos\":{\"coordinate\":{\"lat\":0,\"long\":0}},\"contacts\":{\"contact\":{\"organisation\":\"SAMPLTWN\",\"name\":\"Sample Plastics bv\",\"phone\":\"0000-000000\"}},\"tasks\":{\"task\":{\"code\":\"82e859af-7ff1-4a29-a40a-862054c305b2\",\"name\":\"Referentie: ; datum\\/tijd: 17-06-2011\\/07:00\",\"taskType\":\"ACTDLTK\"}}},{\"code\":\"bd76c0a3-6567-418e-b260-bb91300a1789\",\"name\":\"Example Terminal Harbour Road 1 1000 AA Example City\",\"pos\":{\"coordinate\":{\"lat\":0,\"long\":0}},\"contacts\":{\"contact\":{\"organisation\":\"EXTERM\",\"name\":\"Example Terminal\",\"phone\":0}},\"tasks\":{\"task\":{\"code\":\"0dbd0038-2790-470a-b572-58672731372c\",\"name\":\"Referentie: KKKMT; datum\\/tijd: 17-06-2011\\/; \",\"taskType\":\"ACTCDTK\"}}}]}}}}}}", null);

			System.out.println(operation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
