// Stand-in for the school's web service: applying for leave and the leave history, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Leave (menu 18): Attendances/applyLeave and Attendances/leaveHistory over Store.School.leaves.
 * A parent applies for the selected child: the app sends the child's enrolment (student-session)
 * id as user_id with role 5, and the leave is kept as the student's (role 6, by student_id), as
 * the transport screens read it. Deciding a leave (status, admin_reason) is the approvals' part.
 */
public final class LeaveHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("Attendances/applyLeave", LeaveHandlers::apply);
        routes.put("Attendances/leaveHistory", LeaveHandlers::history);
    }

    /** Whose leaves the request's user_id and role_id name, as {user_id, role_id}; null for nobody. */
    private static int[] owner(Request r) {
        int userId = r.intParam("user_id", 0);
        int roleId = r.intParam("role_id", 0);
        if (roleId == Store.Roles.PARENT) {
            Store.Student student = r.school.studentByEnrolment(userId);
            return student == null ? null : new int[]{student.student_id, Store.Roles.STUDENT};
        }
        Store.User user = r.school.user(userId);
        return user == null || user.role_id != roleId ? null : new int[]{userId, roleId};
    }

    /**
     * Fields user_id, role_id, session_id, start_date and end_date (yyyy-MM-dd), reason,
     * is_full_day (1 a full day, 2 a half day: one date only) and file_path (an uploaded
     * attachment's URL). Answers result.leave_id.
     */
    static JsonObject apply(Request r) {
        int[] owner = owner(r);
        if (owner == null) {
            return Reply.fail("Invalid user.");
        }
        if (r.school.session(r.intParam("session_id", 0)) == null) {
            return Reply.fail("Invalid session.");
        }
        if (r.str("reason").isEmpty()) {
            return Reply.fail("Please enter the reason.");
        }
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(r.str("start_date"));
            to = LocalDate.parse(r.str("end_date"));
        } catch (DateTimeParseException e) {
            return Reply.fail("Please select the start and end dates.");
        }
        if (to.isBefore(from)) {
            return Reply.fail("The end date can't be before the start date.");
        }
        boolean halfDay = r.intParam("is_full_day", 1) == 2;
        if (halfDay && !to.equals(from)) {
            return Reply.fail("A half day leave is for one date only.");
        }
        Store.Leave leave = new Store.Leave();
        for (Store.Leave l : r.school.leaves) {
            leave.id = Math.max(leave.id, l.id);
        }
        leave.id++;
        leave.user_id = owner[0];
        leave.role_id = owner[1];
        leave.session_id = r.intParam("session_id", 0);
        leave.from_date = from.toString();
        leave.to_date = to.toString();
        leave.half_day = halfDay ? 1 : 0;
        leave.reason = r.str("reason");
        leave.file_path = r.str("file_path");
        leave.applied_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        r.school.leaves.add(leave);
        JsonObject result = new JsonObject();
        result.addProperty("leave_id", leave.id);
        return Reply.ok("Leave applied.", result);
    }

    /**
     * Query user_id, role_id, session_id: the leaves of the session, newest applied first, with
     * their dates, status, reason, the admin's reason and the attachment's URL.
     */
    static JsonObject history(Request r) {
        int[] owner = owner(r);
        if (owner == null) {
            return Reply.fail("Invalid user.");
        }
        int session = r.intParam("session_id", r.school.current_session_id);
        List<Store.Leave> leaves = new ArrayList<>();
        for (Store.Leave l : r.school.leaves) {
            if (l.user_id == owner[0] && l.role_id == owner[1] && l.session_id == session) {
                leaves.add(l);
            }
        }
        leaves.sort(Comparator.comparing((Store.Leave l) -> l.applied_date).thenComparingInt(l -> l.id).reversed());
        JsonArray list = new JsonArray();
        for (Store.Leave l : leaves) {
            JsonObject o = new JsonObject();
            // the app shows a leave it has just applied for as start-end
            o.addProperty("date", l.from_date + "-" + l.to_date + (l.half_day == 1 ? " (Half Day)" : ""));
            o.addProperty("leave_status", l.status);
            o.addProperty("reason", l.reason);
            o.addProperty("admin_reason", l.admin_reason);
            o.addProperty("file_path", FeedHandlers.fileUrl(r, l.file_path));
            list.add(o);
        }
        return Reply.ok("", list);
    }

    private LeaveHandlers() {
    }
}
