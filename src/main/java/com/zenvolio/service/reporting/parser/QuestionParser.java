/*
 * Turns the "questions" block of a question-path JSON object into Question values, one for each
 * questions.question entry, in array order. For each entry it reads the scalar fields and gets the
 * options from QuestionOptionParser.parseOptions. It derives a numeric input type from the model
 * and regex, then collects the labels (lang to value), the actions (type to value) and an optional
 * match key and value. QuestionPathParser calls it once per path. An absent block, or any failure
 * inside, gives null.
 */
package com.zenvolio.service.reporting.parser;

import com.zenvolio.service.reporting.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionParser {

    private static final String QUESTIONS_KEY       = "questions";

    // Questions
    private static final String QUESTION_KEY        = "question";
    private static final String QUESTION_ID_KEY     = "qId";
    private static final String MODEL_KEY           = "model";
    private static final String REQUIRED_KEY        = "required";
    private static final String TOP_LEVEL_KEY       = "topLevel";
    private static final String HIDDEN_KEY          = "hidden";
    private static final String LOOP_KEY            = "loop";

    private static final String LABELS_KEY          = "labels";
    private static final String LABEL_KEY           = "label";
    private static final String LANG_KEY            = "lang";
    private static final String TYPE_KEY            = "type";
    private static final String VALUE_KEY           = "value";

    private static final String ACTIONS_KEY         = "actions";
    private static final String ACTION_KEY          = "action";
    private static final String ANSWER_FROM_QID_KEY = "answerFromQId";
    private static final String DEFAULT_VALUE_KEY   = "defaultValue";
    private static final String NEXT_QUESTION_KEY   = "nextQuestion";

    private static final String MATCH_KEY           = "match";
    private static final String KEY_KEY             = "key";
    private static final String MATCH_VALUE_KEY     = "value";

    private static final String REGEX_KEY           = "regex";

    // Keyboard
    private static final String HINT_KEY            = "hint";
    private static final String KEYBOARD_KEY        = "keyboard";



    /**
     * A null json also throws inside the try, so it too yields null.
     */
    public static List parseQuestions( JSONObject json ) {
        try {
            // Get the questions
            JSONObject jsonQuestions = json.optJSONObject( QUESTIONS_KEY );
            if ( jsonQuestions == null ) {
                // Unlike QuestionOptionParser, a missing block yields null rather than an empty
                // list, so callers must check for null.
                return null;
            }

            JSONArray questionArray = jsonQuestions.optJSONArray( QUESTION_KEY );
            if( questionArray == null ) {
                return null;
            }

            // Iterate each question
            List questionList = new ArrayList();
            for ( int i = 0; i < questionArray.length(); i++ ) {
                JSONObject jsonQuestion  = questionArray.getJSONObject( i );

                // "qId" and "model" are required: if either is missing, getString throws and the
                // whole question list becomes null.
                String questionId = jsonQuestion.getString( QUESTION_ID_KEY );
                String model = jsonQuestion.getString( MODEL_KEY );
                boolean required = jsonQuestion.optBoolean( REQUIRED_KEY );
                boolean isParentQuestion = jsonQuestion.optBoolean( TOP_LEVEL_KEY );
                boolean hidden = jsonQuestion.optBoolean( HIDDEN_KEY );
                boolean loop = jsonQuestion.optBoolean( LOOP_KEY );
                // Defaults when a key is absent differ: "answerFromQId" gives "" (optString with
                // no default), while "defaultValue" and "nextQuestion" give null.
                String answerFromQuestion = jsonQuestion.optString( ANSWER_FROM_QID_KEY );
                String defaultValue = jsonQuestion.optString( DEFAULT_VALUE_KEY, null );
                String nextQuestion = jsonQuestion.optString( NEXT_QUESTION_KEY, null );

                // Get the options
                List optionList = QuestionOptionParser.parseOptions( jsonQuestion );

                String regex = jsonQuestion.optString( REGEX_KEY, null );
                String hint = jsonQuestion.optString( HINT_KEY, null );
                String keyboardType = jsonQuestion.optString( KEYBOARD_KEY, null );

                // Determine input type
                int inputType = -1; // Unknown model
                if ( "numeric".equals( model ) ) {
                    inputType = 0;
                }
                else if ( "text".equals( model ) && regex == null ) {
                    inputType = 1;
                }
                else if ( "single".equals( model ) ) {
                    inputType = 2;
                }
                else if ( "multi".equals( model ) ) {
                    inputType = 3;
                }
                else if ( "scan".equals( model ) ) {
                    inputType = 4;
                }
                else if ( "picture".equals( model ) ) {
                    inputType = 5;
                }
                else if ( "signature".equals( model ) ) {
                    inputType = 6;
                }
                else if ( "document".equals( model ) ) {
                    inputType = 10;
                }
                else if ( "barcode".equals( model ) ) {
                    inputType = 8;
                }
                else if ( "info".equals( model ) ) {
                    inputType = 11;
                }
                else if ( "container".equals( model ) || "date".equals( model ) || "datetime".equals( model ) || "time".equals( model ) || "duration".equals( model )
                        || "numeric_integer".equals( model) || regex != null ) {
                    inputType = 9;
                }

                // Parse the question labels
                Map labels = new HashMap();
                JSONObject jsonLabels = jsonQuestion.optJSONObject( LABELS_KEY );
                if( jsonLabels != null ) {
                    JSONArray labelArray = jsonLabels.optJSONArray( LABEL_KEY );
                    if( labelArray != null ) {
                        for( int j = 0; j < labelArray.length(); j++ ) {
                            // Same label rules as for options: non-object entries are skipped, a
                            // missing "lang" or "value" throws, and a repeated language keeps the
                            // last value.
                            JSONObject jsonLabel = labelArray.optJSONObject( j );
                            if( jsonLabel != null ) {
                                String lang = jsonLabel.getString( LANG_KEY );
                                String value = jsonLabel.getString( VALUE_KEY );

                                labels.put( lang, value );
                            }
                        }
                    }
                }

                // Parse the question actions
                Map actions = new HashMap();
                JSONObject jsonActions = jsonQuestion.optJSONObject( ACTIONS_KEY );
                if( jsonActions != null ) {
                    JSONArray actionArray = jsonActions.optJSONArray( ACTION_KEY );
                    if( actionArray != null ) {
                        for( int j = 0; j < actionArray.length(); j++ ) {
                            JSONObject jsonAction = actionArray.optJSONObject( j );
                            if( jsonAction != null ) {
                                // Both "type" and "value" are required in each action object. A
                                // repeated type overwrites the earlier one, so {"getlist","a"}
                                // followed by {"getlist","b"} keeps "b".
                                String type = jsonAction.getString( TYPE_KEY );
                                String value = jsonAction.getString( VALUE_KEY );

                                actions.put( type, value );
                            }
                        }
                    }
                }

                // Parse match action
                String matchKey = null;
                String matchValue = null;
                JSONObject jsonMatch = jsonQuestion.optJSONObject( MATCH_KEY );
                if( jsonMatch != null ) {
                    // When there is no "match" object, both fields stay null. When it exists but
                    // lacks "key" or "value", optString gives "" instead.
                    matchKey = jsonMatch.optString( KEY_KEY );
                    matchValue = jsonMatch.optString( MATCH_VALUE_KEY );
                }

                // Create new Question
                Question question = new Question( questionId, labels, actions, inputType, required, hidden, loop, answerFromQuestion, defaultValue, nextQuestion,
                        optionList, isParentQuestion, matchKey, matchValue, model, regex, hint, keyboardType );
                questionList.add( question );
            }

            return questionList;

        }
        catch ( Throwable e ) {
            e.printStackTrace();
            return null;
        }
    }

}
