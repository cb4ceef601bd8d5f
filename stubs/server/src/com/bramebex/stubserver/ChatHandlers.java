// Stand-in for the school's web service: feedback threads between parents and staff, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feedback (menu 22): Feedback/parentFilterData, feedbackListV2, saveFeedbackV2 and
 * feedbackUsers over Store.School.feedbacks. A thread is the messages between a parent and one
 * staff member; the parent's screen shows all of theirs about the selected child. A saved message
 * is pushed (type 22, with the message as feedbackData) to its recipient, and it is read once the
 * recipient's thread listed it.
 */
public final class ChatHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("Feedback/parentFilterData", ChatHandlers::filterData);
        routes.put("Feedback/feedbackListV2", ChatHandlers::thread);
        routes.put("Feedback/saveFeedbackV2", ChatHandlers::save);
        routes.put("Feedback/feedbackUsers", ChatHandlers::users);
    }

    /** The staff a parent may write to: the teachers and the principal's roles. */
    private static boolean isStaff(Store.User user) {
        return user != null && (user.role_id == Store.Roles.TEACHER || Store.Roles.isStaff(user.role_id));
    }

    /**
     * Query class_section_id: teacherData, the staff a parent may write to, and papersData, the
     * class's subjects.
     */
    static JsonObject filterData(Request r) {
        JsonArray teachers = new JsonArray();
        for (Store.User u : r.school.users) {
            if (isStaff(u)) {
                teachers.add(ExamHandlers.idName(u.user_id, u.name));
            }
        }
        JsonArray papers = new JsonArray();
        for (Store.Paper p : r.school.papers) {
            if (p.class_section_ids.contains(r.intParam("class_section_id", 0))) {
                papers.add(ExamHandlers.idName(p.id, p.name));
            }
        }
        JsonObject result = new JsonObject();
        result.add("teacherData", teachers);
        result.add("papersData", papers);
        return Reply.ok("", result);
    }

    /**
     * Fields my_user_id, session_id, user_id (the other side: a parent for staff; the parent
     * themself), student_id (a parent's child), last_sync_date and limit. A parent gets their
     * messages about the child (or about no child); staff get those exchanged with the parent.
     * The messages to the reader are read from then on. Paged as FeedHandlers.commentPage.
     */
    static JsonObject thread(Request r) {
        Store.User me = r.school.user(r.intParam("my_user_id", 0));
        if (me == null) {
            JsonObject failure = Reply.fail("Invalid user.");
            failure.addProperty("code", 404);
            return failure;
        }
        int other = r.intParam("user_id", 0);
        int studentId = r.intParam("student_id", 0);
        List<Store.Feedback> messages = new ArrayList<>();
        for (Store.Feedback f : r.school.feedbacks) {
            boolean mine = f.user_id == me.user_id || f.sent_to_user_id == me.user_id;
            boolean shown = me.role_id == Store.Roles.PARENT
                    ? studentId == 0 || f.student_id == 0 || f.student_id == studentId
                    : f.user_id == other || f.sent_to_user_id == other;
            if (mine && shown && f.session_id == r.intParam("session_id", me.sessionId)) {
                messages.add(f);
                f.read |= f.sent_to_user_id == me.user_id;
            }
        }
        return FeedHandlers.commentPage(r, messages);
    }

    /**
     * Fields user_id (the writer), session_id, sent_to_user_id, comments, paper_id, student_id (a
     * parent's child; for staff that of feedback_id, the message answered) and the attachment's
     * file_path, name, media_type and m_type. One side of the thread must be a parent and the other
     * staff. Answers result.feedback_id and pushes the message to the recipient.
     */
    static JsonObject save(Request r) {
        Store.User me = r.user();
        Store.User to = r.school.user(r.intParam("sent_to_user_id", 0));
        boolean parentAndStaff = me != null && to != null
                && (me.role_id == Store.Roles.PARENT ? isStaff(to) : isStaff(me) && to.role_id == Store.Roles.PARENT);
        if (!parentAndStaff) {
            return Reply.fail("Please select whom to send it to.");
        }
        if (r.str("comments").isEmpty() && r.str("file_path").isEmpty()) {
            return Reply.fail("Please write a message.");
        }
        Store.Feedback f = FeedHandlers.fill(new Store.Feedback(), r, me);
        for (Store.Feedback other : r.school.feedbacks) {
            f.id = Math.max(f.id, other.id);
            if (f.student_id == 0 && other.id == r.intParam("feedback_id", 0)) {
                f.student_id = other.student_id;
            }
        }
        f.id++;
        f.session_id = r.intParam("session_id", me.sessionId);
        f.paper_id = r.intParam("paper_id", 0);
        r.school.feedbacks.add(f);
        Map<String, String> data = new HashMap<>();
        data.put("feedbackData", FeedHandlers.commentJson(r, f).toString());
        PtmHandlers.push(r.school, to.user_id, "22", me.name, f.msg.isEmpty() ? "Attachment" : f.msg, data);
        JsonObject result = new JsonObject();
        result.addProperty("feedback_id", f.id);
        return Reply.ok("Message sent.", result);
    }

    /**
     * Query user_id, session_id, type, role_type (5: parents) and class_section_id. Type 1: the
     * parents with a thread with the user, latest first, is_read 0 while a message of theirs is
     * unread; type 2: the parents of the class's students, to start a thread with. A parent's row
     * names the child (of the latest message, for type 1) and the child's class.
     */
    static JsonObject users(Request r) {
        Store.User me = r.user();
        if (me == null) {
            return Reply.fail("Invalid user.");
        }
        int session = r.intParam("session_id", me.sessionId);
        int classSectionId = r.intParam("class_section_id", 0);
        // each parent's latest message with the user, and whether one from them is unread
        Map<Integer, Store.Feedback> latest = new LinkedHashMap<>();
        Map<Integer, Boolean> unread = new HashMap<>();
        if (r.intParam("type", 1) == 1) {
            List<Store.Feedback> messages = new ArrayList<>(r.school.feedbacks);
            messages.sort((a, b) -> b.created_date.compareTo(a.created_date));
            for (Store.Feedback f : messages) {
                int parent = f.user_id == me.user_id ? f.sent_to_user_id : f.user_id;
                if (f.session_id == session && (f.user_id == me.user_id || f.sent_to_user_id == me.user_id)) {
                    latest.putIfAbsent(parent, f);
                    unread.merge(parent, f.sent_to_user_id == me.user_id && !f.read, Boolean::logicalOr);
                }
            }
        }
        JsonArray list = new JsonArray();
        if (r.intParam("role_type", 5) != Store.Roles.PARENT) {
            return Reply.ok("", list);
        }
        for (Map.Entry<Integer, Store.Feedback> e : latest.entrySet()) {
            Store.Student child = r.school.student(e.getValue().student_id);
            if (child == null && !r.school.children(e.getKey()).isEmpty()) {
                child = r.school.children(e.getKey()).get(0);
            }
            JsonObject row = parentRow(r, e.getKey(), child, session, classSectionId);
            if (row != null) {
                row.addProperty("created_date", e.getValue().created_date.substring(0, 10));
                row.addProperty("is_read", unread.get(e.getKey()) ? 0 : 1);
                list.add(row);
            }
        }
        if (r.intParam("type", 1) == 2) {
            for (Store.Student s : r.school.studentsIn(classSectionId, session)) {
                JsonObject row = parentRow(r, s.parent_id, s, session, 0);
                if (row != null) {
                    row.addProperty("created_date", "");
                    row.addProperty("is_read", 1);
                    list.add(row);
                }
            }
        }
        return Reply.ok("", list);
    }

    /** A parent's row about the child, or null when there is no such parent or the child isn't in the class filter. */
    private static JsonObject parentRow(Request r, int parentId, Store.Student child, int session, int classSectionId) {
        Store.User parent = r.school.user(parentId);
        Store.Enrolment e = child == null ? null : child.enrolment(session);
        Store.ClassSection c = e == null ? null : r.school.classSection(e.class_section_id);
        if (parent == null || parent.role_id != Store.Roles.PARENT
                || (classSectionId > 0 && (c == null || c.id != classSectionId))) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("role_id", Store.Roles.PARENT);
        o.addProperty("parent_id", parent.user_id);
        o.addProperty("father_name", parent.name);
        o.addProperty("class_section", c == null ? "" : c.name);
        o.addProperty("student_name", child == null ? "" : child.name);
        o.addProperty("stu_image", child == null ? "" : child.image);
        return o;
    }

    private ChatHandlers() {
    }
}
