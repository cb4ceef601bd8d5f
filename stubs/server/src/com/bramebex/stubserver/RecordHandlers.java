// Stand-in for the school's web service: gallery, school information, class-mates, timetable, syllabus and birthdays, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gallery/schoolGallery and Gallery/galleryDetails/{id} (GalleryPresenterImpl), schoolInfo.json
 * (SchoolInfoPresenterImpl), ClassMates/index (ClassMatesViewModel), TimeTable/timetableMap
 * (TimeTablePresenter), Syllabus/parenSyllabus and Syllabus/staffSyllabus (SyllabusPresenterImpl)
 * and Users/studentBirthdays (BirthdayPresenter). The class pickers' ClassSections.json is FeeHandlers'.
 */
public final class RecordHandlers {

    private static final Gson GSON = new Gson();
    /** The day tabs, in the order the app shows them. */
    private static final List<String> DAYS = Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat");
    /** How Store.Student.dob is written. */
    static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    public static void register(Map<String, Handler> routes) {
        routes.put("Gallery/schoolGallery", RecordHandlers::albums);
        routes.put("Gallery/galleryDetails", RecordHandlers::album);
        routes.put("schoolInfo", RecordHandlers::schoolInfo);
        routes.put("ClassMates/index", RecordHandlers::classMates);
        routes.put("TimeTable/timetableMap", RecordHandlers::timetable);
        routes.put("Syllabus/parenSyllabus", RecordHandlers::parentSyllabus);
        routes.put("Syllabus/staffSyllabus", RecordHandlers::staffSyllabus);
        routes.put("Users/studentBirthdays", RecordHandlers::birthdays);
    }

