/*
 * Defines what ChatUserPresenter needs from its screen: the request parameters, the shared users
 * list and its adapter, the loading and empty-view switches, and a way to open a reply.
 */
package com.bramebex.activities.feedback;

import android.content.Context;
import android.view.View;

import com.bramebex.adapters.ChatUsersAdapter;
import com.bramebex.models.ChatUser;
import com.bramebex.preferences.UserInfo;

import java.util.ArrayList;

public interface ChatUserView {
    int getType();

    void showLoading();

    void hideLoading();

    int getClassSectionId();

    Context getContext();

    View getRoot();

    UserInfo getUserInfo();

    ArrayList getUsers();

    ChatUsersAdapter getAdapter();

    void setNoRecordVisibility(int noRecordVisibility);

    void startReply(ChatUser user);
}
