/*
 * Builds the rows of the trip-edit track list from the public tracks list, using ViewHolder to
 * keep lookups for recycled rows. Each row can show a day header on day-start tracks, a POI row
 * with a category icon and a sync icon for tracks that still need upload. It also shows a photo
 * loaded through Fresco from either a URL or a local file, the notes, the formatted time, and a
 * divider that is hidden on the last row. No view type is ever pinned.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.Track;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.EllipsizingTextView;
import com.oblarel.view.customview.PinnedSectionListView.PinnedSectionListAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * getItem and getItemId return fixed values, so callers identify rows through the tags that
 * getView sets.
 */
class AMapTripEditActivity$TripEditBrowseTripAdpter extends BaseAdapter implements PinnedSectionListAdapter {
    public final String syncTagKey = "img_sync";
    public final int pathTagKey = R.id.trackmiddle_tag;
    public final int positionTagKey = R.id.originpath_tag;
    public final int extraTagKey = R.id.readyimg_tag;
    public final int remoteFlagTagKey = R.id.remoteflag_tag;
    /**
     * Filled and replaced by the activity. getView indexes it directly by position.
     */
    public List<Track> tracks;
    private Bitmap placeholderBitmap;
    /**
     * Side length in pixels of the square that every photo is resized to before display.
     */
    private int thumbnailSize;
    final AMapTripEditActivity activity;

