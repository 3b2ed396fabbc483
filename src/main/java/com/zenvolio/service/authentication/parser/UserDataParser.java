/*
 * Loads user records from JSON. readUserData reads a whole file into one string and hands it to
 * parseUserData. parseUserData turns each object of the user-data array into a User built from
 * user, first name, last name, language and tacho. Failure is reported as null rather than thrown:
 * a missing array or any parse error gives null, while an empty array gives an empty list.
 */
package com.zenvolio.service.authentication.parser;

import com.zenvolio.service.model.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a JSON format file for a collection of UserData.
 */
public class UserDataParser {

    private static final String userDataKey = "user-data";

    private static final String userKey = "user";
    private static final String firstNameKey = "firstname";
    private static final String lastNameKey = "lastname";
    private static final String languageKey = "language";
    private static final String tachoKey = "tacho";

    public static List readUserData(File file) throws IOException {

        StringBuffer sb = new StringBuffer();

        String line;
        // Lines are joined without separators, which JSON treats like the removed whitespace. The
        // finally block closes the reader even on a read error, and the IOException still
        // propagates.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }

        return parseUserData(sb.toString());
    }

    public static List parseUserData(String content) {
        List result = new ArrayList();

        try {
            JSONObject jobject = new JSONObject(content);

            // An absent key, or a value that is not an array, is returned as null rather than as
            // an empty list.
            JSONArray userDataArr = jobject.optJSONArray(userDataKey);
            if (userDataArr == null)
                return null;

            for (int i = 0; i < userDataArr.length(); i++) {
                JSONObject o = userDataArr.getJSONObject(i);

                // These optString calls turn missing fields into empty strings, so a partial entry
                // still yields a User.
                String user = o.optString(userKey);
                String firstName = o.optString(firstNameKey);
                String lastName = o.optString(lastNameKey);
                String language = o.optString(languageKey);
                // Unlike the other fields, a missing tacho value stays null instead of becoming an
                // empty string, so callers can tell a user without a tacho id from one with an
                // empty one.
                String tacho = o.optString(tachoKey, null);

                User userData = new User(user, firstName, lastName, language, tacho);
                result.add(userData);
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

}
