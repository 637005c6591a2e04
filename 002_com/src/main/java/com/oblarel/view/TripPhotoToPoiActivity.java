package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.R;
import com.oblarel.bean.PhotoPoi;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.gallery.Image;
import com.oblarel.map.MapUtil;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.drag.DragController;
import com.oblarel.view.drag.DragLayer;

import java.util.ArrayList;

/**
 * Sorts album photos for the current trip onto the trip's places. A tap selects a photo; a long
 * press drags the selected photos (the pressed one first) and letting go over a place in the strip
 * below gives them to that place. "Add place" picks another place. "Done" hands the places with
 * their photos, and the photos left unsorted without a place, to the trip editor as "poi_images",
 * which makes them way points at those places. Started with "images": the photos to sort.
 */
public class TripPhotoToPoiActivity extends BaseActivity implements DragController.DropTarget {
    Context context;
    ArrayList<Image> images;
    /** The photo of the latest long press; it goes first among the dropped ones. */
    Image draggedImage;
    DragController dragController;
    DragLayer dragContainer;
    TripPhotoToPoiActivity$PhotosAdapter photosAdapter;
    TripPhotoToPoiActivity$PoiAdapter poiAdapter;
    /** The last place keeps clear of the "Add place" button beside the strip. */
    int lastItemPaddingRight;
    private LinearLayout poiList;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_photo_to_poi_activity);
        context = this;
        images = getIntent().getParcelableArrayListExtra("images");
        if (images == null) {
            images = new ArrayList<Image>();
        }
        dragController = new DragController();
        dragController.setDropTarget(this);
        dragContainer = (DragLayer) findViewById(R.id.dl_container);
        dragContainer.setDragController(dragController);
        photosAdapter = new TripPhotoToPoiActivity$PhotosAdapter(this);
        ((GridView) findViewById(R.id.gv_photos)).setAdapter(photosAdapter);
        poiAdapter = new TripPhotoToPoiActivity$PoiAdapter(this);
        poiList = (LinearLayout) findViewById(R.id.ll_pois);
        lastItemPaddingRight = getResources().getDimensionPixelSize(R.dimen.photo_poi_add_width);
        Trip trip = CurrentTripCenter.getInstance(this).getCurrentTrip();
        if (trip != null) {
            for (NetPoi poi : CurrentTripCenter.getInstance(this).searchNetPois(trip.id, "")) {
                addPoi(poi);
            }
        }
        showPois();
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_add_poi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChoosePoiActivity.class);
                intent.putExtra("serch_hint", getString(R.string.photo_poi_place));
                intent.putExtra("serch_type", 0);
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handOn();
            }
        });
    }

    private void addPoi(NetPoi poi) {
        PhotoPoi photoPoi = new PhotoPoi();
        photoPoi.poi = poi;
        poiAdapter.add(photoPoi);
    }

    /** Lays the places out in their strip, the newest first. */
    void showPois() {
        poiList.removeAllViews();
        for (int i = 0; i < poiAdapter.getCount(); i++) {
            poiList.addView(poiAdapter.getView(i, null, poiList));
        }
    }

    /** The selected photos (the dragged one first) go to the place under the point, and leave the grid. */
    @Override
    public boolean onDrop(Object dragInfo, int x, int y) {
        int[] location = new int[2];
        for (int i = 0; i < poiList.getChildCount(); i++) {
            View row = poiList.getChildAt(i);
            row.getLocationOnScreen(location);
            if (x >= location[0] && x < location[0] + row.getWidth() && y >= location[1] && y < location[1] + row.getHeight()) {
                ArrayList<Image> dropped = photosAdapter.getSelectedImages();
                poiAdapter.pois.get(i).images.addAll(dropped);
                images.removeAll(dropped);
                photosAdapter.selectedPositions.clear();
                photosAdapter.notifyDataSetChanged();
                showPois();
                return true;
            }
        }
        return false;
    }

    /** Opens the trip editor with the places that got photos, and the unsorted photos without a place. */
    void handOn() {
        ArrayList<PhotoPoi> poiImages = new ArrayList<PhotoPoi>();
        for (PhotoPoi photoPoi : poiAdapter.pois) {
            if (photoPoi.images.size() > 0) {
                poiImages.add(photoPoi);
            }
        }
        if (images.size() > 0) {
            PhotoPoi unsorted = new PhotoPoi();
            unsorted.images.addAll(images);
            poiImages.add(unsorted);
        }
        Intent intent = new Intent(this, MapUtil.isGoogleMapMode() ? TripEditActivity.class : AMapTripEditActivity.class);
        intent.putParcelableArrayListExtra("poi_images", poiImages);
        startActivity(intent);
        finish();
    }

    /** Shows the photo's small picture once it is read (the album's thumbnail, else the file), and keeps it on the photo. */
    void loadThumbnail(final Image image, final ImageView view) {
        view.setImageBitmap(null);
        view.setTag(image);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (image.id > 0) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), image.id,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                }
                if (bitmap == null && image.path != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(image.path, options);
                }
                if (bitmap != null && image.orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(image.orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                final Bitmap thumbnail = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        image.thumbnail = thumbnail;
                        if (view.getTag() == image) {
                            view.setImageBitmap(thumbnail);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            NetPoi poi = data.getParcelableExtra("net_poi");
            if (poi != null) {
                addPoi(poi);
                showPois();
            }
        }
    }
}
