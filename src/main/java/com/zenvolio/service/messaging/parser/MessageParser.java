package com.zenvolio.service.messaging.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the predefined messages in JSON format.
 */
public class MessageParser {

    /**
     * Key of the expected JSON document, e.g. {"messages":["On my way","Arrived"]}.
     */
    private static final String MESSAGES = "messages";

    /**
     * Parse the content of the specified JSON string.
     *
     * @param json The json string with the predefined messages.
     * @return The list of message texts (String).
     */
    public static List parse(String json) {

        // Like the contact parsers, a JSONException ends parsing and returns the messages found
        // so far.
        List messages = new ArrayList();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray jsonMessageList = root.optJSONArray(MESSAGES);

            if (jsonMessageList != null) {
                for (int i = 0; i < jsonMessageList.length(); i++) {
                    messages.add(jsonMessageList.getString(i));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return messages;
    }
}
