/*
 * FragmentExpense implements this by returning its own items list, so the adapter reads the live
 * rows.
 */
package com.bramebex.ceologin.expense;

import java.util.ArrayList;

/**
 * What ExpenseAdapter reads from the
 * expense screen. getItems holds HashMap rows {income_head, amount, month, color}.
 */
public interface ExpenseView {
    ArrayList getItems();
}
