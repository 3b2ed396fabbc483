package com.obsatro.navapp;

/**
 * A SearchAddress contains address information that can be filled in, not
 * necessarily correct.
 * 
 * Every field can hold a value (e.g. {CITY="Example City"}) or remain empty
 * (which is represented as null).
 */
public interface SearchAddress  extends Info {

    /**
     * Attributes of a SearchAddress.
     */
    public static final class Attributes {

        /**
         * City, given as a String
         */
        public static final String CITY = "CITY";

        /**
         * Street, given as a String
         */
        public static final String STREET = "STREET";

        /**
         * House number, given as a String
         */
        public static final String HOUSE_NUMBER = "HOUSE_NUMBER";

        /**
         * Postal Code, given as a String
         */
        public static final String POSTAL_CODE = "POSTAL_CODE";

        /**
         * Country code, given as a String
         */
        public static final String COUNTRY_CODE = "COUNTRY_CODE";

        /**
         * Prevent instantiation
         */
        private Attributes() {
            // no instantiation needed
        }
    }
}
