/*
 * Reads a UTF-8 file into one string and parses it as a JSON object whose "questionPath" array
 * holds the paths. Each path becomes a QuestionPath carrying the question list from
 * QuestionParser, which in turn calls QuestionOptionParser per question. A missing array or any
 * parse error gives null.
 */
package com.zenvolio.service.reporting.parser;

import com.zenvolio.service.reporting.QuestionPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionPathParser {

    private static final String QUESTION_PATHS_KEY = "questionPath";

    private static final String QUESTION_PATH_ID_KEY = "qpId";
    private static final String DEFAULT_LANG_KEY = "defaultLang";

    private static final String ACTION_ID_KEY = "actId";
    private static final String REF_ID_KEY = "refId";
    private static final String REF_TYPE_KEY = "refType";
    private static final String EVENT_ID_KEY = "eventId";
    private static final String QP_VERSION_KEY = "qpVersion";

    private static final String CANCEL_ALLOWED_KEY = "cancelAllowed";
    private static final String NOTIFICATION_KEY = "notification";


    public static List readQuestionPaths (File request) throws IOException {

        // readLine drops line breaks and the lines are joined with no separator. JSON still parses
        // because whitespace between tokens has no meaning.
        StringBuffer content = new StringBuffer();
        BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(request), "UTF-8"));
        try {
            String line = null;
            while ((line = br.readLine()) != null) {
                content.append(line);
            }
        } finally {
            // The finally block closes the reader even when reading fails. IOException reaches the
            // caller, unlike parse errors, which become null.
            br.close();
        }
        return parseQuestionPaths(content.toString());
    }

    public static List parseQuestionPaths( String xml ) {
        List questionPathList = new ArrayList();
        try {
            // new JSONObject throws on text that is not one JSON object, and the catch below turns
            // that into null.
            JSONObject json = new JSONObject(xml);

            JSONArray questionPathsArray = json.optJSONArray(QUESTION_PATHS_KEY);
            // A missing array yields null rather than an empty list.
            if (questionPathsArray == null) {
                return null;
            }

            // Iterate each question path
            for (int i = 0; i < questionPathsArray.length(); i++) {
                JSONObject jsonQuestionPath = questionPathsArray.getJSONObject(i);

                // "qpId", "defaultLang", "qpVersion" and "eventId" are required, and any missing
                // one nulls the whole result. When absent, "actId" and "refType" become null and
                // "refId" becomes "".
                String questionPathId = jsonQuestionPath.getString(QUESTION_PATH_ID_KEY);
                String actionId = jsonQuestionPath.optString(ACTION_ID_KEY, null);
                String refId = jsonQuestionPath.optString(REF_ID_KEY);
                String refType = jsonQuestionPath.optString(REF_TYPE_KEY, null);
                String defaultLang = jsonQuestionPath.getString(DEFAULT_LANG_KEY);
                String qpVersion = jsonQuestionPath.getString(QP_VERSION_KEY);
                String eventId = jsonQuestionPath.getString(EVENT_ID_KEY);

                boolean cancelAllowed = jsonQuestionPath.optBoolean(CANCEL_ALLOWED_KEY);
                boolean notification = jsonQuestionPath.optBoolean(NOTIFICATION_KEY);

                // This is null when the path has no questions block or a question is malformed.
                // The path is still created, with a null list.
                List questionList = QuestionParser.parseQuestions( jsonQuestionPath );

                // Create new Question Path
                QuestionPath questionPath = new QuestionPath( questionPathId, actionId, refId, refType,
                        eventId, defaultLang, qpVersion, cancelAllowed, notification, questionList);
                questionPathList.add( questionPath );
            }

            return questionPathList;

        } catch ( Throwable e ) {
            e.printStackTrace();
            return null;
        }
    }
}
