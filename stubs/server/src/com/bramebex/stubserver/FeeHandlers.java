// Stand-in for the school's web service: fees, payments, fee remarks and collections, written for this project.
package com.bramebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A parent's fees (user_fee_payment, UserFeePayment/getFeeHeads, UserFeePayment/getPaymentUrl for
 * FragmentFee and MakePayment), the staff's class report, remarks and fee card (ClassSections.json,
 * FeeCollections/* for TeacherFeeFragment) and the school's collections (fees.json for
 * FragmentSchoolFee), all computed from Store.Fees. The payment gateway is a billing service and
 * is not rebuilt: the URL getPaymentUrl hands out is a plain page showing what is being paid, and
 * records nothing; a payment is recorded only through Store.Fees.record.
 */
public final class FeeHandlers {

    private static final Gson GSON = new Gson();
    /** The previous session's dues show as one row "Previous Balance"; paying it pays them all. */
    private static final String PREVIOUS = "Balance";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    public static void register(Map<String, Handler> routes) {
        routes.put("ClassSections", FeeHandlers::classSections);
        routes.put("user_fee_payment", FeeHandlers::userFees);
        routes.put("UserFeePayment/getFeeHeads", FeeHandlers::feeHeads);
        routes.put("UserFeePayment/getPaymentUrl", FeeHandlers::paymentUrl);
        routes.put("UserFeePayment/paymentPage", FeeHandlers::paymentPage);
        routes.put("UserFeePayment/receipt", FeeHandlers::receipt);
        routes.put("FeeCollections/getConfigMonth", FeeHandlers::configMonths);
        routes.put("FeeCollections/feePaidUnpaidReport", FeeHandlers::paidUnpaidReport);
        routes.put("FeeCollections/addUserRemarks", FeeHandlers::addRemark);
        routes.put("FeeCollections/getUserRemarks", FeeHandlers::remarks);
        routes.put("FeeCollections/feeCard", FeeHandlers::feeCard);
        routes.put("fees", FeeHandlers::collections);
    }

    /** Query user_id, role_id, session_id: the user's classes, code 200, for SpecificationInfo. */
    static JsonObject classSections(Request r) {
        Store.User user = r.user();
        if (user == null) {
            JsonObject answer = Reply.fail("Invalid user.");
            answer.addProperty("code", 404);
            return answer;
        }
        JsonObject answer = Reply.ok("", GSON.toJsonTree(r.school.classesOf(user)));
        answer.addProperty("code", 200);
        return answer;
    }

    /**
     * Query student_session_id, session_id: each month's payable, fine, paid and what is left
     * (effective_total), the previous session's dues as a first row while any are left, the
     * receipts with the balance after each, and the totals.
     */
    static JsonObject userFees(Request r) {
        Store.Fees fees = r.school.fees;
        Store.Enrolment e = enrolment(r);
        Store.FeeStructure structure = e == null ? null : fees.structure(e);
        if (structure == null) {
            return Reply.fail("Fees are not configured.");
        }
        JsonArray rows = new JsonArray();
        JsonObject result = new JsonObject();
        Store.Enrolment previous = previousEnrolment(r.school, e);
        int previousDue = previous == null ? 0 : due(fees, previous, allMonths(fees, previous), new ArrayList<>());
        if (previousDue > 0) {
            rows.add(feeRow(PREVIOUS, previousDue, 0, 0, previousDue, 0, 1));
            JsonObject detail = new JsonObject();
            detail.addProperty("sid", previous.session_id);
            detail.addProperty("ssid", previous.id);
            result.add("prev_student_detail", detail);
        }
        int total = 0;
        int paid = 0;
        int unpaid = previousDue;
        for (String month : structure.months) {
            int fine = fees.fine(e, month);
            int paidOfMonth = fees.paid(e, month);
            int due = fees.due(e, month, new ArrayList<>());
            rows.add(feeRow(month, fees.payable(e, month), fine, paidOfMonth, due, structure.head_wise, 0));
            total += fees.payable(e, month) + fine;
            paid += paidOfMonth;
            unpaid += due;
        }
        int discount = fees.discount(e);
        JsonArray receipts = new JsonArray();
        int balance = total - discount;
        for (Store.FeePayment p : fees.payments) {
            if (p.student_session_id == e.id) {
                balance -= p.amount;
                JsonObject o = new JsonObject();
                o.addProperty("submission_date", shown(p.date));
                o.addProperty("paid_amt", p.amount);
                o.addProperty("receipt_no", p.receipt_no);
                o.addProperty("current_balance", balance);
                o.addProperty("payment_for", paymentFor(fees, p));
                o.addProperty("receipt_url", r.baseUrl + "UserFeePayment/receipt?receipt_no=" + p.receipt_no);
                receipts.add(o);
            }
        }
        Store.Session session = r.school.session(e.session_id);
        result.addProperty("total_balance", String.valueOf(total - discount - paid + previousDue));
        result.addProperty("stud_discount", discount == 0 ? "" : discountNames(fees, e) + ": <b>Rs " + discount + "</b>");
        result.addProperty("total_paid", paid);
        result.addProperty("total_unpaid", unpaid);
        result.addProperty("sessions", session == null ? "" : session.name);
        result.addProperty("school_payment_status", fees.payment_status);
        result.addProperty("school_payment_url", r.baseUrl + "UserFeePayment/paymentPage?student_session_id=" + e.id
                + "&session_id=" + e.session_id);
        result.addProperty("is_balance_column", 1);
        result.add("total_fees_str", rows);
        result.add("payment_amt", receipts);
        return Reply.ok("", result);
    }

