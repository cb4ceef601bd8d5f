/*
 * Declares an abstract class with no members; it defines no behaviour.
 */
package com.bramebex.activities.feedback;

public abstract class FeedbackHelperBase {
}
