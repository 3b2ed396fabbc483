/*
 * Turns raw text field values into boxed numbers and flags, giving zero or false for null or empty
 * input instead of failing.
 */
package com.zenvolio.service.fms;

public class FmsValueParser {
	
    /**
     * Non-empty text that is not a number still throws NumberFormatException: "12.5" gives 12.5,
     * "" gives 0.0.
     */
    public static Double parseDouble(String value) {
        Double doubleValue = new Double(0);
        if ((value != null) && (value.length() != 0)) {
            doubleValue = new Double(value);
        }
        return doubleValue;
    }
    
    /**
     * Only integer text parses; "12.5" throws NumberFormatException.
     */
    public static Long parseLong(String value) {
        Long longValue = new Long(0);
        if ((value != null) && (value.length() != 0)) {
            longValue = new Long(value);
        }
        return longValue;
    }
    
    public static Integer parseInteger(String value) {
        Integer intValue = new Integer(0);
        if ((value != null) && (value.length() != 0)) {
            intValue = new Integer(value);
        }
        return intValue;
    }    

    /**
     * Only exactly "1" is true; "2", "true" or " 1" give false.
     */
    public static Boolean parseBooleanFlag(String value) {
        Boolean flag = Boolean.FALSE; 
        if ((value != null) && (value.length() != 0)) {
            if (value.equals("1")) {
                flag = Boolean.TRUE;
            }
        }
        return flag;
    }

    /**
     * Returns true if value not zero
     * Returns false if value == zero
     */
    public static Boolean parseBooleanNonZero(String value) {
        // Any text other than exactly "0" is true, so "00" and "abc" both give true.
        Boolean flag = Boolean.FALSE; 
        if ((value != null) && (value.length() != 0)) {
            if (!value.equals("0")) {
                flag = Boolean.TRUE;
            }
        }
        return flag;
    }
    
    public static Float parseFloat(String value) {
        Float floatValue = new Float(0);
        if ((value != null) && (value.length() != 0)) {
            floatValue = new Float(value);
        }
        return floatValue;
    }

}
