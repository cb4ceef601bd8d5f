// Stand-in for the school's web service: the in-memory store, seeded from a data file, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The schools and everything in them, loaded once from the data file and changed in memory only.
 * Handlers lock the store while they run (see SchoolServer), so no other locking is needed.
 */
public class Store {

    public static class Session {
        public int id;
        public String name;
    }

    public static class TimeSlot {
        public int id;
        public String slot_time;
    }

    public static class ClassSection {
        public int id;
        public String name;
    }

    public static class Menu {
        public int id;
        public String name;
    }

    public static class AppVersion {
        public int latest_version_code;
        public int min_version_code;
        public String title = "";
        public String message = "";
        public String image_path = "";
        public String url = "";
        /** A message for the users (null: none), and a web popup (null: none). */
        public Notice notice;
        public Notice popup;
    }

    /** A message or popup of Versions/checkAppUpdates; closable: the user may close it. */
    public static class Notice {
        public String title = "";
        public String message = "";
        public boolean closable;
    }

    public static class Aws {
        public String bucket_id = "";
        public String key = "";
        public String secret = "";
        /** Empty: this server, which serves the bucket (S3Objects). */
        public String origin_endpoint = "";
    }

    public static class Dashboard {
        public String card_color = "";
        public String title_color = "";
        public String sub_title_color = "";
        public String name_color = "";
        public String value_color = "";
        public String trending_title = "";
        public String web_view_url = "";
    }

    public static class User {
        public int user_id;
        public String user_name;
        /** Plain in the data file; replaced by passwordMd5 on load. */
        String password;
        public int role_id;
        public String name = "";
        public String designation = "";
        public String avatar = "";
        public String mobile = "";
        public List<Integer> class_section_ids = new ArrayList<>();
        /** MD5 hex of the current password, as the app sends it at sign in. */
        public transient String passwordMd5;
        /** The session the user works in; set at sign in and by Login/changeSession. */
        public transient int sessionId;
        public transient boolean signedIn;
        public transient String deviceId = "";
        public transient String deviceToken = "";
        /** The last one-time code made by Users/forgotPassword. */
        public transient String otp;
        /** When true, Versions/checkAppUpdates answers error 101 (forced logout). */
        public boolean force_logout;
    }

    public static class Enrolment {
        /** The student-session id: the app's Student.id, sent back as ssid / student_session_id. */
        public int id;
        public int session_id;
        public int class_section_id;
    }

    public static class Student {
        public int student_id;
        public int parent_id;
        public String name = "";
        public String gender = "Male";
        public String dob = "";
        public String image = "";
        public String roll_no = "";
        public String admission_no = "";
        public int route_id;
        /** Parents' contacts for staff screens; a parent account's name and mobile stand in when empty. */
        public String father_name = "";
        public String father_mobile = "";
        public String mother_mobile = "";
        public List<Enrolment> enrolments = new ArrayList<>();
        /** Other details by the registration field keys (mobile_no, f_first_name, ...). */
        public Map<String, String> details = new LinkedHashMap<>();
        /** Uploaded documents by document name: a path the server serves (media/...) or a URL. */
        public Map<String, String> documents = new LinkedHashMap<>();

        public Enrolment enrolment(int sessionId) {
            for (Enrolment e : enrolments) {
                if (e.session_id == sessionId) {
                    return e;
                }
            }
            return null;
        }
    }

    /** A gallery album; class_section_id 0 shows it to the whole school. */
    public static class Album {
        public int activity_id;
        public String title = "";
        public String created_date = "";
        public int session_id;
        public int class_section_id;
        public List<GalleryItem> items = new ArrayList<>();
    }

    public static class GalleryItem {
        public int id;
        /** A path the server serves (media/...) or a URL. */
        public String file_path = "";
        /** 1 image, 3 video. */
        public int m_type = 1;
        /** The MIME type. */
        public String media_type = "";
        public int is_download = 1;
    }

    /** One period of a class's weekly timetable. */
    public static class Period {
        public int id;
        public int session_id;
        public int class_section_id;
        /** Mon .. Sat, as the app's day tabs name them. */
        public String day = "";
        /** HH:mm - HH:mm */
        public String time_slot = "";
        public String time_slot_name = "";
        public int subject_id;
        public String subject_name = "";
        public int teacher_id;
    }

