/*
 * Binds a list of flights for JourneyLineActivity. Each row shows the flight number one character
 * per box, the departure date and time, and either the route from airport data or the cities the
 * user typed. Two tappable parts of each row carry tags that encode their position. Shared
 * listeners turn a tag back into an index into flights and start an edit or info dialog for result
 * through the activity. The editable flag decides whether the edit icon and the prompt to complete
 * details can appear.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * Lists flights with their number, date, route or the cities the user gave. The context must be a
 * JourneyLineActivity, or the constructor throws ClassCastException.
 */
public class JouneryFlightAdapter extends BaseAdapter {
    private Context context;
    private List<Flight> flights;
    /**
     * Reassigned on every getView call. The listeners do not read it; they rely on view tags.
     */
    private ViewHolder holder;
    private boolean editable;
    /**
     * The same object as context, cast once so that startActivityForResult delivers results to
     * JourneyLineActivity.
     */
    private JourneyLineActivity activity;

    public JouneryFlightAdapter(List<Flight> flights, Context context,
                                boolean editable) {
        this.flights = flights;
        this.context = context;
        this.editable = editable;
        this.activity = (JourneyLineActivity) this.context;
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // getView sets the tag to the position followed by "edit", and stripping the suffix
            // gives the index; for example, "3edit" gives 3.
            int index = Integer.valueOf(v.getTag().toString().replaceAll("edit",""));
            Intent intent = new Intent();
            intent.setClass(context, FlightAirPortsDialogActivity.class);
            // The cast to Parcelable selects that putExtra overload, and it throws
            // ClassCastException if Flight does not implement it.
            intent.putExtra("flight", (Parcelable) flights.get(index));
            intent.putExtra("mode", 2);
            activity.startActivityForResult(intent, 13);
        }
    };
    private View.OnClickListener infoClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Same scheme with the "info" suffix. Both dialogs use mode 2 and request code 13, so
            // the request code alone does not tell the two results apart.
            int index = Integer.valueOf(v.getTag().toString().replaceAll("info",""));
            Intent intent = new Intent();
            intent.setClass(context, FlightInfoDialogActivity.class);
            intent.putExtra("flight", (Parcelable) flights.get(index));
            intent.putExtra("mode", 2);
            activity.startActivityForResult(intent, 13);

        }
    };

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached once per inflated view; later binds only update the tags they
        // read.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.jounery_flight_item_listview, null);
            holder = new ViewHolder();
            holder.flightTimeView = (TextView) convertView
                    .findViewById(R.id.tvFlightTime);
            holder.flightDateView = (TextView) convertView
                    .findViewById(R.id.tvFlightDate);
            holder.arrivalIataView = (TextView) convertView
                    .findViewById(R.id.tvArrivalAirPortIata);
            holder.arrivalCityView = (TextView) convertView
                    .findViewById(R.id.tvArrivalAirPortCityName);
            holder.departureIataView = (TextView) convertView
                    .findViewById(R.id.tvDepartureAirPortIata);
            holder.departureCityView = (TextView) convertView
                    .findViewById(R.id.tvDepartureAirPortCityName);
            holder.flightNumberLayout = (LinearLayout) convertView
                    .findViewById(R.id.llFlightNumber);
            holder.flightInfoLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlFlightInfo);
            holder.tipProblemIcon = (ImageView) convertView
                    .findViewById(R.id.ivTipProblem);
            holder.complementInfoView = (TextView) convertView
                    .findViewById(R.id.tvComplementFlightInfo);
            holder.grayFlightIcon = (ImageView) convertView.findViewById(R.id.ivGrayFlight);
            holder.tipProblemIcon.setOnClickListener(editClickListener);
            holder.complementInfoView.setOnClickListener(infoClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Flight flight = flights.get(position);
        String flightNumberStr = flight.flightNumber;
        // At most six characters are shown, one inflated box each, so an eight-character number
        // shows its first six.
        int flightNumberLength = flightNumberStr.length();
        flightNumberLength = flightNumberLength > 6 ? 6 : flightNumberLength;
        // Removes the previous binding's boxes from a recycled row first, or they would
        // accumulate.
        holder.flightNumberLayout.removeAllViews();
        for (int i = 0; i < flightNumberLength; i++) {
            RelativeLayout flightNumberItem = (RelativeLayout) LayoutInflater
                    .from(context).inflate(R.layout.flight_count_item, null);
            TextView flightNumber = (TextView) flightNumberItem
                    .findViewById(R.id.tvFlightNumber);
            flightNumber.setText(flightNumberStr.subSequence(i, i + 1));
            holder.flightNumberLayout.addView(flightNumberItem);
        }
        // The date part is split on "-", and its second and third fields fill
        // flight_date_departure. The time part is cut at its last ":", so hh:mm:ss shows as hh:mm.
        // The literal string "null" is skipped like a missing date.
        if (flight.departureDate != null) {
            String arrivalDate = "";
            if (!flight.departureDate.equals("null")) {
                String[] dateTime = flight.departureDate.split(" ");
                String[] date = dateTime[0].split("-");
                arrivalDate = context.getString(R.string.flight_date_departure,
                        date[1], date[2]);
                int time_length = dateTime.length;
                if (time_length > 1) {
                    String time = dateTime[1].substring(0,
                            dateTime[1].lastIndexOf(":"));
                    holder.flightTimeView.setText(time);
                }
                holder.flightDateView.setText(arrivalDate);
            }
        }
        // The route is shown only when both arrival city and airport are present. As in the branch
        // below, the views named arrival hold the route's start (left) and departure its end.
        if (flight.arrivalCity != null && flight.arrivalIata != null) {
            holder.arrivalIataView.setText(flight.departureIata);
            holder.arrivalCityView.setText(flight.departureCity);
            holder.departureIataView.setText(flight.arrivalIata);
            holder.departureCityView.setText(flight.arrivalCity);
            holder.grayFlightIcon.setVisibility(View.VISIBLE);
            holder.complementInfoView.setVisibility(View.GONE);
        } else {
            // The prompt to complete details appears only in editable mode while the user has
            // given neither city (parseFlight reads them as "" when missing).
            if (flight.userDepartureCity.isEmpty() && flight.userArrivalCity.isEmpty() && editable == true) {
                holder.complementInfoView.setVisibility(View.VISIBLE);
                holder.grayFlightIcon.setVisibility(View.GONE);
            } else {
                // The typed cities go into the airport-code views. When the row is not editable,
                // both may be empty, which leaves the two ends blank.
                holder.arrivalIataView.setText(flight.userDepartureCity);
                holder.departureIataView.setText(flight.userArrivalCity);
                holder.grayFlightIcon.setVisibility(View.VISIBLE);
                holder.complementInfoView.setVisibility(View.GONE);
            }

        }

        // Tags are rewritten on every bind so that a recycled row's listeners act on the row's
        // current position.
        holder.tipProblemIcon.setTag(String.valueOf(position + "edit"));
        holder.complementInfoView.setTag(String.valueOf(position+"info"));
        if (flight.isDirect == true && editable == true) {
            holder.tipProblemIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tipProblemIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView flightTimeView;
        TextView flightDateView;
        TextView arrivalIataView;
        TextView arrivalCityView;
        TextView departureIataView;
        TextView departureCityView;
        LinearLayout flightNumberLayout;
        RelativeLayout flightInfoLayout;
        ImageView tipProblemIcon;
        TextView complementInfoView;
        ImageView grayFlightIcon;
    }

}
