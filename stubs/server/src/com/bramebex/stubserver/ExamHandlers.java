// Stand-in for the school's web service: examinations, results, marks and online exams, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/**
 * ClassSections/classSectionPapers (the paper picker; ClassSections.json is FeeHandlers');
 * ExamSchedule/examTimetable and the admit card page (FragmentExamination); ExamMarks/studentMarksV1
 * (FragmentResult); ExamCategory/getCategory, ExamMarks/getTemplates, Exam/getRemarksList,
 * Exam/studentList, ExamMarks/addUserMarks, getStudentSkills and addStudentSkills (AddStudentMark);
 * the QuestionBank lists (OnlineExamQuestionList, AdminExamQuestionList, ExamAttemptedUsers) and
 * the pages OnlineExamWebview shows: a paper to answer and submit, and an answer sheet.
 */
public final class ExamHandlers {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    /** questionPaperList's type, the student's tabs. */
    static final int COMPLETED = 1;
    static final int LIVE = 2;
    static final int UPCOMING = 3;

    public static void register(Map<String, Handler> routes) {
        routes.put("ClassSections/classSectionPapers", ExamHandlers::classSectionPapers);
        routes.put("ExamSchedule/examTimetable", ExamHandlers::examTimetable);
        routes.put("ExamSchedule/admitCard", ExamHandlers::admitCard);
        routes.put("ExamMarks/studentMarksV1", ExamHandlers::studentMarks);
        routes.put("ExamCategory/getCategory", ExamHandlers::categories);
        routes.put("ExamMarks/getTemplates", ExamHandlers::templates);
        routes.put("Exam/getRemarksList", ExamHandlers::remarks);
        routes.put("Exam/studentList", ExamHandlers::studentList);
        routes.put("ExamMarks/addUserMarks", ExamHandlers::addUserMarks);
        routes.put("ExamMarks/getStudentSkills", ExamHandlers::studentSkills);
        routes.put("ExamMarks/addStudentSkills", ExamHandlers::addStudentSkills);
        routes.put("QuestionBank/questionPaperList", ExamHandlers::questionPaperList);
        routes.put("QuestionBank/adminQuestionPaperList", ExamHandlers::adminQuestionPaperList);
        routes.put("QuestionBank/qnsPaperAttemptedUsers", ExamHandlers::attemptedUsers);
        routes.put("QuestionBank/paper", ExamHandlers::paperPage);
        routes.put("QuestionBank/submitPaper", ExamHandlers::submitPaper);
        routes.put("QuestionBank/answerSheet", ExamHandlers::answerSheetPage);
    }

    /** Query class_section_id, session_id: the papers taught in the class. */
    static JsonObject classSectionPapers(Request r) {
        int classSectionId = r.intParam("class_section_id", 0);
        JsonArray list = new JsonArray();
        for (Store.Paper paper : r.school.papers) {
            if (paper.class_section_ids.contains(classSectionId)) {
                list.add(idName(paper.id, paper.name));
            }
        }
        return Reply.ok("", list);
    }

    /**
     * Query role_id, session_id, class_section_id (role 5 adds student_id): each exam scheduled for
     * the class with its subjects' dates; a parent gets the child's admit card where the exam has one.
     */
    static JsonObject examTimetable(Request r) {
        Store.School school = r.school;
        int sessionId = r.intParam("session_id", 0);
        int classSectionId = r.intParam("class_section_id", 0);
        Store.Student student = r.intParam("role_id", 0) == Store.Roles.PARENT ? school.student(r.intParam("student_id", 0)) : null;
        Store.Enrolment enrolment = student == null ? null : student.enrolment(sessionId);
        JsonArray result = new JsonArray();
        for (Store.ExamSchedule schedule : school.exam_schedules) {
            if (schedule.session_id != sessionId || schedule.class_section_id != classSectionId) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (Store.ScheduleItem item : schedule.items) {
                JsonObject o = new JsonObject();
                o.addProperty("subject", paper(school, item.paper_id).name);
                o.addProperty("schedule_date", item.date);
                o.addProperty("time", item.time);
                items.add(o);
            }
            boolean card = schedule.admit_card && enrolment != null;
            JsonObject exam = new JsonObject();
            exam.addProperty("categoryName", category(school, schedule.exam_category_id).name);
            exam.addProperty("admitCard", card ? r.baseUrl + "ExamSchedule/admitCard/" + schedule.exam_category_id + "/" + enrolment.id : "");
            exam.addProperty("admitCardLabel", card ? schedule.admit_card_label : "");
            exam.add("ExamSchedule", items);
            result.add(exam);
        }
        return Reply.ok("", result);
    }

    /** Path {exam category id}/{student-session id}: the student's admit card, a page. */
    static JsonObject admitCard(Request r) {
        Store.School school = r.school;
        int categoryId = arg(r, 0);
        Store.Student student = school.studentByEnrolment(arg(r, 1));
        Store.Enrolment enrolment = school.enrolment(arg(r, 1));
        for (Store.ExamSchedule schedule : school.exam_schedules) {
            if (enrolment != null && schedule.admit_card && schedule.exam_category_id == categoryId
                    && schedule.class_section_id == enrolment.class_section_id && schedule.session_id == enrolment.session_id) {
                StringBuilder body = new StringBuilder("<p>" + student.name + ", " + school.classSection(enrolment.class_section_id).name
                        + "</p><p>Roll No. " + student.roll_no + ", Admission No. " + student.admission_no + "</p><table>");
                for (Store.ScheduleItem item : schedule.items) {
                    body.append("<tr><td>").append(paper(school, item.paper_id).name).append("</td><td>").append(item.date)
                            .append("</td><td>").append(item.time).append("</td></tr>");
                }
                return page(category(school, categoryId).name + " admit card", body.append("</table>"));
            }
        }
        return page("Admit card", "<p>No admit card.</p>");
    }

    /**
     * Query student_session_id, session_id: for each exam with marks of the student, a row per
     * paper and a total (id -1) over the numeric marks; a mark without a grade gets the school's.
     */
    static JsonObject studentMarks(Request r) {
        Store.School school = r.school;
        int enrolmentId = r.intParam("student_session_id", 0);
        int sessionId = r.intParam("session_id", 0);
        JsonArray result = new JsonArray();
        for (Store.ExamCategory category : school.exam_categories) {
            JsonArray rows = new JsonArray();
            double obtained = 0;
            int max = 0;
            for (Store.Paper paper : school.papers) {
                Store.Mark mark = mark(school, sessionId, category.id, paper.id, enrolmentId);
                if (mark == null) {
                    continue;
                }
                if (mark.obtained_mark.isEmpty()) {
                    rows.add(resultRow(mark.id, paper.name, null, category.max_mark, mark.obtained_grade, ""));
                    continue;
                }
                double value = Double.parseDouble(mark.obtained_mark);
                obtained += value;
                max += category.max_mark;
                double percent = value * 100 / category.max_mark;
                rows.add(resultRow(mark.id, paper.name, mark.obtained_mark, category.max_mark,
                        mark.obtained_grade.isEmpty() ? grade(school, percent) : mark.obtained_grade, Math.round(percent) + "%"));
            }
            if (rows.size() == 0) {
                continue;
            }
            if (max > 0) {
                double percent = obtained * 100 / max;
                rows.add(resultRow(-1, "Total", formatMark(obtained), max, grade(school, percent), Math.round(percent) + "%"));
            }
            JsonObject exam = new JsonObject();
            exam.addProperty("exam_name", category.name);
            exam.add("result", rows);
            result.add(exam);
        }
        return Reply.ok("", result);
    }

    private static JsonObject resultRow(int id, String paperName, String obtained, int max, String grade, String percent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("paper_name", paperName);
        o.addProperty("obtained_marks", obtained);
        o.addProperty("max_mark", max);
        o.addProperty("grade", grade);
        o.addProperty("per", percent);
        return o;
    }

    /** Query class_section_id, session_id[, template_id]: the exams, of the template when one is given. */
    static JsonObject categories(Request r) {
        int templateId = r.intParam("template_id", 0);
        JsonArray list = new JsonArray();
        for (Store.ExamCategory category : r.school.exam_categories) {
            if (templateId == 0 || category.template_id == templateId) {
                list.add(idName(category.id, category.name));
            }
        }
        return Reply.ok("", list);
    }

    static JsonObject templates(Request r) {
        JsonArray list = new JsonArray();
        for (Store.ExamTemplate template : r.school.exam_templates) {
            list.add(idName(template.id, template.name));
        }
        return Reply.ok("", list);
    }

    static JsonObject remarks(Request r) {
        JsonArray list = new JsonArray();
        r.school.remarks.forEach(list::add);
        return Reply.ok("", list);
    }

    /**
     * Fields user_id, role_id, class_section_id, session_id, paper_id, exam_category_id
     * [, template_id]: the class's students with their marks in the paper, editable unless the
     * exam is locked; params say whether the paper takes marks and grades.
     */
    static JsonObject studentList(Request r) {
        Store.School school = r.school;
        int classSectionId = r.intParam("class_section_id", 0);
        int sessionId = r.intParam("session_id", 0);
        Store.Paper paper = paper(school, r.intParam("paper_id", 0));
        Store.ExamCategory category = category(school, r.intParam("exam_category_id", 0));
        if (paper == null || category == null || !paper.class_section_ids.contains(classSectionId)) {
            return Reply.fail("This paper is not taught in the class.");
        }
        JsonArray list = new JsonArray();
        for (Store.Student student : school.studentsIn(classSectionId, sessionId)) {
            int enrolmentId = student.enrolment(sessionId).id;
            Store.Mark mark = mark(school, sessionId, category.id, paper.id, enrolmentId);
            Store.User parent = school.user(student.parent_id);
            JsonObject o = new JsonObject();
            o.addProperty("id", student.student_id);
            o.addProperty("avatar", student.image);
            o.addProperty("name", student.name);
            o.addProperty("f_name", !student.father_name.isEmpty() || parent == null ? student.father_name : parent.name);
            o.addProperty("roll_no", student.roll_no);
            o.addProperty("reg_no", student.admission_no);
            o.addProperty("gender", student.gender);
            o.addProperty("class_section_id", classSectionId);
            o.addProperty("student_session_id", enrolmentId);
            o.addProperty("exam_mark_id", mark == null ? 0 : mark.id);
            o.addProperty("editable", category.locked ? 0 : 1);
            o.addProperty("max_mark", category.max_mark);
            o.addProperty("min_mark", category.min_mark);
            o.addProperty("isUpdateRemarks", 1);
            o.addProperty("isUpdateSkills", 1);
            o.addProperty("obtained_mark_info", mark == null || mark.obtained_mark.isEmpty() ? null : Double.valueOf(mark.obtained_mark));
            o.addProperty("obtained_grade", mark == null ? null : mark.obtained_grade);
            o.addProperty("present_status", mark == null ? null : mark.present_status);
            o.addProperty("marksheet_remarks", mark == null ? "" : mark.marksheet_remarks);
            o.addProperty("promoted_remarks", mark == null ? "" : mark.promoted_remarks);
            o.addProperty("total_attendance", mark == null ? "" : mark.total_attendance);
            o.addProperty("total_working_days", mark == null ? "" : mark.total_working_days);
            list.add(o);
        }
        JsonObject params = new JsonObject();
        params.addProperty("isDisabledMarks", paper.disable_marks);
        params.addProperty("isDisabledGrade", paper.disable_grade);
        JsonObject answer = Reply.ok("", list);
        answer.add("params", params);
        return answer;
    }

    /**
     * Fields ExamInfo[class_section_id|session_id|exam_category_id|paper_id|teacher_id|max_mark|min_mark]
     * and Users[i][student_session_id|obtained_mark|present_status|obtained_grade|marksheet_remarks|
     * promoted_remarks|total_attendance|total_working_days]. Refused whole when the exam is locked,
     * a mark is above the exam's maximum or the paper takes no marks; a student left with nothing
     * loses the entry.
     */
    static JsonObject addUserMarks(Request r) {
        Store.School school = r.school;
        int classSectionId = r.intParam("ExamInfo[class_section_id]", 0);
        int sessionId = r.intParam("ExamInfo[session_id]", 0);
        Store.Paper paper = paper(school, r.intParam("ExamInfo[paper_id]", 0));
        Store.ExamCategory category = category(school, r.intParam("ExamInfo[exam_category_id]", 0));
        if (paper == null || category == null || !paper.class_section_ids.contains(classSectionId)) {
            return Reply.fail("This paper is not taught in the class.");
        }
        if (category.locked) {
            return Reply.fail("The marks of " + category.name + " are locked.");
        }
        for (int i = 0; r.params.containsKey(userField(i, "student_session_id")); i++) {
            String value = r.str(userField(i, "obtained_mark"));
            if (value.isEmpty()) {
                continue;
            }
            if (paper.disable_marks == 1) {
                return Reply.fail(paper.name + " takes grades only.");
            }
            if (Double.parseDouble(value) > category.max_mark) {
                return Reply.fail("Marks can't be more than " + category.max_mark + ".");
            }
        }
        for (int i = 0; r.params.containsKey(userField(i, "student_session_id")); i++) {
            int enrolmentId = r.intParam(userField(i, "student_session_id"), 0);
            Store.Mark mark = mark(school, sessionId, category.id, paper.id, enrolmentId);
            if (mark == null) {
                mark = new Store.Mark();
                for (Store.Mark m : school.marks) {
                    mark.id = Math.max(mark.id, m.id);
                }
                mark.id++;
                mark.session_id = sessionId;
                mark.class_section_id = classSectionId;
                mark.exam_category_id = category.id;
                mark.paper_id = paper.id;
                mark.student_session_id = enrolmentId;
                school.marks.add(mark);
            }
            String value = r.str(userField(i, "obtained_mark"));
            mark.obtained_mark = value.isEmpty() ? "" : formatMark(Double.parseDouble(value));
            mark.obtained_grade = r.str(userField(i, "obtained_grade"));
            mark.present_status = r.str(userField(i, "present_status"));
            mark.marksheet_remarks = r.str(userField(i, "marksheet_remarks"));
            mark.promoted_remarks = r.str(userField(i, "promoted_remarks"));
            mark.total_attendance = r.str(userField(i, "total_attendance"));
            mark.total_working_days = r.str(userField(i, "total_working_days"));
            if ((mark.obtained_mark + mark.obtained_grade + mark.present_status + mark.marksheet_remarks
                    + mark.promoted_remarks + mark.total_attendance + mark.total_working_days).isEmpty()) {
                school.marks.remove(mark);
            }
        }
        return Reply.ok("Marks submitted successfully.", null);
    }

    private static String userField(int index, String name) {
        return "Users[" + index + "][" + name + "]";
    }

    /** Fields student_session_id and others: every skill with the student's grade in it. */
    static JsonObject studentSkills(Request r) {
        int enrolmentId = r.intParam("student_session_id", 0);
        JsonArray list = new JsonArray();
        for (Store.Skill skill : r.school.skills) {
            Store.SkillGrade grade = skillGrade(r.school, enrolmentId, skill.id);
            JsonObject o = idName(skill.id, skill.name);
            o.addProperty("skillsCategory", skill.category);
            o.addProperty("type", skill.type);
            o.addProperty("obtained_grade", grade == null ? "" : grade.obtained_grade);
            list.add(o);
        }
        return Reply.ok("", list);
    }

    /** Fields student_session_id and skills_info[i][id|obtained_grade]. */
    static JsonObject addStudentSkills(Request r) {
        int enrolmentId = r.intParam("student_session_id", 0);
        for (int i = 0; r.params.containsKey("skills_info[" + i + "][id]"); i++) {
            int skillId = r.intParam("skills_info[" + i + "][id]", 0);
            Store.SkillGrade grade = skillGrade(r.school, enrolmentId, skillId);
            if (grade == null) {
                grade = new Store.SkillGrade();
                grade.student_session_id = enrolmentId;
                grade.skill_id = skillId;
                r.school.skill_grades.add(grade);
            }
            grade.obtained_grade = r.str("skills_info[" + i + "][obtained_grade]");
        }
        return Reply.ok("Skills updated.", null);
    }

    private static Store.SkillGrade skillGrade(Store.School school, int enrolmentId, int skillId) {
        for (Store.SkillGrade grade : school.skill_grades) {
            if (grade.student_session_id == enrolmentId && grade.skill_id == skillId) {
                return grade;
            }
        }
        return null;
    }

    /** Whether the paper is upcoming, live or completed at the time given. */
    static int status(Store.QuestionPaper paper, LocalDateTime now) {
        return now.isBefore(paper.start) ? UPCOMING : now.isBefore(paper.end) ? LIVE : COMPLETED;
    }

    /**
     * Query student_session_id, class_section_id, session_id, type: the class's papers in that
     * state; a live one links to its page, an attempted one to the student's answer sheet.
     */
    static JsonObject questionPaperList(Request r) {
        Store.School school = r.school;
        int enrolmentId = r.intParam("student_session_id", 0);
        int type = r.intParam("type", 0);
        LocalDateTime now = LocalDateTime.now();
        JsonArray list = new JsonArray();
        for (Store.QuestionPaper paper : school.question_papers) {
            if (paper.class_section_id != r.intParam("class_section_id", 0) || paper.session_id != r.intParam("session_id", 0)
                    || status(paper, now) != type) {
                continue;
            }
            Store.Attempt attempt = attempt(school, paper.id, enrolmentId);
            JsonObject o = paperJson(school, paper);
            o.addProperty("is_attempt", attempt == null ? 0 : 1);
            if (attempt != null) {
                o.addProperty("url", r.baseUrl + "QuestionBank/answerSheet/" + attempt.id);
                o.addProperty("label", "View answers");
            } else {
                o.addProperty("url", type == LIVE ? r.baseUrl + "QuestionBank/paper/" + paper.id + "?student_session_id=" + enrolmentId : "");
                o.addProperty("label", type == LIVE ? "Start exam" : type == UPCOMING ? "Upcoming" : "Not attempted");
            }
            list.add(o);
        }
        return Reply.ok("", list);
    }

    /** Query user_id, class_section_id (empty for all the user's classes), session_id. */
    static JsonObject adminQuestionPaperList(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        String classSectionId = r.str("class_section_id");
        JsonArray list = new JsonArray();
        for (Store.QuestionPaper paper : r.school.question_papers) {
            if (paper.session_id != r.intParam("session_id", 0)
                    || !(classSectionId.isEmpty() ? r.school.classesOf(user).contains(r.school.classSection(paper.class_section_id))
                    : classSectionId.equals(String.valueOf(paper.class_section_id)))) {
                continue;
            }
            JsonObject o = paperJson(r.school, paper);
            o.addProperty("url", "");
            list.add(o);
        }
        return Reply.ok("", list);
    }

    private static JsonObject paperJson(Store.School school, Store.QuestionPaper paper) {
        JsonObject o = new JsonObject();
        o.addProperty("qns_paper_id", paper.id);
        o.addProperty("name", paper.name);
        o.addProperty("paper_id", paper.paper_id);
        o.addProperty("paper", paper(school, paper.paper_id).name);
        o.addProperty("duration", paper.duration + " min");
        o.addProperty("max_mark", String.valueOf(maxMark(paper)));
        o.addProperty("start_date", paper.start.format(DATE));
        o.addProperty("exam_date", paper.start.format(DATE));
        o.addProperty("start_time", paper.start.format(TIME));
        o.addProperty("end_time", paper.end.format(TIME));
        return o;
    }

    /** Query qns_paper_id: the students who submitted the paper, each with the answer sheet's link. */
    static JsonObject attemptedUsers(Request r) {
        Store.School school = r.school;
        Store.QuestionPaper paper = questionPaper(school, r.intParam("qns_paper_id", 0));
        if (paper == null) {
            return Reply.fail("Question paper not found.");
        }
        JsonArray list = new JsonArray();
        for (Store.Attempt attempt : school.attempts) {
            if (attempt.question_paper_id != paper.id) {
                continue;
            }
            Store.Student student = school.studentByEnrolment(attempt.student_session_id);
            Store.User parent = school.user(student.parent_id);
            JsonObject o = new JsonObject();
            o.addProperty("stu_f_name", student.name);
            o.addProperty("f_name", !student.father_name.isEmpty() || parent == null ? student.father_name : parent.name);
            o.addProperty("class_name", school.classSection(paper.class_section_id).name);
            o.addProperty("qns_paper", paper.name);
            o.addProperty("is_check", "Checked, " + score(paper, attempt) + "/" + maxMark(paper));
            o.addProperty("url", r.baseUrl + "QuestionBank/answerSheet/" + attempt.id);
            list.add(o);
        }
        return Reply.ok("", list);
    }

    /**
     * Path {question paper id}, query student_session_id: while the paper is open and the student
     * has not submitted it, a form of its questions; once submitted, the answer sheet.
     */
    static JsonObject paperPage(Request r) {
        Store.QuestionPaper paper = questionPaper(r.school, arg(r, 0));
        int enrolmentId = r.intParam("student_session_id", 0);
        if (paper == null) {
            return page("Not found", "<p>No such paper.</p>");
        }
        Store.Attempt attempt = attempt(r.school, paper.id, enrolmentId);
        if (attempt != null) {
            return answerSheet(r.school, paper, attempt);
        }
        if (status(paper, LocalDateTime.now()) != LIVE) {
            return page(paper.name, "<p>This exam is not open now.</p>");
        }
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + r.baseUrl + "QuestionBank/submitPaper/" + paper.id
                + "\"><input type=\"hidden\" name=\"student_session_id\" value=\"" + enrolmentId + "\">");
        for (int i = 0; i < paper.questions.size(); i++) {
            Store.Question question = paper.questions.get(i);
            form.append("<p>").append(i + 1).append(". ").append(question.text).append(" (").append(question.mark).append(")</p>");
            for (int j = 0; j < question.options.size(); j++) {
                form.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j).append("\"> ")
                        .append(question.options.get(j)).append("</label><br>");
            }
        }
        return page(paper.name, form.append("<p><button type=\"submit\">Submit</button></p></form>"));
    }

    /**
     * Path {question paper id}, form fields student_session_id and q0..qN (the option picked):
     * records the student's one attempt while the paper is open, and shows the answer sheet.
     */
    static JsonObject submitPaper(Request r) {
        Store.School school = r.school;
        Store.QuestionPaper paper = questionPaper(school, arg(r, 0));
        int enrolmentId = r.intParam("student_session_id", 0);
        if (paper == null || school.studentByEnrolment(enrolmentId) == null) {
            return page("Not found", "<p>No such paper.</p>");
        }
        Store.Attempt attempt = attempt(school, paper.id, enrolmentId);
        if (attempt == null) {
            if (status(paper, LocalDateTime.now()) != LIVE) {
                return page(paper.name, "<p>This exam is closed.</p>");
            }
            attempt = new Store.Attempt();
            for (Store.Attempt a : school.attempts) {
                attempt.id = Math.max(attempt.id, a.id);
            }
            attempt.id++;
            attempt.question_paper_id = paper.id;
            attempt.student_session_id = enrolmentId;
            for (int i = 0; i < paper.questions.size(); i++) {
                attempt.answers.add(r.intParam("q" + i, -1));
            }
            school.attempts.add(attempt);
        }
        return answerSheet(school, paper, attempt);
    }

    /** Path {attempt id}: the answer sheet. */
    static JsonObject answerSheetPage(Request r) {
        for (Store.Attempt attempt : r.school.attempts) {
            if (attempt.id == arg(r, 0)) {
                return answerSheet(r.school, questionPaper(r.school, attempt.question_paper_id), attempt);
            }
        }
        return page("Not found", "<p>No such answer sheet.</p>");
    }

    private static JsonObject answerSheet(Store.School school, Store.QuestionPaper paper, Store.Attempt attempt) {
        StringBuilder body = new StringBuilder("<p>" + school.studentByEnrolment(attempt.student_session_id).name + ": "
                + score(paper, attempt) + " of " + maxMark(paper) + "</p>");
        for (int i = 0; i < paper.questions.size(); i++) {
            Store.Question question = paper.questions.get(i);
            int given = i < attempt.answers.size() ? attempt.answers.get(i) : -1;
            body.append("<p>").append(i + 1).append(". ").append(question.text).append("<br>Answer: ")
                    .append(given < 0 || given >= question.options.size() ? "-" : question.options.get(given))
                    .append(given == question.answer ? " (right)" : " (wrong; right: " + question.options.get(question.answer) + ")")
                    .append("</p>");
        }
        return page(paper.name + ": answer sheet", body);
    }

    static int score(Store.QuestionPaper paper, Store.Attempt attempt) {
        int score = 0;
        for (int i = 0; i < paper.questions.size() && i < attempt.answers.size(); i++) {
            if (attempt.answers.get(i) == paper.questions.get(i).answer) {
                score += paper.questions.get(i).mark;
            }
        }
        return score;
    }

    private static int maxMark(Store.QuestionPaper paper) {
        int max = 0;
        for (Store.Question question : paper.questions) {
            max += question.mark;
        }
        return max;
    }

    private static Store.Attempt attempt(Store.School school, int paperId, int enrolmentId) {
        for (Store.Attempt attempt : school.attempts) {
            if (attempt.question_paper_id == paperId && attempt.student_session_id == enrolmentId) {
                return attempt;
            }
        }
        return null;
    }

    private static Store.QuestionPaper questionPaper(Store.School school, int id) {
        for (Store.QuestionPaper paper : school.question_papers) {
            if (paper.id == id) {
                return paper;
            }
        }
        return null;
    }

    static Store.Paper paper(Store.School school, int id) {
        for (Store.Paper paper : school.papers) {
            if (paper.id == id) {
                return paper;
            }
        }
        return null;
    }

    private static Store.ExamCategory category(Store.School school, int id) {
        for (Store.ExamCategory category : school.exam_categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    private static Store.Mark mark(Store.School school, int sessionId, int categoryId, int paperId, int enrolmentId) {
        for (Store.Mark mark : school.marks) {
            if (mark.session_id == sessionId && mark.exam_category_id == categoryId && mark.paper_id == paperId
                    && mark.student_session_id == enrolmentId) {
                return mark;
            }
        }
        return null;
    }

    /** The grade of the school's scale (highest first) for a percentage. */
    private static String grade(Store.School school, double percent) {
        for (Store.Grade grade : school.grades) {
            if (percent >= grade.min_percent) {
                return grade.grade;
            }
        }
        return "";
    }

    /** 18.0 as "18", 17.5 as "17.5". */
    private static String formatMark(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static JsonObject idName(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    /** The path part at the index as a number, or 0. */
    private static int arg(Request r, int index) {
        try {
            return Integer.parseInt(r.pathArgs.get(index));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject page(String title, CharSequence body) {
        return Reply.page(FeeHandlers.page(title, body.toString()));
    }

    private ExamHandlers() {
    }
}