    public static class SyllabusFile {
        public int id;
        public int session_id;
        public int class_section_id;
        public String paper = "";
        /** A path the server serves (media/...) or a URL. */
        public String file = "";
        public int is_download = 1;
    }

    /**
     * A field of a student's record, as Users/getUserRegistrationFields lists it and the student
     * list's validationFields describe it. type: 1 text, 2 dropdown (Users/getKeyData), 3 date,
     * 6 a document to attach.
     */
    public static class RegistrationField {
        public String key = "";
        public String label = "";
        public int isReq;
        public int isEdit = 1;
        public int type = 1;
        public int length = 100;
    }

    /** A dropdown option of Users/getKeyData. */
    public static class KeyData {
        public String key = "";
        public String val = "";
    }

    public static class Route {
        public int route_id;
        public String route_code = "";
        public String name = "";
        public int vehicle_id;
        public String vehicle_no = "";
        public String driver_name = "";
        public String driver_mobile = "";
        public String url = "";
        public int is_webview;
        /** The role 12 account signed in on the vehicle's device, which rides this route. */
        public int driver_user_id;
        /** Staff who ride the route; its students are those whose route_id is this route. */
        public List<Integer> staff_ids = new ArrayList<>();
    }

    /** One user's mark on a route for a date (yyyy-MM-dd) and direction (1 pickup, 2 drop). */
    public static class RouteAttendance {
        public int route_id;
        public int session_id;
        public String date;
        public int pickup_drop_status;
        public int user_id;
        public int role_id;
        public String status;
        public String in_time;
        public int updated_by;
    }

    /**
     * Something sent for approval in a session: Pending until Approved or Rejected by
     * approved_by, with the approver's optional reason (admin_reason).
     */
    public static class Approvable {
        public int id;
        public int session_id;
        /** Pending, Approved or Rejected. */
        public String status = "Pending";
        public String admin_reason = "";
        public int approved_by;
    }

    /**
     * A leave of a user (role 6: a student, by student_id), dates yyyy-MM-dd; routes count the
     * approved ones. file_path is a path this server serves (media/...) or a full URL.
     */
    public static class Leave extends Approvable {
        public int user_id;
        public int role_id;
        public String from_date;
        public String to_date;
        public int half_day;
        public String reason = "";
        public String file_path = "";
        /** yyyy-MM-dd HH:mm:ss: the approval list's order and paging cursor. */
        public String applied_date = "";
    }

    /**
     * A request of a staff member (requested_by): an expense (request_for, amount) or an event
     * (request_for its title, description, start_date and end_date yyyy-MM-dd).
     */
    public static class ApprovalRequest extends Approvable {
        public int requested_by;
        public String request_for = "";
        public int amount;
        public String description = "";
        public String start_date = "";
        public String end_date = "";
        /** yyyy-MM-dd HH:mm:ss: the list's order and paging cursor. */
        public String created_date = "";
    }

    /** An amount the school received or spent under a head on a date (yyyy-MM-dd). */
    public static class Entry {
        public int session_id;
        public String head = "";
        public int amount;
        public String date = "";
        /** yyyy-MM-dd HH:mm:ss: the expense list's order and paging cursor. */
        public String created_date = "";
    }

    /** One position fix sent by a vehicle's device (Locations/saveLocationV2). */
    public static class TrackPoint {
        public double latitude;
        public double logitude;
        public String speed;
        public String created;
        public String gps_bearing;
    }

    /** One ride of a vehicle: begun by is_start 1, ended by is_start 2. */
    public static class Track {
        public int vehicle_id;
        public int route_id;
        public boolean running;
        public List<TrackPoint> points = new ArrayList<>();
    }

    /** A push message the server sent to a user's devices; a test or run hands it to the app. */
    public static class Push {
        public int user_id;
        public String topic;
        public Map<String, String> data = new HashMap<>();
    }

    /** A subject of the classes it lists (ClassSections/classSectionPapers). */
    public static class Paper {
        public int id;
        public String name = "";
        public List<Integer> class_section_ids = new ArrayList<>();
        /** Exam/studentList's isDisabledMarks and isDisabledGrade: 1 when the paper takes no marks, or no grades. */
        public int disable_marks;
        public int disable_grade;
    }

    public static class ExamTemplate {
        public int id;
        public String name = "";
    }

