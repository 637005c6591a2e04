/*
 * Binds a list of hotels to rows that show the date and name. Tapping a row's container opens
 * TripAddHotelActivity for that hotel with mode 20, marked as a trip edit when editTrip is true.
 * The row's views are kept in a holder stored as the view tag and reused when a row is recycled.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Hotel;
import com.oblarel.utility.Utility;

import java.util.List;

public class HotelAdapter extends BaseAdapter
{
    Context context;
    List<Hotel> hotels;
    boolean editTrip;
    
    private HotelAdapter$ViewHolder holder;
    
    public int getCount()
    {
        // hotels must be set before the adapter is used, since its size is read here.
        return hotels.size();
    }

    public Object getItem(int arg0)
    {
        return null;
    }

    public long getItemId(int arg0)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        
        if (convertView == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.trip_add_hotel, null);
            holder = new HotelAdapter$ViewHolder();
            holder.nameView = (TextView)view.findViewById(R.id.tv_tape_title);
            holder.detailView = (TextView)view.findViewById(R.id.tv_tape_subtitle);
            holder.container = (LinearLayout)view.findViewById(R.id.ll_trip_element);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (HotelAdapter$ViewHolder)view.getTag();
        }
        
        final Hotel hotel = hotels.get(position);
        holder.nameView.setText(Utility.formatDate(hotel.date));
        holder.detailView.setText(hotel.name);
        // A new listener is made on every bind, so it captures the hotel now at this position. A
        // recycled row therefore opens the hotel it currently shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, TripAddHotelActivity.class);
                intent.putExtra("hotel", hotel);
                if (editTrip == true)
                {
                    intent.putExtra("isEditTrip", true);
                }
                intent.putExtra("mode", 20);
                context.startActivity(intent);
            }
        });
        
        return view;
    }
}
