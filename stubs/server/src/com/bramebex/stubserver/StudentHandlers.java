// Stand-in for the school's web service: the students' records, their updates and new student accounts, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users/studentList.json (StudentPresenter), Users/studentUpdate.json (UpdateDetailDialog),
 * Users/getUserRegistrationFields and Users/getKeyData (CreateStudentAccountDialog,
 * SelectDropdownOptionsDialog) and Users/add.json (CreateStudentAccountDialog). The school's
 * registration fields describe both a new student's form and which fields of a record are
 * editable and required; those of type 6 are the documents to attach.
 */
public final class StudentHandlers {

    private static final int DOCUMENT = 6;

    public static void register(Map<String, Handler> routes) {
        routes.put("Users/studentList", StudentHandlers::list);
        routes.put("Users/studentUpdate", StudentHandlers::update);
        routes.put("Users/getUserRegistrationFields", StudentHandlers::registrationFields);
        routes.put("Users/getKeyData", StudentHandlers::keyData);
        routes.put("Users/add", StudentHandlers::add);
    }

    /**
     * Query role_id, user_id, class_section_id, session_id, optional student_name (part of the
     * name); role 5 adds student_id and sees only that child.
     */
    static JsonObject list(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        int sessionId = r.intParam("session_id", user.sessionId);
        List<Store.Student> students = new ArrayList<>();
        if (user.role_id == Store.Roles.PARENT) {
            Store.Student child = r.school.student(r.intParam("student_id", 0));
            if (child != null && child.parent_id == user.user_id) {
                students.add(child);
            }
        } else {
            for (Store.Student s : r.school.studentsIn(r.intParam("class_section_id", 0), sessionId)) {
                if (s.name.toLowerCase().contains(r.str("student_name").toLowerCase())) {
                    students.add(s);
                }
            }
        }
        JsonObject validation = new JsonObject();
        for (Store.RegistrationField f : r.school.registration_fields) {
            if (f.type != DOCUMENT) {
                JsonObject o = new JsonObject();
                o.addProperty("is_edit", f.isEdit);
                o.addProperty("is_required", f.isReq);
                o.addProperty("type", f.type);
                o.addProperty("isDField", f.type == 3 ? 1 : 0);
                validation.add(f.key, o);
            }
        }
        JsonArray details = new JsonArray();
        for (Store.Student s : students) {
            details.add(record(r, s, sessionId));
        }
        JsonObject result = new JsonObject();
        result.add("validationFields", validation);
        result.add("StudentDetails", details);
        result.addProperty("isUpdate", 1);
        return Reply.ok("", result);
    }

