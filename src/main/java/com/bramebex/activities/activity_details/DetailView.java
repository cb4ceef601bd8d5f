/*
 * Exposes a details screen's media list, the screen itself, and gallery opening.
 */
package com.bramebex.activities.activity_details;

import java.util.ArrayList;

public interface DetailView{

    ArrayList getMedias();

    ActivityDetailsScreen getActivity();


    void openGallery(int position);
}