    public static class ExamCategory {
        public int id;
        public String name = "";
        public int template_id;
        public int max_mark;
        public int min_mark;
        /** Results declared: its marks can no longer be changed. */
        public boolean locked;
    }

    /** The grade for a percentage of at least min_percent. */
    public static class Grade {
        public int min_percent;
        public String grade = "";
    }

    /** An exam's dates for one class, with the admit card when there is one. */
    public static class ExamSchedule {
        public int exam_category_id;
        public int class_section_id;
        public int session_id;
        public boolean admit_card;
        public String admit_card_label = "";
        public List<ScheduleItem> items = new ArrayList<>();
    }

    public static class ScheduleItem {
        public int paper_id;
        public String date = "";
        public String time = "";
    }

    /** One student's mark in one paper of one exam. */
    public static class Mark {
        public int id;
        public int session_id;
        public int class_section_id;
        public int exam_category_id;
        public int paper_id;
        public int student_session_id;
        /** "" when no mark is given. */
        public String obtained_mark = "";
        public String obtained_grade = "";
        public String present_status = "";
        public String marksheet_remarks = "";
        public String promoted_remarks = "";
        public String total_attendance = "";
        public String total_working_days = "";
    }

    public static class Skill {
        public int id;
        public String name = "";
        public String category = "";
        public String type = "";
    }

    public static class SkillGrade {
        public int student_session_id;
        public int skill_id;
        public String obtained_grade = "";
    }

    /** An online exam of a class: open from start to end (set on load from the two seed offsets). */
    public static class QuestionPaper {
        public int id;
        public String name = "";
        public int paper_id;
        public int class_section_id;
        public int session_id;
        /** Minutes a student has once started. */
        public int duration;
        int opens_in_minutes;
        int open_minutes;
        public transient LocalDateTime start;
        public transient LocalDateTime end;
        public List<Question> questions = new ArrayList<>();
    }

    public static class Question {
        public String text = "";
        public List<String> options = new ArrayList<>();
        /** Index of the right option. */
        public int answer;
        public int mark = 1;
    }

    /** A student's submitted answers (option indexes, -1 for none). */
    public static class Attempt {
        public int id;
        public int question_paper_id;
        public int student_session_id;
        public List<Integer> answers = new ArrayList<>();
    }

    public static class Visitor {
        public int visitor_id;
        public int session_id;
        public String name = "";
        public String mobile_no = "";
        public String address = "";
        public String purpose = "";
        /** S3 URLs of the photo and the document. */
        public String photo = "";
        public String documents = "";
        /** Whom the visitor meets: a student (role 6), a staff member (16) or an official (-16, named in contact_person). */
        public String contact_person = "";
        public int to_user_id;
        public int to_role_id;
        public int class_section_id;
        public String card_id = "";
        public int created_by;
        /** "yyyy-MM-dd HH:mm:ss" when the visitor came in: the lists' order and paging cursor. */
        public String in_at = "";
        /** "hh:mm a" when verified on the way out, else "". */
        public String out_time = "";
        /** The one-time code the visitor shows on the way out. */
        public String otp = "";
        /** 0 not yet verified, 1 verified at the out-time, 2 no verification needed. */
        public int is_verified;
    }

    /** A form field of an enquiry (HoEnquiry/newEnquiryFields, Enquiry/enquiryAllDetails). */
    public static class EnquiryField {
        public String key;
        public String label;
        public int is_edit = 1;
        public int is_drop_down;
        public int is_calender;
        public int is_required;
    }

    public static class EnquiryChat {
        public String by = "";
        public String text = "";
        public String date = "";
        public String schedule_date = "";
    }

    public static class Enquiry {
        public int id;
        public int session_id;
        public int created_by;
        /** "Open" or "Closed", set by a follow-up. */
        public String status = "Open";
        /** "yyyy-MM-dd HH:mm:ss": the list's order and paging cursor. */
        public String created = "";
        /** The next follow-up, "yyyy-MM-dd hh:mm a", set by a follow-up. */
        public String schedule_date = "";
        /** Values by field key (name, child_name, mobile_no, purpose, type, source_type, class_section_id...). */
        public Map<String, String> details = new LinkedHashMap<>();
        public Map<String, String> other_details = new LinkedHashMap<>();
        public List<EnquiryChat> chats = new ArrayList<>();
        /** Messages sent to the enquirer (Enquiry/sendNotification). */
        public List<String> notifications = new ArrayList<>();

