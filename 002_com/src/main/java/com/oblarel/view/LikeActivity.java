/*
 * start packs mode and userId into an intent. onCreate sets the title and the back button and, on
 * a fresh start only, adds a LikePhotosListFragment built by newInstance from those two extras.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.base.BaseFragmentActivity;

/**
 * Hosts LikePhotosListFragment: the photos a user liked. The fragment reads "userId" and "mode"
 * (0 for one's own likes, 1 for another user's) from this screen's intent.
 */
public class LikeActivity extends BaseFragmentActivity {

    /**
     * The mode value is passed on unchecked.
     */
    public static void start(Context context, int mode, long userId) {
        Intent intent = new Intent(context, LikeActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_with_title);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.liked_photos);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a second list.
        if (savedInstanceState == null) {
            // Missing extras default to mode 1 and user id -1, unlike FriendListActivity, whose
            // "mode" defaults to 0.
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout,
                    LikePhotosListFragment.newInstance(getIntent().getIntExtra("mode", 1),
                            getIntent().getLongExtra("userId", -1))).commit();
        }
    }
}
