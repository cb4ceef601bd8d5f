// Stand-in for the school's web service: attendance of students and staff, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Menu 2: the role's flags (Attendances/getAttendanceFlags), the day's counts
 * (PrincipalAttendances/attendanceCount), taking attendance (PrincipalAttendances/studentList,
 * staffList, markStudentAttendance, markStaffAttendance; Attendances/studentList,
 * markStudentAttendance; the class list is FeeHandlers' ClassSections.json), leave types
 * (Leaves/getLeaveType), the monthly calendar (Attendances/calenderView) and self attendance
 * (PrincipalAttendances/getSchoolLocation, markSelfAttendance, calenderView). Marks are kept per
 * day (and time slot), one a person; a later mark replaces the earlier one.
 */
public final class AttendanceHandlers {

    private static final Gson GSON = new Gson();
    private static final String[] STATUSES = {"P", "A", "L", "HL", "NM"};

    public static void register(Map<String, Handler> routes) {
        routes.put("Attendances/getAttendanceFlags", AttendanceHandlers::flags);
        routes.put("PrincipalAttendances/attendanceCount", AttendanceHandlers::attendanceCount);
        routes.put("PrincipalAttendances/studentList", r -> studentList(r, "userList", 0));
        routes.put("PrincipalAttendances/staffList", AttendanceHandlers::staffList);
        routes.put("PrincipalAttendances/markStudentAttendance", r -> markData(r, false));
        routes.put("PrincipalAttendances/markStaffAttendance", r -> markData(r, true));
        routes.put("Attendances/studentList", r -> studentList(r, "studentList", r.intParam("time_slot_id", 0)));
        routes.put("Attendances/markStudentAttendance", AttendanceHandlers::markClass);
        routes.put("Leaves/getLeaveType", AttendanceHandlers::leaveTypes);
        routes.put("Attendances/calenderView", AttendanceHandlers::calendar);
        routes.put("PrincipalAttendances/getSchoolLocation", AttendanceHandlers::schoolLocation);
        routes.put("PrincipalAttendances/markSelfAttendance", AttendanceHandlers::markSelf);
        routes.put("PrincipalAttendances/calenderView", AttendanceHandlers::selfReport);
    }

    private static Store.AttendanceFlags flagsOf(Store.School school, int roleId) {
        Store.AttendanceFlags flags = school.attendance_flags.get(String.valueOf(roleId));
        return flags == null ? new Store.AttendanceFlags() : flags;
    }

    private static String dateParam(Request r, String name) {
        String date = r.str(name);
        return date.isEmpty() ? LocalDate.now().toString() : date;
    }

    private static Store.DayMark find(List<Store.DayMark> marks, int enrolmentId, int userId, String date, int slot) {
        for (Store.DayMark m : marks) {
            if (m.student_session_id == enrolmentId && m.user_id == userId && m.date.equals(date) && m.time_slot_id == slot) {
                return m;
            }
        }
        return null;
    }

    /** A student's mark for the day: the whole day's, else that of any time slot. */
    private static Store.DayMark dayMark(Store.School school, int enrolmentId, String date) {
        Store.DayMark mark = find(school.student_marks, enrolmentId, 0, date, 0);
        for (Store.DayMark m : school.student_marks) {
            if (mark == null && m.student_session_id == enrolmentId && m.date.equals(date)) {
                mark = m;
            }
        }
        return mark;
    }

    private static void put(List<Store.DayMark> marks, Store.DayMark mark) {
        marks.remove(find(marks, mark.student_session_id, mark.user_id, mark.date, mark.time_slot_id));
        marks.add(mark);
    }

    /** A mark from the posted fields under the prefix; a leave of type 2 (half day) is HL. */
    private static Store.DayMark markFrom(Request r, String prefix, String date, int createdBy) {
        Store.DayMark mark = new Store.DayMark();
        mark.date = date;
        mark.status = r.str(prefix + "[attendance_status]").toUpperCase();
        mark.is_full_day = r.intParam(prefix + "[is_full_day]", -1);
        if (mark.status.equals("L") && mark.is_full_day == 2) {
            mark.status = "HL";
        }
        mark.time = r.str(prefix + "[attendance_time]");
        mark.created_by = createdBy;
        return mark;
    }

    private static boolean isFuture(String date) {
        return date.compareTo(LocalDate.now().toString()) > 0;
    }

    /** The staff whose attendance is taken: the staff roles and the teachers. */
    private static List<Store.User> staff(Store.School school) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : school.users) {
            if (Store.Roles.isStaff(u.role_id) || u.role_id == Store.Roles.TEACHER) {
                list.add(u);
            }
        }
        return list;
    }

    private static JsonObject countsFailure(String message) {
        JsonObject failure = Reply.fail(message);
        JsonObject messages = new JsonObject();
        messages.addProperty("message", message);
        failure.add("messages", messages);
        return failure;
    }

    /** Query session_id, user_id, role_id: the flags of the user's role. */
    static JsonObject flags(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        return Reply.ok("", GSON.toJsonTree(flagsOf(r.school, user.role_id)));
    }

    /**
     * Query session_id, type (2: staff), date (default today). Staff: each member's status and
     * times; students: each class's counts. Both with the totals of the five statuses.
     */
    static JsonObject attendanceCount(Request r) {
        Store.School school = r.school;
        int sessionId = r.intParam("session_id", 0);
        if (school.session(sessionId) == null) {
            return countsFailure("Invalid session.");
        }
        String date = dateParam(r, "date");
        Map<String, Integer> totals = new TreeMap<>();
        for (String status : STATUSES) {
            totals.put(status, 0);
        }
        JsonObject result = new JsonObject();
        JsonArray rows = new JsonArray();
        if (r.intParam("type", 0) == 2) {
            for (Store.User u : staff(school)) {
                Store.DayMark mark = find(school.staff_marks, 0, u.user_id, date, 0);
                String status = mark == null ? "NM" : mark.status;
                totals.merge(totals.containsKey(status) ? status : "L", 1, Integer::sum);
                int space = u.name.indexOf(' ');
                JsonObject o = new JsonObject();
                o.addProperty("user_id", u.user_id);
                o.addProperty("first_name", space < 0 ? u.name : u.name.substring(0, space));
                o.addProperty("last_name", space < 0 ? "" : u.name.substring(space + 1));
                o.addProperty("mobile_no", u.mobile);
                o.addProperty("image_url", u.avatar);
                o.addProperty("attendance_status", status);
                o.addProperty("attendance_time", mark == null ? "" : mark.time);
                o.addProperty("time", mark == null ? "" : mark.time + (mark.out_time.isEmpty() ? "" : "-" + mark.out_time));
                rows.add(o);
            }
            result.addProperty("isMark", isFuture(date) ? 0 : 1);
            result.add("staff_info", rows);
        } else {
            for (Store.ClassSection c : school.classes) {
                Map<String, Integer> counts = new TreeMap<>();
                List<Store.Student> students = school.studentsIn(c.id, sessionId);
                for (Store.Student s : students) {
                    Store.DayMark mark = dayMark(school, s.enrolment(sessionId).id, date);
                    String status = mark == null ? "NM" : mark.status;
                    status = totals.containsKey(status) ? status : "L";
                    counts.merge(status, 1, Integer::sum);
                    totals.merge(status, 1, Integer::sum);
                }
                int dash = c.name.lastIndexOf(" - ");
                JsonObject o = new JsonObject();
                o.addProperty("class_section_id", c.id);
                o.addProperty("class_name", dash < 0 ? c.name : c.name.substring(0, dash));
                o.addProperty("section_name", dash < 0 ? "" : c.name.substring(dash + 3));
                o.addProperty("p_count", counts.getOrDefault("P", 0));
                o.addProperty("a_count", counts.getOrDefault("A", 0));
                o.addProperty("l_count", counts.getOrDefault("L", 0));
                o.addProperty("hl_count", counts.getOrDefault("HL", 0));
                o.addProperty("total", students.size());
                rows.add(o);
            }
            result.add("student_info", rows);
        }
        JsonObject total = new JsonObject();
        for (String status : STATUSES) {
            total.addProperty("total_" + status.toLowerCase() + "_count", totals.get(status));
        }
        result.add("total", total);
        result.addProperty("current_date", date);
        return Reply.ok("", result);
    }

    /**
     * Query user_id, session_id, class_section_id, attendance_date (and time_slot_id): the class's
     * students with their marks ("" when not taken), and whether the user's role may take an
     * earlier date or edit.
     */
    static JsonObject studentList(Request r, String listKey, int slot) {
        Store.School school = r.school;
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        int sessionId = r.intParam("session_id", user.sessionId);
        int classId = r.intParam("class_section_id", 0);
        String date = dateParam(r, "attendance_date");
        JsonArray list = new JsonArray();
        for (Store.Student s : school.studentsIn(classId, sessionId)) {
            int enrolmentId = s.enrolment(sessionId).id;
            Store.DayMark mark = listKey.equals("userList") ? dayMark(school, enrolmentId, date)
                    : find(school.student_marks, enrolmentId, 0, date, slot);
            Store.User parent = school.user(s.parent_id);
            JsonObject o = new JsonObject();
            o.addProperty("student_id", s.student_id);
            o.addProperty("student_sessin_map_id", enrolmentId);
            o.addProperty("session_id", sessionId);
            o.addProperty("class_section_id", classId);
            o.addProperty("avatar", s.image);
            o.addProperty("name", s.name);
            o.addProperty("f_name", !s.father_name.isEmpty() || parent == null ? s.father_name : parent.name);
            o.addProperty("roll_no", s.roll_no);
            o.addProperty("reg_no", s.admission_no);
            o.addProperty("gender", s.gender);
            o.addProperty("mobile_no", !s.father_mobile.isEmpty() || parent == null ? s.father_mobile : parent.mobile);
            o.addProperty("attendance_status", mark == null ? "" : mark.status);
            o.addProperty("is_full_day", mark == null ? -1 : mark.is_full_day);
            list.add(o);
        }
        return Reply.ok("", listResult(school, user, listKey, list));
    }

    private static JsonObject listResult(Store.School school, Store.User user, String listKey, JsonArray list) {
        Store.AttendanceFlags flags = flagsOf(school, user.role_id);
        JsonObject result = new JsonObject();
        result.addProperty("is_previous", flags.is_previous);
        result.addProperty("is_previous_edit", flags.is_previous_edit);
        result.add(listKey, list);
        return result;
    }

    /** Query user_id, session_id, attendance_date: every staff member with the day's mark. */
    static JsonObject staffList(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        String date = dateParam(r, "attendance_date");
        JsonArray list = new JsonArray();
        for (Store.User u : staff(school)) {
            Store.DayMark mark = find(school.staff_marks, 0, u.user_id, date, 0);
            JsonObject o = new JsonObject();
            o.addProperty("staff_id", u.user_id);
            o.addProperty("name", u.name);
            o.addProperty("role_name", u.designation);
            o.addProperty("avatar", u.avatar);
            o.addProperty("mobile_no", u.mobile);
            o.addProperty("gender", "");
            o.addProperty("attendance_status", mark == null ? "" : mark.status);
            o.addProperty("is_full_day", mark == null ? -1 : mark.is_full_day);
            list.add(o);
        }
        return Reply.ok("", listResult(school, user, "userList", list));
    }

    /**
     * data[i][student_session_id (students) or user_id (staff), attendence_date, attendance_time,
     * attendance_status, is_full_day, created_by].
     */
    static JsonObject markData(Request r, boolean staff) {
        Store.School school = r.school;
        String idKey = staff ? "user_id" : "student_session_id";
        List<Store.DayMark> marks = new ArrayList<>();
        for (int i = 0; r.params.containsKey("data[" + i + "][" + idKey + "]"); i++) {
            String prefix = "data[" + i + "]";
            Store.DayMark mark = markFrom(r, prefix, r.str(prefix + "[attendence_date]"), r.intParam(prefix + "[created_by]", 0));
            int id = r.intParam(prefix + "[" + idKey + "]", 0);
            if (staff ? !staff(school).contains(school.user(id)) : school.studentByEnrolment(id) == null) {
                return Reply.fail(staff ? "Unknown staff member." : "Unknown student.");
            }
            mark.user_id = staff ? id : 0;
            mark.student_session_id = staff ? 0 : id;
            marks.add(mark);
        }
        return save(staff ? school.staff_marks : school.student_marks, marks);
    }

    /**
     * Fields created_by, class_section_id, attendance_date, attendance_time, session_id,
     * attendance_type (the time slot, when the school takes attendance by slot) and
     * studentInfo[i][student_session_id, attendance_status, is_full_day].
     */
    static JsonObject markClass(Request r) {
        Store.School school = r.school;
        String date = r.str("attendance_date");
        int slot = school.attendance_type == 2 ? r.intParam("attendance_type", 0) : 0;
        List<Store.DayMark> marks = new ArrayList<>();
        for (int i = 0; r.params.containsKey("studentInfo[" + i + "][student_session_id]"); i++) {
            String prefix = "studentInfo[" + i + "]";
            Store.DayMark mark = markFrom(r, prefix, date, r.intParam("created_by", 0));
            mark.time = r.str("attendance_time");
            mark.time_slot_id = slot;
            mark.student_session_id = r.intParam(prefix + "[student_session_id]", 0);
            if (school.studentByEnrolment(mark.student_session_id) == null) {
                return Reply.fail("Unknown student.");
            }
            marks.add(mark);
        }
        return save(school.student_marks, marks);
    }

    private static JsonObject save(List<Store.DayMark> into, List<Store.DayMark> marks) {
        if (marks.isEmpty()) {
            return Reply.fail("Nothing to mark.");
        }
        for (Store.DayMark mark : marks) {
            if (!mark.date.matches("\\d{4}-\\d{2}-\\d{2}") || isFuture(mark.date)) {
                return Reply.fail("Attendance can't be marked for " + mark.date + ".");
            }
            if (!List.of(STATUSES).contains(mark.status)) {
                return Reply.fail("Unknown status " + mark.status + ".");
            }
        }
        for (Store.DayMark mark : marks) {
            put(into, mark);
        }
        return Reply.ok("Attendance marked successfully.", null);
    }

    /** Query type: 1 students' leave types, 2 staff's. */
    static JsonObject leaveTypes(Request r) {
        List<Store.LeaveType> types = r.school.leave_types.get(r.str("type"));
        return Reply.ok("", GSON.toJsonTree(types == null ? new ArrayList<>() : types));
    }

    private static String leaveName(Store.School school, String type, int key) {
        for (Store.LeaveType t : school.leave_types.getOrDefault(type, new ArrayList<>())) {
            if (t.key.equals(String.valueOf(key))) {
                return t.value;
            }
        }
        return "";
    }

    /**
     * Path: the student-session id (role 5) or the user id; query role_id, session_id and
     * time_slot_id. The month by month marks, with the holidays, and the role's flags.
     */
    static JsonObject calendar(Request r) {
        Store.School school = r.school;
        int id = r.pathArgs.isEmpty() ? 0 : Integer.parseInt(r.pathArgs.get(0));
        boolean student = r.intParam("role_id", 0) == Store.Roles.PARENT;
        int slot = r.intParam("time_slot_id", 0);
        Map<String, List<JsonObject>> months = new TreeMap<>();
        for (Store.DayMark m : student ? school.student_marks : school.staff_marks) {
            if (student ? m.student_session_id == id && m.time_slot_id == slot : m.user_id == id) {
                String reason = m.status.contains("L") ? leaveName(school, student ? "1" : "2", m.is_full_day) : "";
                months.computeIfAbsent(m.date.substring(0, 7), k -> new ArrayList<>()).add(day(m.date, m.status, reason));
            }
        }
        for (Store.Holiday h : school.holidays) {
            months.computeIfAbsent(h.date.substring(0, 7), k -> new ArrayList<>()).add(day(h.date, "H", h.name));
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> month : months.entrySet()) {
            LocalDate first = LocalDate.parse(month.getKey() + "-01");
            Map<String, Integer> counts = new TreeMap<>();
            JsonArray days = new JsonArray();
            for (JsonObject d : month.getValue()) {
                counts.merge(d.get("status").getAsString(), 1, Integer::sum);
                days.add(d);
            }
            int marked = month.getValue().size() - counts.getOrDefault("H", 0);
            JsonObject o = new JsonObject();
            o.addProperty("month", first.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            o.addProperty("year", first.getYear());
            o.addProperty("p_per", percent(counts.getOrDefault("P", 0), marked));
            o.addProperty("a_per", percent(counts.getOrDefault("A", 0), marked));
            o.addProperty("l_per", percent(counts.getOrDefault("L", 0), marked));
            o.addProperty("hl_per", percent(counts.getOrDefault("HL", 0), marked));
            o.add("AT", days);
            data.add(o);
        }
        Store.AttendanceFlags flags = flagsOf(school, r.intParam("role_id", 0));
        JsonObject result = new JsonObject();
        result.addProperty("my_attendance", flags.my_attendance);
        result.addProperty("take_student_attendance", flags.take_student_attendance);
        result.addProperty("take_staff_attendance", flags.take_staff_attendance);
        result.add("ATData", data);
        return Reply.ok("", result);
    }

    private static JsonObject day(String date, String status, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("date", date);
        o.addProperty("status", status);
        o.addProperty("reason", reason);
        o.addProperty("isLateBy", "0");
        return o;
    }

    private static int percent(int count, int of) {
        return of == 0 ? 0 : count * 100 / of;
    }

    /** Query user_id, role_id, session_id: where and how staff mark their own attendance. */
    static JsonObject schoolLocation(Request r) {
        Store.School school = r.school;
        if (school.lat.isEmpty() || school.lng.isEmpty()) {
            return Reply.fail("The school's location is not set.");
        }
        Store.SelfAttendance self = school.self_attendance;
        JsonObject result = new JsonObject();
        result.addProperty("ignoreLocation", self.ignore_location);
        result.addProperty("isImageReq", self.image_required);
        result.addProperty("lat", school.lat);
        result.addProperty("lng", school.lng);
        result.addProperty("accuracy", self.accuracy);
        result.addProperty("distance", self.distance);
        return Reply.ok("", result);
    }

    /**
     * Fields user_id, attendence_date, attendance_time, status (1 punch in, 2 punch out) and
     * image_url: the day's mark is P from the punch in.
     */
    static JsonObject markSelf(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        if (!staff(school).contains(user)) {
            return Reply.fail("Invalid user.");
        }
        String date = r.str("attendence_date");
        Store.DayMark mark = find(school.staff_marks, 0, user.user_id, date, 0);
        boolean punchedIn = mark != null && mark.status.equals("P") && !mark.time.isEmpty();
        if (r.intParam("status", 1) == 2) {
            if (!punchedIn) {
                return Reply.fail("Please punch in first.");
            }
            mark.out_time = r.str("attendance_time");
            return Reply.ok("Punched out.", null);
        }
        if (punchedIn) {
            return Reply.fail("You have already punched in today.");
        }
        mark = new Store.DayMark();
        mark.user_id = user.user_id;
        mark.date = date;
        mark.status = "P";
        mark.time = r.str("attendance_time");
        mark.image_url = r.str("image_url");
        mark.created_by = user.user_id;
        return save(school.staff_marks, List.of(mark));
    }

    /**
     * Path: the user id; query session_id. The percentages of the user's marks and today's punch
     * times.
     */
    static JsonObject selfReport(Request r) {
        Store.School school = r.school;
        int userId = r.pathArgs.isEmpty() ? 0 : Integer.parseInt(r.pathArgs.get(0));
        Map<String, Integer> counts = new TreeMap<>();
        int total = 0;
        for (Store.DayMark m : school.staff_marks) {
            if (m.user_id == userId) {
                counts.merge(m.status.contains("L") ? "L" : m.status, 1, Integer::sum);
                total++;
            }
        }
        Store.Session session = school.session(r.intParam("session_id", 0));
        JsonObject report = new JsonObject();
        report.addProperty("p_percentage", percent(counts.getOrDefault("P", 0), total));
        report.addProperty("a_percentage", percent(counts.getOrDefault("A", 0), total));
        report.addProperty("l_percentage", percent(counts.getOrDefault("L", 0), total));
        report.addProperty("session_name", session == null ? "" : session.name);
        Store.DayMark today = find(school.staff_marks, 0, userId, LocalDate.now().toString(), 0);
        JsonObject result = new JsonObject();
        result.add("yearly_report", report);
        result.addProperty("pIn", today == null || !today.status.equals("P") ? "" : today.time);
        result.addProperty("pOut", today == null ? "" : today.out_time);
        return Reply.ok("", result);
    }

    private AttendanceHandlers() {
    }
}
