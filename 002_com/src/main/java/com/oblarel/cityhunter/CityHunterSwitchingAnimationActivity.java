package com.oblarel.cityhunter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.PrefUtils;
import com.oblarel.view.OblaRelActivity;

/**
 * Switches between the traveller mode and the hunter mode: extra "key_mode" 1 goes to the hunter
 * mode, 2 back to the traveller mode. The mode is saved for the next start, a short switching
 * screen shows, then the home of that mode opens.
 */
public class CityHunterSwitchingAnimationActivity extends Activity {
    public static final int MODE_TO_HUNTER = 1;
    public static final int MODE_TO_TRAVELER = 2;
    private static final long SWITCH_DELAY = 1200;

    private final Handler handler = new Handler();
    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(CityHunterSwitchingAnimationActivity.this,
                    toHunter ? CityHunterHunterFragmentActivity.class : OblaRelActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };
    private boolean toHunter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_switching_activity);
        toHunter = getIntent().getIntExtra("key_mode", MODE_TO_TRAVELER) == MODE_TO_HUNTER;
        // PrefUtils: mode 1 is the traveller home, 2 the hunter home.
        PrefUtils.saveCurrentMode(this, toHunter ? 2 : 1);
        ((TextView) findViewById(R.id.tvSwitching)).setText(toHunter
                ? R.string.hunter_switching_to_hunter : R.string.hunter_switching_to_traveler);
        handler.postDelayed(openHome, SWITCH_DELAY);
    }

    @Override
    public void onBackPressed() {
        // The switch finishes by itself.
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }
}