    /**
     * Query session_id, user_id, role_id; role 5 adds class_section_id. The session's albums, a
     * parent's limited to the whole school's and the child's class's, with the first item as cover.
     */
    static JsonObject albums(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        int classId = r.intParam("class_section_id", 0);
        JsonArray gallery = new JsonArray();
        for (Store.Album album : r.school.albums) {
            if (album.session_id != r.intParam("session_id", user.sessionId) || album.items.isEmpty()
                    || (user.role_id == Store.Roles.PARENT && album.class_section_id != 0 && album.class_section_id != classId)) {
                continue;
            }
            String cover = FeedHandlers.fileUrl(r, album.items.get(0).file_path);
            JsonObject o = new JsonObject();
            o.addProperty("activity_id", album.activity_id);
            o.addProperty("title", album.title);
            o.addProperty("file_path", cover);
            o.addProperty("thumb", cover);
            o.addProperty("photo_count", album.items.size());
            o.addProperty("created_date", album.created_date);
            gallery.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("gallery", gallery);
        return Reply.ok("", result);
    }

    /** Path argument: the album's activity_id. Its images and videos; failures carry messages.message. */
    static JsonObject album(Request r) {
        Store.Album album = null;
        for (Store.Album a : r.school.albums) {
            if (!r.pathArgs.isEmpty() && String.valueOf(a.activity_id).equals(r.pathArgs.get(0))) {
                album = a;
            }
        }
        if (album == null) {
            return failWithMessages("Album not found.");
        }
        JsonArray gallery = new JsonArray();
        for (Store.GalleryItem item : album.items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id);
            o.addProperty("is_download", item.is_download);
            o.addProperty("file_path", FeedHandlers.fileUrl(r, item.file_path));
            o.addProperty("m_type", item.m_type);
            o.addProperty("media_type", item.media_type);
            gallery.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("gallery", gallery);
        return Reply.ok("", result);
    }

    static JsonObject schoolInfo(Request r) {
        JsonArray images = new JsonArray();
        for (String image : r.school.school_images) {
            images.add(FeedHandlers.fileUrl(r, image));
        }
        JsonObject result = new JsonObject();
        result.addProperty("about_us", r.school.about_us);
        result.add("school_images", images);
        return Reply.ok("", result);
    }

    /**
     * Query role_id, user_id, session_id; role 5 adds class_section_id and student_id. The other
     * students of the child's class, with code 200; other roles have no class to show.
     */
    static JsonObject classMates(Request r) {
        Store.User user = r.user();
        JsonObject answer;
        if (user == null || user.role_id != Store.Roles.PARENT) {
            answer = Reply.fail(user == null ? "Invalid user." : "Class mates are shown for a child.");
            answer.addProperty("code", 201);
            return answer;
        }
        JsonArray result = new JsonArray();
        for (Store.Student s : r.school.studentsIn(r.intParam("class_section_id", 0), r.intParam("session_id", user.sessionId))) {
            if (s.student_id != r.intParam("student_id", 0)) {
                JsonObject o = new JsonObject();
                o.addProperty("student_name", s.name);
                o.addProperty("stu_dob", s.dob);
                o.addProperty("profile_pic", FeedHandlers.fileUrl(r, s.image));
                result.add(o);
            }
        }
        answer = Reply.ok("", result);
        answer.addProperty("code", 200);
        return answer;
    }

    /**
     * Query session_id and either class_section_id (a class's week) or, for a teacher, user_id
     * (the teacher's own periods). Answers the day tabs and each day's periods by time.
     */
    static JsonObject timetable(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        int sessionId = r.intParam("session_id", user.sessionId);
        int classId = r.intParam("class_section_id", 0);
        boolean byTeacher = r.str("class_section_id").isEmpty() && user.role_id == Store.Roles.TEACHER;
        JsonObject week = new JsonObject();
        for (String day : DAYS) {
            List<Store.Period> periods = new ArrayList<>();
            for (Store.Period p : r.school.periods) {
                if (p.session_id == sessionId && p.day.equals(day) && (byTeacher ? p.teacher_id == user.user_id : p.class_section_id == classId)) {
                    periods.add(p);
                }
            }
            periods.sort(Comparator.comparing(p -> p.time_slot));
            JsonArray list = new JsonArray();
            for (Store.Period p : periods) {
                Store.User teacher = r.school.user(p.teacher_id);
                Store.ClassSection c = r.school.classSection(p.class_section_id);
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("day", p.day);
                o.addProperty("time_slot", p.time_slot);
                o.addProperty("time_slot_name", p.time_slot_name);
                o.addProperty("subject_id", p.subject_id);
                o.addProperty("subject_name", p.subject_name);
                o.addProperty("teacher_name", teacher == null ? "" : teacher.name);
                o.addProperty("Class_name", c == null ? "" : c.name);
                list.add(o);
            }
            if (list.size() > 0) {
                week.add(day, list);
            }
        }
        JsonObject result = new JsonObject();
        result.add("days", GSON.toJsonTree(DAYS));
        result.add("time_table", week);
        return Reply.ok("", result);
    }

    /** Query user_id, class_section_id (the child's), session_id: result.syllabus[]. */
    static JsonObject parentSyllabus(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return failWithMessage("Invalid user.");
        }
        JsonArray list = new JsonArray();
        for (Store.SyllabusFile f : r.school.syllabus) {
            if (f.session_id == r.intParam("session_id", user.sessionId) && f.class_section_id == r.intParam("class_section_id", 0)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f.id);
                o.addProperty("is_download", f.is_download);
                o.addProperty("name", f.paper);
                o.addProperty("syllabus", FeedHandlers.fileUrl(r, f.file));
                list.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("syllabus", list);
        return Reply.ok("", result);
    }

    /** Query user_id, session_id: result[] for the classes the staff member works with. */
    static JsonObject staffSyllabus(Request r) {
        Store.User user = r.user();
        if (user == null || user.role_id == Store.Roles.PARENT) {
            return failWithMessage(user == null ? "Invalid user." : "The syllabus of a class is shown to staff.");
        }
        JsonArray list = new JsonArray();
        for (Store.ClassSection c : r.school.classesOf(user)) {
            for (Store.SyllabusFile f : r.school.syllabus) {
                if (f.session_id == r.intParam("session_id", user.sessionId) && f.class_section_id == c.id) {
                    JsonObject o = new JsonObject();
                    o.addProperty("class_section", c.name);
                    o.addProperty("paper", f.paper);
                    o.addProperty("syllabus_url", FeedHandlers.fileUrl(r, f.file));
                    list.add(o);
                }
            }
        }
        return Reply.ok("", list);
    }

    /**
     * Fields user_id, session_id and an optional date_range "yyyy-MM-dd--yyyy-MM-dd". The students
     * of the user's classes (a parent's children) by birthday in the year, only those whose
     * birthday falls in the range when one is given.
     */
    static JsonObject birthdays(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        int sessionId = r.intParam("session_id", user.sessionId);
        LocalDate from = null;
        LocalDate to = null;
        String[] range = r.str("date_range").split("--");
        if (range.length == 2) {
            from = LocalDate.parse(range[0]);
            to = LocalDate.parse(range[1]);
        }
        List<Store.Student> students = new ArrayList<>();
        if (user.role_id == Store.Roles.PARENT) {
            students.addAll(r.school.children(user.user_id));
        } else {
            for (Store.ClassSection c : r.school.classesOf(user)) {
                students.addAll(r.school.studentsIn(c.id, sessionId));
            }
        }
        students.sort(Comparator.comparing(s -> LocalDate.parse(s.dob, DOB).withYear(2000)));
        JsonArray result = new JsonArray();
        for (Store.Student s : students) {
            LocalDate dob = LocalDate.parse(s.dob, DOB);
            if (from != null && !birthdayWithin(dob, from, to)) {
                continue;
            }
            Store.Enrolment e = s.enrolment(sessionId);
            Store.ClassSection c = e == null ? null : r.school.classSection(e.class_section_id);
            String[] name = StudentHandlers.firstAndLastName(s.name);
            JsonObject o = new JsonObject();
            o.addProperty("first_name", name[0]);
            o.addProperty("last_name", name[1]);
            o.addProperty("class_section", c == null ? "" : c.name);
            o.addProperty("dob", s.dob);
            result.add(o);
        }
        return Reply.ok("", result);
    }

    /** Whether a birthday falls between the two dates, both included. */
    private static boolean birthdayWithin(LocalDate dob, LocalDate from, LocalDate to) {
        for (int year = from.getYear(); year <= to.getYear(); year++) {
            LocalDate birthday = dob.withYear(year);
            if (birthday.getDayOfMonth() == dob.getDayOfMonth() && !birthday.isBefore(from) && !birthday.isAfter(to)) {
                return true;
            }
        }
        return false;
    }

    /** A failure whose text is under messages.message, where these screens read it. */
    private static JsonObject failWithMessages(String message) {
        JsonObject answer = Reply.fail(message);
        JsonObject messages = new JsonObject();
        messages.addProperty("message", message);
        answer.add("messages", messages);
        return answer;
    }

    /** A failure whose text is the string messages, where the syllabus screen reads it. */
    private static JsonObject failWithMessage(String message) {
        JsonObject answer = Reply.fail(message);
        answer.addProperty("messages", message);
        return answer;
    }

    private RecordHandlers() {
    }
}
