/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.bramebex.activities.login;

public abstract class LoginSupport
{
}
