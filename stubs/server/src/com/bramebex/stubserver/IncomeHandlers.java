// Stand-in for the school's web service: the school's income and expenses, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Menus 5 and 6, for staff roles: Income/incomeList sums the store's incomes by head and month
 * or date; Expense/expenseList lists the expenses of a date a page at a time.
 */
public final class IncomeHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("Income/incomeList", IncomeHandlers::incomes);
        routes.put("Expense/expenseList", IncomeHandlers::expenses);
    }

    /**
     * Query user_id, session_id, type 1 (month_id 1-12, none for every month) or 2 (date
     * yyyy-MM-dd). Answers result.session and result.income_lists {income_head, amount, month}:
     * the sums by head for each month (type 1) or for the date (type 2).
     */
    static JsonObject incomes(Request r) {
        Store.User user = r.user();
        if (user == null || !Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You may not see the school's income.");
        }
        int session = r.intParam("session_id", user.sessionId);
        boolean byMonth = r.intParam("type", 1) == 1;
        int month = r.intParam("month_id", 0);
        List<Store.Entry> entries = new ArrayList<>();
        for (Store.Entry e : r.school.incomes) {
            LocalDate date = LocalDate.parse(e.date);
            if (e.session_id == session && (byMonth ? month == 0 || date.getMonthValue() == month : e.date.equals(r.str("date")))) {
                entries.add(e);
            }
        }
        entries.sort(Comparator.comparing((Store.Entry e) -> e.date.substring(0, 7)).thenComparing(e -> e.head));
        Map<String, JsonObject> sums = new LinkedHashMap<>();
        for (Store.Entry e : entries) {
            LocalDate date = LocalDate.parse(e.date);
            String when = byMonth ? date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + date.getYear() : e.date;
            JsonObject row = sums.computeIfAbsent(when + "|" + e.head, key -> {
                JsonObject o = new JsonObject();
                o.addProperty("income_head", e.head);
                o.addProperty("amount", 0);
                o.addProperty("month", when);
                return o;
            });
            row.addProperty("amount", row.get("amount").getAsInt() + e.amount);
        }
        JsonArray list = new JsonArray();
        sums.values().forEach(list::add);
        Store.Session s = r.school.session(session);
        JsonObject result = new JsonObject();
        result.addProperty("session", s == null ? "" : s.name);
        result.add("income_lists", list);
        return Reply.ok("", result);
    }

    /**
     * Query user_id, session_id, date (yyyy-MM-dd), last_sync_date (the created_date of the last
     * expense held), limit. Answers result.expense_lists {expense_head, amount, date,
     * created_date}, newest first.
     */
    static JsonObject expenses(Request r) {
        Store.User user = r.user();
        if (user == null || !Store.Roles.isStaff(user.role_id)) {
            return Reply.fail("You may not see the school's expenses.");
        }
        int session = r.intParam("session_id", user.sessionId);
        String cursor = r.str("last_sync_date");
        List<Store.Entry> entries = new ArrayList<>();
        for (Store.Entry e : r.school.expenses) {
            if (e.session_id == session && e.date.equals(r.str("date")) && (cursor.isEmpty() || e.created_date.compareTo(cursor) < 0)) {
                entries.add(e);
            }
        }
        entries.sort(Comparator.comparing((Store.Entry e) -> e.created_date).reversed());
        JsonArray list = new JsonArray();
        for (Store.Entry e : entries.subList(0, Math.min(entries.size(), Math.max(1, r.intParam("limit", 30))))) {
            JsonObject o = new JsonObject();
            o.addProperty("expense_head", e.head);
            o.addProperty("amount", e.amount);
            o.addProperty("date", e.date);
            o.addProperty("created_date", e.created_date);
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("expense_lists", list);
        return Reply.ok("", result);
    }

    private IncomeHandlers() {
    }
}