        public String get(String key) {
            String value = details.get(key);
            return value == null ? "" : value;
        }
    }

    /** What a role's attendance screens show and allow (Attendances/getAttendanceFlags, studentList). */
    public static class AttendanceFlags {
        public int my_attendance;
        public int student_attendance;
        public int staff_attendance;
        public int take_my_attendance;
        public int take_student_attendance;
        public int take_staff_attendance;
        /** 1: attendance may be taken for an earlier date. */
        public int is_previous;
        /** 1: attendance already taken may be edited. */
        public int is_previous_edit;
    }

    public static class LeaveType {
        public String key;
        public String value;
    }

    /** Where staff may mark their own attendance (PrincipalAttendances/getSchoolLocation). */
    public static class SelfAttendance {
        public int ignore_location;
        public int image_required;
        /** Metres: the largest accuracy radius of a fix, and the largest distance from the school. */
        public int accuracy;
        public int distance;
    }

    public static class Holiday {
        public String date;
        public String name = "";
    }

    /**
     * One day's mark of a student (by enrolment id) or of a staff member (by user id): P, A, L, HL
     * or NM. time_slot_id is 0 for a whole day's mark.
     */
    public static class DayMark {
        public int student_session_id;
        public int user_id;
        public String date;
        public int time_slot_id;
        public String status;
        /** The leave type's key, for L and HL; -1 otherwise. */
        public int is_full_day = -1;
        public String time = "";
        /** Self attendance: punch out time and the photos' addresses. */
        public String out_time = "";
        public String image_url = "";
        public int created_by;
    }

    /** A file of a post: file_name and thumb_name are paths the server serves (media/...) or full URLs. */
    public static class Media {
        public int id;
        public String file_name = "";
        public String thumb_name = "";
        public String media_name = "";
        /** The MIME type. */
        public String media_type = "";
        public String ext = "";
        /** 1 image, 2 audio, 3 video, 4 document. */
        public int m_type = 1;
        public int is_download = 1;
    }

    /** A comment on a post (FragEduChat in ActivityDetailsScreen). */
    public static class Comment {
        public int id;
        public int user_id;
        /** Whom it answers: the post's sender for a parent, the parent for a reply; 0 for all. */
        public int sent_to_user_id;
        public int student_id;
        public String msg = "";
        /** yyyy-MM-dd HH:mm:ss */
        public String created_date = "";
        public String file_path = "";
        public String media_name = "";
        public String media_type = "";
        public int m_type;
    }

    /**
     * A post of any feed. type is the app's activity type: 1 notice, 3 homework, 4 message,
     * 6 event, 9 diary, 11-14 the other updates (menus 30-33), 15 virtual class, 23 newsletter.
     */
    public static class Post {
        public int id;
        public int type;
        public int sender_id;
        public int session_id;
        /** One class section; 0 for the whole school. */
        public int class_section_id;
        public String title = "";
        public String description = "";
        /** yyyy-MM-dd HH:mm:ss; the feeds are newest first and page on it. */
        public String created_date = "";
        /** Events: yyyy-MM-dd. */
        public String start_date = "";
        public String end_date = "";
        /** Audience: 1 everyone, 5 parents, any other value staff. */
        public int notice_for = 1;
        public int is_chat;
        public String youtube_url = "";
        /**
         * 0 posted but not yet published by its sender's callback (PostingHandlers.publish),
         * 1 published, 2 rejected, 3 awaiting approval (homework); only 1 is listed to others.
         */
        public int status = 1;
        /** A notice sent to these users alone (their accounts); empty for its whole audience. */
        public List<Integer> send_to_user_ids = new ArrayList<>();
        public List<Media> media = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        /** Users who opened it. */
        public List<Integer> read_by = new ArrayList<>();
        /** Virtual class (type 15): its subject, whether its video is on (1), and who joined it. */
        public int paper_id;
        public int video_status;
        public List<VcJoin> joined = new ArrayList<>();
    }

    /** A user who joined a virtual class (Activity/markVcAttendance); a parent's for the child's enrolment. */
    public static class VcJoin {
        public int user_id;
        public int student_session_id;
        public int class_section_id;
    }

