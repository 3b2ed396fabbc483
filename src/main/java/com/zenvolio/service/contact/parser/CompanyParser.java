package com.zenvolio.service.contact.parser;

import com.zenvolio.service.model.Company;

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
 * Parses company data in JSON format.
 */
public class CompanyParser {

    /**
     * Keys of the expected JSON document, e.g.
     * {"companies":[{"id":"1","name":"A","phoneNumbers":[...]}]}; id and name are required, both
     * lists are optional.
     */
    private static final String COMPANIES = "companies";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String PHONE_NUMBERS = "phoneNumbers";
    private static final String EMAIL_ADDRESSES = "emailAddresses";

    /**
     * Parse the content of the specified file.
     *
     * @param companyFile The file.
     * @return The list of companies in the file.
     * @throws IOException Thrown if the file could not be parsed.
     */
    public static List parseFile(File companyFile)
            throws IOException {

        // FileReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(companyFile));
        try {
            return parseReader(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Parse the content of an {@link InputStream}.
     *
     * @param stream The {@link InputStream} that will be parsed.
     * @return The list of companies in the file.
     * @throws IOException Thrown if the file could not be parsed.
     */
    public static List parseStream(InputStream stream)
            throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        return parseReader(reader);
    }

    /**
     * Parse the content a {@link BufferedReader}.
     *
     * @param reader The {@link BufferedReader} that will be parsed.
     * @return The list of companies in the file.
     * @throws IOException Thrown if the file could not be parsed.
     */
    public static List parseReader(BufferedReader reader)
            throws IOException {

        String line;
        StringBuffer buffer = new StringBuffer();
        // readLine drops the line breaks and the lines are joined as-is. JSON treats line breaks
        // only as whitespace, so the joined text parses the same.
        while ((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        return parseJson(buffer.toString());
    }

    /**
     * Parse the content of the specified JSON string.
     *
     * @param json The json string with company data.
     * @return The list of companies in the file.
     */
    public static List parseJson(String json) {

        // The list is filled as parsing goes. A JSONException stops at the failing entry and
        // returns the companies parsed before it, so bad input gives a shorter list instead of an
        // exception.
        List companies = new ArrayList();
        try {
            // use a JSONObject as entry point of specified json string.
            JSONObject root = new JSONObject(json);
            // retrieve the companies JSONArray
            JSONArray jsonCompanyList = root.getJSONArray(COMPANIES);

            for (int i = 0; i < jsonCompanyList.length(); i++) {

                JSONObject curCompany = jsonCompanyList.getJSONObject(i);

                // Parse the email addresses
                List emailAddresses = null;
                JSONArray emailList = curCompany.optJSONArray(EMAIL_ADDRESSES);
                // An absent or empty array leaves the list null rather than empty, so the Company
                // receives null for "no addresses".
                if (emailList != null && emailList.length() > 0) {

                    emailAddresses = new ArrayList();
                    for (int c = 0; c < emailList.length(); c++) {

                        emailAddresses.add(emailList.getString(c));
                    }
                }

                // Parse the phone numbers
                List phoneNumbers = null;
                JSONArray phoneNumberList = curCompany.optJSONArray(PHONE_NUMBERS);
                // Same rule as the addresses: null when absent or empty.
                if (phoneNumberList != null && phoneNumberList.length() > 0) {

                    phoneNumbers = new ArrayList();
                    for (int c = 0; c < phoneNumberList.length(); c++) {

                        phoneNumbers.add(phoneNumberList.getString(c));
                    }
                }

                // getString throws JSONException when id or name is missing, which ends parsing at
                // this company.
                companies.add( new Company(
                        curCompany.getString(ID),
                        curCompany.getString(NAME),
                        emailAddresses,
                        phoneNumbers,
                        null,
                        null));
            }
        } catch (JSONException ex) {

            ex.printStackTrace();
        }

        return companies;
    }
}
