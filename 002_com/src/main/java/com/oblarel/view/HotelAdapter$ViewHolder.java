/*
 * Holds the date and name text views and the clickable container of one hotel row.
 */
package com.oblarel.view;

import android.widget.LinearLayout;
import android.widget.TextView;

class HotelAdapter$ViewHolder
{
    TextView nameView;
    TextView detailView;
    LinearLayout container;
}