    private static JsonObject feeRow(String month, int payable, int fine, int paid, int due, int headWise, int previous) {
        JsonObject o = new JsonObject();
        o.addProperty("payment_for", month);
        o.addProperty("payable_amt", payable);
        o.addProperty("fine_amt", fine);
        o.addProperty("paid_amt", paid);
        o.addProperty("effective_total", due);
        o.addProperty("is_head_wise", headWise);
        o.addProperty("is_previous_balance", previous);
        return o;
    }

    /** Query student_session_id, session_id, month: the month's heads still unpaid. */
    static JsonObject feeHeads(Request r) {
        Store.Fees fees = r.school.fees;
        Store.Enrolment e = enrolment(r);
        Store.FeeStructure structure = e == null ? null : fees.structure(e);
        if (structure == null) {
            return Reply.fail("Fees are not configured.");
        }
        JsonArray heads = new JsonArray();
        for (Store.HeadAmount h : structure.heads) {
            if (fees.due(e, r.str("month"), List.of(h.head_id)) > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("id", h.head_id);
                o.addProperty("name", fees.headName(h.head_id));
                o.addProperty("amt", h.amount);
                heads.add(o);
            }
        }
        return Reply.ok("", heads);
    }

    /**
     * Query student_session_id, session_id, user_id, total_amount, select_month (csv; "Balance"
     * for all the session's months) and fee_head (csv, optional). The amount must be what is due
     * for them; the answer is the payment page's URL.
     */
    static JsonObject paymentUrl(Request r) {
        Store.Enrolment e = enrolment(r);
        if (e == null || r.school.fees.structure(e) == null) {
            return Reply.fail("Fees are not configured.");
        }
        int due = due(r.school.fees, e, selectedMonths(r, e), csvInts(r.str("fee_head")));
        if (due == 0) {
            return Reply.fail("Nothing is due for the selected months.");
        }
        if (r.intParam("total_amount", -1) != due) {
            return Reply.fail("The amount does not match the dues of Rs " + due + ".");
        }
        return Reply.ok("", GSON.toJsonTree(r.baseUrl + "UserFeePayment/paymentPage?student_session_id=" + e.id
                + "&session_id=" + e.session_id + "&select_month=" + r.str("select_month")
                + "&fee_head=" + r.str("fee_head") + "&total_amount=" + due));
    }

