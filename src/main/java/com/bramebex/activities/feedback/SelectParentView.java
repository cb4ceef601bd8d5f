/*
 * Operations SelectParentPresenter needs from its screen: the shared user lists, the loading
 * indicator, the adapter, the context, the root for snackbars, user info and the current section
 * id, plus opening a reply.
 */
package com.bramebex.activities.feedback;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bramebex.adapters.ChatUsersAdapter;
import com.bramebex.models.ChatUser;
import com.bramebex.preferences.UserInfo;

import java.util.ArrayList;

public interface SelectParentView {
    void showLoading(boolean loading);

    ArrayList getAllUsers();

    ArrayList getFilteredUsers();

    int getClassSectionId();

    Context getContext();

    CoordinatorLayout getRoot();

    UserInfo getUserInfo();

    ChatUsersAdapter getAdapter();

    void openReply(ChatUser chatUser);
}
