/*
 * Acts as the view of a SchoolFeedbackPresenter for one conversation. The presenter loads pages
 * into the feedbackList this screen shares with it, reports the page count and how many older
 * messages went in at the top, and sends the typed text. The recipient comes from getSentToUserId
 * and getSentTo. These name the thread's user unless a message was picked for reply, and then they
 * name that message's author. The paper, class section and teacher members of the view answer with
 * empty values or do nothing, since a reply has none.
 */
package com.bramebex.activities.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.adapters.FeedbackAdapter;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ChatUser;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.Paper;
import com.bramebex.models.User;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

/**
 * The feedback thread with
 * one user, opened from ChatUsersList and SelectParent with the "ChatUser" extra. It loads the
 * messages exchanged with that user (older pages when scrolled to the top) and sends text replies
 * to them, or to the author of a message picked with its reply button. After a reply was sent the
 * screen finishes with RESULT_OK, so the caller reloads its list.
 */
public class ReplyFeedback extends BaseActivity implements SchoolFeedbackView {

    /**
     * Owned here and handed to the presenter through getFeedbackList. hideLoader and getFeedbackId
     * treat its last entry as the newest message, and older pages go in at the front.
     */
    private final ArrayList feedbackList = new ArrayList();
    private final FeedbackAdapter adapter = new FeedbackAdapter(this);
    private SchoolFeedbackPresenter presenter;
    private ChatUser chatUser;
    /**
     * Non-null while in reply mode, and then it decides the recipient.
     */
    private FeedbackData selectedFeedback;
    private CoordinatorLayout rootLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private EduEditText messageEdit;
    private ImageView sendButton;
    private LinearLayout llSend;
    private RelativeLayout replyLayout;
    private EduTextView createdByView, descriptionView;
    private Dialog dialog;
    /**
     * The page count the presenter reported; older pages are requested only while it is above 1.
     */
    private int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_notification);
        // The extra is required, since its fields are read on the next lines.
        chatUser = getIntent().getParcelableExtra("ChatUser");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(chatUser.name);
        // Parent rows carry the student's name, staff rows their role.
        toolbar.setSubtitle(chatUser.student_name != null ? chatUser.student_name : chatUser.role);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Created before the views and the scroll listener, which both call it.
        presenter = new SchoolFeedbackPresenter(this);
        initViews();
        setAdapter();
        loadFeedback(false);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root);
        progressBar = findViewById(R.id.mProgressBar);
        recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.size_10), 0, 0);
        llSend = findViewById(R.id.llSend);
        sendButton = findViewById(R.id.ivSend);
        replyLayout = findViewById(R.id.rlReply);
        createdByView = findViewById(R.id.tvCreatedBy);
        descriptionView = findViewById(R.id.tvDescription);
        // The recipient is fixed by the thread and replies are text only.
        findViewById(R.id.ivUser).setVisibility(View.GONE);
        findViewById(R.id.ivAttach).setVisibility(View.GONE);
        findViewById(R.id.ivClose).setOnClickListener(this::onCloseReply);

        messageEdit = findViewById(R.id.edtMsg);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(this::onSendClick);
        // Runs after setOnClickListener, which makes the view clickable again, so an empty box
        // starts with the button dimmed and inactive.
        updateSendButton();
    }

    private void setAdapter() {
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the oldest loaded message asks for the page before it.
                if (presenter.loading) return;
                // The progress bar doubles as a busy flag: while it shows no second load starts,
                // so repeated scroll events at the top request one page at a time.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && totalPage > 1
                        && progressBar.getVisibility() == View.GONE) {
                    loadFeedback(true);
                }
            }
        });
    }

    private void loadFeedback(boolean loadMore) {
        // When offline a snackbar shows and nothing loads. loadMore false asks for the newest
        // page, true for the page before the loaded messages.
        if (Connectivity.isConnected(mContext)) {
            // The thread is the one with this user in their role.
            presenter.loadFeedback(loadMore, chatUser.id, chatUser.userType);
        } else {
            AppToast.showSnackbarResId(rootLayout, R.string.internet);
        }
    }

    private void updateSendButton() {
        // The text is trimmed, so a message of only spaces counts as empty: "  " gives length 0,
        // alpha 0.3 and no clicks.
        boolean hasText = messageEdit.getText().toString().trim().length() > 0;
        sendButton.setAlpha(hasText ? 1.0f : 0.3f);
        sendButton.setClickable(hasText);
    }

    private void onSendClick(View view) {
        // Repeats updateSendButton's trimmed check, so blank text is never sent.
        if (messageEdit.getText().toString().trim().length() < 1) return;
        if (Connectivity.isConnected(mContext)) {
            presenter.sendFeedback(null);
        } else {
            AppToast.showSnackbarResId(rootLayout, R.string.internet);
        }
    }

    private void onCloseReply(View view) {
        // Leaves reply mode, so the next message goes to the thread's user again.
        selectedFeedback = null;
        replyLayout.setVisibility(View.GONE);
    }

    @Override
    public ArrayList getFeedbackList() {
        return feedbackList;
    }

    @Override
    public void notityChangedAdapter() {
        // Rebinds every row; used when the list changed as a whole.
        adapter.notifyDataSetChanged();
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @Override
    public void setTotalPage(int totalPages) {
        this.totalPage = totalPages;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void showMessage(String title, String msg) {
        // Called from an avatar tap with the avatar url and the author's name.
        if (dialog != null && dialog.isShowing()) {
            // Only one profile dialog stays open: a second tap closes the first before opening the
            // new one.
            dialog.dismiss();
        }
        dialog = AppCompactUtils.showProfileImageDialog(mContext, title, msg);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getClassSectionId() {
        // The thread is not limited to a class section.
        return 0;
    }

    @Override
    public void setAlpha2(float alpha) {
        // Fades the send bar to the given alpha over 150 ms.
        llSend.animate().alpha(alpha).setDuration(150).start();
    }

    /**
     * The presenter calls this only after a reply was saved.
     */
    @Override
    public void clearInputs() {
        // Emptying the text also dims the send button through the text watcher. setResult only
        // records RESULT_OK for when the screen closes.
        messageEdit.setText("");
        onCloseReply(null);
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void hideLoader() {
        if (feedbackList.size() > 0) {
            // Jumps to the newest message: with 12 messages, position 11.
            recyclerView.scrollToPosition(feedbackList.size() - 1);
        }
    }

    @Override
    public void addFeedbackItem(FeedbackData feedbackData) {
        // Reply mode: the next message goes to the author of this one.
        selectedFeedback = feedbackData;
        // Picking another message replaces the previous pick; the close button ends reply mode.
        createdByView.setText(feedbackData.createdBy);
        descriptionView.setText(feedbackData.msg);
        replyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Override
    public int getSentToUserId() {
        // With no message picked this is the thread user's id. After picking a message by user 42
        // it is 42 until the reply is closed or sent.
        return selectedFeedback != null ? selectedFeedback.user_id : chatUser.id;
    }

    @Override
    public String getSentTo() {
        return selectedFeedback != null ? selectedFeedback.createdBy : chatUser.name;
    }

    @Override
    public String getDescription() {
        return messageEdit.getText().toString();
    }

    @Override
    public void selectPaper(Paper paper) {
        // Replies carry no subject.
    }

    @Override
    public int getPaperId() {
        return 0;
    }

    @Override
    public String getPaperName() {
        return "";
    }

    @Override
    public int getFeedbackId() {
        // The id of the newest message, or 0 when the thread is empty.
        return feedbackList.size() > 0 ? ((FeedbackData) feedbackList.get(feedbackList.size() - 1)).feedback_id : 0;
    }

    @Override
    public void setSelectedTeacher(User user) {
        // The recipient is fixed by the thread.
    }

    @Override
    public void notifyItemsInserted(int insertIndex) {
        // Older messages go in at the top: insertIndex is the count added at position 0. Twenty
        // older messages become rows 0 to 19, and the loaded rows shift down.
        adapter.notifyItemRangeInserted(0, insertIndex);
    }

    @Override
    public void resetForm() {
    }

    @Override
    protected void onDestroy() {
        // Removes the presenter's reference to this screen before it is destroyed.
        presenter.detachView();
        super.onDestroy();
    }
}
