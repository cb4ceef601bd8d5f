// Stand-in for the school's web service: visitors and reception enquiries, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The front desk's endpoints. Visitors (FragmentVisitorList, VisitorPresenter, AddVisitorDetail):
 * Visitors/getVisitorList.json, Visitors/visitorList, Visitors/getUserList, Visitors.json,
 * Visitors/getOtpVisitors, Visitors/verifiedUser and Visitors/pass/{id} (the pass a print_url opens).
 * Reception (FragmentReception, EnquiryPresenter, AddEnquiry, AddHoEnquiry, ViewUpdateEnquiry):
 * Enquiry/enquiryMasterData, getSourceTypes, enquiries, add.json, changeEnquiryType.json, eChat,
 * postEChat, sendNotification, enquiryAllDetails, enquiryKeyMapData, updateEnquiry and
 * HoEnquiry/newEnquiryFields. The forms pick classes from ClassSections.json (FeeHandlers).
 */
public final class FrontDeskHandlers {

    /** to_role_id of a visitor who meets a staff member (students: Store.Roles.STUDENT, officials: -16). */
    private static final int STAFF = 16;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /** Details[key] and Details[other_details][key] of the enquiry forms. */
    private static final Pattern DETAIL = Pattern.compile("Details\\[(other_details\\]\\[)?(\\w+)\\]");
    /** AddEnquiry's fields, named as the form's keys. */
    private static final String[] PLAIN_FIELDS = {"name", "child_name", "gender", "mobile_no", "email", "address", "purpose",
            "class_section_id", "type", "source_type", "reference"};
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(Map<String, Handler> routes) {
        routes.put("Visitors/getVisitorList", FrontDeskHandlers::visitors);
        routes.put("Visitors/visitorList", FrontDeskHandlers::visitorList);
        routes.put("Visitors/getUserList", FrontDeskHandlers::contactPersons);
        routes.put("Visitors", FrontDeskHandlers::saveVisitor);
        routes.put("Visitors/getOtpVisitors", FrontDeskHandlers::visitorsByCode);
        routes.put("Visitors/verifiedUser", FrontDeskHandlers::verifyVisitor);
        routes.put("Visitors/pass", FrontDeskHandlers::pass);
        routes.put("Enquiry/enquiryMasterData", FrontDeskHandlers::masterData);
        routes.put("Enquiry/getSourceTypes", FrontDeskHandlers::sourceTypes);
        routes.put("Enquiry/enquiries", FrontDeskHandlers::enquiries);
        routes.put("Enquiry/add", FrontDeskHandlers::addEnquiry);
        routes.put("HoEnquiry/newEnquiryFields", r -> Reply.ok("", form(r, null)));
        routes.put("Enquiry/enquiryKeyMapData", FrontDeskHandlers::keyOptions);
        routes.put("Enquiry/enquiryAllDetails", FrontDeskHandlers::enquiryDetails);
        routes.put("Enquiry/updateEnquiry", FrontDeskHandlers::updateEnquiry);
        routes.put("Enquiry/changeEnquiryType", FrontDeskHandlers::changeType);
        routes.put("Enquiry/eChat", FrontDeskHandlers::chat);
        routes.put("Enquiry/postEChat", FrontDeskHandlers::postChat);
        routes.put("Enquiry/sendNotification", FrontDeskHandlers::sendNotification);
    }

    // ---- visitors

    /**
     * Fields role_id, user_id (role 5: the selected student's id), session_id. Staff roles and the
     * front desk see every visitor of the session, a parent those who came to the child, others
     * those who came to them.
     */
    static JsonObject visitors(Request r) {
        int roleId = r.intParam("role_id", 0);
        int userId = r.intParam("user_id", 0);
        int metRole = roleId == Store.Roles.PARENT ? Store.Roles.STUDENT : STAFF;
        boolean all = Store.Roles.isStaff(roleId) || roleId == Store.Roles.FRONT_DESK;
        JsonArray result = new JsonArray();
        for (Store.Visitor v : newestFirst(r.school.visitors, v -> v.in_at)) {
            if (v.session_id == r.intParam("session_id", 0) && (all || (v.to_user_id == userId && v.to_role_id == metRole))) {
                JsonObject o = visitorRow(r, v);
                o.addProperty("created_date", format(v.in_at, "dd MMM yyyy hh:mm a"));
                result.add(o);
            }
        }
        return Reply.ok(result.size() == 0 ? "No visitor found." : "", result);
    }

