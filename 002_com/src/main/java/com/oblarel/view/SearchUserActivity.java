/*
 * Screen that hosts a SearchUserFragment for a keyword passed by start under "key_word" and places
 * it in the search_user_root container; the back button, bound through @OnClick, finishes the
 * activity.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;

public class SearchUserActivity extends BaseActivity {
    private SearchUserFragment userFragment;

    public static void start(Context context, String key) {
        Intent intent = new Intent();
        intent.setClass(context, SearchUserActivity.class);
        intent.putExtra("key_word", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_list);
        // When launched without start, the keyword extra is absent and the fragment receives null.
        userFragment = SearchUserFragment.newInstanceWithKeyword(getIntent().getStringExtra("key_word"));
        addFragment(R.id.search_user_root, userFragment);
    }

    @OnClick(R.id.btnBack)
    protected void backPressed(){
        finish();
    }
}
