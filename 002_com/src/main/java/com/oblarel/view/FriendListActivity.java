/*
 * Reads "mode", "userId" and "keyword" from the intent in onCreate, titles the screen from them
 * and, on a fresh start, adds a FriendListFragment. The fragment gets those values back through
 * the FriendListCallback getters. After recreation the restored fragment is kept, and the fields
 * are filled again from the same intent. startSearch builds the intent for the search mode.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.base.BaseActivity;

/**
 * Hosts FriendListFragment: a user's followings ("mode" 0) or followers (1), or the users found
 * for a keyword (2). The user's id comes in "userId".
 */
public class FriendListActivity extends BaseActivity implements FriendListFragment.FriendListCallback {

    /**
     * Values of the "mode" extra. A missing extra reads as TYPE_FOLLOWINGS.
     */
    public static final int TYPE_FOLLOWINGS = 0;
    public static final int TYPE_FOLLOWERS = 1;
    public static final int TYPE_SEARCH = 2;

    private int listType;
    private long userId;
    private String keyword;

    public static void startSearch(Context context, long userId, String keyword) {
        Intent intent = new Intent(context, FriendListActivity.class);
        intent.putExtra("mode", TYPE_SEARCH);
        intent.putExtra("userId", userId);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_with_title);
        listType = getIntent().getIntExtra("mode", TYPE_FOLLOWINGS);
        // -1 when no user id was passed.
        userId = getIntent().getLongExtra("userId", -1);
        keyword = getIntent().getStringExtra("keyword");

        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        // A search titles the screen with its keyword. Any mode other than 1 or 2, unknown values
        // included, gets the followings title.
        if (listType == TYPE_SEARCH) {
            titleView.setText(keyword);
        } else {
            titleView.setText(listType == TYPE_FOLLOWERS ? R.string.fans : R.string.followings);
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second list.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content_layout, new FriendListFragment()).commit();
        }
    }

    /**
     * These values are read once in onCreate and stay fixed for the life of the activity.
     */
    @Override
    public int getListType() {
        return listType;
    }

    @Override
    public long getListUserId() {
        return userId;
    }

    @Override
    public String getSearchKeyword() {
        return keyword;
    }
}
