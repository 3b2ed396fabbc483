/*
 * Holds the reference fields of one freight document, built mainly from a list of key and value
 * properties. The factory walks the list once, picks out six known "tf." keys, and splits the fill
 * value on commas into a list of field keys that hasFillField later searches. The fill list is
 * stored as given, without a copy.
 */
package com.zenvolio.service.taskmanager.integration;

import com.zenvolio.service.model.properties.Property;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A freight document.
 */
public class TransFollowFreightDocument implements Serializable {

    private final String key;
    private final String ref;
    private final String carrierCode;
    private final String transferType;
    private final String approvalType;

    /**
     * Null when no non-empty fill value was found; hasFillField treats that as having no fields.
     */
    private final List fillFields;

    public TransFollowFreightDocument (String key, String ref, String carrierCode, String transferType, String approvalType) {
        // Creates a document with no fill fields.
        this(key, ref, carrierCode, transferType, approvalType, null);
    }

    public TransFollowFreightDocument (String key, String ref, String carrierCode, String transferType, String approvalType, List fillFields) {
        this.key = key;
        this.ref = ref;
        this.carrierCode = carrierCode;
        this.transferType = transferType;
        this.approvalType = approvalType;
        this.fillFields = fillFields;
    }

    public String getKey () {
        return this.key;
    }

    public String getRef () {
        return this.ref;
    }

    public String getCarrierCode () {
        return this.carrierCode;
    }

    public List getFillFields () {
        return this.fillFields;
    }

    public boolean hasFillField (String fieldKey) {
        if (this.fillFields != null) {
            // contains compares with equals, so matching is exact and case-sensitive. Spaces
            // around commas were already removed by the split.
            return this.fillFields.contains(fieldKey);
        }

        return false;
    }

    public String getTransferType () {
        return this.transferType;
    }

    public String getApprovalType () {
        return this.approvalType;
    }

    /**
     * Create a transfollow freight document.
     *
     * @param properties the properties.
     * @return the created document
     */
    public static TransFollowFreightDocument createTransFollowFreightDocument (List properties) {

        String refKey = null;
        String refValue = null;
        String fillValue = null;
        String ccKey = null;
        String transferType = null;
        String approvalType = null;

        // A later property with the same key overwrites an earlier one, and unknown keys are
        // ignored. A null list throws NullPointerException here.
        Iterator propertyIterator = properties.iterator();
        Property property = null;
        while (propertyIterator.hasNext()) {

            property = (Property)propertyIterator.next();

            // Constants are on the left, so a property with a null key matches none of these
            // branches.
            if ("tf.fdid".equals(property.getKey())) {
                refKey = property.getValue();

            } else if ("tf.fdref".equals(property.getKey())) {
               refValue = property.getValue();

            } else if ("tf.fdcc".equals(property.getKey())) {
                ccKey = property.getValue();

            } else if ("tf.fill".equals(property.getKey())) {
                fillValue = property.getValue();

            } else if ("tf.transfer".equals(property.getKey())) {
                transferType = property.getValue();

            } else if ("tf.approval".equals(property.getKey())) {
                approvalType = property.getValue();
            }
        }

        List fillFields = null;
        // An empty string gives a null list rather than an empty one.
        if (fillValue != null && !fillValue.isEmpty()) {
            // Example: "a , b,c" becomes [a, b, c]. A leading space stays, so " a,b" gives [" a",
            // "b"], and a trailing comma in "a,b," gives [a, b]. Arrays.asList returns a
            // fixed-size list, so add or remove on it throws UnsupportedOperationException.
            fillFields = Arrays.asList(fillValue.split("\\s*,\\s*"));
        }

        // Any of the six keys that was not found stays null in the new document.
        return new TransFollowFreightDocument(refKey, refValue, ccKey, transferType, approvalType, fillFields);
    }
}
