/*
 * An empty abstract base type that declares no members or behavior.
 */
package com.bramebex.fragments.examination;

public abstract class BaseExamination {
}