    /**
     * A parent-teacher meeting of one or more classes. The seed gives its day as days from the
     * server's start (in_days) and a time; schedule_date is set from them on load.
     */
    public static class Ptm {
        public int id;
        public int session_id;
        public List<Integer> class_section_ids = new ArrayList<>();
        public String title = "";
        public String description = "";
        int in_days;
        String time = "";
        /** yyyy-MM-dd HH:mm; the meeting is upcoming until then. */
        public String schedule_date = "";
        public int created_by;
        /** The students whose parents came, with the remark and the parent's signature. */
        public List<PtmRecord> records = new ArrayList<>();
    }

    public static class PtmRecord {
        public int student_session_id;
        public String remarks = "";
        /** The signature image: a path this server serves (media/...) or the S3 URL it was uploaded to. */
        public String sig_url = "";
        /** yyyy-MM-dd HH:mm:ss */
        public String created_date = "";
        public int marked_by;
    }

    /**
     * A message between a parent and a staff member (Feedback/saveFeedbackV2): the writer is
     * user_id, the recipient sent_to_user_id. student_id is the child it is about (0: none), paper_id
     * the subject (0: none); read once the recipient's thread listed it.
     */
    public static class Feedback extends Comment {
        public int session_id;
        public int paper_id;
        public boolean read;
    }

    public static class School {
        public int id;
        public String code;
        public String name = "";
        public String about_us_url = "";
        public String lat = "";
        public String lng = "";
        public int attendance_type;
        public int max_limit = 10;
        public int student_registration = 1;
        public int current_session_id;
        public List<Session> sessions = new ArrayList<>();
        public List<TimeSlot> time_slots = new ArrayList<>();
        public List<ClassSection> classes = new ArrayList<>();
        public AppVersion app = new AppVersion();
        public Aws aws;
        public Dashboard dashboard = new Dashboard();
        /** Menus by role id (as a string key, as in the data file). */
        public Map<String, List<Menu>> menus = new HashMap<>();
        public List<User> users = new ArrayList<>();
        public List<Student> students = new ArrayList<>();
        public List<Route> routes = new ArrayList<>();
        public Fees fees = new Fees();
        /** Sent as is_leave_mark: 1 lets a user on leave be marked present on the route. */
        public int transport_leave_mark;
        public List<RouteAttendance> route_attendance = new ArrayList<>();
        public List<Leave> leaves = new ArrayList<>();
        public List<Track> tracks = new ArrayList<>();
        public List<Push> pushes = new ArrayList<>();
        public List<Paper> papers = new ArrayList<>();
        public List<ExamTemplate> exam_templates = new ArrayList<>();
        public List<ExamCategory> exam_categories = new ArrayList<>();
        public List<Grade> grades = new ArrayList<>();
        public List<ExamSchedule> exam_schedules = new ArrayList<>();
        public List<Mark> marks = new ArrayList<>();
        public List<String> remarks = new ArrayList<>();
        public List<Skill> skills = new ArrayList<>();
        public List<SkillGrade> skill_grades = new ArrayList<>();
        public List<QuestionPaper> question_papers = new ArrayList<>();
        public List<Attempt> attempts = new ArrayList<>();
        public List<Visitor> visitors = new ArrayList<>();
        /** Reception: the lead tabs, purposes, types and sources by their keys "1".."n", the form and the enquiries. */
        public Map<String, String> enquiry_leads = new LinkedHashMap<>();
        public List<String> enquiry_purposes = new ArrayList<>();
        public Map<String, String> enquiry_types = new LinkedHashMap<>();
        public Map<String, String> source_types = new LinkedHashMap<>();
        public List<EnquiryField> enquiry_fields = new ArrayList<>();
        public List<EnquiryField> enquiry_other_fields = new ArrayList<>();
        /** The fields each enquiry row shows (displayFields). */
        public List<EnquiryField> enquiry_list_fields = new ArrayList<>();
        public List<Enquiry> enquiries = new ArrayList<>();
        /** Attendance flags by role id (as a string key). */
        public Map<String, AttendanceFlags> attendance_flags = new HashMap<>();
        /** Leave types by the type the app asks for: "1" students, "2" staff. */
        public Map<String, List<LeaveType>> leave_types = new HashMap<>();
        public SelfAttendance self_attendance = new SelfAttendance();
        public List<Holiday> holidays = new ArrayList<>();
        public List<DayMark> student_marks = new ArrayList<>();
        public List<DayMark> staff_marks = new ArrayList<>();
        public List<Post> posts = new ArrayList<>();
        public String about_us = "";
        /** Paths the server serves (media/...) or URLs. */
        public List<String> school_images = new ArrayList<>();
        public List<Album> albums = new ArrayList<>();
        public List<Period> periods = new ArrayList<>();
        public List<SyllabusFile> syllabus = new ArrayList<>();
        public List<RegistrationField> registration_fields = new ArrayList<>();
        /** Dropdown options by field key; class_section_id lists the classes. */
        public Map<String, List<KeyData>> key_data = new HashMap<>();
        /** The approval tabs (UserConfig/getApprovalTabs) by role id, and what waits in them. */
        public Map<String, List<Menu>> approval_tabs = new HashMap<>();
        public List<ApprovalRequest> expense_requests = new ArrayList<>();
        public List<ApprovalRequest> event_requests = new ArrayList<>();
        /** The school's income and expenses (menus 5 and 6). */
        public List<Entry> incomes = new ArrayList<>();
        public List<Entry> expenses = new ArrayList<>();
        /** The notice form's message templates (SmsTemplate/getSmsTemplate). */
        public List<String> sms_templates = new ArrayList<>();
        public List<Ptm> ptms = new ArrayList<>();
        public List<Feedback> feedbacks = new ArrayList<>();

