/*
 * Holds the thumbnail, check icon and selected overlay of one grid cell. They are found once by id
 * in the constructor, so binding code can set them without looking the views up again.
 */
package com.oblarel.life;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.gallery.RecyclingImageView;

public class LSImageViewHolder extends RecyclerView.ViewHolder {

    public RecyclingImageView imageView;
    public ImageView checkView;
    public View selectedView;

    public LSImageViewHolder(View itemView) {
        super(itemView);
        imageView = (RecyclingImageView) itemView.findViewById(R.id.ls_grid_img);
        checkView = (ImageView) itemView.findViewById(R.id.ls_grid_check);
        selectedView = itemView.findViewById(R.id.ls_img_selected);
    }
}
