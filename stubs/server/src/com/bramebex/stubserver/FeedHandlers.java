// Stand-in for the school's web service: the feeds of posts, their comments, read marks and deletion, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The feeds: activity (ApiRequest.getActivity, getHomeworks), Activity/activity (getActivityV2),
 * Activity/events, notices (getNewsLatter); Activity/activityDelete; the read marks
 * Activity/multiClassCallback and Activity/activityCallback; a post's comments
 * Feedback/activityFeedback and Feedback/saveActivityFeedback. Posts live in
 * Store.School.posts; the feeds' class filter is FeeHandlers' ClassSections.
 */
public final class FeedHandlers {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static void register(Map<String, Handler> routes) {
        routes.put("activity", FeedHandlers::activities);
        routes.put("Activity/activity", FeedHandlers::activities);
        routes.put("Activity/events", FeedHandlers::activities);
        routes.put("notices", FeedHandlers::notices);
        routes.put("Activity/activityDelete", FeedHandlers::delete);
        routes.put("Activity/multiClassCallback", FeedHandlers::markRead);
        routes.put("Activity/activityCallback", FeedHandlers::markRead);
        routes.put("Feedback/activityFeedback", FeedHandlers::comments);
        routes.put("Feedback/saveActivityFeedback", FeedHandlers::saveComment);
    }

    /**
     * Query session_id, activity_type (none: every type), last_sync_date (the created_date of the
     * last post held), limit, class_section_id, date_range ("d--d" or "d[ time]"), activity_id,
     * paper_id (the virtual classes' subject).
     * Answers activity_lists newest first, no_of_pages (pages left from the cursor), hwCreation,
     * is_post and chat_label.
     */
    static JsonObject activities(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        JsonArray list = new JsonArray();
        List<Store.Post> page = page(r, user, r.intParam("activity_type", 0));
        for (Store.Post p : page.subList(0, Math.min(page.size(), limit(r)))) {
            list.add(postJson(r, p, user));
        }
        JsonObject result = new JsonObject();
        result.add("activity_lists", list);
        result.addProperty("no_of_pages", (page.size() + limit(r) - 1) / limit(r));
        int canPost = user.role_id == Store.Roles.PARENT ? 0 : 1;
        result.addProperty("hwCreation", canPost);
        result.addProperty("is_post", canPost);
        result.addProperty("chat_label", "Comments");
        return Reply.ok("", result);
    }

    /** Query as activities, activity_type 1 (notices) or 23 (newsletters); answers news_lists. */
    static JsonObject notices(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        List<Store.Post> page = page(r, user, r.intParam("activity_type", 23));
        JsonArray list = new JsonArray();
        for (Store.Post p : page.subList(0, Math.min(page.size(), limit(r)))) {
            Store.ClassSection c = r.school.classSection(p.class_section_id);
            Store.User sender = r.school.user(p.sender_id);
            JsonObject o = new JsonObject();
            o.addProperty("notice", p.description);
            o.addProperty("notice_for", p.notice_for);
            o.addProperty("send_to_user", "");
            o.addProperty("class_section", c == null ? "All Classes" : c.name);
            o.addProperty("notice_subject", p.title);
            o.addProperty("news_created_date", p.created_date);
            o.addProperty("created_by", sender == null ? "" : sender.name);
            o.addProperty("ago_time", ago(p.created_date));
            o.add("news_letters_medias", mediaJson(r, p));
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("news_lists", list);
        result.addProperty("no_of_pages", (page.size() + limit(r) - 1) / limit(r));
        return Reply.ok("", result);
    }

    /** The posts the user sees under the request's filters, from the cursor on, newest first. */
    private static List<Store.Post> page(Request r, Store.User user, int type) {
        int session = r.intParam("session_id", user.sessionId);
        int classSectionId = classSectionOf(r, user, session);
        int activityId = r.intParam("activity_id", 0);
        int paperId = r.intParam("paper_id", 0);
        String cursor = r.str("last_sync_date");
        String[] range = r.str("date_range").split("--");
        String from = range[0].length() >= 10 ? range[0].substring(0, 10) : "";
        String to = range.length > 1 && range[1].length() >= 10 ? range[1].substring(0, 10) : from;
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : r.school.posts) {
            if (p.session_id != session || (type > 0 && p.type != type) || (activityId > 0 && p.id != activityId)
                    || (paperId > 0 && p.paper_id != paperId)
                    || (!cursor.isEmpty() && p.created_date.compareTo(cursor) >= 0)
                    || !visible(r.school, user, p, classSectionId)) {
                continue;
            }
            if (!from.isEmpty()) {
                // an event is on the days it spans, any other post on the day it was made
                String start = p.type == 6 ? p.start_date : day(p.created_date);
                String end = p.type == 6 ? p.end_date : day(p.created_date);
                if (start.compareTo(to) > 0 || end.compareTo(from) < 0) {
                    continue;
                }
            }
            list.add(p);
        }
        list.sort(Comparator.comparing((Store.Post p) -> p.created_date).thenComparingInt(p -> p.id).reversed());
        return list;
    }

