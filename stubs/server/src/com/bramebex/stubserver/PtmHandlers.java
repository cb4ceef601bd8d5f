// Stand-in for the school's web service: parent-teacher meetings and their attendance, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parent-teacher meetings (menu 21, called through Retrofit): PtmMgnt/ptmList, addPtm,
 * sendNotification, deletePtm, ptmStudentList and attendPtm over Store.School.ptms. A meeting is
 * upcoming until its time, then previous; from then on the parents who came are marked with a
 * remark and their signature. The principal's roles (Roles.isStaff) manage every class's
 * meetings and may delete upcoming ones; a teacher schedules and marks those of their own classes.
 */
public final class PtmHandlers {

    private static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.ENGLISH);

    public static void register(Map<String, Handler> routes) {
        routes.put("PtmMgnt/ptmList", PtmHandlers::list);
        routes.put("PtmMgnt/addPtm", PtmHandlers::add);
        routes.put("PtmMgnt/sendNotification", PtmHandlers::notifyParents);
        routes.put("PtmMgnt/deletePtm", PtmHandlers::delete);
        routes.put("PtmMgnt/ptmStudentList", PtmHandlers::students);
        routes.put("PtmMgnt/attendPtm", PtmHandlers::attend);
    }

    /** Whether the user schedules and marks the class's meetings (is_post). */
    private static boolean manages(Store.User user, int classSectionId) {
        return Store.Roles.isStaff(user.role_id)
                || user.role_id == Store.Roles.TEACHER && user.class_section_ids.contains(classSectionId);
    }

    private static boolean begun(Store.Ptm ptm) {
        return LocalDateTime.parse(ptm.schedule_date, SCHEDULE).isBefore(LocalDateTime.now());
    }

    private static Store.Ptm ptm(Request r) {
        int id = r.intParam("ptm_id", 0);
        for (Store.Ptm ptm : r.school.ptms) {
            if (ptm.id == id) {
                return ptm;
            }
        }
        return null;
    }

    private static Store.PtmRecord record(Store.Ptm ptm, int studentSessionId) {
        for (Store.PtmRecord record : ptm.records) {
            if (record.student_session_id == studentSessionId) {
                return record;
            }
        }
        return null;
    }

    /** The {success, code, message} answers the Retrofit models read. */
    private static JsonObject coded(boolean success, String message) {
        JsonObject o = success ? Reply.ok(message, null) : Reply.fail(message);
        o.addProperty("code", success ? 200 : 400);
        return o;
    }

    /**
     * Query user_id, session_id, cls_sec_id and, for a parent, ssid (the child's enrolment id).
     * Answers is_post, is_delete and two tabs, Upcoming (soonest first) and Previous (latest
     * first), of the class's meetings with their attendance counts; a parent's rows carry the
     * child's signed record.
     */
    static JsonObject list(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return coded(false, "Invalid user.");
        }
        int classSectionId = r.intParam("cls_sec_id", 0);
        int session = r.intParam("session_id", user.sessionId);
        int ssid = r.intParam("ssid", 0);
        int students = r.school.studentsIn(classSectionId, session).size();
        List<Store.Ptm> ptms = new ArrayList<>();
        for (Store.Ptm ptm : r.school.ptms) {
            if (ptm.session_id == session && ptm.class_section_ids.contains(classSectionId)) {
                ptms.add(ptm);
            }
        }
        ptms.sort(Comparator.comparing(ptm -> ptm.schedule_date));
        JsonArray upcoming = new JsonArray();
        List<JsonObject> previous = new ArrayList<>();
        for (Store.Ptm ptm : ptms) {
            int attended = 0;
            for (Store.PtmRecord record : ptm.records) {
                Store.Enrolment e = r.school.enrolment(record.student_session_id);
                attended += e != null && e.class_section_id == classSectionId ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("ptm_id", ptm.id);
            o.addProperty("title", ptm.title);
            o.addProperty("description", ptm.description);
            o.addProperty("scheduleDate", LocalDateTime.parse(ptm.schedule_date, SCHEDULE).format(SHOWN));
            o.addProperty("attd_count", attended);
            o.addProperty("std_count", students);
            Store.PtmRecord record = record(ptm, ssid);
            if (user.role_id == Store.Roles.PARENT && record != null) {
                o.add("ptm_record", recordJson(r, ptm, record));
            }
            if (begun(ptm)) {
                previous.add(o);
            } else {
                upcoming.add(o);
            }
        }
        Collections.reverse(previous);
        JsonArray tabs = new JsonArray();
        tabs.add(tab("Upcoming", upcoming));
        tabs.add(tab("Previous", new Gson().toJsonTree(previous).getAsJsonArray()));
        JsonObject answer = coded(true, "");
        answer.addProperty("is_post", manages(user, classSectionId) ? 1 : 0);
        answer.addProperty("is_delete", Store.Roles.isStaff(user.role_id) ? 1 : 0);
        answer.add("result", tabs);
        return answer;
    }

    private static JsonObject tab(String name, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("list", list);
        return o;
    }

    private static JsonObject recordJson(Request r, Store.Ptm ptm, Store.PtmRecord record) {
        JsonObject o = new JsonObject();
        o.addProperty("ptm_id", String.valueOf(ptm.id));
        o.addProperty("ptm_status", 1);
        o.addProperty("remarks", record.remarks);
        o.addProperty("sig_url", FeedHandlers.fileUrl(r, record.sig_url));
        o.addProperty("created_date", record.created_date);
        o.addProperty("status_label", "Attended");
        return o;
    }

    /**
     * Fields user_id, session_id, cls_sec_ids (comma separated), title, description and
     * schedule_date (yyyy-MM-dd HH:mm, later than now). Answers result.ptm_id.
     */
    static JsonObject add(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return coded(false, "Invalid user.");
        }
        List<Integer> classes = new ArrayList<>();
        for (String id : r.str("cls_sec_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                classes.add(Integer.parseInt(id.trim()));
            }
        }
        if (classes.isEmpty() || r.str("title").isEmpty()) {
            return coded(false, "Please enter a title and select the classes.");
        }
        for (int classSectionId : classes) {
            if (!manages(user, classSectionId)) {
                return coded(false, "You can schedule meetings only for your own classes.");
            }
        }
        LocalDateTime when;
        try {
            when = LocalDateTime.parse(r.str("schedule_date"), SCHEDULE);
        } catch (DateTimeParseException e) {
            return coded(false, "Please select the date and time.");
        }
        if (!when.isAfter(LocalDateTime.now())) {
            return coded(false, "The meeting must be scheduled for a later time.");
        }
        Store.Ptm ptm = new Store.Ptm();
        for (Store.Ptm p : r.school.ptms) {
            ptm.id = Math.max(ptm.id, p.id);
        }
        ptm.id++;
        ptm.session_id = r.intParam("session_id", user.sessionId);
        ptm.class_section_ids = classes;
        ptm.title = r.str("title");
        ptm.description = r.str("description");
        ptm.schedule_date = when.format(SCHEDULE);
        ptm.created_by = user.user_id;
        r.school.ptms.add(ptm);
        JsonObject result = new JsonObject();
        result.addProperty("ptm_id", ptm.id);
        JsonObject answer = coded(true, "Meeting scheduled.");
        answer.add("result", result);
        return answer;
    }

    /** Field ptm_id: a push of type 21 (the PTM menu) to the parent of each student of its classes. */
    static JsonObject notifyParents(Request r) {
        Store.Ptm ptm = ptm(r);
        if (ptm == null) {
            return coded(false, "This meeting no longer exists.");
        }
        List<Integer> parents = new ArrayList<>();
        for (int classSectionId : ptm.class_section_ids) {
            for (Store.Student s : r.school.studentsIn(classSectionId, ptm.session_id)) {
                if (r.school.user(s.parent_id) != null && !parents.contains(s.parent_id)) {
                    parents.add(s.parent_id);
                }
            }
        }
        String when = LocalDateTime.parse(ptm.schedule_date, SCHEDULE).format(SHOWN);
        for (int parentId : parents) {
            push(r.school, parentId, "21", "Parent-teacher meeting", ptm.title + ", " + when, null);
        }
        return coded(true, "Sent to " + parents.size() + " parents.");
    }

    /** Records a push of the given type to the user's devices; extra data may be null. */
    static void push(Store.School school, int userId, String type, String title, String subTitle, Map<String, String> extra) {
        Store.Push push = new Store.Push();
        push.user_id = userId;
        push.data.put("type", type);
        push.data.put("title", title);
        push.data.put("sub_title", subTitle);
        if (extra != null) {
            push.data.putAll(extra);
        }
        school.pushes.add(push);
    }

    /** Fields user_id, ptm_id: the principal's roles delete a meeting that is still upcoming. */
    static JsonObject delete(Request r) {
        Store.User user = r.user();
        Store.Ptm ptm = ptm(r);
        if (user == null || ptm == null) {
            return coded(false, "This meeting no longer exists.");
        }
        if (!Store.Roles.isStaff(user.role_id)) {
            return coded(false, "You can't delete meetings.");
        }
        if (begun(ptm)) {
            return coded(false, "A meeting that has taken place can't be deleted.");
        }
        r.school.ptms.remove(ptm);
        return coded(true, "Meeting deleted.");
    }

    /**
     * Query cls_sec_id, ptm_id: the class's students with their parents' records; is_attend is 1
     * once the meeting has begun, when the parents who came can be marked.
     */
    static JsonObject students(Request r) {
        Store.Ptm ptm = ptm(r);
        if (ptm == null) {
            return coded(false, "This meeting no longer exists.");
        }
        JsonArray list = new JsonArray();
        for (Store.Student s : r.school.studentsIn(r.intParam("cls_sec_id", 0), ptm.session_id)) {
            Store.Enrolment e = s.enrolment(ptm.session_id);
            Store.User parent = r.school.user(s.parent_id);
            JsonObject o = new JsonObject();
            o.addProperty("student_id", String.valueOf(s.student_id));
            o.addProperty("ssid", String.valueOf(e.id));
            o.addProperty("roll_no", s.roll_no);
            o.addProperty("student_name", s.name);
            o.addProperty("f_name", parent != null ? parent.name : s.father_name);
            o.addProperty("student_img", s.image);
            o.addProperty("adm_no", s.admission_no);
            o.addProperty("reg_no", s.admission_no);
            o.addProperty("gender", s.gender);
            o.addProperty("is_attend", begun(ptm) ? 1 : 0);
            Store.PtmRecord record = record(ptm, e.id);
            if (record != null) {
                o.add("ptm_record", recordJson(r, ptm, record));
            }
            list.add(o);
        }
        JsonObject answer = coded(true, "");
        answer.add("result", list);
        return answer;
    }

    /**
     * Fields user_id, cls_sec_id, ptm_id, ssid, remarks and sig_url (the uploaded signature): the
     * student's parent came to a meeting that has begun.
     */
    static JsonObject attend(Request r) {
        Store.User user = r.user();
        Store.Ptm ptm = ptm(r);
        Store.Enrolment e = r.school.enrolment(r.intParam("ssid", 0));
        if (user == null || ptm == null || e == null || !ptm.class_section_ids.contains(e.class_section_id)) {
            return coded(false, "This meeting no longer exists.");
        }
        if (!manages(user, e.class_section_id)) {
            return coded(false, "You can mark only your own classes.");
        }
        if (!begun(ptm)) {
            return coded(false, "The meeting has not begun yet.");
        }
        if (record(ptm, e.id) != null) {
            return coded(false, "Already marked.");
        }
        Store.PtmRecord record = new Store.PtmRecord();
        record.student_session_id = e.id;
        record.remarks = r.str("remarks");
        record.sig_url = r.str("sig_url");
        record.created_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        record.marked_by = user.user_id;
        ptm.records.add(record);
        return coded(true, "Attendance marked.");
    }

    private PtmHandlers() {
    }
}
