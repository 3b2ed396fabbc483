package com.zenvolio.service.contact.parser;

import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses contact data in JSON format.
 */
public class ContactParser {

    /**
     * Phone and email each have a list key and a single-value key. Both may be present; the single
     * value is appended after the list entries.
     */
    private static final String CONTACTS = "contacts";
    private static final String ID = "id";
    private static final String COMPANY_ID = "companyID";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String USER_NAME = "userName";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PHONE_NUMBERS = "phoneNumbers";
    private static final String EMAIL_ADDRESS = "emailAddress";
    private static final String EMAIL_ADDRESSES = "emailAddresses";
    private static final String LANGUAGE = "language";

    /**
     * Parse the content of the specified file.
     *
     * @param contactFile The file.
     * @return The list of contacts.
     * @throws IOException Thrown if the file could not be parsed.
     */
    public static List parseFile(File contactFile, List companies)
            throws IOException {

        BufferedReader reader = new BufferedReader(new FileReader(contactFile));
        try {
            return parseReader(reader, companies);
        } finally {
            reader.close();
        }
    }

    /**
     * Parse the content of an {@link InputStream}.
     *
     * @param stream The {@link InputStream} that will be parsed.
     * @return The list of contacts.
     * @throws IOException Thrown if the file could not be parsed.
     */
    public static List parseStream(InputStream stream, List companies)
            throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        return parseReader(reader, companies);
    }

    /**
     * Parse the content a {@link BufferedReader}.
     *
     * @param reader The {@link BufferedReader} that will be parsed.
     * @return The list of contacts.
     * @throws IOException Thrown if the file could not be parsed.
     */
    public static List parseReader(BufferedReader reader, List companies)
            throws IOException {

        String line;
        StringBuffer buffer = new StringBuffer();
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        return parseJson(buffer.toString(), companies);
    }

    /**
     * Parse the content of the specified JSON string.
     *
     * @param json The json string with the contact data.
     * @return The list of contacts.
     */
    public static List parseJson(String json, List companies) {

        // Like the company parser, a JSONException ends parsing and returns the contacts built so
        // far.
        List contacts = new ArrayList();
        try {
            // use a JSONObject as entry point of specified json string.
            JSONObject root = new JSONObject(json);
            JSONArray jsonContactList = root.getJSONArray(CONTACTS);

            for (int i = 0; i < jsonContactList.length(); i++) {

                JSONObject curContact = jsonContactList.getJSONObject(i);

                // Parse the email addresses
                List emailAddresses = null;
                JSONArray emailList = curContact.optJSONArray(EMAIL_ADDRESSES);
                if (emailList != null && emailList.length() > 0) {

                    emailAddresses = new ArrayList();
                    for (int c = 0; c < emailList.length(); c++) {

                        emailAddresses.add(emailList.getString(c));
                    }
                }

                // get a single value
                String email = curContact.optString(EMAIL_ADDRESS, null);
                // Example: {"emailAddresses":["a@x"],"emailAddress":"b@x"} gives [a@x, b@x]. A
                // single value that repeats a list entry is added twice.
                if (email != null) {

                    if (emailAddresses == null) {

                        emailAddresses = new ArrayList();
                    }
                    emailAddresses.add(email);
                }

                // Parse the phone numbers
                List phoneNumbers = null;
                JSONArray phoneNumberList = curContact.optJSONArray(PHONE_NUMBERS);
                // Null when absent or empty, unless the single phoneNumber below is present.
                if (phoneNumberList != null && phoneNumberList.length() > 0) {

                    phoneNumbers = new ArrayList();
                    for (int c = 0; c < phoneNumberList.length(); c++) {

                        phoneNumbers.add(phoneNumberList.getString(c));
                    }
                }

                // get a single value
                String phoneNumber = curContact.optString(PHONE_NUMBER, null);
                // Creates the list only when no array supplied one, so a lone phoneNumber yields a
                // one-element list.
                if (phoneNumber != null) {

                    if (phoneNumbers == null) {

                        phoneNumbers = new ArrayList();
                    }
                    phoneNumbers.add(phoneNumber);
                }

                // parse and link the company
                Company company = null;
                // Companies must be parsed first so ids can be linked. Linear search, first id
                // match wins; a missing companyID, a null list or an unknown id leaves the contact
                // without a company.
                String companyID = curContact.optString(COMPANY_ID, null);
                if (companyID != null) {

                    if (companies != null) {

                        for (int c = 0; c < companies.size(); c++) {

                            if (companyID.equals(((Company) companies.get(c)).getId())) {

                                company = (Company) companies.get(c);
                                break;
                            }
                        }
                    }
                }

                // Create the contact
                Contact contactItem = new Contact(
                        curContact.getString(ID),
                        curContact.optString(FIRST_NAME, null),
                        curContact.optString(LAST_NAME, null),
                        curContact.optString(USER_NAME, null),
                        curContact.optString(LANGUAGE, null),
                        phoneNumbers,
                        company,
                        emailAddresses,
                        null,
                        null);

                contacts.add(contactItem);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return contacts;
    }
}
