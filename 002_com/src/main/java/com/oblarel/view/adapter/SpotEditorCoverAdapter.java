/*
 * Feeds a grid of candidate cover images for the spot editor and draws a check mark on those found
 * in checkedImages. Each cell loads its image from the remote URL when set, else from the local
 * source path, else from a fixed local placeholder, always at 200 by 100 dp. The checked list
 * starts empty and can be swapped through setmCheck; the marks change only when the grid next
 * redraws.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.gallery.ImageFetcher;
import com.oblarel.http.ImageManager;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SpotEditorCoverAdapter extends BaseAdapter {
    private Context context;
    // 待选择的图片集合
    private List<SpotPreviewImage> images = null;

    /**
     * Images to mark. contains compares with equals, so a match depends on how SpotPreviewImage
     * defines equality.
     */
    private List<SpotPreviewImage> checkedImages = null;
    private ImageFetcher imageFetcher;

    public SpotEditorCoverAdapter(Context context, List<SpotPreviewImage> aImages,
                                    ImageFetcher imageFetcher) {
        this.context = context;
        images = aImages;

        this.imageFetcher = imageFetcher;
        this.checkedImages = new ArrayList<SpotPreviewImage>();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // The position indexes images directly, so it must lie within the list.
        SpotPreviewImage image = images.get(position);

        // A new cell stores its views in a ViewHolder tag, and recycled cells read them back
        // instead of looking them up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cover_gridview, parent, false);
            holder = new ViewHolder();
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.ivPhoto);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.ivCheck);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (checkedImages.contains(image)) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space, so checked and unchecked cells share one
            // layout.
            holder.checkMark.setVisibility(View.INVISIBLE);
        }

        // A non-empty remote URL wins even when a local path is also set.
        if (TextUtils.isEmpty(image.getRemoteUrl())) {
            if(TextUtils.isEmpty(image.getSurcePath())){
                Uri resUrl = ImageManager.getLocalUri("oblarel");
                ImageManager.showPlaceholderImage(holder.photo, R.drawable.ic_default_img, resUrl, Utility.dipToPx(context, 200.0F), Utility.dipToPx(context, 100.0F));
            }else {
                ImageManager.showImage(holder.photo, R.drawable.ic_default_img, ImageManager.getLocalUri(image.getSurcePath()), Utility.dipToPx(context, 200.0F), Utility.dipToPx(context, 100.0F), true);
            }
        } else {
            ImageManager.showImage(holder.photo, R.drawable.ic_default_img, ImageManager.getRemoteUri(image.getRemoteUrl()), Utility.dipToPx(context, 200.0F), Utility.dipToPx(context, 100.0F), true);
        }

        return convertView;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect the marks.
     */
    public List<SpotPreviewImage> getCheckedImages() {
        return checkedImages;
    }

    /**
     * Replaces the list by reference and does not trigger a redraw.
     */
    public void setmCheck(List<SpotPreviewImage> checkImages) {
        this.checkedImages = checkImages;
    }

    private class ViewHolder {
        SimpleDraweeView photo;
        ImageView checkMark;
    }

}
