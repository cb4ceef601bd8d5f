/*
 * Operations a list screen calls on its presenter: loading activity pages by filter or
 * Specification, other updates and papers, switching activity type, and teardown.
 */
package com.bramebex.fragments.latestUpdates.impli;

import com.bramebex.models.Specification;

public interface UpdatePresenter {
    void onDestroy();

    int getActivityType();

    void loadActivities(boolean isNextLoading, String query, int filter);

    void setActivityType(int activityType);

    void loadActivitiesV2(boolean isNextLoading, String query, Specification spec);

    void loadOtherUpdates(boolean isNextLoading, String query);

    void loadPapers();
}