    public AMapTripEditActivity$TripEditBrowseTripAdpter(AMapTripEditActivity activity) {
        this.activity = activity;
        placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                R.drawable.travel_edit_browse_photo_load);
        thumbnailSize = this.activity.getResources().getDimensionPixelSize(
                R.dimen.trip_list_view_side_photo_length);
        tracks = new ArrayList();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Returns false for every view type, so the pinned-section list pins no row.
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return tracks != null ? tracks.size() : 0;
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
        AMapTripEditActivity$ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its child views are looked up
        // once and kept in the holder, which is stored as the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.amap_trip_edit_item, null);
            holder = new AMapTripEditActivity$ViewHolder();
            holder.dateIcon = ((ImageView) convertView.findViewById(R.id.icon_date));
            holder.dividerView = ((ImageView) convertView.findViewById(R.id.divider));
            holder.photoView = ((SimpleDraweeView) convertView.findViewById(R.id.img_photo));
            holder.dateLabel = ((TextView) convertView.findViewById(R.id.date_label));
            holder.titleText = ((EllipsizingTextView) convertView.findViewById(R.id.title));
            holder.timeText = ((TextView) convertView.findViewById(R.id.time));
            holder.subtitleText = ((TextView) convertView.findViewById(R.id.subtitle));
            holder.categoryIcon = ((ImageView) convertView.findViewById(R.id.icon_category));
            holder.poiNameText = ((TextView) convertView.findViewById(R.id.name));
            holder.durationText = ((TextView) convertView.findViewById(R.id.duration));
            holder.poiLayout = ((RelativeLayout) convertView.findViewById(R.id.poi_layout));
            holder.syncIcon = ((ImageView) convertView.findViewById(R.id.btn_sync));
            holder.syncProgress = ((ProgressBar) convertView.findViewById(R.id.progress_sync));
            // Every photo view shares the activity's click listener. That listener can tell rows
            // apart by the photo path and remote flag tags set below.
            holder.photoView.setOnClickListener(this.activity.clickListener);
            convertView.setTag(holder);
        } else {
            holder = (AMapTripEditActivity$ViewHolder) convertView.getTag();
        }
        Track track = tracks.get(position);
        // Tags built from the track id, such as "img_sync" plus id and "pb" plus id, let a track's
        // sync views be found by tag after rows are recycled.
        holder.syncIcon.setTag("img_sync" + track.id);
        holder.syncProgress.setTag("pb" + track.id);
        // The sync icon also carries its list position under originpath_tag.
        setPositionTag(holder.syncIcon, position);
        // Formatted once in the track's own time zone. The result is reused for the date header
        // and the time label.
        String time = Utility.formatTime(track.time, track.timeZone, "yyyy-MM-dd HH:mm");
        if (track.isDayStart) {
            holder.dateIcon.setVisibility(View.VISIBLE);
            holder.dateLabel.setVisibility(View.VISIBLE);
            // Splits "yyyy-MM-dd HH:mm" first at the space and then at "-", giving [year, month,
            // day].
            String[] dates = time.split(" ")[0].split("-");
            int support = this.activity.currentTime.year;
            String dateText;
            // Tracks from the activity's current year use the label without a year. Other years
            // use the label that includes the year.
            if (Integer.parseInt(dates[0]) == support) {
                dateText = this.activity.getString(R.string.trip_edit_date_label_same_year,
                        new Object[] { track.dayIndex, dates[1], dates[2] });
            } else {
                dateText = this.activity.getString(R.string.trip_edit_date_label_other_year,
                        new Object[] { track.dayIndex, dates[0], dates[1], dates[2] });
            }
            holder.dateLabel.setText(dateText);
        } else {
            holder.dateIcon.setVisibility(View.GONE);
            holder.dateLabel.setVisibility(View.GONE);
        }
        // A positive poiId requires track.netPoi to be non-null. The title shrinks to one line to
        // leave room for the POI row.
        if (track.poi_id > 0L) {
            holder.titleText.setMaxLines(1);
            holder.poiLayout.setVisibility(View.VISIBLE);
            holder.poiNameText.setText(track.netPoi.name);
            // Unknown categories clear the background with resource 0, so a recycled row does not
            // keep another track's icon.
            if (Category.getPoiIcons().containsKey(track.netPoi.category)) {
                int iconResId = Category.getPoiIcons().get(track.netPoi.category);
                holder.categoryIcon.setBackgroundResource(iconResId);
            } else {
                holder.categoryIcon.setBackgroundResource(0);
            }
        } else {
            holder.titleText.setMaxLines(3);
            holder.poiLayout.setVisibility(View.GONE);
        }
        // Both branches call clearAnimation and hide the progress bar, so a recycled row starts
        // with no running animation. The unsynced icon appears only when the track still needs
        // upload.
        if (!track.needUpload) {
            holder.syncIcon.setVisibility(View.GONE);
            holder.syncIcon.clearAnimation();
            holder.syncProgress.setVisibility(View.GONE);
        } else {
            holder.syncIcon.setVisibility(View.VISIBLE);
            holder.syncIcon.clearAnimation();
            holder.syncIcon.setBackgroundResource(R.drawable.btn_unsync_selector);
            holder.syncProgress.setVisibility(View.GONE);
        }
        // The path tag is set before the photo checks, so it is also set when the photo is null or
        // missing.
        holder.photoView.setTag(R.id.trackmiddle_tag, track.photo);
        // An empty path and the literal string "null" both count as having no photo.
        if ((track.photo != null) && (!track.photo.isEmpty()) && (!track.photo.equals("null"))) {
            holder.photoView.setVisibility(View.VISIBLE);
            // Source type 3 treats track.photo as a URL and flags the view as remote. All other
            // types load a local file.
            if (track.sourceType == 3) {
                holder.photoView.setTag(R.id.remoteflag_tag, true);
                FrescoManager.loadUrl(track.photo).resize(thumbnailSize, thumbnailSize)
                        .into(holder.photoView);
            } else {
                holder.photoView.setTag(R.id.remoteflag_tag, false);
                File file;
                // In edit mode track.photo is already a full path. Otherwise it is resolved
                // against the current trip id.
                if (this.activity.isEditTrip) {
                    file = new File(track.photo);
                } else {
                    file = new File(ImageUtility.getPhotoPath(track.photo, this.activity.currentTrip.id));
                }
                // A local photo whose file does not exist hides the view instead of showing an
                // empty frame.
                if (file.exists()) {
                    FrescoManager.loadFile(file.getAbsolutePath())
                            .resize(thumbnailSize, thumbnailSize)
                            .into(holder.photoView);
                } else {
                    holder.photoView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.photoView.setVisibility(View.GONE);
        }
        // track.notes must be non-null.
        if (!track.notes.isEmpty()) {
            holder.titleText.setText(track.notes);
        } else {
            holder.titleText.setText("");
        }
        holder.timeText.setText(time);
        // The divider is set to INVISIBLE rather than GONE on the last row, so that row keeps its
        // layout space.
        if (position + 1 == getCount()) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void setPositionTag(View view, int position) {
        view.setTag(R.id.originpath_tag, position);
    }
}
