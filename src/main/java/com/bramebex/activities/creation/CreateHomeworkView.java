/*
 * Contract for a homework-creation screen: it gives access to the hosting activity and its
 * attachment list, handles camera, gallery, file and send taps, and sends a built ActivityLog.
 */
package com.bramebex.activities.creation;

import android.view.View;

import com.bramebex.activities.BaseActivity;
import com.bramebex.models.ActivityLog;

import java.util.ArrayList;

public interface CreateHomeworkView {
    BaseActivity getActivity();

    ArrayList getAttachments();

    void removeAttachment(int position);

    void openCamera(View view);

    void attachFile(View view);

    void openGallery(View view);

    void sendButtonPressed(View view);

    void sendLog(ActivityLog log);
}
