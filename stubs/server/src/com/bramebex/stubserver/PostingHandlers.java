// Stand-in for the school's web service: creating and editing posts with their files, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Posting into Store.School.posts, which FeedHandlers lists: Activity/postActivity (create, or
 * edit with id), Notices/postForMultiClasses, Activity/create (a diary page edited), the callbacks
 * that publish a sender's new posts and notify their readers (Activity/multiClassCallback,
 * Activity/activityCallback, Notices/sendNoticeNotification), Activity/activityMediaDelete, and
 * the notice form's Notices/getUserList and SmsTemplate/getSmsTemplate.
 */
public final class PostingHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("Activity/postActivity", PostingHandlers::postActivity);
        routes.put("Notices/postForMultiClasses", PostingHandlers::postNotice);
        routes.put("Activity/create", PostingHandlers::editDiary);
        routes.put("Activity/multiClassCallback", PostingHandlers::publish);
        routes.put("Activity/activityCallback", PostingHandlers::publish);
        routes.put("Notices/sendNoticeNotification", PostingHandlers::publish);
        routes.put("Activity/activityMediaDelete", PostingHandlers::deleteMedia);
        routes.put("Notices/getUserList", PostingHandlers::userList);
        routes.put("SmsTemplate/getSmsTemplate", r -> Reply.ok("", strings(r.school.sms_templates)));
    }

    /**
     * Fields user_id, title, description, type, class_section_id[i] (or class_section_id),
     * session_id, start_date, end_date, activity_for and files[i][...]: one post per class
     * section, not yet published (status 0); answers their ids as result. With id, the post's
     * title, description, dates and files are replaced by those sent.
     */
    static JsonObject postActivity(Request r) {
        Store.User user = r.user();
        if (user == null || user.role_id == Store.Roles.PARENT) {
            return Reply.fail("You can not post.");
        }
        if (r.intParam("id", 0) > 0) {
            return edit(r, user);
        }
        int type = r.intParam("type", 0);
        List<Store.Media> files = files(r);
        if (r.str("title").isEmpty() && r.str("description").isEmpty() && files.isEmpty()) {
            return Reply.fail("Please write something to post.");
        }
        JsonArray ids = new JsonArray();
        for (int classSectionId : classSections(r)) {
            Store.Post p = newPost(r, user, type, classSectionId, files);
            p.start_date = r.str("start_date");
            p.end_date = r.str("end_date");
            p.notice_for = r.intParam("activity_for", 1);
            ids.add(p.id);
        }
        return Reply.ok("Posted.", ids);
    }

    /**
     * Fields as postActivity's with activity_type, notice_for, send_to (1 all, 2 the users in
     * sent_to_user_ids[i]); answers result.ids.
     */
    static JsonObject postNotice(Request r) {
        Store.User user = r.user();
        if (user == null || user.role_id == Store.Roles.PARENT) {
            return Reply.fail("You can not post.");
        }
        if (r.str("title").isEmpty() || r.str("description").isEmpty()) {
            return Reply.fail("Please enter the title and the notice.");
        }
        List<Store.Media> files = files(r);
        JsonArray ids = new JsonArray();
        for (int classSectionId : classSections(r)) {
            Store.Post p = newPost(r, user, r.intParam("activity_type", 23), classSectionId, files);
            p.notice_for = r.intParam("notice_for", 1);
            if (r.intParam("send_to", 1) == 2) {
                p.send_to_user_ids = indexed(r, "sent_to_user_ids");
            }
            ids.add(p.id);
        }
        JsonObject result = new JsonObject();
        result.add("ids", ids);
        return Reply.ok("Posted.", result);
    }

    private static Store.Post newPost(Request r, Store.User user, int type, int classSectionId, List<Store.Media> files) {
        Store.Post p = new Store.Post();
        p.id = r.school.nextId();
        p.type = type;
        p.sender_id = user.user_id;
        p.session_id = r.intParam("session_id", user.sessionId);
        p.class_section_id = classSectionId;
        p.title = r.str("title");
        p.description = r.str("description");
        p.created_date = now();
        p.status = 0;
        r.school.posts.add(p);
        for (Store.Media m : files) {
            p.media.add(copy(m, r.school.nextId()));
        }
        return p;
    }

    /** The sender or staff may edit; files sent with their id keep it, the others are new. */
    private static JsonObject edit(Request r, Store.User user) {
        Store.Post p = r.school.post(r.intParam("id", 0));
        if (p == null) {
            return Reply.fail("This post no longer exists.");
        }
        if (p.sender_id != user.user_id && !Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You can edit only your own posts.");
        }
        p.title = r.str("title");
        p.description = r.str("description");
        if (p.type == 6) {
            p.start_date = r.str("start_date");
            p.end_date = r.str("end_date");
            p.notice_for = r.intParam("activity_for", p.notice_for);
        } else if (r.params.containsKey("youtube_url")) {
            p.youtube_url = r.str("youtube_url");
        }
        replaceFiles(r, p);
        return Reply.ok("Updated.", null);
    }

    /**
     * A diary page edited (AddMoreImage through EditDiaryService): fields activity_id, user_id,
     * description and files[i][...], which replace the page's files. Answers the page's id.
     */
    static JsonObject editDiary(Request r) {
        Store.User user = r.user();
        Store.Post p = r.school.post(r.intParam("activity_id", 0));
        if (user == null || p == null) {
            return Reply.fail("This page no longer exists.");
        }
        if (p.sender_id != user.user_id && !Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You can edit only your own pages.");
        }
        p.description = r.str("description");
        replaceFiles(r, p);
        return Reply.ok("Saved.", new JsonPrimitive(p.id));
    }

    private static void replaceFiles(Request r, Store.Post p) {
        List<Store.Media> kept = new ArrayList<>();
        // the new files are attached after the loop, so each takes the next id from here
        int next = r.school.nextId();
        for (Store.Media m : files(r)) {
            kept.add(m.id > 0 && hasMedia(p, m.id) ? m : copy(m, next++));
        }
        p.media = kept;
    }

    private static boolean hasMedia(Store.Post p, int mediaId) {
        for (Store.Media m : p.media) {
            if (m.id == mediaId) {
                return true;
            }
        }
        return false;
    }

    private static Store.Media copy(Store.Media m, int id) {
        Store.Media c = new Store.Media();
        c.id = id;
        c.file_name = m.file_name;
        c.thumb_name = m.thumb_name;
        c.media_name = m.media_name;
        c.media_type = m.media_type;
        c.ext = m.ext;
        c.m_type = m.m_type;
        c.is_download = m.is_download;
        return c;
    }

    /** files[i][file_name|thumb_name|media_name|media_type|ext|m_type|is_download|id]. */
    private static List<Store.Media> files(Request r) {
        List<Store.Media> list = new ArrayList<>();
        for (int i = 0; r.params.containsKey("files[" + i + "][file_name]"); i++) {
            String prefix = "files[" + i + "]";
            Store.Media m = new Store.Media();
            m.id = r.intParam(prefix + "[id]", 0);
            m.file_name = r.str(prefix + "[file_name]");
            m.thumb_name = r.str(prefix + "[thumb_name]");
            m.media_name = r.str(prefix + "[media_name]");
            m.media_type = r.str(prefix + "[media_type]");
            m.ext = r.str(prefix + "[ext]");
            m.m_type = r.intParam(prefix + "[m_type]", 1);
            m.is_download = r.intParam(prefix + "[is_download]", 1);
            list.add(m);
        }
        return list;
    }

    /** class_section_id[i], or the one class_section_id; 0 is the whole school. */
    private static List<Integer> classSections(Request r) {
        List<Integer> ids = indexed(r, "class_section_id");
        if (ids.isEmpty()) {
            ids.add(Math.max(0, r.intParam("class_section_id", 0)));
        }
        return ids;
    }

    private static List<Integer> indexed(Request r, String name) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; r.params.containsKey(name + "[" + i + "]"); i++) {
            ids.add(r.intParam(name + "[" + i + "]", 0));
        }
        return ids;
    }

    /**
     * Fields user_id and activity_ids[i] (or activity_id): the sender's posts not yet published
     * are published, and each reader gets a push opening the post; then the posts are read by the
     * user (FeedHandlers.markRead).
     */
    static JsonObject publish(Request r) {
        Store.User user = r.user();
        List<Integer> ids = indexed(r, "activity_ids");
        ids.add(r.intParam("activity_id", 0));
        for (int id : ids) {
            Store.Post p = r.school.post(id);
            if (user != null && p != null && p.sender_id == user.user_id && p.status == 0) {
                p.status = 1;
                notifyReaders(r.school, p);
            }
        }
        return FeedHandlers.markRead(r);
    }

    private static void notifyReaders(Store.School school, Store.Post p) {
        for (Store.User u : school.users) {
            if (u.user_id != p.sender_id && readsPost(school, u, p)
                    && (p.send_to_user_ids.isEmpty() || p.send_to_user_ids.contains(u.user_id))) {
                Store.Push push = new Store.Push();
                push.user_id = u.user_id;
                push.data.put("type", String.valueOf(menuOf(p.type)));
                push.data.put("title", p.title.isEmpty() ? "New post" : p.title);
                push.data.put("sub_title", p.description);
                push.data.put("activity_id", String.valueOf(p.id));
                school.pushes.add(push);
            }
        }
    }

    /** Whether the user's feed lists the post: a parent through a child's class in its session. */
    private static boolean readsPost(Store.School school, Store.User u, Store.Post p) {
        if (u.role_id != Store.Roles.PARENT) {
            return FeedHandlers.visible(school, u, p, 0);
        }
        for (Store.Student s : school.children(u.user_id)) {
            Store.Enrolment e = s.enrolment(p.session_id);
            if (e != null && FeedHandlers.visible(school, u, p, e.class_section_id)) {
                return true;
            }
        }
        return false;
    }

    /** The menu that lists a post type, the push's type. */
    private static int menuOf(int type) {
        switch (type) {
            case 1: return 28;
            case 3: return 4;
            case 4: return 19;
            case 6: return 8;
            case 9: return 24;
            case 11: case 12: case 13: case 14: return type + 19;
            case 15: return 34;
            case 23: return 23;
            default: return 1;
        }
    }

    /** Retrofit's fields activity_id, media_id, user_id: the sender or staff removes a file. */
    static JsonObject deleteMedia(Request r) {
        Store.User user = r.user();
        Store.Post p = r.school.post(r.intParam("activity_id", 0));
        JsonObject answer;
        if (user == null || p == null) {
            answer = Reply.fail("This file no longer exists.");
        } else if (p.sender_id != user.user_id && !Store.Roles.isStaff(user.role_id)) {
            answer = Reply.fail("You can edit only your own posts.");
        } else if (!p.media.removeIf(m -> m.id == r.intParam("media_id", 0))) {
            answer = Reply.fail("This file no longer exists.");
        } else {
            answer = Reply.ok("File deleted.", null);
        }
        answer.addProperty("code", answer.get("success").getAsBoolean() ? 200 : 400);
        return answer;
    }

    /**
     * Fields user_id, session_id, type (2 staff, 1 students) and class_section_id[i] (0 or none:
     * every class): staff by account, with user_type; students by their parent's account, which
     * a notice reaches, with f_name and gender.
     */
    static JsonObject userList(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        JsonArray list = new JsonArray();
        if (r.intParam("type", 1) == 2) {
            for (Store.User u : r.school.users) {
                if (u.user_id != user.user_id && u.role_id != Store.Roles.PARENT && u.role_id != Store.Roles.DRIVER) {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", u.user_id);
                    o.addProperty("name", u.name);
                    o.addProperty("user_type", u.designation);
                    list.add(o);
                }
            }
            return Reply.ok("", list);
        }
        List<Integer> classes = classSections(r);
        int session = r.intParam("session_id", user.sessionId);
        for (Store.Student s : r.school.students) {
            Store.Enrolment e = s.enrolment(session);
            Store.User parent = r.school.user(s.parent_id);
            if (e != null && parent != null && (classes.contains(0) || classes.contains(e.class_section_id))) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", parent.user_id);
                o.addProperty("name", s.name);
                o.addProperty("f_name", s.father_name.isEmpty() ? parent.name : s.father_name);
                o.addProperty("gender", s.gender.startsWith("F") ? "f" : "m");
                list.add(o);
            }
        }
        return Reply.ok("", list);
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private PostingHandlers() {
    }
}
