/*
 * Lays out a place-picker list from a PoiSelectList: a current-area row, then an optional recent
 * section, then an optional nearby section, each section led by a header row. getCount and
 * getItemViewType derive the same layout from the two list sizes. getView maps a position back
 * into the recent or nearby list with the matching offset. setData swaps the list and refreshes
 * the view. Tapping a row reports its PoiBean to IPoiUiController, with 1 for recent rows and 0
 * for nearby rows.
 */
package com.oblarel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.PoiBean;
import com.oblarel.utility.Logger;
import com.oblarel.view.display.ViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PoiListAdapter extends BaseAdapter {

    /**
     * Null until setData is called; getCount then reports 0 rows.
     */
    private Context context = null;
    private PoiSelectList selectList = null;
    /**
     * Text for the current-area row; it is read at bind time, so a new value appears only after
     * the list rebinds.
     */
    private String currentLocation;
    private IPoiUiController uiController = null;

    public PoiListAdapter(Context context, IPoiUiController uiController) {
        super();
        this.context = context;
        this.uiController = uiController;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setData(PoiSelectList list) {
        this.selectList = list;
        notifyDataSetChanged();
    }

    /**
     * There is always one current-area row, plus a header and its items for each non-empty
     * section. For example, 2 recent and 3 nearby give 1 + 3 + 4 = 8 rows; no recent and 3 nearby
     * give 1 + 4 = 5.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (selectList == null) {
            return 0;
        }

        Logger.log("poi", "data poi count = " + selectList.getPoiCount() + " , recent count = " + selectList.getRecentPoiCount());
        if (selectList.getRecentPoiCount() != 0) {
            //recent list view header
            count++;
            count += selectList.getRecentPoiCount();
        }

        if (selectList.getPoiCount() != 0) {
            //nearby list header
            count++;
            count += selectList.getPoiCount();
        }
        //current arare view
        count++;
        return count;
    }

    /**
     * Must cover every value getItemViewType returns, 0 to 4 here, since the list keeps one
     * recycle pool per type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Positions follow getCount's layout. With 2 recent and 3 nearby: 0 is the current area, 1 the
     * recent header, 2 and 3 recent rows, 4 the nearby header, 5 to 7 nearby rows. With no recent
     * items, 1 is the nearby header and 2 onward are nearby rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_CURRENT_AREA_VIEW;
        }

        if (position == 1) {
            if (selectList.getRecentPoiCount() != 0) {
                return ITEM_RECENT_VIEW;
            } else {
                return ITEM_HERE_VIEW;
            }
        }

        if (selectList.getRecentPoiCount() != 0) {
            if (position < (selectList.getRecentPoiCount() + 2))
                return ITEM_RECENT_LIST_VIEW;
            else {
                if (selectList.getPoiCount() != 0) {
                    if (position == (selectList.getRecentPoiCount() + 2))
                        return ITEM_HERE_VIEW;
                    else
                        return ITEM_LIST_VIEW;
                } else {
                    // Reached only for positions past the recent rows when there are no nearby
                    // rows, and getCount does not include such positions.
                    return super.getItemViewType(position);
                }
            }
        } else {
            return ITEM_LIST_VIEW;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * View type ids; each must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int ITEM_RECENT_VIEW = 1;

    private static final int ITEM_HERE_VIEW = 2;

    private static final int ITEM_RECENT_LIST_VIEW = 3;

    private static final int ITEM_LIST_VIEW = 4;

    private static final int ITEM_CURRENT_AREA_VIEW = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case inflates only when convertView is null. The list hands back a view of the same
        // type, so reuse keeps the matching layout.
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_CURRENT_AREA_VIEW:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.poi_list_item_current, parent, false);
                }
                final TextView itemText = ViewHolder.get(convertView,
                        R.id.poi_item_text);
                final TextView currentText = ViewHolder.get(convertView, R.id.poi_current_arare);

                itemText.setText(context.getResources().getString(R.string.poi_current_arare));
                currentText.setText(currentLocation);
                break;
            case ITEM_RECENT_VIEW:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.poi_list_item_recent, parent, false);
                }
                final TextView recentText = ViewHolder.get(convertView,
                        R.id.poi_item_text);
                recentText.setText(context.getResources().getString(R.string.poi_recent));
                break;
            case ITEM_HERE_VIEW:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.poi_list_item_here, parent, false);
                }
                TextView hereText = ViewHolder.get(convertView, R.id.poi_item_text);
                hereText.setText(context.getResources().getString(
                        R.string.poi_r_u_here));
                break;
            case ITEM_RECENT_LIST_VIEW:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.poi_list_item, parent, false);
                }
                final ImageView recentCategory = ViewHolder.get(convertView, R.id.poi_category);
                final ImageView recentCheck = ViewHolder.get(convertView, R.id.poi_item_check);
                final TextView recentName = ViewHolder.get(convertView, R.id.poi_name);
                final TextView recentAddress = ViewHolder.get(convertView, R.id.poi_address);
                // Recent rows start at position 2, so position 2 maps to recent index 0.
                final PoiBean recentPoi = selectList.getRecentPois().get(position - 2);
                // Categories missing from the choose-poi icon map fall back to the icon stored
                // under 1000.
                Integer recentIconId = (Category.getChoosePoiIcons().get(recentPoi.getCategory()) == null) ? Category
                        .getChoosePoiIcons().get(1000) : Category.getChoosePoiIcons()
                        .get(recentPoi.getCategory());
                recentCategory.setImageResource(recentIconId);
                recentName.setText(recentPoi.getPoiName());
                recentAddress.setText(recentPoi.getPoiAddress());
                recentCheck.setVisibility(recentPoi.isChecked() ? View.VISIBLE : View.INVISIBLE);
                // The listener is replaced on every bind, so a recycled row reports the poi it
                // currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        uiController.onPoiSelected(recentPoi, 1);
                    }
                });
                break;
            case ITEM_LIST_VIEW:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.poi_list_item, parent, false);
                }
                final ImageView category = ViewHolder.get(convertView, R.id.poi_category);
                final ImageView check = ViewHolder.get(convertView, R.id.poi_item_check);
                final TextView name = ViewHolder.get(convertView, R.id.poi_name);
                final TextView address = ViewHolder.get(convertView, R.id.poi_address);
                // When recent items exist, the nearby index skips the current-area row, both
                // headers and the recent rows. With 2 recent items, position 5 gives 5 - 2 - 3 =
                // 0. Without recent items, position 2 gives 0.
                int pindex = 0;
                if (selectList.getRecentPoiCount() != 0) {
                    pindex = position - selectList.getRecentPoiCount() - 3;
                } else {
                    pindex = position - 2;
                }
                final PoiBean poi = selectList.getPois().get(pindex);
                if (poi != null) {
                    Integer iconID = Category.getChoosePoiIcons().get(poi.getCategory());
                    category.setImageResource(iconID == null ? Category
                            .getChoosePoiIcons().get(1000) : iconID);

                    name.setText(poi.getPoiName());
                    address.setText(poi.getPoiAddress());

                    check.setVisibility(poi.isChecked() ? View.VISIBLE : View.INVISIBLE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            uiController.onPoiSelected(poi, 0);
                        }
                    });
                }
                break;
        }
        return convertView;
    }
}
