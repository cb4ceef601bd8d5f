/*
 * Lists the accounts stored in the local database, in the same order the adapter shows them. The
 * tapped row's tag is used as an index into that list. A tap on the current account only closes
 * the screen. Any other account, or the add row, opens SignInActivity with the chosen credentials
 * and the current user's id.
 */
package com.bramebex.activities.switchaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.adapters.AccountsAdapter;
import com.bramebex.database.AppDatabaseHelper;
import com.bramebex.models.UserAccount;

import java.util.ArrayList;

/**
 * The accounts signed in on this device: a tap on another one, or on the add row, opens sign-in
 * for it, and the current account is signed out once the other one is in.
 */
public class AddSwitchAccount extends BaseActivity {

    /**
     * Raw list from getAllUsers, shared with the adapter, so an index from a row tag points at the
     * same account here.
     */
    private ArrayList accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_switch_account);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_switch_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        accounts = AppDatabaseHelper.getInstance(mContext).getAllUsers();
        AccountsAdapter adapter = new AccountsAdapter(accounts, userInfo, false);
        adapter.setItemClickListener(this::onAccountClick);
        // Empty credentials open sign-in with no account filled in.
        adapter.setAddAccountClickListener(() -> switchTo("", ""));
        RecyclerView recyclerView = findViewById(R.id.rvAccounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    private void onAccountClick(View view) {
        // The row's tag must hold its position as an Integer, which is unboxed to index the list.
        UserAccount account = (UserAccount) accounts.get((int) view.getTag());
        // The current account is matched case-insensitively on both the username and the school
        // code. A match only closes this screen.
        if (account.getLoginCredential().equalsIgnoreCase(userInfo.getUsername()) && account.getLoginCode().equalsIgnoreCase(userInfo.getSchoolCode())) {
            finish();
        } else {
            switchTo(account.getLoginCredential(), account.getLoginCode());
        }
    }

    private void switchTo(String userName, String loginCode) {
        startActivity(new Intent(mContext, SignInActivity.class)
                .putExtra("user_id", userInfo.getUserId())
                .putExtra("userName", userName)
                .putExtra("loginCode", loginCode));
    }
}
