/*
 * Calls the school information screen makes on its presenter: fetch, auto-scroll and release.
 */
package com.bramebex.fragments.schoolInfromation.impli;

public interface SchoolInfoPresenter {

    void startAutoScroll();

    void loadSchoolInfo();

    void onDestroy();
}
