/*
 * Hosts the hunter product list screen. launch opens it from any Context, and onCreate inflates
 * the layout and places a HuntersProductFragment in the container. The back icon finishes the
 * activity.
 */
package com.oblarel.cityhunter.hunterproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class HuntersProductActivity extends FragmentActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, HuntersProductActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_hunter_product_list_activity);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, so adding it again would stack a second list on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new HuntersProductFragment()).commit();
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }
}
