/*
 * Hosts CityHunterHomeMoreProductFragment under a title taken from the launching intent. start
 * packs the URL, title, status flag and bts into extras. onCreate passes them on to the fragment's
 * newInstance, and the back button acts like the system back key.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CityHunterMoreProductActivity extends BaseCompatActivity implements View.OnClickListener {
    protected TextView titleView;
    private ImageButton backButton;

    /**
     * The extras "product_url", "product_title", "result_status" and "bts" are the keys that
     * onCreate reads back.
     */
    public static void start(Context context, String url, String title, boolean status, String bts) {
        Intent intent = new Intent();
        intent.putExtra("product_url", url);
        intent.putExtra("product_title", title);
        intent.putExtra("result_status", status);
        intent.putExtra("bts", bts);
        intent.setClass(context, CityHunterMoreProductActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_product);
        titleView = (TextView) findViewById(R.id.p_list_title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleView.setText(getIntent().getStringExtra("product_title"));
        backButton.setOnClickListener(this);
        // The fragment is only added on first creation. After recreation the fragment manager
        // restores the one already added, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            CityHunterHomeMoreProductFragment fragment = CityHunterHomeMoreProductFragment.newInstance(getIntent().getStringExtra("product_url"),
                    getIntent().getBooleanExtra("result_status", true), getIntent().getStringExtra("bts"));
            getFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent, then behaves as a back press.
        VdsAgent.onClick(this, v);
        onBackPressed();
    }
}
