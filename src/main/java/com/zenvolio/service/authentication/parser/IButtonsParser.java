package com.zenvolio.service.authentication.parser;

import com.zenvolio.service.authentication.model.IButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the JSON content of the USER_KEYS list for a collection of IButtons.
 */
public class IButtonsParser {

    private static final String keysKey = "user-key";

    private static final String userKey = "user";
    private static final String keyKey = "key";

    /**
     * Returns null when the content is not valid JSON, lacks a "user-key" array, or any entry is
     * not an object. An empty array gives an empty list. One bad entry discards the whole list.
     */
    public static List parseIButtons(String content) {
        List result = new ArrayList();

        try {
            JSONObject jobject = new JSONObject(content);
            JSONArray keyArr = jobject.optJSONArray(keysKey);
            if (keyArr == null)
                return null;

            for (int i = 0; i < keyArr.length(); i++) {
                JSONObject button = keyArr.getJSONObject(i);
                // Missing fields become empty strings, not null.
                result.add(new IButton(button.optString(userKey), button.optString(keyKey)));
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

}