        public User user(int userId) {
            for (User u : users) {
                if (u.user_id == userId) {
                    return u;
                }
            }
            return null;
        }

        public User userByName(String userName) {
            for (User u : users) {
                if (u.user_name.equalsIgnoreCase(userName)) {
                    return u;
                }
            }
            return null;
        }

        public Session session(int sessionId) {
            for (Session s : sessions) {
                if (s.id == sessionId) {
                    return s;
                }
            }
            return null;
        }

        public ClassSection classSection(int id) {
            for (ClassSection c : classes) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }

        public Student student(int studentId) {
            for (Student s : students) {
                if (s.student_id == studentId) {
                    return s;
                }
            }
            return null;
        }

        /** The student whose enrolment (student-session) id is given. */
        public Student studentByEnrolment(int enrolmentId) {
            for (Student s : students) {
                for (Enrolment e : s.enrolments) {
                    if (e.id == enrolmentId) {
                        return s;
                    }
                }
            }
            return null;
        }

        public List<Student> children(int parentId) {
            List<Student> list = new ArrayList<>();
            for (Student s : students) {
                if (s.parent_id == parentId) {
                    list.add(s);
                }
            }
            return list;
        }

        public Enrolment enrolment(int enrolmentId) {
            Student s = studentByEnrolment(enrolmentId);
            if (s != null) {
                for (Enrolment e : s.enrolments) {
                    if (e.id == enrolmentId) {
                        return e;
                    }
                }
            }
            return null;
        }

        public Route route(int routeId) {
            for (Route r : routes) {
                if (r.route_id == routeId) {
                    return r;
                }
            }
            return null;
        }

        public Post post(int id) {
            for (Post p : posts) {
                if (p.id == id) {
                    return p;
                }
            }
            return null;
        }

        /** The next free id of a post, a post's file or a comment. */
        public int nextId() {
            int max = 0;
            for (Post p : posts) {
                max = Math.max(max, p.id);
                for (Media m : p.media) {
                    max = Math.max(max, m.id);
                }
                for (Comment c : p.comments) {
                    max = Math.max(max, c.id);
                }
            }
            return max + 1;
        }

        public List<Menu> menus(int roleId) {
            List<Menu> list = menus.get(String.valueOf(roleId));
            return list == null ? new ArrayList<>() : list;
        }

        /** The classes a user works with: all of them for staff roles, their own for others. */
        public List<ClassSection> classesOf(User user) {
            if (Roles.isStaff(user.role_id)) {
                return classes;
            }
            List<ClassSection> list = new ArrayList<>();
            for (int id : user.class_section_ids) {
                ClassSection c = classSection(id);
                if (c != null) {
                    list.add(c);
                }
            }
            return list;
        }

        /** Students enrolled in the class in the session. */
        public List<Student> studentsIn(int classSectionId, int sessionId) {
            List<Student> list = new ArrayList<>();
            for (Student s : students) {
                Enrolment e = s.enrolment(sessionId);
                if (e != null && e.class_section_id == classSectionId) {
                    list.add(s);
                }
            }
            return list;
        }