    private static JsonObject record(Request r, Store.Student s, int sessionId) {
        Store.Enrolment e = s.enrolment(sessionId);
        Store.ClassSection c = e == null ? null : r.school.classSection(e.class_section_id);
        String[] name = firstAndLastName(s.name);
        Store.User parent = r.school.user(s.parent_id);
        JsonArray fields = new JsonArray();
        addField(fields, "id", String.valueOf(s.student_id));
        addField(fields, "image", FeedHandlers.fileUrl(r, s.image));
        addField(fields, "first_name", name[0]);
        addField(fields, "last_name", name[1]);
        addField(fields, "roll_no", s.roll_no);
        addField(fields, "class_section", c == null ? "" : c.name);
        addField(fields, "DOB", s.dob);
        addField(fields, "gender", s.gender);
        // the parent's contact, as the fee screens read it
        addField(fields, "mobile_no", !s.father_mobile.isEmpty() || parent == null ? s.father_mobile : parent.mobile);
        addField(fields, "father_name", !s.father_name.isEmpty() || parent == null ? s.father_name : parent.name);
        for (Map.Entry<String, String> detail : s.details.entrySet()) {
            addField(fields, detail.getKey(), detail.getValue());
        }
        addField(fields, "application_downloaded", parent != null && parent.signedIn ? "Yes" : "No");
        JsonArray attachments = new JsonArray();
        for (Store.RegistrationField f : r.school.registration_fields) {
            if (f.type == DOCUMENT) {
                JsonObject o = new JsonObject();
                o.addProperty("name", f.key);
                o.addProperty("value", FeedHandlers.fileUrl(r, s.documents.getOrDefault(f.key, "")));
                o.addProperty("is_required", f.isReq);
                attachments.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Fields", fields);
        o.add("attachments", attachments);
        o.addProperty("isUpdateAttachment", 1);
        o.addProperty("approval_remark", "");
        o.addProperty("approval_status", "");
        return o;
    }

    private static void addField(JsonArray fields, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        fields.add(o);
    }

    /**
     * Fields UserDetail[user_id], UserDetail[Fields][i][name|value] (with the student's id) and
     * attachments[i][name|value]. A parent may update only their own child.
     */
    static JsonObject update(Request r) {
        Store.User user = r.school.user(r.intParam("UserDetail[user_id]", 0));
        Map<String, String> values = new LinkedHashMap<>();
        for (Map<String, String> field : indexed(r, "UserDetail[Fields]")) {
            values.put(field.getOrDefault("name", ""), field.getOrDefault("value", ""));
        }
        Store.Student student = r.school.student(parseInt(values.get("id")));
        if (user == null || student == null || (user.role_id == Store.Roles.PARENT && student.parent_id != user.user_id)) {
            return Reply.fail(user == null ? "Invalid user." : "Student not found.");
        }
        String missing = missingRequired(r.school, values, indexed(r, "attachments"), true);
        if (missing != null) {
            return Reply.fail(missing);
        }
        values.remove("id");
        values.remove("class_section");
        values.remove("application_downloaded");
        apply(student, values);
        for (Map<String, String> document : indexed(r, "attachments")) {
            String value = document.getOrDefault("value", "");
            if (value.isEmpty()) {
                student.documents.remove(document.get("name"));
            } else {
                student.documents.put(document.get("name"), value);
            }
        }
        return Reply.ok("Student details updated successfully.", null);
    }

    /** The new student's form: result.fields[]. */
    static JsonObject registrationFields(Request r) {
        JsonArray fields = new JsonArray();
        for (Store.RegistrationField f : r.school.registration_fields) {
            JsonObject o = new JsonObject();
            o.addProperty("key", f.key);
            o.addProperty("label", f.label);
            o.addProperty("isReq", f.isReq);
            o.addProperty("isEdit", f.isEdit);
            o.addProperty("type", f.type);
            o.addProperty("length", f.length);
            fields.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("fields", fields);
        return Reply.ok("", result);
    }

    /** Query key: a dropdown's options [{key, val}]; class_section_id lists the school's classes. */
    static JsonObject keyData(Request r) {
        String key = r.str("key");
        JsonArray options = new JsonArray();
        if (key.equals("class_section_id")) {
            for (Store.ClassSection c : r.school.classes) {
                options.add(option(String.valueOf(c.id), c.name));
            }
        } else if (r.school.key_data.containsKey(key)) {
            for (Store.KeyData d : r.school.key_data.get(key)) {
                options.add(option(d.key, d.val));
            }
        } else {
            return Reply.fail("No options for " + key + ".");
        }
        return Reply.ok("", options);
    }

    private static JsonObject option(String key, String val) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("val", val);
        return o;
    }

    /**
     * Fields user_id, session_id, std[key] for the registration fields (std[class_section_id] the
     * class's id) and attachments[i][name|value]. Enrols the new student in the class for the
     * user's session.
     */
    static JsonObject add(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        if (user == null || user.role_id == Store.Roles.PARENT) {
            return Reply.fail(user == null ? "Invalid user." : "Parents cannot create student accounts.");
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            if (param.getKey().startsWith("std[") && param.getKey().endsWith("]")) {
                values.put(param.getKey().substring(4, param.getKey().length() - 1), param.getValue().trim());
            }
        }
        String missing = missingRequired(school, values, indexed(r, "attachments"), false);
        if (missing != null) {
            return Reply.fail(missing);
        }
        Store.ClassSection classSection = school.classSection(parseInt(values.remove("class_section_id")));
        if (classSection == null) {
            return Reply.fail("Please select a class.");
        }
        Store.Student student = new Store.Student();
        int enrolmentId = 0;
        for (Store.Student s : school.students) {
            student.student_id = Math.max(student.student_id, s.student_id + 1);
            for (Store.Enrolment e : s.enrolments) {
                enrolmentId = Math.max(enrolmentId, e.id + 1);
            }
        }
        student.admission_no = "A-" + student.student_id;
        Store.Enrolment enrolment = new Store.Enrolment();
        enrolment.id = enrolmentId;
        enrolment.session_id = r.intParam("session_id", user.sessionId);
        enrolment.class_section_id = classSection.id;
        student.enrolments.add(enrolment);
        apply(student, values);
        for (Map<String, String> document : indexed(r, "attachments")) {
            if (!document.getOrDefault("value", "").isEmpty()) {
                student.documents.put(document.get("name"), document.get("value"));
            }
        }
        school.students.add(student);
        JsonObject result = new JsonObject();
        result.addProperty("student_id", student.student_id);
        return Reply.ok("Student account created successfully.", result);
    }

    /**
     * The first required field or document left empty, as a message, or null. An update checks
     * only the fields it sends that may be edited.
     */
    private static String missingRequired(Store.School school, Map<String, String> values, List<Map<String, String>> documents, boolean update) {
        for (Store.RegistrationField f : school.registration_fields) {
            String value = values.get(f.key);
            if (f.type == DOCUMENT) {
                value = null;
                for (Map<String, String> document : documents) {
                    if (f.key.equals(document.get("name"))) {
                        value = document.get("value");
                    }
                }
            }
            boolean checked = !update || (f.isEdit == 1 && (value != null || f.type == DOCUMENT));
            if (f.isReq == 1 && checked && (value == null || value.trim().isEmpty())) {
                return f.label + " is required.";
            }
        }
        return null;
    }

    /**
     * Writes a record's fields: the name, date of birth, photo, roll no, gender and the father's
     * name and mobile, others as details.
     */
    private static void apply(Store.Student student, Map<String, String> values) {
        String[] name = firstAndLastName(student.name);
        String first = values.containsKey("first_name") ? values.remove("first_name") : name[0];
        String last = values.containsKey("last_name") ? values.remove("last_name") : name[1];
        student.name = (first.trim() + " " + last.trim()).trim();
        if (values.containsKey("DOB")) {
            student.dob = dob(values.remove("DOB"));
        }
        if (values.containsKey("image")) {
            student.image = values.remove("image");
        }
        if (values.containsKey("roll_no")) {
            student.roll_no = values.remove("roll_no");
        }
        if (values.containsKey("gender")) {
            student.gender = values.remove("gender");
        }
        if (values.containsKey("mobile_no")) {
            student.father_mobile = values.remove("mobile_no");
        }
        if (values.containsKey("father_name")) {
            student.father_name = values.remove("father_name");
        }
        student.details.putAll(values);
    }

    /** The app's date picker writes dd-MM-yyyy; the store keeps dd MMM yyyy. */
    private static String dob(String value) {
        try {
            return LocalDate.parse(value, DateTimeFormatter.ofPattern("dd-MM-yyyy")).format(RecordHandlers.DOB);
        } catch (DateTimeParseException e) {
            return value;
        }
    }

    /** "Aarav Kumar" as {"Aarav", "Kumar"}; a single name has an empty last name. */
    static String[] firstAndLastName(String name) {
        int space = name.indexOf(' ');
        return space < 0 ? new String[]{name, ""} : new String[]{name.substring(0, space), name.substring(space + 1)};
    }

    /** The prefix[i][field] values of a form, in index order. */
    private static List<Map<String, String>> indexed(Request r, String prefix) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; r.params.containsKey(prefix + "[" + i + "][name]"); i++) {
            Map<String, String> item = new LinkedHashMap<>();
            for (Map.Entry<String, String> param : r.params.entrySet()) {
                String head = prefix + "[" + i + "][";
                if (param.getKey().startsWith(head)) {
                    item.put(param.getKey().substring(head.length(), param.getKey().length() - 1), param.getValue());
                }
            }
            list.add(item);
        }
        return list;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private StudentHandlers() {
    }
}