    private static int limit(Request r) {
        return Math.max(1, r.intParam("limit", 15));
    }

    /**
     * The class a request is about: role 5's selected child's class in the session (from
     * student_id), else the class_section_id filter; 0 for none.
     */
    private static int classSectionOf(Request r, Store.User user, int session) {
        if (user.role_id == Store.Roles.PARENT) {
            Store.Student student = r.school.student(r.intParam("student_id", 0));
            Store.Enrolment e = student == null || student.parent_id != user.user_id ? null : student.enrolment(session);
            if (e != null) {
                return e.class_section_id;
            }
        }
        return Math.max(0, r.intParam("class_section_id", 0));
    }

    /**
     * Whether the user sees the post in a list filtered by classSectionId (0: no filter). A parent
     * sees the school-wide posts and those of the child's class (classSectionId) for audiences 1
     * and 5; staff see every class, a teacher the school-wide posts, their classes' ones and their
     * own, for all audiences but 5. Posts not published (status) are seen by their sender alone.
     */
    public static boolean visible(Store.School school, Store.User user, Store.Post p, int classSectionId) {
        if (user.role_id == Store.Roles.PARENT) {
            return p.status == 1 && (p.notice_for == 1 || p.notice_for == 5)
                    && (p.class_section_id == 0 || p.class_section_id == classSectionId);
        }
        if (classSectionId > 0 && p.class_section_id != classSectionId) {
            return false;
        }
        if (p.sender_id == user.user_id) {
            return true;
        }
        return p.status == 1 && (Store.Roles.isStaff(user.role_id)
                || (p.notice_for != 5 && (p.class_section_id == 0 || user.class_section_ids.contains(p.class_section_id))));
    }

    /** The post as JSONParsing.parseActivityLog and parseEventActivityLog read it, for the user. */
    public static JsonObject postJson(Request r, Store.Post p, Store.User user) {
        Store.User sender = r.school.user(p.sender_id);
        Store.ClassSection c = r.school.classSection(p.class_section_id);
        boolean manages = p.sender_id == user.user_id || Store.Roles.isStaff(user.role_id);
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("type_id", p.type);
        o.addProperty("ActivityType", typeName(p.type));
        o.addProperty("title", p.title);
        o.addProperty("description", p.description);
        o.addProperty("created_date", p.created_date);
        o.addProperty("ago_time", ago(p.created_date));
        o.addProperty("created_by", sender == null ? "" : sender.name);
        o.addProperty("avatar", sender == null ? "" : sender.avatar);
        o.addProperty("sender_id", p.sender_id);
        o.addProperty("session_id", p.session_id);
        o.addProperty("class_section_id", p.class_section_id);
        o.addProperty("class_name", c == null ? "" : c.name);
        o.addProperty("section_name", "");
        o.addProperty("read_status", p.read_by.contains(user.user_id) || p.sender_id == user.user_id ? 1 : 0);
        o.addProperty("youtube_url", p.youtube_url);
        o.addProperty("video_status", p.video_status);
        o.addProperty("is_chat", p.is_chat);
        o.addProperty("chat_count", p.comments.size());
        o.addProperty("is_delete", manages ? 1 : 0);
        o.addProperty("is_edit", manages ? 1 : 0);
        // what EditAlmanacScreen lets its editor change: the title where CreateActivity asks for one
        boolean titled = p.type == 1 || p.type == 6 || p.type == 23;
        o.add("edit_fields", new Gson().toJsonTree(!manages ? new String[0] : titled ? new String[]{"title", "description"} : new String[]{"description"}));
        o.addProperty("status", p.status);
        o.addProperty("event_date", p.start_date);
        // as the event rows show them and CreateActivity's edit reads them
        o.addProperty("start_date", p.start_date.isEmpty() ? "" : format(p.start_date + " 00:00:00", "dd MMM yyyy"));
        o.addProperty("end_date", p.end_date.isEmpty() ? "" : format(p.end_date + " 00:00:00", "dd MMM yyyy"));
        o.addProperty("activity_for", p.notice_for);
        o.add("media", mediaJson(r, p));
        return o;
    }

