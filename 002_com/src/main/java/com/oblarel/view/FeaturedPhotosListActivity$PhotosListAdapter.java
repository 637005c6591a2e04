/*
 * Feeds a list of tracks to the photo list two at a time, so each row shows a left and a right
 * photo cell. getView inflates a row only when no recycled view is given and sizes both images as
 * squares from the screen width. It keeps the row's views in a holder stored as the row tag, and
 * later binds reuse it. Each cell's track comes from getTrack. Its image comes from the activity's
 * image storage or a placeholder. A download started for a missing photo is keyed by the track's
 * list index, which is also the image view's tag that the activity uses to place the bitmap.
 */
package com.oblarel.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeaturedPhotosListActivity$PhotosListAdapter extends BaseAdapter
{
    /**
     * Prefix for the first tag given to the image views; the bind loop replaces it with a numeric
     * index tag on every bind.
     */
    private final String imageTagPrefix = "img";
    /**
     * Public so the activity can swap in a first page or append more. It may be set to null, which
     * getCount treats as empty.
     */
    public List<NetTrack> tracks = new ArrayList<NetTrack>();
    /**
     * Row padding taken from a freshly inflated row, so the last row can get a different bottom
     * padding and recycled rows can return to the original.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    final FeaturedPhotosListActivity activity;
    /**
     * Decoded once and shared by every cell that has no photo URL or whose photo is not stored
     * yet.
     */
    private Bitmap placeholderBitmap;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it is not tied to
     * any single row.
     */
    private FeaturedPhotosListActivity$PhotosListAdapter$PhotoHighlightsViewHolder holder;

    public FeaturedPhotosListActivity$PhotosListAdapter(FeaturedPhotosListActivity activity)
    {
        this.activity = activity;
        placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_featured_spot);
    }

    /**
     * Count item numbers.
     */
    @Override
    public int getCount()
    {
        if (this.tracks != null)
        {
            // Two tracks per row, rounded up: 5 tracks give ceil(2.5) = 3 rows, and the last row
            // holds one photo.
            return (int)Math.ceil(this.tracks.size() / 2.0f);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int pos)
    {
        return null;
    }

    @Override
    public long getItemId(int pos)
    {
        return 0;
    }

    public NetTrack getTrack(int pos, int innerPos)
    {
        // Maps a row and a cell (0 left, 1 right) to a list index, so row 2, cell 1 gives 5. It
        // returns null past the end of the list, as for the right cell of the last row when the
        // count is odd.
        final int p = pos * 2 + innerPos;
        if (p < this.tracks.size())
        {
            return this.tracks.get(p);
        }
        else
        {
            return null;
        }
    }

    /**
     * Set elements in a list item
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            view = LayoutInflater.from(this.activity.activity).inflate(R.layout.photo_highlights_element, null);
            holder = new FeaturedPhotosListActivity$PhotosListAdapter$PhotoHighlightsViewHolder(this);
            
            holder.images = new ImageView[2];
            holder.titles = new TextView[2];
            holder.itemLayouts = new RelativeLayout[2];
            holder.images[0] = (ImageView)view.findViewById(R.id.iv_item_image_left);
            holder.images[1] = (ImageView)view.findViewById(R.id.iv_item_image_right);
            holder.titles[0] = (TextView)view.findViewById(R.id.tv_item_title_left);
            holder.titles[1] = (TextView)view.findViewById(R.id.tv_item_title_right);
            holder.itemLayouts[0] = (RelativeLayout)view.findViewById(R.id.rl_item_left);
            holder.itemLayouts[1] = (RelativeLayout)view.findViewById(R.id.rl_item_right);
            holder.shadeLayout = (RelativeLayout)view.findViewById(R.id.rl_item_shading);
            holder.shadeLayout.setVisibility(View.GONE);
            for (int i = 0; i < holder.itemLayouts.length; i ++)
            {
                // The listener reads the track back from this layout's tag, which the bind loop
                // below rewrites on every bind.
                holder.itemLayouts[i].setOnClickListener(activity.itemClickListener);
            }

            // Get the width of the screen
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Example: a 720 px screen with 10 px left and right row padding and a 10 px left
            // image margin leaves 690 px, so each image becomes 345 px square.
            int contentWidth = screenWidth - view.getPaddingLeft() - view.getPaddingRight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.images[0].getLayoutParams();
            contentWidth -= params.leftMargin;

            // Each image is a square taking half of the content width
            int itemWidth = contentWidth / 2;
            holder.images[0].getLayoutParams().height = itemWidth;
            holder.images[0].getLayoutParams().width = itemWidth;
            holder.images[1].getLayoutParams().height = itemWidth;
            holder.images[1].getLayoutParams().width = itemWidth;

            holder.images[0].setTag(imageTagPrefix + position);
            holder.images[1].setTag(imageTagPrefix + position);
            view.setTag(holder);

            // A bottom padding of zero marks the values as not yet captured, so they are read from
            // the first inflated row. If the layout's bottom padding is itself zero, they are read
            // again for each new row.
            if (this.paddingBottom == 0) {
                this.paddingLeft = view.getPaddingLeft();
                this.paddingRight = view.getPaddingRight();
                this.paddingTop = view.getPaddingTop();
                this.paddingBottom = view.getPaddingBottom();
            }
        }
        else
        {
            view = convertView;
            holder = (FeaturedPhotosListActivity$PhotosListAdapter$PhotoHighlightsViewHolder)view.getTag();
        }

        final int lnCount = 2;
        int size = getCount();
        Logger.debug("debug", "getView size = " + size);

        // Remove extra padding
        int itemStart = 0;
        int itemEnd = lnCount;
        // Last row: with 5 tracks, size is 3 and position 2 gives remainder 1, so only the left
        // cell is filled. An even count leaves remainder 0, and both cells stay shown.
        if (position == size - 1)
        {
            int re = this.tracks.size() % 2;
            if (re != 0)
                itemEnd = re;
            // The last row takes the stored left padding as its bottom padding. Every other row
            // gets the stored bottom padding back, which matters because rows are recycled.
            view.setPadding(this.paddingLeft, paddingTop, paddingRight, paddingLeft);
        } else {
            view.setPadding(this.paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        for (int j = itemStart; j < lnCount; j ++)
        {
            NetTrack track = getTrack(position, j);
            // The integer tag equals the list index passed to loadImage below, so the activity's
            // handler can find this view with findViewWithTag when the download finishes. A
            // recycled view gets its new index here.
            holder.images[j].setTag(position * 2 + j);
            holder.itemLayouts[j].setTag(track);
            // INVISIBLE rather than GONE keeps the empty right cell's space, so the left photo
            // keeps its width.
            holder.itemLayouts[j].setVisibility(j < itemEnd ? View.VISIBLE : View.INVISIBLE);
            if (j < itemEnd)
            {
                if (track != null)
                {
                    String url = track.photo;
                    Logger.debug("debug", "url = " + url);

                    if (url == null || url.isEmpty()) {
                        // If there is no photo url to download, show a default picture.
                        holder.images[j].setImageBitmap(placeholderBitmap);

                    } else if (activity.imageStorage.hasImage(url)) {
                        // If the photo is already stored, show it.
                        Logger.debug("debug", "is exist");
                        holder.images[j].setImageBitmap(activity.imageStorage.getImage(url));

                    } else {
                        // If there is a photo to download, first show the default.
                        holder.images[j].setImageBitmap(placeholderBitmap);
                        // If the photo is not being downloaded, then start downloading it.
                        if (!activity.imageStorage.isDownloading(url))
                            activity.imageStorage.loadImage(url, activity.imageCallback, position * 2 + j);
                    }
                }

                // The title shows the track's netpoi name and is hidden when there is none.
                if (track.netpoi != null)
                {
                    holder.titles[j].setVisibility(View.VISIBLE);
                    holder.titles[j].setText(track.netpoi.name);
                }
                else
                {
                    holder.titles[j].setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
