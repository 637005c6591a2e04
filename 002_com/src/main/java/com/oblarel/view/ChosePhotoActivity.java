/*
 * Shows a grid of photos from the "data" extra and lets the user mark up to ten of them, returning
 * the marks as the "result" extra. Marks live in the adapter's SparseBooleanArray, keyed by grid
 * position. A "selection" extra pre-marks entries by their position field. On OK,
 * getSelectedPhotos turns the keys back into PhotoInfo objects and stamps each with its position,
 * so passing them back later restores the same marks. PhotoInfo is the Parcelable record carried
 * in and out through intents.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.http.ImageManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class ChosePhotoActivity extends BaseActivity {
    private GridView photoGrid;
    private ImageButton backButton;
    private ImageButton okButton;
    private ArrayList<PhotoInfo> photos;
    private ArrayList<PhotoInfo> selection;
    private PhotoAdpater photoAdapter;
    private Activity activity;
    private final int maxCount = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_photo_activity);

        // readIntent must come first, since initViews hands photos and selection to the adapter.
        readIntent();
        initViews();
        bindListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        photos = intent.getParcelableArrayListExtra("data");
        selection = intent.getParcelableArrayListExtra("selection");
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        okButton = (ImageButton) findViewById(R.id.btnOK);
        photoGrid = (GridView) findViewById(R.id.glPhoto);
        photoAdapter = new PhotoAdpater();
        photoAdapter.photos = photos;
        photoGrid.setAdapter(photoAdapter);

        // Pre-marking happens only for a non-empty selection, whose entries carry positions from
        // an earlier result.
        if (selection != null && selection.size() > 0) {
            photoAdapter.setSelects(selection);
        }

        activity = this;
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activity.finish();
                setResult(RESULT_CANCELED);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("result", photoAdapter.getSelectedPhotos());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Tapping an unmarked cell adds it unless ten are already marked; tapping a marked
                // cell deletes its key. So the array size is always the number of marked photos.
                // For example, with ten marked, an eleventh tap only shows a toast.
                if (!photoAdapter.selected.get(position)) {
                    if (photoAdapter.selected.size() >= 10) {
                        Utility.showToast((Context) ChosePhotoActivity.this.activity, R.string.toast_can_select_ten_photo);
                    }
                    else {
                        photoAdapter.selected.put(position, true);
                    }
                }
                else {
                    photoAdapter.selected.delete(position);
                }

                photoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the bitmap on the grid view tagged with the position in arg1, if that view is currently
     * attached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) photoGrid.findViewWithTag(msg.arg1);
            if (imageView != null) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    private class PhotoAdpater extends BaseAdapter {
        private class ViewHolder {
            SimpleDraweeView photoView;
            ImageView checkView;
        }

        public List<PhotoInfo> photos;
        private ViewHolder holder;
        /**
         * Maps grid position to true for each marked photo. Unmarking deletes the key rather than
         * storing false.
         */
        private SparseBooleanArray selected = new SparseBooleanArray();

        public PhotoAdpater() {}

        @Override
        public int getCount() {
            return photos.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ChosePhotoActivity.this.getApplicationContext())
                        .inflate(R.layout.item_cover_gridview, null);
                holder = new ViewHolder();
                holder.photoView = (SimpleDraweeView) view.findViewById(R.id.ivPhoto);
                holder.checkView = (ImageView) view.findViewById(R.id.ivCheck);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The last cell gets bottom padding equal to its top padding and every other cell gets
            // none, so extra space appears only after the final item.
            int count = getCount();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();

            if (position == count - 1) {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
            } else {
                view.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            }

            // The position tag lets the handler find this image with findViewWithTag.
            holder.photoView.setTag(position);

            PhotoInfo photo = photos.get(position);

            if (selected.get(position, false)) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(photo.path)) {
                Uri imagePath = ImageManager.toUri(photo.path);
                ImageManager.loadWithPlaceholderAndSize(holder.photoView, R.drawable.ic_default_img, imagePath, Utility.dipToPx(ChosePhotoActivity.this, 200.0F), Utility.dipToPx(ChosePhotoActivity.this, 100.0F));
            }

            return view;
        }

        /**
         * SparseBooleanArray keeps keys in ascending order, so results come out sorted by
         * position; for example, marks on 7 then 2 yield photos 2 then 7. The position is written
         * into the PhotoInfo objects held in photos.
         */
        public ArrayList<PhotoInfo> getSelectedPhotos() {
            ArrayList<PhotoInfo> result = new ArrayList<PhotoInfo>();
            int size = selected.size();
            for (int i = 0; i < size; ++i) {
                if (selected.valueAt(i) == true) {
                    int key = selected.keyAt(i);
                    PhotoInfo photoInfo = photos.get(key);
                    photoInfo.position = key;
                    result.add(photoInfo);
                }
            }

            return result;
        }

        /**
         * Marks each entry's stored position, so entries should come from an earlier
         * getSelectedPhotos result, which sets those positions.
         */
        public void setSelects(ArrayList<PhotoInfo> list) {
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                PhotoInfo info = list.get(i);
                selected.put(info.position, true);
            }
        }
    }

    public static final class PhotoInfo implements Parcelable {
        public int position = -1;
        public long photoId;
        public String path;
        public String coverPath;

        public PhotoInfo() {}

        /**
         * Reads path, photoId, position, coverPath in the same order writeToParcel writes them.
         * Changing one side alone misreads every later field.
         */
        public PhotoInfo(Parcel source) {
            this.path = source.readString();
            this.photoId = source.readLong();
            this.position = source.readInt();
            this.coverPath = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(path);
            out.writeLong(photoId);
            out.writeInt(position);
            out.writeString(coverPath);
        }

        /**
         * Rebuilds instances through the Parcel constructor, which getParcelableArrayListExtra
         * needs to restore the lists.
         */
        public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return parseParcel(source);
            }

            @Override
            public Object[] newArray(int size) {
                return createArray(size);
            }

            public PhotoInfo parseParcel(Parcel source) {
                return new PhotoInfo(source);
            }

            public PhotoInfo[] createArray(int size) {
                return new PhotoInfo[size];
            }
        };
    }
}
