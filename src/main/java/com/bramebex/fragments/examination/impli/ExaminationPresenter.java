/*
 * Contract for a presenter that loads exam schedules and drops its view.
 */
package com.bramebex.fragments.examination.impli;

public interface ExaminationPresenter {

    void loadExamSchedule();

    void onDestroy();

}
