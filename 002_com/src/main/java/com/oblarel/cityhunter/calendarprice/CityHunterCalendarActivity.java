/*
 * Hosts the product's price calendar fragment, passes every activity result on to
 * OpenActivityForResultHelper so its registered listeners get it, and clears those listeners when
 * the screen is destroyed.
 */
package com.oblarel.cityhunter.calendarprice;

import android.content.Intent;
import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.controller.OpenActivityForResultHelper;

/**
 * The price calendar of one product (extra "key_product_id"): hosts
 * {@link CityHunterCalendarFragment}.
 */
public class CityHunterCalendarActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // A missing extra gives product id 0.
            long productId = getIntent().getLongExtra("key_product_id", 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, CityHunterCalendarFragment.newInstance(productId))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpenActivityForResultHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenActivityForResultHelper.getInstance(this).clearListeners();
    }
}
