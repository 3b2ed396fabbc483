/*
 * Turns the "options" block of one question's JSON object into a list of QuestionOption values,
 * one for each entry of the options.option array, in array order. Each option's labels become a
 * language-to-text map. QuestionParser calls it once per question. A missing block gives an empty
 * list, while any failure while reading gives null after the stack trace is printed.
 */
package com.zenvolio.service.reporting.parser;

import com.zenvolio.service.reporting.QuestionOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionOptionParser {

    private static final String OPTIONS_KEY     = "options";

    // Options
    private static final String OPTION_KEY      = "option";
    private static final String OPTION_ID_KEY   = "oId";
    private static final String SELECTED_KEY    = "selected";
    private static final String NEXT_QUESTION_KEY = "nextQuestion";

    private static final String LABELS_KEY      = "labels";
    private static final String LABEL_KEY       = "label";

    private static final String LANG_KEY        = "lang";
    private static final String VALUE_KEY       = "value";

    /**
     * Expected shape: {"options":{"option":[{"oId":..., "selected":..., "nextQuestion":...,
     * "labels":{"label":[{"lang":..., "value":...}]}}]}}.
     */
    public static List parseOptions ( JSONObject jsonQuestion ) {
        try {
            // Get the options
            JSONObject jsonOptions = jsonQuestion.optJSONObject( OPTIONS_KEY );
            if ( jsonOptions == null ) {
                return new ArrayList(); // no options
            }

            JSONArray optionArray = jsonOptions.optJSONArray( OPTION_KEY );
            if( optionArray == null ) {
                return new ArrayList(); // no options
            }

            // Iterate each option
            List optionList = new ArrayList();
            for ( int i = 0; i < optionArray.length(); i++ ) {
                // getJSONObject and getString throw when an entry is not an object or lacks "oId".
                // The whole list is then dropped and null is returned, not only that option.
                JSONObject jsonOption = optionArray.getJSONObject( i );

                String optionId = jsonOption.getString( OPTION_ID_KEY );
                // optString with no default gives "" when "nextQuestion" is absent, and optBoolean
                // gives false when "selected" is absent.
                String nextQuestion = jsonOption.optString( NEXT_QUESTION_KEY );
                boolean selected = jsonOption.optBoolean( SELECTED_KEY );

                // Parse the option labels
                Map labels = new HashMap();
                JSONObject jsonLabels = jsonOption.optJSONObject( LABELS_KEY );
                if( jsonLabels != null ) {
                    JSONArray labelArray = jsonLabels.optJSONArray( LABEL_KEY );
                    if( labelArray != null ) {
                        for( int j = 0; j < labelArray.length(); j++ ) {
                            // Label entries that are not objects are skipped, but an object
                            // missing "lang" or "value" throws and voids the whole result.
                            JSONObject jsonLabel = labelArray.optJSONObject( j );
                            if( jsonLabel != null ) {
                                String lang = jsonLabel.getString( LANG_KEY );
                                String value = jsonLabel.getString( VALUE_KEY );

                                // A repeated language overwrites the earlier label, so two "en"
                                // entries keep the second value.
                                labels.put( lang, value );
                            }
                        }
                    }
                }

                // Create new QuestionOption
                QuestionOption questionOption = new QuestionOption( optionId, selected, labels, nextQuestion );
                optionList.add( questionOption );
            }

            return optionList;

        }
        catch ( Throwable e ) {
            e.printStackTrace();
            return null;
        }
    }

}
