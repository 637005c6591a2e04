/*
 * Binds the activity's Track list to trip_browse_item rows for a pinned-section list, though no
 * view type is pinned. Each row shows a day header on the first track of a day, the notes, a POI
 * row when the track has one, a sync icon while it needs upload, and a thumbnail loaded through
 * FrescoManager from a URL or a local file. Rows are recycled through a ViewHolder kept in the
 * view's tag, so visibility and content are set on every bind, not only when shown.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

class TripEditActivity$TripEditBrowseTripAdpter extends BaseAdapter implements PinnedSectionListAdapter {
    final TripEditActivity activity;
    /**
     * Sync icons are tagged with this prefix plus the track id, such as "img_sync42" for track 42,
     * so they can be found by tag.
     */
    public final String syncTagPrefix;
    /**
     * Resource ids used as keys for keyed tags on the photo and sync views.
     */
    public final int pathTagKey;
    public final int positionTagKey;
    public final int selectedTagKey;
    public final int imageTypeTagKey;
    /**
     * Pixel size of the cover-width dimension, used as both width and height when resizing
     * thumbnails.
     */
    private int thumbnailSize;
    /**
     * getCount treats a null list as empty.
     */
    public List<Track> tracks;

    public TripEditActivity$TripEditBrowseTripAdpter(final TripEditActivity activity) {
        this.activity = activity;
        syncTagPrefix = "img_sync";
        pathTagKey = R.id.path_tag_key;
        positionTagKey = R.id.position_tag_key;
        selectedTagKey = R.id.selected_tag_key;
        imageTypeTagKey = R.id.image_type_tag_key;
        thumbnailSize = activity.getResources().getDimensionPixelSize(R.dimen.image_cover_width);
        tracks = new ArrayList<>();
    }

    public int getCount() {
        if (tracks != null)
            return tracks.size();
        return 0;
    }

    /**
     * Rows are read from tracks directly; this returns null and getItemId returns 0 for every
     * position.
     */
    public Object getItem(final int position) {
        return null;
    }

    public long getItemId(final int position) {
        return 0;
    }

    public View getView(final int position, final View view, final ViewGroup parent) {
        View convertView = view;
        TripEditActivity$ViewHolder holder = null;
        // A new row inflates the layout, stores its views in a holder set as the view's tag and
        // attaches the activity's click listener to the photo once; a recycled row takes the
        // holder back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.trip_browse_item, null);
            holder = new TripEditActivity$ViewHolder();
            holder.dateIcon = (ImageView) convertView.findViewById(R.id.track_date_icon);
            holder.dividerView = (ImageView)convertView.findViewById(R.id.iv_divider);
            holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.track_photo);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_track_date);
            holder.nameText = (EllipsizingTextView) convertView.findViewById(R.id.track_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_track_time);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_cover_subtitle);
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.track_category_icon);
            holder.poiNameText = (TextView) convertView.findViewById(R.id.track_category_name);
            holder.poiAddressText = (TextView) convertView.findViewById(R.id.tv_track_poi_address);
            holder.poiLayout = (RelativeLayout) convertView.findViewById(R.id.track_category);
            holder.syncIcon = (ImageView) convertView.findViewById(R.id.track_sync_icon);
            holder.syncProgress = (ProgressBar) convertView.findViewById(R.id.pb_sync_waiting);
            holder.photoView.setOnClickListener(activity.clickListener);
            convertView.setTag(holder);
        } else {
            holder = (TripEditActivity$ViewHolder) convertView.getTag();
        }
        Track track = tracks.get(position);
        // Tags are reset on each bind since a recycled view still carries the previous track's id
        // and position: "pb" plus id on the progress bar, the prefix plus id and the position on
        // the sync icon.
        holder.syncProgress.setTag("pb" + track.id);
        holder.syncIcon.setTag(syncTagPrefix + track.id);
        setPositionTag(holder.syncIcon, position);
        // The date part before the space is split on "-" into year, month and day strings; the
        // header always starts with dayIndex and drops the year when it equals
        // activity.currentTime.year.
        String dateString = Utility.formatTime(track.time, track.timeZone, "yyyy-MM-dd HH:mm");
        if (track.isDayStart) {
            holder.dateIcon.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            String[] tempDateStrings = dateString.split(" ")[0].split("-");
            int currentYear = activity.currentTime.year;
            int year = Integer.parseInt(tempDateStrings[0]);
            String headerText;
            if (year == currentYear) {
                headerText = activity.getString(R.string.without_year_date_format, track.dayIndex, tempDateStrings[1],
                        tempDateStrings[2]);
            } else {
                headerText = activity.getString(R.string.with_year_date_format, track.dayIndex, tempDateStrings[0],
                        tempDateStrings[1], tempDateStrings[2]);
            }
            holder.dateText.setText(headerText);
        } else {
            holder.dateIcon.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
        }

        // poiId > 0 requires track.netPoi to be non-null. The name is cut to 1 line to leave room for
        // the POI row, and gets 3 lines without it.
        if (track.poi_id > 0) {
            holder.nameText.setMaxLines(1);
            holder.poiLayout.setVisibility(View.VISIBLE);
            holder.poiNameText.setText(track.netPoi.name);
            // An unmapped category clears the icon background.
            if (Category.getPoiIcons().containsKey(track.netPoi.category)) {
                holder.categoryIcon.setBackgroundResource(Category.getPoiIcons().get(track.netPoi.category));
            } else {
                holder.categoryIcon.setBackgroundResource(0);
            }
        } else {
            holder.nameText.setMaxLines(3);
            holder.poiLayout.setVisibility(View.GONE);
        }
        // Both states clear any animation left on a recycled icon and hide the progress bar; a
        // track still needing upload shows the static sync drawable.
        if (!track.needUpload) {
            holder.syncIcon.setVisibility(View.GONE);
            holder.syncIcon.clearAnimation();
            holder.syncProgress.setVisibility(View.GONE);
        } else {
            holder.syncIcon.setVisibility(View.VISIBLE);
            holder.syncIcon.clearAnimation();
            holder.syncIcon.setBackgroundResource(R.drawable.photo_sync_sync);
            holder.syncProgress.setVisibility(View.GONE);
        }
        // The path tag is set before the checks, so a row without a photo drops the previous row's
        // path.
        holder.photoView.setTag(pathTagKey, track.photo);
        // An empty path or the text "null" hides the photo view.
        if (track.photo != null && !track.photo.isEmpty() && !track.photo.equals("null")) {
            holder.photoView.setVisibility(View.VISIBLE);
            // sourceType 3 loads as a URL and is marked true under imageTypeTagKey; any other type
            // is a local file, marked false.
            if (track.sourceType == 3) {
                holder.photoView.setTag(imageTypeTagKey, true);
                FrescoManager.fromUrl(track.photo).resize(thumbnailSize, thumbnailSize).into(holder.photoView);
            } else {
                holder.photoView.setTag(imageTypeTagKey, false);
                File imageFile;
                // In edit mode photoPath is used as a file path; otherwise it is resolved per
                // trip. A missing file clears the view's image.
                if (activity.isEditTrip) {
                    imageFile = new File(track.photo);
                } else {
                    imageFile = new File(ImageUtility.getLocalPath(track.photo, activity.currentTrip.id));
                }
                if (imageFile.exists()) {
                    FrescoManager.fromFile(imageFile.getAbsolutePath()).resize(thumbnailSize, thumbnailSize).into(holder.photoView);
                } else {
                    holder.photoView.setController(null);
                }
            }
        } else {
            holder.photoView.setVisibility(View.GONE);
        }
        // track.notes must not be null.
        if (!track.notes.isEmpty()) {
            holder.nameText.setText(track.notes);
        } else {
            holder.nameText.setText("");
        }
        holder.timeText.setText(dateString);
        // Only the last row hides its divider; INVISIBLE keeps the row's height unchanged.
        if (position + 1 == getCount()) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void setPositionTag(View view, int position) {
        view.setTag(positionTagKey, position);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }
}
