// Stand-in for the school's web service: the virtual classes and the menus' web pages, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Paper/papersList (the virtual class's subjects) and Activity/markVcAttendance (joining one; the
 * virtual classes themselves are posts of type 15, listed by FeedHandlers); WebView/getUrlByMenuId
 * and the page it names (FragmentWebView, for a menu id the app has no screen of its own for).
 */
public final class MediaHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("Paper/papersList", MediaHandlers::papers);
        routes.put("Activity/markVcAttendance", MediaHandlers::joinClass);
        routes.put("WebView/getUrlByMenuId", MediaHandlers::pageUrl);
        routes.put("WebView/page", MediaHandlers::page);
    }

    /**
     * Query user_id, role_id (role 5 adds student_id): the subjects of the user's classes, the
     * selected child's class for a parent, as result[] of id and name.
     */
    static JsonObject papers(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        JsonArray list = new JsonArray();
        for (Store.Paper paper : r.school.papers) {
            boolean taught = false;
            if (user.role_id == Store.Roles.PARENT) {
                Store.Enrolment e = enrolment(r, user, user.sessionId);
                taught = e != null && paper.class_section_ids.contains(e.class_section_id);
            } else {
                for (Store.ClassSection c : r.school.classesOf(user)) {
                    taught |= paper.class_section_ids.contains(c.id);
                }
            }
            if (taught) {
                list.add(ExamHandlers.idName(paper.id, paper.name));
            }
        }
        return Reply.ok("", list);
    }

    /**
     * Fields user_id, activity_id, session_id, class_section_id (role 5 adds student_session_id):
     * the user, or the parent's child, joined the virtual class; joining again counts once.
     */
    static JsonObject joinClass(Request r) {
        Store.User user = r.user();
        Store.Post post = r.school.post(r.intParam("activity_id", 0));
        if (user == null || post == null || post.type != 15) {
            return Reply.fail("This class no longer exists.");
        }
        int enrolment = r.intParam("student_session_id", 0);
        for (Store.VcJoin j : post.joined) {
            if (j.user_id == user.user_id && j.student_session_id == enrolment) {
                return Reply.ok("Attendance already marked.", null);
            }
        }
        Store.VcJoin join = new Store.VcJoin();
        join.user_id = user.user_id;
        join.student_session_id = enrolment;
        join.class_section_id = r.intParam("class_section_id", 0);
        post.joined.add(join);
        return Reply.ok("Attendance marked.", null);
    }

    /**
     * Query menu_id, role_id, user_id, session_id (role 5 adds student_id and its class): the
     * address of the menu's page, for a menu of the user's role.
     */
    static JsonObject pageUrl(Request r) {
        Store.User user = r.user();
        Store.Menu menu = user == null ? null : menu(r, user);
        if (menu == null) {
            return Reply.fail("This menu has no page.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", r.baseUrl + "WebView/page?menu_id=" + menu.id + "&user_id=" + user.user_id
                + "&session_id=" + r.intParam("session_id", user.sessionId) + "&student_id=" + r.intParam("student_id", 0));
        return Reply.ok("", result);
    }

    /**
     * The menu's page for the user (and a parent's child): a photo to send with the page's file
     * input, and the school's UPI address to pay at.
     */
    static JsonObject page(Request r) {
        Store.User user = r.user();
        Store.Menu menu = user == null ? null : menu(r, user);
        if (menu == null) {
            return Reply.page(FeeHandlers.page("Not found", "<p>This menu has no page.</p>"));
        }
        Store.Enrolment e = user.role_id == Store.Roles.PARENT ? enrolment(r, user, r.intParam("session_id", user.sessionId)) : null;
        String forWhom = e == null ? user.name : r.school.studentByEnrolment(e.id).name + ", " + r.school.classSection(e.class_section_id).name;
        return Reply.page(FeeHandlers.page(menu.name, "<p>" + FeeHandlers.esc(forWhom) + "</p>"
                + "<p><input type=\"file\" name=\"photo\" accept=\"image/*\"></p>"
                + "<p><a href=\"upi://pay?pa=" + r.school.code + "@upi&pn=" + FeeHandlers.esc(r.school.name).replace(" ", "%20")
                + "\">Pay by UPI</a></p>"));
    }

    private static Store.Menu menu(Request r, Store.User user) {
        int menuId = r.intParam("menu_id", 0);
        for (Store.Menu m : r.school.menus(user.role_id)) {
            if (m.id == menuId) {
                return m;
            }
        }
        return null;
    }

    /** A parent's child named by student_id, enrolled in the session. */
    private static Store.Enrolment enrolment(Request r, Store.User user, int sessionId) {
        Store.Student student = r.school.student(r.intParam("student_id", 0));
        return student == null || student.parent_id != user.user_id ? null : student.enrolment(sessionId);
    }

    private MediaHandlers() {
    }
}
