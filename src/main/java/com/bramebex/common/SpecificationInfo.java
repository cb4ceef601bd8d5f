/*
 * Lazily created singleton of class specifications, parsed from the JSON string given to the first
 * getInstance call. Later calls ignore their argument until clearInstance. selectedIndex is only
 * ever 0 here, so the selected specification is the first one.
 */
package com.bramebex.common;

import com.bramebex.models.Specification;
import com.bramebex.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecificationInfo {

    private static SpecificationInfo instance;
    private final ArrayList specifications = new ArrayList();
    private int selectedIndex = 0;

    private SpecificationInfo(String jsonString) {
        parseSpecifications(jsonString);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * The string is used only when no instance exists yet.
     */
    public static SpecificationInfo getInstance(String jsonString) {
        if (instance == null) {
            instance = new SpecificationInfo(jsonString);
        }
        return instance;
    }

    private void parseSpecifications(String jsonString) {
        try {
            // Any exception, including a missing "id" or "name", a non-array string or null input,
            // is logged and stops parsing, keeping the entries already added.
            AppLog.log("@@@@@" + jsonString);
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Specification specification = new Specification();
                specification.class_id = jsonObject.getInt("id");
                specification.class_name = jsonObject.getString("name");
                specifications.add(specification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Specification getSelectedSpecification() {
        // With an empty list a blank Specification is returned instead of indexing.
        if (specifications.size() > 0)
            return (Specification) specifications.get(selectedIndex);
        else
            return new Specification();
    }

    public ArrayList getSpecifications() {
        return specifications;
    }

}
