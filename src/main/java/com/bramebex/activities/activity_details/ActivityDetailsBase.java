/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.bramebex.activities.activity_details;

abstract public class ActivityDetailsBase
{
}
