/*
 * Shows stored user accounts in a RecyclerView. When not read-only, it adds one extra row after
 * them for adding an account. getItemCount and getItemViewType agree on this layout: positions 0
 * to size-1 are accounts taken from the shared list, and position size is the add row. Each
 * account row puts a check on the account whose school code and username match the signed-in user,
 * and offers delete on the other rows. Delete asks for confirmation, then removes the account from
 * the database and from the list. Row and add clicks go to the listeners set by the host through
 * the two setters.
 */
package com.bramebex.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.common.EduApplication;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.models.UserAccount;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.ImageUtils;
import com.bramebex.utils.UiUtils;

import java.util.ArrayList;

public class AccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list held by reference, not copied, so deleteAccount also changes the caller's list.
     * Elements are cast to UserAccount when a row is bound.
     */
    private final ArrayList accounts;
    private final UserInfo userInfo;
    /**
     * When true, no add row is appended and every position maps to an account. Unboxed in
     * getItemCount and getItemViewType.
     */
    private final Boolean readOnly;

    private View.OnClickListener itemClickListener;

    private AddAccountClickListener addAccountClickListener;

    /**
     * View type codes returned by getItemViewType. onBindViewHolder compares against the literal
     * 0, which is the same value as accountViewType.
     */
    private final int accountViewType = 0;
    private final int addViewType = 1;

    public AccountsAdapter(ArrayList accounts, UserInfo userInfo, Boolean readOnly) {
        this.accounts = accounts;
        this.userInfo = userInfo;
        this.readOnly = readOnly;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only account rows get data here. The add row needs none, and its click listener is set
        // once in onCreateViewHolder.
        if (holder.getItemViewType() == 0) {
            final ViewHolder1 accountHolder = (ViewHolder1) holder;
            final UserAccount account = (UserAccount) accounts.get(position);

            accountHolder.nameText.setText(account.getName());
            accountHolder.emailText.setText(account.getLoginCode() + " / " + account.getLoginCredential());
            // Both checks ignore case, so a stored code and username match the session in any
            // casing. The active account shows the check and hides delete, so it cannot be deleted
            // from this list.
            boolean isActiveAccount = userInfo.getUsername().equalsIgnoreCase(account.getLoginCredential()) && userInfo.getSchoolCode().equalsIgnoreCase(account.getLoginCode());
            accountHolder.checkedIcon.setVisibility(isActiveAccount ? View.VISIBLE : View.GONE);
            accountHolder.deleteIcon.setVisibility(isActiveAccount ? View.GONE : View.VISIBLE);
            ImageUtils.loadProfileImage(accountHolder.avatarImage, account.getAvatar());

            // Role id 4 shows the teacher string and 5 the parent string. Any other id shows the
            // designation, and the "" prefix makes a null designation display as the text null.
            switch (account.getRoleId()) {
                case 4:
                    accountHolder.roleText.setText(R.string.teacher);
                    break;

                case 5:
                    accountHolder.roleText.setText(R.string.parent);
                    break;

                default:
                    accountHolder.roleText.setText("" + account.getDesignation());
            }

            // Listeners are set again on every bind because holders are recycled across positions.
            // The lambdas capture this bind's account, but the position is read from the holder at
            // click time.
            accountHolder.cardView.setOnClickListener(v -> onItemClick(holder, v));
            accountHolder.deleteIcon.setOnClickListener(v -> onDeleteClick(account, holder, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        // Any other view type, including -1, gets the add-row holder.
        if (viewType == accountViewType) {
            vh = new ViewHolder1(layoutInflater.inflate(R.layout.user_account_info_row, parent, false));

        } else {
            View v = layoutInflater.inflate(R.layout.user_account_info_row, parent, false);
            vh = new ViewHolder2(v);
            v.setOnClickListener(this::onAddAccountClick);
        }

        return vh;
    }

    /**
     * Confirm deletes the account and Cancel has no listener, so cancelling leaves the list
     * untouched.
     */
    private void confirmDelete(Context context, UserAccount userAccount, int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.are_you_sure);
        alertDialogBuilder.setIcon(AppCompactUtils.getTintedDrawable(context, android.R.drawable.ic_dialog_alert, R.color.orange));
        alertDialogBuilder.setMessage(R.string.do_you_want_to_delete_user);
        alertDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> deleteAccount(userAccount, position, dialog, which));
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    /**
     * Removes the account by object rather than by index. It then reports the removal at the
     * position read when the icon was clicked. The full-range change afterwards rebinds every row,
     * so later rows and the add row pick up their shifted positions. The database row is deleted
     * through deleteUserAsync.
     */
    private void deleteAccount(UserAccount userAccount, int position, DialogInterface dialog, int which) {
        AppDatabaseHelper.getInstance(EduApplication.getContext()).deleteUserAsync(userAccount);
        accounts.remove(userAccount);

        notifyItemRemoved(position);
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Stores the clicked row's current adapter position in the view's tag so the shared listener
     * can find the account. Does nothing when no listener is set.
     */
    private void onItemClick(RecyclerView.ViewHolder holder, View v) {
        if (itemClickListener != null) {
            v.setTag(holder.getAbsoluteAdapterPosition());
            itemClickListener.onClick(v);
        }
    }

    /**
     * Dims the icon before the dialog opens and reads the position now, not at bind time.
     */
    private void onDeleteClick(UserAccount userAccount, RecyclerView.ViewHolder holder, View v) {
        UiUtils.dimAndDisable(v);
        confirmDelete(v.getContext(), userAccount, holder.getAbsoluteAdapterPosition());
    }

    private void onAddAccountClick(View v) {
        if (addAccountClickListener != null) {
            addAccountClickListener.onAddAccount();
        }
    }

    @Override
    public int getItemCount() {
        // With 3 accounts, read-only gives 3 rows and editable gives 4, the last being the add
        // row.
        if (readOnly) {
            return accounts.size();
        }

        return accounts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (readOnly) {
            return accountViewType;
        }

        // With 3 accounts, positions 0–2 are account rows and 3 is the add row. The -1 branch only
        // covers positions past getItemCount.
        if (position < accounts.size()) {
            return accountViewType;

        } else if (position == accounts.size()) {
            return addViewType;

        } else {
            return -1;
        }
    }

    public void setAddAccountClickListener(AddAccountClickListener addAccountClickListener) {
        this.addAccountClickListener = addAccountClickListener;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Holder for an account row. The inflated root is cast straight to CardView, so the row
     * layout's root must be one.
     */
    protected static class ViewHolder1 extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected LinearLayout accountLayout;
        protected TextView nameText;
        protected TextView emailText;
        protected TextView roleText;
        protected ImageView avatarImage;
        protected ImageView checkedIcon;
        protected ImageView deleteIcon;

        protected ViewHolder1(View v) {
            super(v);

            cardView = (CardView) v;
            accountLayout = v.findViewById(R.id.userAccountLay);
            nameText = v.findViewById(R.id.name);
            emailText = v.findViewById(R.id.email);
            roleText = v.findViewById(R.id.role);
            avatarImage = v.findViewById(R.id.avatar);
            checkedIcon = v.findViewById(R.id.checked);
            deleteIcon = v.findViewById(R.id.ivDelete);
        }
    }

    /**
     * Holder for the add row, built from the same layout as an account row. INVISIBLE hides the
     * account content but keeps its space, so this row stays the height of an account row while
     * the add view is shown.
     */
    protected static class ViewHolder2 extends RecyclerView.ViewHolder {

        public ViewHolder2(View v) {
            super(v);

            v.findViewById(R.id.userAccountLay).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.addAccount).setVisibility(View.VISIBLE);
        }
    }

    public interface AddAccountClickListener {
        void onAddAccount();
    }
}