        /** The app's student_lists entries for a parent's children enrolled in the session. */
        public JsonArray studentLists(User parent, int sessionId) {
            JsonArray list = new JsonArray();
            for (Student s : children(parent.user_id)) {
                Enrolment e = s.enrolment(sessionId);
                if (e == null) {
                    continue;
                }
                Route route = route(s.route_id);
                ClassSection c = classSection(e.class_section_id);
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("student_id", s.student_id);
                o.addProperty("class_section_id", e.class_section_id);
                o.addProperty("session_id", e.session_id);
                o.addProperty("name", s.name);
                o.addProperty("class", c == null ? "" : c.name);
                o.addProperty("image", s.image);
                o.addProperty("route_id", s.route_id);
                o.addProperty("gender", s.gender);
                o.addProperty("route_code", route == null ? "" : route.route_code);
                o.addProperty("dob", s.dob);
                list.add(o);
            }
            return list;
        }
    }

    public static class FeeHead {
        public int id;
        public String name = "";
    }

    public static class HeadAmount {
        public int head_id;
        public int amount;
    }

    /** The heads each student of the classes owes for every month of the session. */
    public static class FeeStructure {
        public int session_id;
        public List<Integer> class_section_ids = new ArrayList<>();
        public List<String> months = new ArrayList<>();
        public List<HeadAmount> heads = new ArrayList<>();
        /** 1 when a parent may pay a month head by head. */
        public int head_wise;
    }

    /** A late fine on one student's month, or a discount (month unused) on the student's session. */
    public static class FeeAdjustment {
        public int student_session_id;
        public String month = "";
        public String name = "";
        public int amount;
    }

    /**
     * A receipt. It pays the listed heads of its months, or, when head_ids is empty, the whole
     * months with their fines. The amount is what it paid when recorded.
     */
    public static class FeePayment {
        public String receipt_no;
        public int student_session_id;
        /** yyyy-MM-dd */
        public String date;
        public List<String> months = new ArrayList<>();
        public List<Integer> head_ids = new ArrayList<>();
        public int amount;
    }

    public static class FeeRemark {
        public int student_session_id;
        public String mobile_no = "";
        public String remarks = "";
        public int user_id;
        /** yyyy-MM-dd */
        public String date;
    }

    /**
     * A school's fees: structures, fines, discounts, payments and remarks. What a student owes
     * and has paid is computed from them. payment_status 1 pays online through
     * UserFeePayment/getPaymentUrl, 2 through the school's own payment page.
     */
    public static class Fees {
        public int payment_status = 1;
        public List<FeeHead> heads = new ArrayList<>();
        public List<FeeStructure> structures = new ArrayList<>();
        public List<FeeAdjustment> fines = new ArrayList<>();
        public List<FeeAdjustment> discounts = new ArrayList<>();
        public List<FeePayment> payments = new ArrayList<>();
        public List<FeeRemark> remarks = new ArrayList<>();

        public String headName(int id) {
            for (FeeHead h : heads) {
                if (h.id == id) {
                    return h.name;
                }
            }
            return "";
        }

        /** The structure of the enrolment's class and session, or null. */
        public FeeStructure structure(Enrolment e) {
            for (FeeStructure s : structures) {
                if (s.session_id == e.session_id && s.class_section_ids.contains(e.class_section_id)) {
                    return s;
                }
            }
            return null;
        }

        private static int amount(List<FeeAdjustment> list, int enrolmentId, String month) {
            int sum = 0;
            for (FeeAdjustment a : list) {
                if (a.student_session_id == enrolmentId && (month == null || a.month.equals(month))) {
                    sum += a.amount;
                }
            }
            return sum;
        }

        public int fine(Enrolment e, String month) {
            return amount(fines, e.id, month);
        }

        public int discount(Enrolment e) {
            return amount(discounts, e.id, null);
        }

        /** Whether a payment covers the head of the month (headId 0: the month's fine). */
        public boolean isPaid(Enrolment e, String month, int headId) {
            for (FeePayment p : payments) {
                if (p.student_session_id == e.id && p.months.contains(month)
                        && (p.head_ids.isEmpty() || headId != 0 && p.head_ids.contains(headId))) {
                    return true;
                }
            }
            return false;
        }

        /** The month's heads without fine. */
        public int payable(Enrolment e, String month) {
            FeeStructure s = structure(e);
            int sum = 0;
            for (HeadAmount h : s == null ? new ArrayList<HeadAmount>() : s.heads) {
                sum += h.amount;
            }
            return sum;
        }

