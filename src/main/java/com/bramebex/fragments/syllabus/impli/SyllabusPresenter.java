/*
 * Lets the fragment detach its view from the presenter at teardown.
 */
package com.bramebex.fragments.syllabus.impli;

public interface SyllabusPresenter {

    public void onDestroy();

}
