/*
 * Hosts one of three fragments, picked by the int "type" extra: 1 for trip stories, 2 for
 * comments, 3 for messages. Each static launch method sets that type plus the user id or identity
 * extras that onCreate reads. onCreate uses them to build the fragment and to choose or hide the
 * title bar. The back button closes the screen.
 */
package com.oblarel.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UserInfoCommonListActivity extends BaseCompatActivity implements View.OnClickListener {

    public static void launchTripStory(Context context , long userId){

        //进入用户历程详细列表代码(fragment处理)
        Intent intent = new Intent();
        intent.setClass(context, UserInfoCommonListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    public static void launchComments(Context context , String identity , long userId){

        //进入用户评论详细列表代码(fragment处理)
        Intent intent = new Intent();
        intent.setClass(context, UserInfoCommonListActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("identity", identity);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    public static void launchMessageList(Context context){
        Intent intent = new Intent();
        intent.setClass(context, UserInfoCommonListActivity.class);
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_with_title);

        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_actionbar);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        FragmentManager fm = getFragmentManager();
        UserCenter userCenter = UserCenter.getInstance(this);

        FragmentTransaction ft = fm.beginTransaction();
        // Type -1 or any unknown value adds no fragment, which leaves the content area empty.
        switch (getIntent().getIntExtra("type",-1)) {
            case 1:

                rlTitle.setVisibility(View.VISIBLE);
                // The trip-count title is used only when the id is non-zero and equals the
                // signed-in user's net id. A missing id defaults to 0 and gets the generic story
                // title.
                if (getIntent().getLongExtra("user_id", 0) != 0
                        && getIntent().getLongExtra("user_id", 0) == userCenter
                        .getNetId()) {
                    tvTitle.setText(getResources().getString(
                            R.string.user_trip_count));
                } else {
                    tvTitle.setText(getResources().getString(
                            R.string.tv_story));
                }

                ft.add(R.id.content_layout,
                        TripStoryFragment.newInstance(getIntent().getLongExtra(
                                "user_id", 0)));
                break;
            case 2:

                rlTitle.setVisibility(View.GONE);
                // The title bar is hidden for comments and messages.
                ft.add(R.id.content_layout,
                        CommentsFragment.newInstance(
                                getIntent().getStringExtra("identity"),
                                getIntent().getLongExtra("user_id", 0)));
                break;
            case 3:

                rlTitle.setVisibility(View.GONE);
                ft.add(R.id.content_layout,
                        MessagesFragment.newInstance());
                break;
            default:
                break;
        }
        // On recreation the FragmentManager restores fragments already added. The transaction is
        // therefore committed only on first creation, so no second copy is added.
        if (savedInstanceState == null) {
            ft.commit();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only the back button gets this listener, so any click here closes the screen.
        VdsAgent.onClick(this, v);
        finish();
    }
}
