/*
 * Parses the country list from the "country.txt" asset, moves the entry whose name equals the
 * incoming "name" extra to the front, and shows the list. A tap returns that row's name and code
 * and closes the screen, while back closes it without a result.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.net.BeanFactory;
import com.oblarel.utility.FileUtil;
import com.oblarel.view.adapter.CountryChooseAdapter;
import com.oblarel.view.base.BaseActivity;

import java.util.List;

/**
 * Picks the country a user lives in. The one named in the "name" extra comes first; the choice
 * returns with RESULT_OK as "name" and "code".
 */
public class CountryChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_choose_activity);
        // The list is final so that the click listener reads the same reordered list the adapter
        // was given.
        final List<CountryCode> countries = BeanFactory.parseCountryCodes(FileUtil.readAsset(this, "country.txt").toString());
        String current = getIntent().getStringExtra("name");
        for (int i = 0; i < countries.size(); i++) {
            // Removing at i and inserting at 0 keeps the size unchanged, so the loop carries on.
            // For example, [A, B, C] with current "C" becomes [C, A, B]. A missing extra gives
            // null, which never matches, so the order stays as parsed.
            if (countries.get(i).getCountryName().equals(current)) {
                countries.add(0, countries.remove(i));
            }
        }
        ListView listView = (ListView) findViewById(R.id.lv_country);
        listView.setAdapter(new CountryChooseAdapter(this, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes the list handed to the adapter, so the returned name and code
                // belong to the same entry.
                data.putExtra("name", countries.get(position).getCountryName());
                data.putExtra("code", countries.get(position).getCountry());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller receives the default cancelled
                // result.
                finish();
            }
        });
    }
}