    /**
     * Query user_id, role_id, limit, search_key (name or mobile), purpose, date_range
     * (yyyy-MM-dd--yyyy-MM-dd) and last_sync_date (the visiting_date of the last row shown), newest
     * first. result.isPost and isEdit let the front desk add, edit and verify visitors.
     */
    static JsonObject visitorList(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        String search = r.str("search_key").toLowerCase();
        String purpose = r.str("purpose").toLowerCase();
        String cursor = r.str("last_sync_date");
        int limit = r.intParam("limit", 15);
        JsonArray lists = new JsonArray();
        for (Store.Visitor v : newestFirst(r.school.visitors, v -> v.in_at)) {
            if (lists.size() < limit && v.session_id == user.sessionId && (cursor.isEmpty() || v.in_at.compareTo(cursor) < 0)
                    && (v.name.toLowerCase().contains(search) || v.mobile_no.contains(search))
                    && v.purpose.toLowerCase().contains(purpose) && inRange(v.in_at, r.str("date_range"))) {
                lists.add(visitorRow(r, v));
            }
        }
        int frontDesk = user.role_id == Store.Roles.FRONT_DESK ? 1 : 0;
        JsonObject result = new JsonObject();
        result.addProperty("isPost", frontDesk);
        result.addProperty("isEdit", frontDesk);
        result.add("lists", lists);
        return Reply.ok(lists.size() == 0 ? "No visitor found." : "", result);
    }

    private static JsonObject visitorRow(Request r, Store.Visitor v) {
        Store.ClassSection c = r.school.classSection(v.class_section_id);
        JsonObject o = new JsonObject();
        o.addProperty("visitor_id", v.visitor_id);
        o.addProperty("name", v.name);
        o.addProperty("mobile_no", v.mobile_no);
        o.addProperty("address", v.address);
        o.addProperty("photo", v.photo);
        o.addProperty("documents", v.documents);
        o.addProperty("purpose", v.purpose);
        o.addProperty("contact_person", v.contact_person);
        o.addProperty("print_url", r.baseUrl + "Visitors/pass/" + v.visitor_id);
        o.addProperty("date", format(v.in_at, "dd MMM yyyy"));
        o.addProperty("visiting_date", v.in_at);
        o.addProperty("in_time", format(v.in_at, "hh:mm a"));
        o.addProperty("out_time", v.out_time);
        o.addProperty("card_id", v.card_id);
        o.addProperty("is_verified", v.is_verified);
        o.addProperty("class_section", c == null ? "" : c.name);
        o.addProperty("class_section_id", v.class_section_id);
        o.addProperty("to_user_id", v.to_user_id);
        o.addProperty("to_role_id", v.to_role_id);
        o.addProperty("otp", v.otp);
        o.addProperty("image", v.photo);
        return o;
    }

