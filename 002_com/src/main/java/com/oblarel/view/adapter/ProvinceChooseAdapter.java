/*
 * Lists country codes under alphabet headers, using the character code of each entry's first
 * letter as its section number. getView shows the letter only on the row that
 * getPositionForSection finds first for that section. This gives one header per group only when
 * the list is sorted by first letter.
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

public class ProvinceChooseAdapter extends BaseAdapter implements SectionIndexer {

    private Context context = null;
    private List<CountryCode> countries = null;

    public ProvinceChooseAdapter(Context context, List<CountryCode> countries) {
        super();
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
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.province_choose_item, parent, false);
            holder.firstLetterText = (TextView) convertView.findViewById(R.id.tv_province_first_letter);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_province_name);
            holder.splitLine = convertView.findViewById(R.id.view_split_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CountryCode countryCode = (CountryCode) getItem(position);
        holder.firstLetterText.setText(countryCode.getFirstLetter());
        holder.nameText.setText(countryCode.getName());
        // Only the first item of each letter section shows its letter
        int section = getSectionForPosition(position);
        // Example with letters A, A, B: row 1 has section 65 and the first match is row 0, so its
        // letter is hidden. Row 2 maps to 66, matches itself, and shows its letter and the split
        // line.
        if(position == getPositionForSection(section)) {
            // The flag is written onto the model while rendering and is not cleared here when the
            // row stops being first.
            countryCode.setFirst(true);
            holder.firstLetterText.setVisibility(View.VISIBLE);
            if (position > 0) {
                holder.splitLine.setVisibility(View.VISIBLE);
            } else {
                holder.splitLine.setVisibility(View.GONE);
            }

        } else {
            // INVISIBLE rather than GONE keeps the letter's space, so names line up across rows.
            holder.firstLetterText.setVisibility(View.INVISIBLE);
            holder.splitLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            // The char widens to int for the comparison. The linear scan returns the first match,
            // or -1 if none.
            if (countries.get(i).getFirstLetter().charAt(0) == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return countries.get(position).getFirstLetter().charAt(0);
    }

    class ViewHolder {
        TextView firstLetterText;
        TextView nameText;
        View splitLine;
    }
}
