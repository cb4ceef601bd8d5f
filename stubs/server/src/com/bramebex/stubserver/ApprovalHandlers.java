// Stand-in for the school's web service: the approvals (leaves, expense and event requests, homework), written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Menu 3: the tabs a role gets (UserConfig/getApprovalTabs), the pending leaves of students and
 * of staff (Leaves/leaveApprovalList, Leaves/changeStatus), expense requests (Expense_request/index,
 * ExpenseRequest/changeStatus), event requests (event_request, event_request/changeStatus) and
 * homework awaiting approval (Activity/pendingHomeworks, Activity/approveReject). The lists hold
 * pending items only, newest first, 15 a page from the last_sync_date cursor.
 */
public final class ApprovalHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("UserConfig/getApprovalTabs", ApprovalHandlers::tabs);
        routes.put("Leaves/leaveApprovalList", ApprovalHandlers::leaves);
        routes.put("Leaves/changeStatus", ApprovalHandlers::decideLeave);
        routes.put("Expense_request/index", ApprovalHandlers::expenseRequests);
        routes.put("ExpenseRequest/changeStatus", r -> decideRequest(r, r.school.expense_requests, "expense_request_id", "Expense request"));
        routes.put("event_request", ApprovalHandlers::eventRequests);
        routes.put("event_request/changeStatus", r -> decideRequest(r, r.school.event_requests, "event_request_id", "Event request"));
        routes.put("Activity/pendingHomeworks", ApprovalHandlers::pendingHomeworks);
        routes.put("Activity/approveReject", ApprovalHandlers::decideHomework);
    }

    /** Query user_id: the role's tabs {id, name}; a role without any is refused. */
    static JsonObject tabs(Request r) {
        Store.User user = r.user();
        List<Store.Menu> tabs = user == null ? null : r.school.approval_tabs.get(String.valueOf(user.role_id));
        if (tabs == null || tabs.isEmpty()) {
            return Reply.fail("No approvals for you.");
        }
        JsonArray list = new JsonArray();
        for (Store.Menu tab : tabs) {
            JsonObject o = new JsonObject();
            o.addProperty("id", tab.id);
            o.addProperty("name", tab.name);
            list.add(o);
        }
        return Reply.ok("", list);
    }

    /**
     * Whether the user decides the leave: staff roles every leave but their own, a teacher the
     * leaves of the students in their classes in the session.
     */
    private static boolean decides(Request r, Store.User user, Store.Leave leave) {
        if (Store.Roles.isStaff(user.role_id)) {
            return leave.user_id != user.user_id || leave.role_id == Store.Roles.STUDENT;
        }
        if (user.role_id != Store.Roles.TEACHER || leave.role_id != Store.Roles.STUDENT) {
            return false;
        }
        Store.Student student = r.school.student(leave.user_id);
        Store.Enrolment e = student == null ? null : student.enrolment(r.intParam("session_id", user.sessionId));
        return e != null && user.class_section_ids.contains(e.class_section_id);
    }

    /**
     * Query user_id, type (2 students' leaves, none staff's), last_sync_date, limit. Answers
     * result.lists {id, user_id, role_id, requested_by, reason, date, leave_status, created_date,
     * file_path} and result.no_of_pages.
     */
    static JsonObject leaves(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        boolean students = r.intParam("type", 0) == 2;
        int session = r.intParam("session_id", user.sessionId);
        List<Store.Leave> pending = new ArrayList<>();
        for (Store.Leave leave : r.school.leaves) {
            if (leave.status.equals("Pending") && leave.session_id == session && (leave.role_id == Store.Roles.STUDENT) == students
                    && decides(r, user, leave)) {
                pending.add(leave);
            }
        }
        return Reply.ok("", page(r, pending, leave -> leave.applied_date, "lists", leave -> {
            JsonObject o = item(leave, requester(r, leave), leave.applied_date);
            o.addProperty("user_id", leave.user_id);
            o.addProperty("role_id", leave.role_id);
            o.addProperty("reason", leave.reason);
            o.addProperty("date", leave.from_date.equals(leave.to_date) ? leave.from_date : leave.from_date + " to " + leave.to_date);
            o.addProperty("file_path", FeedHandlers.fileUrl(r, leave.file_path));
            return o;
        }));
    }

    /** The name of whom the leave is for; a student's with the class. */
    private static String requester(Request r, Store.Leave leave) {
        if (leave.role_id != Store.Roles.STUDENT) {
            Store.User u = r.school.user(leave.user_id);
            return u == null ? "" : u.name;
        }
        Store.Student s = r.school.student(leave.user_id);
        Store.Enrolment e = s == null ? null : s.enrolment(r.intParam("session_id", r.school.current_session_id));
        Store.ClassSection c = e == null ? null : r.school.classSection(e.class_section_id);
        return s == null ? "" : c == null ? s.name : s.name + " (" + c.name + ")";
    }

    /** Fields user_id, leave_id, status (1 approve, 2 reject), reason. */
    static JsonObject decideLeave(Request r) {
        Store.User user = r.user();
        Store.Leave leave = null;
        for (Store.Leave l : r.school.leaves) {
            if (l.id == r.intParam("leave_id", 0)) {
                leave = l;
            }
        }
        if (user == null || leave == null) {
            return Reply.fail("This leave no longer exists.");
        }
        if (!decides(r, user, leave)) {
            return Reply.fail("You may not decide this leave.");
        }
        return decide(r, user, leave, "Leave");
    }

    /** Query user_id, last_sync_date, limit, session_id. Answers code 200, result.lists and no_of_pages. */
    static JsonObject expenseRequests(Request r) {
        Store.User user = r.user();
        if (user == null || !Store.Roles.isStaff(user.role_id)) {
            JsonObject failure = Reply.fail("You may not see the expense requests.");
            failure.addProperty("code", 403);
            return failure;
        }
        JsonObject answer = Reply.ok("", page(r, pendingRequests(r, user, r.school.expense_requests), q -> q.created_date, "lists", q -> {
            JsonObject o = item(q, nameOf(r, q.requested_by), q.created_date);
            o.addProperty("request_for", q.request_for);
            o.addProperty("amount", q.amount);
            return o;
        }));
        answer.addProperty("code", 200);
        return answer;
    }

    /** As expenseRequests; a refusal's text is in messages.message. */
    static JsonObject eventRequests(Request r) {
        Store.User user = r.user();
        if (user == null || !Store.Roles.isStaff(user.role_id)) {
            JsonObject failure = Reply.fail("You may not see the event requests.");
            JsonObject messages = new JsonObject();
            messages.addProperty("message", failure.get("message").getAsString());
            failure.add("messages", messages);
            return failure;
        }
        return Reply.ok("", page(r, pendingRequests(r, user, r.school.event_requests), q -> q.created_date, "lists", q -> {
            JsonObject o = item(q, nameOf(r, q.requested_by), q.created_date);
            o.addProperty("event_request", q.request_for);
            o.addProperty("event_description", q.description);
            o.addProperty("start_date", q.start_date);
            o.addProperty("end_date", q.end_date);
            return o;
        }));
    }

    private static List<Store.ApprovalRequest> pendingRequests(Request r, Store.User user, List<Store.ApprovalRequest> all) {
        int session = r.intParam("session_id", user.sessionId);
        List<Store.ApprovalRequest> pending = new ArrayList<>();
        for (Store.ApprovalRequest q : all) {
            if (q.status.equals("Pending") && q.session_id == session) {
                pending.add(q);
            }
        }
        return pending;
    }

    /** Fields user_id, the request's id under idField, status (1 approve, 2 reject), reason; staff decide. */
    static JsonObject decideRequest(Request r, List<Store.ApprovalRequest> all, String idField, String what) {
        Store.User user = r.user();
        Store.ApprovalRequest request = null;
        for (Store.ApprovalRequest q : all) {
            if (q.id == r.intParam(idField, 0)) {
                request = q;
            }
        }
        if (user == null || request == null) {
            return Reply.fail("This request no longer exists.");
        }
        if (!Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You may not decide this request.");
        }
        return decide(r, user, request, what);
    }

    /** Records the decision on a pending item; answers "<what> approved." or "<what> rejected.". */
    private static JsonObject decide(Request r, Store.User user, Store.Approvable item, String what) {
        int status = r.intParam("status", 0);
        if (status != 1 && status != 2) {
            return Reply.fail("Approve or reject.");
        }
        if (!item.status.equals("Pending")) {
            return Reply.fail(what + " already " + item.status.toLowerCase() + ".");
        }
        item.status = status == 1 ? "Approved" : "Rejected";
        item.admin_reason = r.str("reason");
        item.approved_by = user.user_id;
        return Reply.ok(what + (status == 1 ? " approved." : " rejected."), null);
    }

    private static String nameOf(Request r, int userId) {
        Store.User u = r.school.user(userId);
        return u == null ? "" : u.name;
    }

    /** The keys every approval row has: id, requested_by, leave_status ("" while pending), created_date. */
    private static JsonObject item(Store.Approvable a, String requestedBy, String createdDate) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("requested_by", requestedBy);
        o.addProperty("leave_status", a.status.equals("Pending") ? "" : a.status);
        o.addProperty("created_date", createdDate);
        return o;
    }

    /**
     * The page of items from the last_sync_date cursor on, newest first by created: result
     * {no_of_pages, listKey: [...]}.
     */
    private static <T> JsonObject page(Request r, List<T> items, Function<T, String> created, String listKey, Function<T, JsonObject> json) {
        String cursor = r.str("last_sync_date");
        int limit = Math.max(1, r.intParam("limit", 15));
        List<T> left = new ArrayList<>();
        for (T item : items) {
            if (cursor.isEmpty() || created.apply(item).compareTo(cursor) < 0) {
                left.add(item);
            }
        }
        left.sort(Comparator.comparing(created).reversed());
        JsonArray lists = new JsonArray();
        for (T item : left.subList(0, Math.min(limit, left.size()))) {
            lists.add(json.apply(item));
        }
        JsonObject result = new JsonObject();
        result.addProperty("no_of_pages", (left.size() + limit - 1) / limit);
        result.add(listKey, lists);
        return result;
    }

    /**
     * Query user_id, session_id, last_sync_date, limit: the homework awaiting approval (posts of
     * type 3, status 3), for staff. Answers result.activity_lists and no_of_pages.
     */
    static JsonObject pendingHomeworks(Request r) {
        Store.User user = r.user();
        if (user == null || !Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You may not approve homework.");
        }
        int session = r.intParam("session_id", user.sessionId);
        List<Store.Post> pending = new ArrayList<>();
        for (Store.Post p : r.school.posts) {
            if (p.type == 3 && p.status == 3 && p.session_id == session) {
                pending.add(p);
            }
        }
        return Reply.ok("", page(r, pending, p -> p.created_date, "activity_lists", p -> FeedHandlers.postJson(r, p, user)));
    }

    /** Fields activity_id, user_id, status (1 approve: the homework is published; 2 reject); the reason is not kept. */
    static JsonObject decideHomework(Request r) {
        Store.User user = r.user();
        Store.Post p = r.school.post(r.intParam("activity_id", 0));
        int status = r.intParam("status", 0);
        if (user == null || p == null || p.type != 3) {
            return Reply.fail("This homework no longer exists.");
        }
        if (!Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You may not approve homework.");
        }
        if (status != 1 && status != 2) {
            return Reply.fail("Approve or reject.");
        }
        if (p.status != 3) {
            return Reply.fail("Homework already " + (p.status == 1 ? "approved." : "rejected."));
        }
        p.status = status;
        return Reply.ok(status == 1 ? "Homework approved." : "Homework rejected.", null);
    }

    private ApprovalHandlers() {
    }
}
