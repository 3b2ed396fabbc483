package com.zenvolio.service.model.properties;

/**
 * Property types.
 *
 */

public enum PropertyType {
    /**
     * Property values are carried as strings; the type says how to read them.
     */
    STRING,             //string value
    DECIMAL,            //decimal value
    DATETIME,           //datetime value
	DURATION,           //duration value
    CSV,                //comma separated list of strings
	JSON,               //JSON document
	XML,                //XML document
	URI                 //URI
}
