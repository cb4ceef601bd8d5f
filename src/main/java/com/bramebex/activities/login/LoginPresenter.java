/*
 * Declares the sign-in action that the login screen delegates to its presenter.
 */
package com.bramebex.activities.login;

import android.content.Context;

public interface LoginPresenter
{
	void signIn(Context context, String schoolCode, String userName, String password);
}
