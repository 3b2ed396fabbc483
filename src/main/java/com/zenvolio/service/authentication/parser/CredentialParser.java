/*
 * Loads credential records from JSON. readCredentials reads a whole file into one string and hands
 * it to parseCredentials. parseCredentials turns each object of the user-credential array into a
 * Credential holding user, username and password. Parsing reports failure by returning null rather
 * than throwing, so null means a missing array or a parse error, while an empty array gives an
 * empty list.
 */
package com.zenvolio.service.authentication.parser;

import com.zenvolio.service.authentication.model.Credential;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a JSON format file for a collection of Credentials.
 */
public class CredentialParser {

    private static final String credentialsKey = "user-credential";

    private static final String userKey = "user";
    private static final String usernameKey = "username";
    private static final String passwordKey = "password";

    public static List readCredentials(File file) throws IOException {

        StringBuffer sb = new StringBuffer();

        String line = null;
        // Lines are appended without separators, which JSON treats like the removed whitespace.
        // The finally block closes the reader even when reading fails, and an IOException reaches
        // the caller.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }

        return parseCredentials(sb.toString());
    }

    public static List parseCredentials(String content) {
        List result = new ArrayList();

        try {
            JSONObject jobject = new JSONObject(content);
            // optJSONArray returns null when the key is absent or not an array. That case is
            // returned as null, not as an empty list.
            JSONArray credArr = jobject.optJSONArray(credentialsKey);
            if (credArr == null)
                return null;

            for (int i = 0; i < credArr.length(); i++) {
                JSONObject cred = credArr.getJSONObject(i);
                // optString gives an empty string for a missing field, so an incomplete entry
                // still produces a Credential.
                String user = cred.optString(userKey);
                String username = cred.optString(usernameKey);
                String password = cred.optString(passwordKey);

                result.add(new Credential(user, username, password));
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

}
