/*
 * Hosts a single spot list fragment under a back button and a fixed title. The fragment depends on
 * optional "url" and "bts" extras; the two static launchers build the intent without or with them.
 * The fragment is added only when savedInstanceState is null, so after recreation the restored
 * fragment stays and no second copy is stacked in the same container.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SpotListActivity extends AppCompatActivity implements View.OnClickListener {

    private String url, bts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_list);
        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("精选故事");
        // Any extra can be missing, which leaves url null; TextUtils.isEmpty treats null like an
        // empty string below.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            bts = getIntent().getStringExtra("bts");
        }
        final FragmentManager fm = getFragmentManager();
        // A non-empty url picks the url-based factory, which also gets bts (possibly null);
        // otherwise the no-argument factory is used.
        if (savedInstanceState == null && !TextUtils.isEmpty(url)) {
            fm.beginTransaction().add(R.id.spot_list, SpotNewListFragment.newInstanceWithUrl(url, bts)).commitAllowingStateLoss();
        } else if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.spot_list, SpotNewListFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SpotListActivity.class);
        activity.startActivity(intent);
    }

    public static void startWithUrl(Context context, String url, String bts) {
        Intent intent = new Intent();
        intent.setClass(context, SpotListActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("bts", bts);
        context.startActivity(intent);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // This listener is only attached to the back button, so every click here closes the
        // activity.
        VdsAgent.onClick(this, view);
        finish();
    }
}
