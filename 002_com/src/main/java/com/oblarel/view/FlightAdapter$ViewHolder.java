/*
 * Holds the views of one flight row, so FlightAdapter can refill a recycled row without new
 * lookups.
 */
package com.oblarel.view;

import android.widget.ImageView;
import android.widget.TextView;

class FlightAdapter$ViewHolder
{
    TextView titleView;
    TextView subtitleView;
    ImageView departureIcon;
    TextView departureView;
    TextView arrivalView;
    ImageView editButton;
    TextView infoButton;
}