    private static JsonArray mediaJson(Request r, Store.Post p) {
        JsonArray media = new JsonArray();
        for (Store.Media m : p.media) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("file_name", fileUrl(r, m.file_name));
            o.addProperty("thumb_name", fileUrl(r, m.thumb_name));
            o.addProperty("media_name", m.media_name);
            o.addProperty("media_type", m.media_type);
            o.addProperty("ext", m.ext);
            o.addProperty("m_type", m.m_type);
            o.addProperty("is_download", m.is_download);
            media.add(o);
        }
        return media;
    }

    /** A stored file path (media/x.jpg) as the URL this server serves it at; a full URL as is. */
    public static String fileUrl(Request r, String path) {
        if (path.isEmpty() || path.contains("://")) {
            return path;
        }
        return r.origin() + "/" + path;
    }

    private static String typeName(int type) {
        switch (type) {
            case 1: return "Notice";
            case 3: return "Homework";
            case 4: return "Message";
            case 6: return "Event";
            case 9: return "Diary";
            case 11: return "Assignment";
            case 12: return "Listening";
            case 13: return "Rhymes";
            case 14: return "Important Info";
            case 15: return "Virtual Class";
            case 23: return "News Letter";
            default: return "Update";
        }
    }

    /** Fields user_id, activity_id; the sender or staff may delete. */
    static JsonObject delete(Request r) {
        Store.User user = r.user();
        Store.Post p = r.school.post(r.intParam("activity_id", 0));
        if (user == null || p == null) {
            return Reply.fail("This post no longer exists.");
        }
        if (p.sender_id != user.user_id && !Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You can delete only your own posts.");
        }
        r.school.posts.remove(p);
        return Reply.ok("Post deleted.", null);
    }

    /**
     * Fields user_id and activity_ids[i] (or activity_id): the posts are read by the user. The
     * app sends it when a post is opened (ApiRequest.updateReadStatus) and after posting.
     */
    static JsonObject markRead(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        List<Integer> ids = new ArrayList<>();
        ids.add(r.intParam("activity_id", 0));
        for (int i = 0; r.params.containsKey("activity_ids[" + i + "]"); i++) {
            ids.add(r.intParam("activity_ids[" + i + "]", 0));
        }
        for (int id : ids) {
            Store.Post p = r.school.post(id);
            if (p != null && !p.read_by.contains(user.user_id)) {
                p.read_by.add(user.user_id);
            }
        }
        return Reply.ok("", null);
    }

    /**
     * Fields user_id, activity_id, last_sync_date (the oldest comment held), limit. A comment is
     * seen by its writer, by whom it is sent to, by the post's sender and by staff. Answers code
     * 200 and result.lists newest first (the app reverses them), result.no_of_pages.
     */
    static JsonObject comments(Request r) {
        Store.User user = r.user();
        Store.Post p = r.school.post(r.intParam("activity_id", 0));
        if (user == null || p == null) {
            JsonObject failure = Reply.fail("This post no longer exists.");
            failure.addProperty("code", 404);
            return failure;
        }
        List<Store.Comment> seen = new ArrayList<>();
        for (Store.Comment c : p.comments) {
            if (c.user_id == user.user_id || c.sent_to_user_id == user.user_id || c.sent_to_user_id == 0
                    || p.sender_id == user.user_id || Store.Roles.isStaff(user.role_id)) {
                seen.add(c);
            }
        }
        return commentPage(r, seen);
    }

    /**
     * The comments older than the cursor (last_sync_date, the oldest one held), a page of limit
     * newest first: code 200, result.lists (the app reverses them) and result.no_of_pages, the
     * pages left from the cursor.
     */
    static JsonObject commentPage(Request r, List<? extends Store.Comment> comments) {
        String cursor = r.str("last_sync_date");
        int limit = Math.max(1, r.intParam("limit", 10));
        List<Store.Comment> seen = new ArrayList<>();
        for (Store.Comment c : comments) {
            if (cursor.isEmpty() || c.created_date.compareTo(cursor) < 0) {
                seen.add(c);
            }
        }
        seen.sort(Comparator.comparing((Store.Comment c) -> c.created_date).thenComparingInt(c -> c.id).reversed());
        JsonArray lists = new JsonArray();
        for (Store.Comment c : seen.subList(0, Math.min(limit, seen.size()))) {
            lists.add(commentJson(r, c));
        }
        JsonObject result = new JsonObject();
        result.addProperty("no_of_pages", (seen.size() + limit - 1) / limit);
        result.add("lists", lists);
        JsonObject answer = Reply.ok("", result);
        answer.addProperty("code", 200);
        return answer;
    }

    /** As JSONParsing.parseFeedbackData reads it; a message between a parent and staff names its subject. */
    static JsonObject commentJson(Request r, Store.Comment c) {
        Store.User writer = r.school.user(c.user_id);
        Store.User to = r.school.user(c.sent_to_user_id);
        Store.Student student = r.school.student(c.student_id);
        JsonObject o = new JsonObject();
        o.addProperty("feedback_id", c.id);
        o.addProperty("user_id", c.user_id);
        o.addProperty("role_id", writer == null ? 0 : writer.role_id);
        o.addProperty("role", writer == null ? "" : writer.designation);
        o.addProperty("created_by", writer == null ? "" : writer.name);
        o.addProperty("avatar", writer == null ? "" : writer.avatar);
        o.addProperty("msg", c.msg);
        o.addProperty("send_to", to == null ? "" : to.name);
        o.addProperty("student_name", student == null ? "" : student.name);
        Store.Paper paper = c instanceof Store.Feedback ? ExamHandlers.paper(r.school, ((Store.Feedback) c).paper_id) : null;
        o.addProperty("paper_name", paper == null ? "" : paper.name);
        o.addProperty("f_created_date", c.created_date);
        o.addProperty("feedback_created_date", format(c.created_date, "dd MMM, yyyy hh:mm a"));
        JsonArray media = new JsonArray();
        if (!c.file_path.isEmpty()) {
            JsonObject m = new JsonObject();
            m.addProperty("file_path", fileUrl(r, c.file_path));
            m.addProperty("media_name", c.media_name);
            m.addProperty("media_type", c.media_type);
            m.addProperty("m_type", c.m_type);
            media.add(m);
        }
        o.add("media", media);
        return o;
    }

    /**
     * Fields user_id, activity_id, comments, sent_to_user_id, student_id, and file_path, name,
     * media_type, m_type for an attachment. Answers result.feedback_id.
     */
    static JsonObject saveComment(Request r) {
        Store.User user = r.user();
        Store.Post p = r.school.post(r.intParam("activity_id", 0));
        if (user == null || p == null) {
            return Reply.fail("This post no longer exists.");
        }
        if (r.str("comments").isEmpty() && r.str("file_path").isEmpty()) {
            return Reply.fail("Please write a comment.");
        }
        Store.Comment c = fill(new Store.Comment(), r, user);
        c.id = r.school.nextId();
        p.comments.add(c);
        JsonObject result = new JsonObject();
        result.addProperty("feedback_id", c.id);
        return Reply.ok("Comment sent.", result);
    }

    /** The comment written now by the user, from the fields comments, sent_to_user_id, student_id and the attachment's. */
    static <T extends Store.Comment> T fill(T c, Request r, Store.User user) {
        c.user_id = user.user_id;
        c.sent_to_user_id = r.intParam("sent_to_user_id", 0);
        c.student_id = r.intParam("student_id", 0);
        c.msg = r.str("comments");
        c.created_date = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(new Date());
        c.file_path = r.str("file_path");
        c.media_name = r.str("name");
        c.media_type = r.str("media_type");
        c.m_type = r.intParam("m_type", 0);
        return c;
    }

    private static String day(String dateTime) {
        return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
    }

    private static String format(String dateTime, String pattern) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(dateTime);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /** "5 minutes ago", "3 days ago"; older than a month, the date. */
    private static String ago(String dateTime) {
        try {
            long minutes = (System.currentTimeMillis() - new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(dateTime).getTime()) / 60000;
            if (minutes < 1) {
                return "just now";
            } else if (minutes < 60) {
                return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
            } else if (minutes < 24 * 60) {
                return minutes / 60 + (minutes < 120 ? " hour ago" : " hours ago");
            } else if (minutes < 30 * 24 * 60) {
                return minutes / (24 * 60) + (minutes < 48 * 60 ? " day ago" : " days ago");
            }
            return format(dateTime, "dd MMM yyyy");
        } catch (ParseException e) {
            return "";
        }
    }

    private FeedHandlers() {
    }
}
