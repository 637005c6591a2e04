/*
 * Lists country entries grouped by the first character of each entry's sort letter, showing the
 * letter heading only on a group's first row and the divider only on first rows other than row 0.
 * Sections are plain char codes: getSectionForPosition returns a row's first sort character, and
 * getPositionForSection scans for the first row that carries it.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;

import java.util.List;

public class CityChooseAdapter extends BaseAdapter implements SectionIndexer {
    private Context context = null;
    private List<CountryCode> countries = null;
    public CityChooseAdapter(Context context, List<CountryCode> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once when the row is inflated and cached in the tag, so a recycled
        // row only rebinds its text and visibility.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.city_choose_item, parent, false);
            holder.firstLetterView = (TextView) convertView
                    .findViewById(R.id.tv_city_first_letter);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_city_name);
            holder.splitLine = convertView
                    .findViewById(R.id.view_split_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountryCode country = (CountryCode) getItem(position);
        holder.firstLetterView.setText(country.getSortLetter());
        holder.nameView.setText(country.getName());
        int section = getSectionForPosition(position);
        // A row heads its group when it is the first row with its character. Example: sort letters
        // A, A, B put headings on rows 0 and 2. Row 2 also shows the split line because it is past
        // 0, while row 0 has none. Other rows use INVISIBLE so names stay aligned. Binding also
        // sets the model's first flag.
        if (position == getPositionForSection(section)) {
            country.setFirst(true);
            holder.firstLetterView.setVisibility(View.VISIBLE);
            if (position > 0) {
                holder.splitLine.setVisibility(View.VISIBLE);
            } else {
                holder.splitLine.setVisibility(View.GONE);
            }
        } else {
            holder.firstLetterView.setVisibility(View.INVISIBLE);
            holder.splitLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        char firstChar;
        for (int i = 0; i < getCount(); i++) {
            firstChar = countries.get(i).getSortLetter().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        char firstChar = countries.get(position).getSortLetter().charAt(0);
        return firstChar;
    }

    class ViewHolder {
        TextView firstLetterView;
        TextView nameView;
        View splitLine;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