    /**
     * The payment gateway's page, as a plain page: the student, the months and heads being paid
     * (all the dues without select_month, as the school's own page) and the amount. Nothing is
     * recorded.
     */
    static JsonObject paymentPage(Request r) {
        Store.Fees fees = r.school.fees;
        Store.Enrolment e = enrolment(r);
        if (e == null || fees.structure(e) == null) {
            return Reply.page(page("Payment", "<p>Fees are not configured.</p>"));
        }
        List<Integer> headIds = csvInts(r.str("fee_head"));
        StringBuilder table = new StringBuilder("<table><tr><th>Month</th><th>Amount</th></tr>");
        int total = 0;
        for (String month : selectedMonths(r, e)) {
            int due = fees.due(e, month, headIds);
            if (due > 0) {
                table.append("<tr><td>").append(month).append("</td><td>Rs ").append(due).append("</td></tr>");
                total += due;
            }
        }
        StringBuilder heads = new StringBuilder();
        for (int id : headIds) {
            heads.append(heads.length() > 0 ? ", " : "").append(fees.headName(id));
        }
        table.append("</table>");
        return Reply.page(page("Payment", "<p>" + esc(r.school.studentByEnrolment(e.id).name) + "</p>"
                + (heads.length() > 0 ? "<p>Fee heads: " + esc(heads.toString()) + "</p>" : "") + table
                + "<p><b>Total: Rs " + total + "</b></p>"
                + "<p>This stands in for the payment gateway: no payment is taken or recorded here.</p>"));
    }

    /** Query receipt_no: the receipt as a page. */
    static JsonObject receipt(Request r) {
        Store.Fees fees = r.school.fees;
        for (Store.FeePayment p : fees.payments) {
            if (p.receipt_no.equals(r.str("receipt_no"))) {
                return Reply.page(page("Receipt " + p.receipt_no, "<p>"
                        + esc(r.school.studentByEnrolment(p.student_session_id).name) + "</p><p>Date: " + shown(p.date)
                        + "</p><p>For: " + esc(paymentFor(fees, p)) + "</p><p><b>Paid: Rs " + p.amount + "</b></p>"));
            }
        }
        return Reply.page(page("Receipt", "<p>No such receipt.</p>"));
    }

    /** Query session_id: the months of the session's fee structures. */
    static JsonObject configMonths(Request r) {
        JsonArray months = new JsonArray();
        for (String month : sessionMonths(r.school.fees, r.intParam("session_id", 0))) {
            months.add(month);
        }
        return months.size() == 0 ? Reply.fail("Fee months are not configured.") : Reply.ok("", months);
    }

    /**
     * Query session_id, class_section_id, months (csv, empty for all): each student of the class with total,
     * paid and balance of the months, head by head too, the parents' contacts and the fee card.
     */
    static JsonObject paidUnpaidReport(Request r) {
        Store.School school = r.school;
        Store.Fees fees = school.fees;
        // no month chosen: the whole session
        List<String> months = csv(r.str("months"));
        if (months.isEmpty()) {
            months = sessionMonths(fees, r.intParam("session_id", 0));
        }
        List<Store.Student> students = school.studentsIn(r.intParam("class_section_id", 0), r.intParam("session_id", 0));
        students.sort((a, b) -> a.roll_no.compareTo(b.roll_no));
        JsonArray result = new JsonArray();
        for (Store.Student s : students) {
            Store.Enrolment e = s.enrolment(r.intParam("session_id", 0));
            Store.FeeStructure structure = fees.structure(e);
            if (structure == null) {
                continue;
            }
            int total = 0;
            int paid = 0;
            int fine = 0;
            for (String month : months) {
                fine += structure.months.contains(month) ? fees.fine(e, month) : 0;
                total += structure.months.contains(month) ? fees.payable(e, month) + fees.fine(e, month) : 0;
                paid += structure.months.contains(month) ? fees.paid(e, month) : 0;
            }
            JsonArray headWise = new JsonArray();
            for (Store.HeadAmount h : structure.heads) {
                int unpaid = due(fees, e, months, List.of(h.head_id));
                int owed = 0;
                for (String month : months) {
                    owed += structure.months.contains(month) ? h.amount : 0;
                }
                headWise.add(headRow(fees.headName(h.head_id), owed - unpaid, unpaid));
            }
            if (fine > 0) {
                int fineDue = due(fees, e, months, new ArrayList<>()) - due(fees, e, months, heads(structure));
                headWise.add(headRow("Fine", fine - fineDue, fineDue));
            }
            Store.User parent = school.user(s.parent_id);
            JsonObject o = new JsonObject();
            o.addProperty("roll_no", s.roll_no);
            o.addProperty("student_session_id", String.valueOf(e.id));
            o.addProperty("pay_mon", String.join(", ", months));
            o.addProperty("student_name", s.name);
            o.addProperty("father_name", !s.father_name.isEmpty() || parent == null ? s.father_name : parent.name);
            o.addProperty("m_mobile_no", s.mother_mobile);
            o.addProperty("f_mobile_no", !s.father_mobile.isEmpty() || parent == null ? s.father_mobile : parent.mobile);
            o.addProperty("paid", paid);
            o.addProperty("total_amount", total);
            o.addProperty("balance", total - paid);
            o.addProperty("displayType", "1");
            o.addProperty("isPaid", total > 0 && total == paid ? "1" : "0");
            o.addProperty("fee_card", r.baseUrl + "FeeCollections/feeCard?student_session_id=" + e.id);
            o.add("headwise_data", headWise);
            result.add(o);
        }
        return Reply.ok("", result);
    }

