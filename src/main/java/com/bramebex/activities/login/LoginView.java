/*
 * Gives the presenter the screen's activity, button label, home navigation and re-login flag.
 */
package com.bramebex.activities.login;

import com.bramebex.activities.BaseActivity;

public interface LoginView {
    BaseActivity getActivity();

    void setButtonState(int p0);

    void navigateToHome();

    boolean isRelogin();
}