        /**
         * What is left to pay of the month: of the given heads, or of all heads and the fine when
         * headIds is empty.
         */
        public int due(Enrolment e, String month, List<Integer> headIds) {
            FeeStructure s = structure(e);
            if (s == null || !s.months.contains(month)) {
                return 0;
            }
            int sum = 0;
            for (HeadAmount h : s.heads) {
                if ((headIds.isEmpty() || headIds.contains(h.head_id)) && !isPaid(e, month, h.head_id)) {
                    sum += h.amount;
                }
            }
            return headIds.isEmpty() && !isPaid(e, month, 0) ? sum + fine(e, month) : sum;
        }

        /** Paid of the month, fine included. */
        public int paid(Enrolment e, String month) {
            return payable(e, month) + fine(e, month) - due(e, month, new ArrayList<>());
        }

        /** Records a payment of what is due for the months (and heads); null when nothing is due. */
        public FeePayment record(Enrolment e, List<String> months, List<Integer> headIds, String date) {
            FeePayment p = new FeePayment();
            p.receipt_no = "R-" + (1001 + payments.size());
            p.student_session_id = e.id;
            p.date = date;
            p.months = new ArrayList<>(months);
            p.head_ids = new ArrayList<>(headIds);
            for (String month : months) {
                p.amount += due(e, month, headIds);
            }
            if (p.amount == 0) {
                return null;
            }
            payments.add(p);
            return p;
        }
    }

    /** Role ids the app treats specially. */
    public static final class Roles {
        public static final int PRINCIPAL = 2;
        public static final int TEACHER = 4;
        public static final int PARENT = 5;
        /** A student in lists that mix students and staff (route attendance). */
        public static final int STUDENT = 6;
        /** The account on a vehicle's device: the transport screen's tracking tab. */
        public static final int DRIVER = 12;
        public static final int FRONT_DESK = 17;
        public static final int MULTI_SCHOOL = 100;

        /** The roles HomePresenterImpl treats as staff (BaseAttendance, class_lists). */
        public static boolean isStaff(int roleId) {
            return roleId == 1 || roleId == 2 || roleId == 3 || roleId == 8 || roleId == 9 || roleId == 20
                    || roleId == 22 || roleId == 25 || roleId == 26 || roleId == 39;
        }

        private Roles() {
        }
    }

    private static class Data {
        List<School> schools = new ArrayList<>();
    }

    private final List<School> schools;
    /** What the app uploads to the schools' buckets. */
    public final S3Objects objects = new S3Objects();

    private Store(List<School> schools) {
        this.schools = schools;
    }

    public static Store load(Path dataFile) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        for (School school : data.schools) {
            school.code = school.code.toLowerCase();
            for (User user : school.users) {
                user.passwordMd5 = md5Hex(user.password);
                user.password = null;
                user.sessionId = school.current_session_id;
            }
            // seeded receipts get their amounts as if recorded in order
            List<FeePayment> seeded = school.fees.payments;
            school.fees.payments = new ArrayList<>();
            for (FeePayment p : seeded) {
                school.fees.record(school.enrolment(p.student_session_id), p.months, p.head_ids, p.date).receipt_no = p.receipt_no;
            }
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            for (QuestionPaper paper : school.question_papers) {
                paper.start = now.plusMinutes(paper.opens_in_minutes);
                paper.end = paper.start.plusMinutes(paper.open_minutes);
            }
            for (Ptm ptm : school.ptms) {
                ptm.schedule_date = now.toLocalDate().plusDays(ptm.in_days) + " " + ptm.time;
            }
        }
        return new Store(data.schools);
    }

    /** The school whose code is given, compared as the app sends it (lower case). */
    public School school(String code) {
        for (School school : schools) {
            if (school.code.equalsIgnoreCase(code)) {
                return school;
            }
        }
        return null;
    }

    /** Whether a school's S3 bucket has this name. */
    public boolean isBucket(String name) {
        for (School school : schools) {
            if (school.aws != null && school.aws.bucket_id.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Lowercase hex MD5, as com.bramebex.utils.MD5.md5Hex makes it. */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String hash = new BigInteger(1, md.digest(message.getBytes(StandardCharsets.UTF_8))).toString(16);
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