    private static JsonObject headRow(String name, int paid, int unpaid) {
        JsonObject o = new JsonObject();
        o.addProperty("head_name", name);
        o.addProperty("paid", paid);
        o.addProperty("unpaid", unpaid);
        return o;
    }

    /** Fields student_session_id, mobile_no, remarks, user_id, role_id, session_id. */
    static JsonObject addRemark(Request r) {
        if (r.school.enrolment(r.intParam("student_session_id", 0)) == null) {
            return Reply.fail("Student not found.");
        }
        if (r.str("remarks").isEmpty()) {
            return Reply.fail("Please enter a remark.");
        }
        Store.FeeRemark remark = new Store.FeeRemark();
        remark.student_session_id = r.intParam("student_session_id", 0);
        remark.mobile_no = r.str("mobile_no");
        remark.remarks = r.str("remarks");
        remark.user_id = r.intParam("user_id", 0);
        remark.date = LocalDate.now().toString();
        r.school.fees.remarks.add(remark);
        return Reply.ok("Remark added successfully.", null);
    }

    /** Query student_session_id: the student's remarks, newest first. */
    static JsonObject remarks(Request r) {
        JsonArray list = new JsonArray();
        List<Store.FeeRemark> all = r.school.fees.remarks;
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.FeeRemark remark = all.get(i);
            if (remark.student_session_id == r.intParam("student_session_id", 0)) {
                Store.User by = r.school.user(remark.user_id);
                JsonObject o = new JsonObject();
                o.addProperty("remarks", remark.remarks);
                o.addProperty("date", shown(remark.date));
                o.addProperty("added_by", by == null ? "" : by.name);
                o.addProperty("mobile_no", remark.mobile_no);
                list.add(o);
            }
        }
        return Reply.ok("", list);
    }

    /** Query student_session_id: the student's months with payable, fine, paid and balance, as a page. */
    static JsonObject feeCard(Request r) {
        Store.Fees fees = r.school.fees;
        Store.Enrolment e = r.school.enrolment(r.intParam("student_session_id", 0));
        Store.FeeStructure structure = e == null ? null : fees.structure(e);
        if (structure == null) {
            return Reply.page(page("Fee card", "<p>Fees are not configured.</p>"));
        }
        StringBuilder table = new StringBuilder("<table><tr><th>Month</th><th>Payable</th><th>Fine</th><th>Paid</th><th>Balance</th></tr>");
        for (String month : structure.months) {
            table.append("<tr><td>").append(month).append("</td><td>").append(fees.payable(e, month))
                    .append("</td><td>").append(fees.fine(e, month)).append("</td><td>").append(fees.paid(e, month))
                    .append("</td><td>").append(fees.due(e, month, new ArrayList<>())).append("</td></tr>");
        }
        return Reply.page(page("Fee card", "<p>" + esc(r.school.studentByEnrolment(e.id).name) + "</p>" + table + "</table>"));
    }

    /**
     * Query session_id: what the session's receipts collected today, in the last seven days and
     * in all, the amount expected, and month by month the paid and expected amounts. Failures
     * carry messages.message, which is what the app reads.
     */
    static JsonObject collections(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        int sessionId = r.intParam("session_id", 0);
        if (user == null || user.role_id == Store.Roles.PARENT) {
            JsonObject failure = Reply.fail("Not allowed.");
            JsonObject messages = new JsonObject();
            messages.addProperty("message", "Not allowed.");
            failure.add("messages", messages);
            return failure;
        }
        LocalDate today = LocalDate.now();
        int todays = 0;
        int weeks = 0;
        int total = 0;
        for (Store.FeePayment p : school.fees.payments) {
            Store.Enrolment e = school.enrolment(p.student_session_id);
            if (e != null && e.session_id == sessionId) {
                LocalDate date = LocalDate.parse(p.date);
                todays += date.equals(today) ? p.amount : 0;
                weeks += !date.isAfter(today) && date.isAfter(today.minusDays(7)) ? p.amount : 0;
                total += p.amount;
            }
        }
        JsonArray months = new JsonArray();
        int expected = 0;
        for (String month : sessionMonths(school.fees, sessionId)) {
            int paid = 0;
            int owed = 0;
            for (Store.Student s : school.students) {
                Store.Enrolment e = s.enrolment(sessionId);
                if (e != null && school.fees.structure(e) != null && school.fees.structure(e).months.contains(month)) {
                    paid += school.fees.paid(e, month);
                    owed += school.fees.payable(e, month) + school.fees.fine(e, month);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("mon", month);
            o.addProperty("monthly_collection", paid);
            o.addProperty("expected_amt", owed);
            months.add(o);
            expected += owed;
        }
        JsonObject answer = Reply.ok("", months);
        answer.addProperty("today_collections", todays);
        answer.addProperty("weakly_collections", weeks);
        answer.addProperty("total_collections", total);
        answer.addProperty("expected_amount", expected);
        return answer;
    }

    /** The enrolment named by student_session_id, when it is in session_id. */
    private static Store.Enrolment enrolment(Request r) {
        Store.Enrolment e = r.school.enrolment(r.intParam("student_session_id", 0));
        return e != null && e.session_id == r.intParam("session_id", 0) ? e : null;
    }

    /** The student's enrolment in the latest earlier session, or null. */
    private static Store.Enrolment previousEnrolment(Store.School school, Store.Enrolment e) {
        Store.Enrolment previous = null;
        for (Store.Enrolment other : school.studentByEnrolment(e.id).enrolments) {
            if (other.session_id < e.session_id && (previous == null || other.session_id > previous.session_id)) {
                previous = other;
            }
        }
        return previous;
    }

    private static List<String> allMonths(Store.Fees fees, Store.Enrolment e) {
        Store.FeeStructure structure = fees.structure(e);
        return structure == null ? new ArrayList<>() : structure.months;
    }

    private static List<String> selectedMonths(Request r, Store.Enrolment e) {
        List<String> months = csv(r.str("select_month"));
        return months.isEmpty() || months.contains(PREVIOUS) ? allMonths(r.school.fees, e) : months;
    }

    private static List<String> sessionMonths(Store.Fees fees, int sessionId) {
        List<String> months = new ArrayList<>();
        for (Store.FeeStructure s : fees.structures) {
            for (String month : s.session_id == sessionId ? s.months : new ArrayList<String>()) {
                if (!months.contains(month)) {
                    months.add(month);
                }
            }
        }
        return months;
    }

    private static List<Integer> heads(Store.FeeStructure structure) {
        List<Integer> ids = new ArrayList<>();
        for (Store.HeadAmount h : structure.heads) {
            ids.add(h.head_id);
        }
        return ids;
    }

    private static int due(Store.Fees fees, Store.Enrolment e, List<String> months, List<Integer> headIds) {
        int sum = 0;
        for (String month : months) {
            sum += fees.due(e, month, headIds);
        }
        return sum;
    }

    private static String paymentFor(Store.Fees fees, Store.FeePayment p) {
        StringBuilder heads = new StringBuilder();
        for (int id : p.head_ids) {
            heads.append(heads.length() > 0 ? ", " : "").append(fees.headName(id));
        }
        return String.join(", ", p.months) + (heads.length() > 0 ? " (" + heads + ")" : "");
    }

    private static String discountNames(Store.Fees fees, Store.Enrolment e) {
        List<String> names = new ArrayList<>();
        for (Store.FeeAdjustment d : fees.discounts) {
            if (d.student_session_id == e.id) {
                names.add(d.name);
            }
        }
        return String.join(", ", names);
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    private static List<Integer> csvInts(String value) {
        List<Integer> list = new ArrayList<>();
        for (String part : csv(value)) {
            list.add(Integer.parseInt(part));
        }
        return list;
    }

    private static String shown(String isoDate) {
        return LocalDate.parse(isoDate).format(SHOWN);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private FeeHandlers() {
    }
}
