package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;
import com.obsatro.navapp.internals.Callback;

import java.util.List;

/**
 * Main interface used for doing speech recognition with NavApp's speech recognition engine.
 * You gather speech recognition context data from the engine, do a speech recognition, and pass the result back to the engine, with some extra information, in order to receive a list of Routeable's that may have been dictated through speech recognition.
 *
 */
public interface SpeechRecognitionManager {
    /**
     * Contains information from NavAppClient on which language and which country data NavApp has loaded.
     * E.g. initially, when NavApp has just started, it may have loaded the US map with US language, thus this SpeechRecognitionContext contains the "NavInfo" for the US/en map.
     */
    public interface SpeechRecognitionContext extends Info {
        /** Location information on the NDS map that is currently used. Useful as input to a Speech Recognition Engine, because it knows the map.
         * SpeechRecognitionManager allows resolving addresses dictated by the user to a routeable, containing location information.
         */
        public LocationInfo getLocationInfo();

        /**
         * Receives every speech recognition context NavApp has available. Each context's
         * getLocationInfo result is the locationInfo argument that getLocations expects.
         */
        public interface Listener extends Callback {
            /**
             * Returns information about the location for which a speech recognition context is available in NavApp
             * @param speechContextInfo the available speech recognition contexts
             */
            public void onSpeechContextsInfo(List<SpeechRecognitionContext> speechContextInfo);
        }

        /**
         * Attribute keys of a SpeechRecognitionContext. NDS_LANGUAGE_CODE joins language and
         * country into one string, as in "en_US". ROOT_OBJECT_ID is the object where the city,
         * street and house number structure starts; that is usually a country, but it can be a
         * larger area when the map data has no per-country division.
         */
        public static final class Attributes {
            /** Root object id that defines where the city+street+housenumber structure begins. Usually it's the country. It can for example also be the continent, if the book does not have a division per country. For the purposes of this SpeechRecognitionManager interface, this object id parses city + street + housenumber */
            public static final String ROOT_OBJECT_ID = "ROOT_OBJECT_ID";

            /** Language code AND country code of the book (e.g. fr_BEG, nl_NL, en_US, de_DEU, etc) that is used in this location (and is therefore currently used by the speech recognition engine) */
            public static final String NDS_LANGUAGE_CODE = "NDS_LANGUAGE_CODE";

            /**
             * Prevent instantiation
             */
            private Attributes() {
                // no instantiation needed
            }
        }
    }

    /** This interface is used by getLocations to parse the result from the speech recognition engine.
     * You can set a "City ASR ID", "Street ASR ID" and "Housenumber". After calling getLocations, the other attributes will be populated.
     */
    public interface SpeechRecognitionResultInfo extends Info {
        /**
         * Attributes of a SpeechRecognitionResultInfo.
         */
        public static final class Attributes {
            /** ASR ID for the city from the speech recognition transaction */
            public static final String CITY_ASR_ID = "CITY_ASR_ID";
            /** ASR ID for the street from the speech recognition transaction */
            public static final String STREET_ASR_ID = "STREET_ASR_ID";
            /** The string that the user dictated for the house number */
            public static final String HOUSE_NUMBER = "HOUSE_NUMBER";

            /**
             * Prevent instantiation
             */
            private Attributes() {
                // no instantiation needed
            }
        }
    }

    /**
     * Location information used by {@link SpeechRecognitionManager#getLocations(LocationInfo, SpeechRecognitionResultInfo, Routeable.ListListener)}.
     */
    public interface LocationInfo extends Info {
        /**
         * Attribute keys of a LocationInfo. UPDATE_REGION_ID is the region in which getLocations
         * resolves the recognized city, street and house number.
         */
        public static final class Attributes {
            /** This update region is used in SpeechRecognitionManager.getLocations for parsing the actual result. 
             *  A region ID: the speech recognition engine detected that the location can be found in this region.
             */
            public static final String UPDATE_REGION_ID = "UPDATE_REGION_ID";

            /**
             * Prevents instantiation; this class only holds key constants.
             */
            private Attributes() {
                // no instantiation needed
            }
        }
    }

    /**
     * Gather speechRecognition contexts from NavApp.
     * This returns information about the current location that NavApp is located in (e.g. "{(en_US, ROOT_OBJECT_ID = 5678)}", thus NavApp can map names to ASR codes,
     * @param listener called back with the speech recognition contexts
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getSpeechContexts(SpeechRecognitionContext.Listener listener);

    /**
     * Resolves locations that were resolved by a SpeechRecognition Engine.
     *
     * @param locationInfo the location information, e.g. from {@link SpeechRecognitionContext#getLocationInfo()}
     * @param resultInfo The user's speech, after they dictated it to the speech recognition engine, see {@link SpeechRecognitionResultInfo.Attributes}.
     * @param afterResolverCallback called back with the resolved locations.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getLocations(LocationInfo locationInfo, SpeechRecognitionResultInfo resultInfo, Routeable.ListListener afterResolverCallback);
}
