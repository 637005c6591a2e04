/*
 * Compound row of a face icon, a title and a percentage, inflated from a layout and filled from
 * XML attributes. The constructor reads the title and rate, builds the children, and then
 * refreshRate picks the face for the rate. refreshRate can be called again later to update both
 * the icon and the text.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;

public class OblaRelRateView extends LinearLayout {
    private ImageView faceView;
    private TextView titleView;
    private TextView rateView;

    private String title;
    private int rate;
    private int faceResource;

    public OblaRelRateView(Context context) {
        this(context, null);
    }

    public OblaRelRateView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }


    private void readAttributes(Context context,
                                AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.RateView);
        // Styleable index 1 is the title and index 0 is the rate, which defaults to 50 when unset.
        this.title = attributes.getString(1);
        this.rate = attributes.getInt(0, 50);
        attributes.recycle();
    }

    private void initViews() {
        // Inflated without attaching, so that addView can add the row's root as this layout's
        // child.
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.hunter_rate_item,
                this,
                false);
        addView(rootView);
        faceView = (ImageView) rootView.findViewById(R.id.iv_face);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        rateView = (TextView) rootView.findViewById(R.id.tv_rate);
        titleView.setText(this.title);
        rateView.setText(this.rate + "%");
        // faceResource is still 0 at this point; refreshRate below sets the real face.
        faceView.setImageResource(this.faceResource);
        refreshRate(this.rate);
    }

    public void refreshRate(int rate) {
        this.rate = rate;
        // A rate of 80 or more smiles, 60 to 79 is neutral and below 60 is sad: a rate of 75 shows
        // the ok face and "75%".
        if (this.rate >= 80) {
            this.faceResource = R.drawable.hunter_rate_smile;
        } else if (this.rate >= 60 ) {
            this.faceResource = R.drawable.hunter_rate_ok;
        } else {
            this.faceResource = R.drawable.hunter_rate_sad;
        }
        faceView.setImageResource(this.faceResource);
        rateView.setText(this.rate + "%");
    }
}
