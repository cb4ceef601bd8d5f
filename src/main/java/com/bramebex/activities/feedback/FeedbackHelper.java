/*
 * Declares an abstract class with no fields, constructors or methods.
 */
package com.bramebex.activities.feedback;

public abstract class FeedbackHelper {
}