    /**
     * Query role_id (6 students, 16 staff), class_section_id (0: every class), session_id. Answers
     * code 200 with result[]{id, name}: the students enrolled in the class, or the staff who teach
     * it (every staff member for all classes).
     */
    static JsonObject contactPersons(Request r) {
        int classId = r.intParam("class_section_id", 0);
        JsonArray result = new JsonArray();
        if (r.intParam("role_id", 0) == Store.Roles.STUDENT) {
            for (Store.Student s : r.school.studentsIn(classId, r.intParam("session_id", r.school.current_session_id))) {
                result.add(person(s.student_id, s.name));
            }
        } else if (r.intParam("role_id", 0) == STAFF) {
            for (Store.User u : r.school.users) {
                if (u.role_id != Store.Roles.PARENT && (classId == 0 || u.class_section_ids.contains(classId))) {
                    result.add(person(u.user_id, u.name));
                }
            }
        } else {
            JsonObject failure = Reply.fail("Please choose students or staff.");
            failure.addProperty("code", 404);
            return failure;
        }
        JsonObject answer = Reply.ok("", result);
        answer.addProperty("code", 200);
        return answer;
    }

    private static JsonObject person(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    /**
     * Fields visitor_id (absent for a new visitor), name, mobile_no, address, purpose,
     * contact_person, to_user_id, to_role_id, class_section_id, card_id, photo and documents (S3
     * URLs), session_id, created_by. A new visitor needs a photo, comes in now and gets a 6-digit
     * code for the way out.
     */
    static JsonObject saveVisitor(Request r) {
        Store.School school = r.school;
        Store.User user = school.user(r.intParam("created_by", 0));
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        if (r.str("name").isEmpty() || r.str("purpose").isEmpty()) {
            return Reply.fail("Please enter the visitor's name and purpose.");
        }
        if (!r.str("mobile_no").matches("\\d{10}")) {
            return Reply.fail("Please enter a valid mobile number.");
        }
        int id = r.intParam("visitor_id", 0);
        Store.Visitor v = visitor(school, id);
        if (id == 0) {
            if (r.str("photo").isEmpty()) {
                return Reply.fail("The visitor's photo is required.");
            }
            v = new Store.Visitor();
            for (Store.Visitor other : school.visitors) {
                v.visitor_id = Math.max(v.visitor_id, other.visitor_id);
            }
            v.visitor_id++;
            v.session_id = r.intParam("session_id", user.sessionId);
            v.created_by = user.user_id;
            v.in_at = LocalDateTime.now().format(STAMP);
            do {
                v.otp = String.format("%06d", RANDOM.nextInt(1000000));
            } while (!visitorsWithCode(school, v.otp).isEmpty());
            school.visitors.add(v);
        } else if (v == null) {
            return Reply.fail("No such visitor.");
        }
        v.name = r.str("name");
        v.mobile_no = r.str("mobile_no");
        v.address = r.str("address");
        v.purpose = r.str("purpose");
        v.contact_person = r.str("contact_person");
        v.to_user_id = r.intParam("to_user_id", 0);
        v.to_role_id = r.intParam("to_role_id", 0);
        v.class_section_id = r.intParam("class_section_id", 0);
        v.card_id = r.str("card_id");
        v.photo = r.str("photo");
        v.documents = r.str("documents");
        return Reply.ok(id == 0 ? "Visitor added; the verification code is " + v.otp + "." : "Visitor details updated.", null);
    }

    /** Query otp (6 digits), user_id, role_id: the visitors given that code. */
    static JsonObject visitorsByCode(Request r) {
        if (!r.str("otp").matches("\\d{6}")) {
            return Reply.fail("Please enter the 6-digit code.");
        }
        JsonArray result = new JsonArray();
        for (Store.Visitor v : visitorsWithCode(r.school, r.str("otp"))) {
            result.add(visitorRow(r, v));
        }
        return result.size() == 0 ? Reply.fail("No visitor has this code.") : Reply.ok("", result);
    }

    /** Query visitor_id, user_id, role_id: the visitor is verified on the way out, now. */
    static JsonObject verifyVisitor(Request r) {
        Store.Visitor v = visitor(r.school, r.intParam("visitor_id", 0));
        if (v == null) {
            return Reply.fail("No such visitor.");
        }
        if (v.is_verified == 1) {
            return Reply.fail(v.name + " is already verified.");
        }
        v.is_verified = 1;
        v.out_time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        return Reply.ok(v.name + " verified at " + v.out_time + ".", null);
    }

    /** Path: the visitor id. The pass the front desk prints, with the code for the way out. */
    static JsonObject pass(Request r) {
        Store.Visitor v = r.pathArgs.isEmpty() ? null : visitor(r.school, Integer.parseInt(r.pathArgs.get(0)));
        if (v == null) {
            return Reply.fail("No such visitor.");
        }
        JsonObject result = visitorRow(r, v);
        result.remove("print_url");
        return Reply.ok("Visitor pass", result);
    }

    private static Store.Visitor visitor(Store.School school, int id) {
        for (Store.Visitor v : school.visitors) {
            if (v.visitor_id == id) {
                return v;
            }
        }
        return null;
    }

    private static List<Store.Visitor> visitorsWithCode(Store.School school, String otp) {
        List<Store.Visitor> list = new ArrayList<>();
        for (Store.Visitor v : school.visitors) {
            if (v.otp.equals(otp)) {
                list.add(v);
            }
        }
        return list;
    }

    // ---- enquiries

    /**
     * The lead tabs, purposes (as a list, and as purposeList by key for AddEnquiry), enquiry types
     * and sources, each keyed "1".."n".
     */
    static JsonObject masterData(Request r) {
        Store.School school = r.school;
        JsonObject purposes = new JsonObject();
        for (int i = 0; i < school.enquiry_purposes.size(); i++) {
            purposes.addProperty(String.valueOf(i + 1), school.enquiry_purposes.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("enquiryLeads", GSON.toJsonTree(school.enquiry_leads));
        result.add("purpose", GSON.toJsonTree(school.enquiry_purposes));
        result.add("purposeList", purposes);
        result.add("enquiryType", GSON.toJsonTree(school.enquiry_types));
        result.add("sourceTypes", GSON.toJsonTree(school.source_types));
        return Reply.ok("", result);
    }

    /** result[]{key, val}. */
    static JsonObject sourceTypes(Request r) {
        return Reply.ok("", keyValues(r.school.source_types));
    }

    /** Query key: the options of a drop-down field of the enquiry form, result[]{key, val}. */
    static JsonObject keyOptions(Request r) {
        Map<String, String> options = options(r.school, r.str("key"));
        return options.isEmpty() ? Reply.fail("No options for " + r.str("key") + ".") : Reply.ok("", keyValues(options));
    }

    private static JsonArray keyValues(Map<String, String> options) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, String> option : options.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("key", option.getKey());
            o.addProperty("val", option.getValue());
            result.add(o);
        }
        return result;
    }

    /** The drop-down fields' options, value to text; empty for a free-text field. */
    private static Map<String, String> options(Store.School school, String key) {
        Map<String, String> options = new LinkedHashMap<>();
        switch (key) {
            case "purpose":
                for (String purpose : school.enquiry_purposes) {
                    options.put(purpose, purpose);
                }
                break;
            case "type":
                options.putAll(school.enquiry_types);
                break;
            case "source_type":
                options.putAll(school.source_types);
                break;
            case "class_section_id":
                for (Store.ClassSection c : school.classes) {
                    options.put(String.valueOf(c.id), c.name);
                }
                break;
            default:
                break;
        }
        return options;
    }

    private static String text(Store.School school, String key, String value) {
        return options(school, key).getOrDefault(value, value);
    }

    /**
     * Query user_id, role_id, session_id, leads_type ("1" open, "2" closed, else all), date_range,
     * purpose, name (parent's or child's), type and source_type (keys), class_section_id, limit and
     * last_sync_date (the createdDate of the last row shown), newest first. no_of_pages counts the
     * pages left from the cursor. The front desk may add enquiries and change their type.
     */
    static JsonObject enquiries(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        String lead = r.str("leads_type");
        String name = r.str("name").toLowerCase();
        String cursor = r.str("last_sync_date");
        int limit = Math.max(1, r.intParam("limit", 50));
        List<Store.Enquiry> found = new ArrayList<>();
        for (Store.Enquiry e : newestFirst(school.enquiries, e -> e.created)) {
            if (e.session_id == r.intParam("session_id", user.sessionId)
                    && !(lead.equals("1") && !e.status.equals("Open")) && !(lead.equals("2") && !e.status.equals("Closed"))
                    && inRange(e.created, r.str("date_range"))
                    && (r.str("purpose").isEmpty() || e.get("purpose").equalsIgnoreCase(r.str("purpose")))
                    && (e.get("name").toLowerCase().contains(name) || e.get("child_name").toLowerCase().contains(name))
                    && (r.str("type").isEmpty() || e.get("type").equals(r.str("type")))
                    && (r.str("source_type").isEmpty() || e.get("source_type").equals(r.str("source_type")))
                    && (r.intParam("class_section_id", 0) == 0 || e.get("class_section_id").equals(r.str("class_section_id")))
                    && (cursor.isEmpty() || e.created.compareTo(cursor) < 0)) {
                found.add(e);
            }
        }
        JsonArray results = new JsonArray();
        for (Store.Enquiry e : found.subList(0, Math.min(limit, found.size()))) {
            results.add(enquiryRow(school, e));
        }
        JsonArray displayFields = new JsonArray();
        for (Store.EnquiryField f : school.enquiry_list_fields) {
            displayFields.add(keyLabel(f));
        }
        JsonObject result = new JsonObject();
        result.addProperty("no_of_pages", (found.size() + limit - 1) / limit);
        result.add("results", results);
        result.add("displayFields", displayFields);
        JsonObject answer = Reply.ok("", result);
        int frontDesk = user.role_id == Store.Roles.FRONT_DESK ? 1 : 0;
        answer.addProperty("isPost", frontDesk);
        answer.addProperty("isTypeChange", frontDesk);
        return answer;
    }

    private static JsonObject keyLabel(Store.EnquiryField f) {
        JsonObject o = new JsonObject();
        o.addProperty("key", f.key);
        o.addProperty("label", f.label);
        return o;
    }

    /** A row of the list, and the answer to an update (ViewUpdateEnquiry's feedbackData). */
    private static JsonObject enquiryRow(Store.School school, Store.Enquiry e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        for (String key : new String[]{"name", "child_name", "mobile_no", "address", "purpose"}) {
            o.addProperty(key, e.get(key));
        }
        o.addProperty("class_section", text(school, "class_section_id", e.get("class_section_id")));
        o.addProperty("enquiry_status", e.status);
        o.addProperty("date", format(e.created, "dd MMM yyyy"));
        o.addProperty("type", text(school, "type", e.get("type")));
        o.addProperty("source_type", text(school, "source_type", e.get("source_type")));
        o.addProperty("schedule_date", e.schedule_date);
        o.addProperty("createdDate", e.created);
        return o;
    }

    /**
     * AddEnquiry's fields (name, child_name, gender, mobile_no, email, address, purpose,
     * class_section_id, type, source_type, reference, created_by, role_id, session_id) or
     * AddHoEnquiry's (user_id, role_id, Details[key], Details[other_details][key]).
     */
    static JsonObject addEnquiry(Request r) {
        Store.School school = r.school;
        Store.User user = school.user(r.intParam("created_by", r.intParam("user_id", 0)));
        if (user == null || user.role_id != Store.Roles.FRONT_DESK) {
            return Reply.fail("Only the front desk adds enquiries.");
        }
        Store.Enquiry e = new Store.Enquiry();
        String failure = fill(r, e);
        if (failure != null) {
            return Reply.fail(failure);
        }
        for (Store.Enquiry other : school.enquiries) {
            e.id = Math.max(e.id, other.id);
        }
        e.id++;
        e.session_id = r.intParam("session_id", user.sessionId);
        e.created_by = user.user_id;
        e.created = LocalDateTime.now().format(STAMP);
        school.enquiries.add(e);
        return Reply.ok("Enquiry added.", null);
    }

    /**
     * Takes the form's values into the enquiry when the required fields are there and the mobile
     * number has ten digits; else leaves it as it was and answers the refusal.
     */
    private static String fill(Request r, Store.Enquiry e) {
        Map<String, String> details = new LinkedHashMap<>(e.details);
        Map<String, String> other = new LinkedHashMap<>(e.other_details);
        for (Map.Entry<String, String> field : r.params.entrySet()) {
            Matcher m = DETAIL.matcher(field.getKey());
            if (m.matches()) {
                (m.group(1) == null ? details : other).put(m.group(2), field.getValue().trim());
            }
        }
        for (String key : PLAIN_FIELDS) {
            if (r.params.containsKey(key)) {
                details.put(key, r.str(key));
            }
        }
        for (Store.EnquiryField f : r.school.enquiry_fields) {
            if (f.is_required == 1 && details.getOrDefault(f.key, "").isEmpty()) {
                return f.label + " is required.";
            }
        }
        for (Store.EnquiryField f : r.school.enquiry_other_fields) {
            if (f.is_required == 1 && other.getOrDefault(f.key, "").isEmpty()) {
                return f.label + " is required.";
            }
        }
        if (details.getOrDefault("mobile_no", "").replaceAll("\\D", "").length() < 10) {
            return "Please enter a valid mobile number.";
        }
        e.details = details;
        e.other_details = other;
        return null;
    }

    /** The form's fields, with the enquiry's values when one is given; isUpdate for the front desk. */
    private static JsonObject form(Request r, Store.Enquiry e) {
        Store.School school = r.school;
        JsonArray details = new JsonArray();
        for (Store.EnquiryField f : school.enquiry_fields) {
            details.add(field(school, f, e == null ? "" : e.get(f.key)));
        }
        JsonArray other = new JsonArray();
        for (Store.EnquiryField f : school.enquiry_other_fields) {
            other.add(field(school, f, e == null ? "" : e.other_details.getOrDefault(f.key, "")));
        }
        JsonObject group = new JsonObject();
        group.addProperty("key", "other_details");
        group.addProperty("label", "Other Details");
        group.add("DataDetails", other);
        details.add(group);
        Store.User user = r.user();
        JsonObject result = new JsonObject();
        result.addProperty("isUpdate", user != null && user.role_id == Store.Roles.FRONT_DESK ? 1 : 0);
        result.add("Details", details);
        return result;
    }

    private static JsonObject field(Store.School school, Store.EnquiryField f, String value) {
        JsonObject o = GSON.toJsonTree(f).getAsJsonObject();
        o.addProperty("value", value);
        o.addProperty("text_value", text(school, f.key, value));
        return o;
    }

    /** Query enquiry_id, user_id, role_id. */
    static JsonObject enquiryDetails(Request r) {
        Store.Enquiry e = enquiry(r.school, r.intParam("enquiry_id", 0));
        return e == null ? Reply.fail("No such enquiry.") : Reply.ok("", form(r, e));
    }

    /** Fields user_id, role_id, enquiry_id, Details[key], Details[other_details][key]; answers the row as it now is. */
    static JsonObject updateEnquiry(Request r) {
        Store.User user = r.user();
        Store.Enquiry e = enquiry(r.school, r.intParam("enquiry_id", 0));
        if (user == null || user.role_id != Store.Roles.FRONT_DESK || e == null) {
            return Reply.fail(e == null ? "No such enquiry." : "Only the front desk updates enquiries.");
        }
        String failure = fill(r, e);
        return failure != null ? Reply.fail(failure) : Reply.ok("Enquiry updated.", enquiryRow(r.school, e));
    }

    /** Query enquiry_id, type (a key of the enquiry types), user_id, session_id, role_id. */
    static JsonObject changeType(Request r) {
        Store.User user = r.user();
        Store.Enquiry e = enquiry(r.school, r.intParam("enquiry_id", 0));
        String type = r.school.enquiry_types.get(r.str("type"));
        if (user == null || user.role_id != Store.Roles.FRONT_DESK || e == null || type == null) {
            return Reply.fail(e == null ? "No such enquiry." : type == null ? "Invalid enquiry type." : "Only the front desk changes the type.");
        }
        e.details.put("type", r.str("type"));
        return Reply.ok("Enquiry type changed to " + type + ".", null);
    }

    /** Query enquiry_id, user_id, session_id: the follow-ups, oldest first; isPost lets the front desk add one. */
    static JsonObject chat(Request r) {
        Store.Enquiry e = enquiry(r.school, r.intParam("enquiry_id", 0));
        if (e == null) {
            return Reply.fail("No such enquiry.");
        }
        JsonArray lines = new JsonArray();
        for (Store.EnquiryChat c : e.chats) {
            lines.add("<b>" + c.by + "</b>: " + c.text + "\nDate: " + c.date
                    + (c.schedule_date.isEmpty() ? "" : ", Next Schedule: " + c.schedule_date));
        }
        Store.User user = r.user();
        JsonObject answer = Reply.ok(lines.size() == 0 ? "No follow-up yet." : "", lines);
        answer.addProperty("isPost", user != null && user.role_id == Store.Roles.FRONT_DESK ? 1 : 0);
        return answer;
    }

    /**
     * Fields user_id, role_id, session_id, enquiry_id, enquiry_status (1 open, 0 closed),
     * i_talk_text, schedule_date ("yyyy-MM-dd hh:mm a", or blank).
     */
    static JsonObject postChat(Request r) {
        Store.User user = r.user();
        Store.Enquiry e = enquiry(r.school, r.intParam("enquiry_id", 0));
        if (user == null || e == null) {
            return Reply.fail("No such enquiry.");
        }
        if (r.str("i_talk_text").isEmpty()) {
            return Reply.fail("Please write the follow-up.");
        }
        Store.EnquiryChat c = new Store.EnquiryChat();
        c.by = user.name;
        c.text = r.str("i_talk_text");
        c.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MMM-yy hh:mm a", Locale.ENGLISH));
        c.schedule_date = r.str("schedule_date");
        e.chats.add(c);
        e.status = r.str("enquiry_status").equals("0") ? "Closed" : "Open";
        if (!c.schedule_date.isEmpty()) {
            e.schedule_date = c.schedule_date;
        }
        return Reply.ok("Follow-up saved.", null);
    }

    /** Query user_id, enquiry_id, message, session_id: the message goes to the enquirer. */
    static JsonObject sendNotification(Request r) {
        Store.Enquiry e = enquiry(r.school, r.intParam("enquiry_id", 0));
        if (e == null || r.str("message").isEmpty()) {
            return Reply.fail(e == null ? "No such enquiry." : "Please write a message.");
        }
        e.notifications.add(r.str("message"));
        return Reply.ok("Message sent to " + e.get("name") + ".", null);
    }

    private static Store.Enquiry enquiry(Store.School school, int id) {
        for (Store.Enquiry e : school.enquiries) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    // ---- shared

    private static <T> List<T> newestFirst(List<T> items, Function<T, String> stamp) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(stamp).reversed());
        return sorted;
    }

    /** Whether the stamp's day lies in "yyyy-MM-dd--yyyy-MM-dd"; any stamp does for an empty or unreadable range. */
    private static boolean inRange(String stamp, String range) {
        String[] days = range.split("--");
        if (days.length != 2) {
            return true;
        }
        String day = stamp.length() >= 10 ? stamp.substring(0, 10) : stamp;
        return day.compareTo(days[0].trim()) >= 0 && day.compareTo(days[1].trim()) <= 0;
    }

    private static String format(String stamp, String pattern) {
        return LocalDateTime.parse(stamp, STAMP).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    private FrontDeskHandlers() {
    }
}
