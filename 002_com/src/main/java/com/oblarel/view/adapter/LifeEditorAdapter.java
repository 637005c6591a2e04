/*
 * Drives a RecyclerView that edits one story. It shows the ISpotPreviewItem list as three row
 * types: location and time rows (type 0), editable text rows (type 1) and image rows with a
 * caption (type 2). One footer row (FOOTER_TYPE) for the trip follows them. createHolder inflates
 * a layout per type and, for the two editable types, stores a TextWordChangeListener in the
 * EditText's tag; bindHolder fills the views and reattaches that listener with the row's current
 * position. Text edits flow back through the listener to LifeEditFragment.setDescriptionAt, and
 * focus changes call its updateTitle, so the fragment holds the edited state while this adapter
 * only displays it.
 */
package com.oblarel.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotPreviewDescription;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.http.ImageManager;
import com.oblarel.life.LifeEditFragment;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Utility;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class LifeEditorAdapter extends RecyclerView.Adapter {

    /**
     * The fragment that owns the edits; it receives every text change and the focus-driven title
     * updates.
     */
    private LifeEditFragment editFragment;

    /**
     * The same fragment is used as the click listener handed to every holder and as the target of
     * edits, so LifeEditFragment must implement IStoryClickListener. The screen width is read once
     * here and sizes both image rows and the footer cover.
     */
    public LifeEditorAdapter(Context ctx, List<ISpotPreviewItem> items, LifeEditFragment eFragment) {
        context = ctx;
        this.items = items;
        screenWidth = DisplayUtils.getScreenWidth(context);

        storyClickListener = eFragment;
        editFragment = eFragment;
    }

    private Context context;
    /**
     * Indexes in this list are the positions reported back to the fragment; the footer row sits
     * one past its last index.
     */
    private List<ISpotPreviewItem> items;
    private int screenWidth;
    private IStoryClickListener storyClickListener;
    /**
     * Trip shown in the footer; while null the footer shows the add-story prompt instead.
     */
    private NetTrip netTrip;

    /**
     * Implemented by the fragment and passed to each holder when it is created.
     */
    public interface IStoryClickListener {
        void onStoryClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built by createHolder extends LifeStoryBaseHolder, so this cast holds for
        // the known view types.
        LifeStoryBaseHolder editorHolder = (LifeStoryBaseHolder) holder;
        bindHolder(editorHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = createHolder(parent, viewType);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, not even the footer; otherwise one extra row
        // is counted for the footer, so 3 items give 4 rows.
        if(items ==null||items.isEmpty()){
            return 0;
        }
        else{
            return items.size()+1;
        }
    }

    /**
     * Does not notify the adapter, so a trip set after the footer is bound appears only when the
     * footer is bound again.
     */
    public void setNetTrip(NetTrip trip){
        netTrip = trip;
    }

    public void bindHolder(final LifeStoryBaseHolder holder, final int position) {
        // Dispatches on the type from getItemViewType: 0 location row, 1 text row, 2 image row,
        // FOOTER_TYPE footer.
        int viewType =  holder.getItemViewType();
        switch (viewType) {
            case 0:
                LifeEditorPoiHolder poiHolder = (LifeEditorPoiHolder) holder;
                SpotPreviewPoi poi = (SpotPreviewPoi) items.get(position);
                poiHolder.timeText.setText(Utility.formatWithPattern(poi.getSpotTime(),"yyyy.MM.dd HH:mm"));
                // The location label falls back in order: the POI name, then the location alias,
                // then the placeholder string with the unbound icon and plain text color.
                if (!TextUtils.isEmpty(poi.getPoiLocaiton())) {
                    poiHolder.locationText.setText(poi.getPoiLocaiton());
                    poiHolder.locationIcon.setImageResource(R.drawable.img_poi_binded);
                    poiHolder.locationText.setTextColor(context.getResources().getColorStateList(R.color.poi_textcolor_selector));
                } else {
                    if (!TextUtils.isEmpty(poi.getLocationAlias())) {
                        poiHolder.locationText.setText(poi.getLocationAlias());
                        poiHolder.locationIcon.setImageResource(R.drawable.img_poi_binded);
                        poiHolder.locationText.setTextColor(context.getResources().getColorStateList(R.color.poi_textcolor_selector));
                    } else {
                        poiHolder.locationText.setText(R.string.story_happen);
                        poiHolder.locationText.setTextColor(context.getResources().getColorStateList(R.color.poi_textcolor));
                        poiHolder.locationIcon.setImageResource(R.drawable.img_poi_unbind);
                    }

                }
                break;
            case 1:
                final LifeEditorDescriptionHolder descriptionHolder = (LifeEditorDescriptionHolder) holder;
                final SpotPreviewDescription description = (SpotPreviewDescription) items.get(position);
                // Detaches the holder's watcher before setText, so loading the stored text does
                // not flow back through afterTextChanged into the fragment.
                descriptionHolder.inputView.removeTextChangedListener((TextWordChangeListener) descriptionHolder.inputView.getTag());
                descriptionHolder.inputView.setText(description.getDescription());
                // The wave line is shown only when the row has text.
                if (TextUtils.isEmpty(description.getDescription())) {
                    descriptionHolder.hideWaveLine(context);
                } else {
                    descriptionHolder.shoWaveLine(context);
                }
                // Replaced on every bind so it closes over this row's current item. Gaining focus
                // shows the wave line, hides the tip icon and records an analytics event through
                // TCAgent; losing focus shows the tip and hides the line only when the stored
                // description is empty.
                descriptionHolder.inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        editFragment.updateTitle(hasFocus);
                        if (hasFocus) {
                            descriptionHolder.shoWaveLine(context);
                            descriptionHolder.tipsIcon.setVisibility(View.INVISIBLE);
                            TCAgent.onEvent(context, context.getString(R.string.tc_event_click_reeditspotwords),context.getString(R.string.tc_label_inonespotreedit));

                        } else {
                            if (TextUtils.isEmpty(description.getDescription())) {
                                descriptionHolder.tipsIcon.setVisibility(View.VISIBLE);
                                descriptionHolder.hideWaveLine(context);
                            } else {
                                descriptionHolder.tipsIcon.setVisibility(View.INVISIBLE);
                                descriptionHolder.shoWaveLine(context);
                            }
                        }
                    }
                });
                // The watcher created in createHolder is removed, the text set, the watcher given
                // this row's position and added back, so the holder's own watcher stays attached
                // once and always points at the latest bound position.
                TextWordChangeListener textChangeListener  = (TextWordChangeListener) descriptionHolder.inputView.getTag();
                descriptionHolder.inputView.removeTextChangedListener(textChangeListener);
                descriptionHolder.inputView.setText(description.getDescription());
                if (TextUtils.isEmpty(description.getDescription())) {
                    descriptionHolder.tipsIcon.setVisibility(View.VISIBLE);
                }else {
                    descriptionHolder.tipsIcon.setVisibility(View.INVISIBLE);
                }
                textChangeListener.setPosition(position);
                descriptionHolder.inputView.addTextChangedListener(textChangeListener);
                break;
            case 2:
                // Reorder buttons for an image row depend on the list size and the row's index.
                final LifeEditorImageHolder eritorHolder = (LifeEditorImageHolder) holder;
                final SpotPreviewImage image = (SpotPreviewImage) items.get(position);
                eritorHolder.deleteButton.setClickable(true);
                // With three items or fewer both move buttons are hidden.
                if (items.size() <= 3) {
                    eritorHolder.moveUpButton.setVisibility(View.GONE);
                    eritorHolder.moveDownButton.setVisibility(View.GONE);
                } else {
                    // Index 1 offers only move down and index items.size() - 2 only move up; with
                    // 6 items, index 1 shows down, index 4 shows up and indexes 2 and 3 show both.
                    // The clickable flags follow the visibility.
                    if (position == 1) {
                        eritorHolder.moveUpButton.setVisibility(View.GONE);
                        eritorHolder.moveDownButton.setVisibility(View.VISIBLE);
                        eritorHolder.moveUpButton.setClickable(false);
                        eritorHolder.moveDownButton.setClickable(true);
                    } else if (position == items.size() - 2) {
                        eritorHolder.moveUpButton.setVisibility(View.VISIBLE);
                        eritorHolder.moveDownButton.setVisibility(View.GONE);
                        eritorHolder.moveUpButton.setClickable(true);
                        eritorHolder.moveDownButton.setClickable(false);
                    } else {
                        eritorHolder.moveUpButton.setVisibility(View.VISIBLE);
                        eritorHolder.moveDownButton.setVisibility(View.VISIBLE);
                        eritorHolder.moveDownButton.setClickable(true);
                        eritorHolder.moveUpButton.setClickable(true);
                    }
                }
                if (TextUtils.isEmpty(image.getImgDescription())) {
                    eritorHolder.hideWaveLine(context);
                } else {
                    eritorHolder.shoWaveLine(context);
                }
                // Same focus handling as the text row, but without the tip icon or analytics
                // event.
                eritorHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        editFragment.updateTitle(hasFocus);
                        if (hasFocus) {
                            eritorHolder.shoWaveLine(context);
                        } else {
                            if (TextUtils.isEmpty(image.getImgDescription())) {
                                eritorHolder.hideWaveLine(context);
                            } else {
                                eritorHolder.shoWaveLine(context);
                            }
                        }
                    }
                });
                // Same remove, set, reposition and re-add order as the text row, so binding does
                // not push the caption back to the fragment.
                TextWordChangeListener imageTextChangeListener  = (TextWordChangeListener) eritorHolder.editText.getTag();
                eritorHolder.editText.removeTextChangedListener(imageTextChangeListener);
                eritorHolder.editText.setText(image.getImgDescription());
                imageTextChangeListener.setPosition(position);
                eritorHolder.editText.addTextChangedListener(imageTextChangeListener);
                Uri uri = null;
                // The image width is the screen width minus 20 dp; the height keeps the image's
                // aspect ratio, and because finalWidth is a long the products below are computed
                // in long arithmetic.
                long finalWidth = screenWidth - Utility.dipToPx(context, 20);
                long finalHeight = 0;
                if (image.isLocalImage()) {
                    uri = ImageManager.toFileUri(image.getSurcePath());
                    BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                    // inJustDecodeBounds fills only outWidth and outHeight without allocating the
                    // bitmap.
                    bitmapOption.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(image.getSurcePath(), bitmapOption);
                    int rotate = ImageUtility.getExifRotation(image.getSurcePath());
                    // A 90 or 270 degree EXIF rotation swaps width and height. With finalWidth
                    // 1020, a 4000x3000 file gives 3000*1020/4000 = 765, or 4000*1020/3000 = 1360
                    // when rotated 90. A zero divisor leaves the height at 0, which the minimum
                    // below replaces.
                    if(rotate==90||rotate==270) {
                        if(bitmapOption.outHeight!=0)
                            finalHeight = ((bitmapOption.outWidth * finalWidth) / bitmapOption.outHeight);
                    }else {
                        if(bitmapOption.outWidth!=0)
                            finalHeight = ((bitmapOption.outHeight * finalWidth) / bitmapOption.outWidth);
                    }
                } else {
                    // A remote image without a URL shows the default cover resource.
                    if(TextUtils.isEmpty(image.getRemoteUrl())){
                        uri  = ImageManager.toResourceUri(context.getPackageName(),R.drawable.img_create_trip_default_cover);
                    }else{
                        uri = ImageManager.toUri(image.getRemoteUrl());
                    }
                    // Uses the stored dimensions when both are nonzero; otherwise the box is
                    // square.
                    if(image.getIamgeHeigh()!=0&&image.getImageWidth()!=0) {
                        finalHeight = ((image.getIamgeHeigh() * finalWidth) / image.getImageWidth());
                    }else{
                        finalHeight = finalWidth;
                    }
                }
                // Rows are never shorter than 200 dp, which also covers the zero-height cases
                // above.
                if (finalHeight < Utility.dipToPx(context, 200)) {
                    finalHeight = Utility.dipToPx(context, 200);
                }
                // The image gets the computed size with 10 dp side margins, and its container
                // takes the full width at the same height, so both agree before the image is
                // loaded at that size.
                RelativeLayout.LayoutParams imageRelayout = new RelativeLayout.LayoutParams((int) finalWidth, (int) finalHeight);
                imageRelayout.leftMargin = Utility.dipToPx(context, 10);
                imageRelayout.rightMargin = Utility.dipToPx(context, 10);
                eritorHolder.storyImage.setLayoutParams(imageRelayout);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) finalHeight);
                eritorHolder.storyImageLayout.setLayoutParams(layoutParams);
                ImageManager.loadWithPlaceholderSizeFlag(eritorHolder.storyImage,R.drawable.ic_default_img, uri, (int) finalWidth, (int) finalHeight,true);
                break;
            case FOOTER_TYPE:
                LifeEditorFooterHolder footerHolder = (LifeEditorFooterHolder)holder;
                Uri coverUri;
                // With a trip, shows its name and cover (the default cover resource when
                // coverImage is empty), loaded at screen width by 150 dp; without one, only the
                // add-story text is visible.
                if(netTrip!=null) {
                    if (TextUtils.isEmpty(netTrip.coverImage)) {
                        coverUri = ImageManager.toResourceUri(context.getPackageName(), R.drawable.img_create_trip_default_cover);
                    } else {
                        coverUri = ImageManager.toUri(netTrip.coverImage);
                    }
                    footerHolder.tripLayout.setVisibility(View.VISIBLE);
                    footerHolder.addStoryText.setVisibility(View.GONE);
                    footerHolder.tripName.setText(netTrip.name);
                    ImageManager.loadWithPlaceholderAndSize(footerHolder.tripCover,R.drawable.img_create_trip_default_cover,coverUri,screenWidth, Utility.dipToPx(context,150));
                }else{
                    footerHolder.tripLayout.setVisibility(View.GONE);
                    footerHolder.addStoryText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the layout for the view type without attaching it to the parent and gives each
     * holder the story click listener. Types 1 and 2 get a new TextWordChangeListener in the
     * EditText's tag, which bindHolder depends on; any other type returns null.
     */
    public LifeStoryBaseHolder createHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LifeStoryBaseHolder viewHolder = null;
        switch (viewType) {
            case 0:
                View poiConvertView = inflater.inflate(R.layout.life_story_poi_item, viewGroup, false);
                viewHolder = new LifeEditorPoiHolder(poiConvertView, storyClickListener);
                break;
            case 1:
                View textConvertView = inflater.inflate(R.layout.life_story_description_item, viewGroup, false);
                viewHolder = new LifeEditorDescriptionHolder(textConvertView, storyClickListener);
                ((LifeEditorDescriptionHolder) viewHolder).inputView.setTag(new TextWordChangeListener());
                break;
            case 2:
                View imageConvertView = inflater.inflate(R.layout.life_story_image_item, viewGroup, false);
                viewHolder  = new LifeEditorImageHolder(imageConvertView, storyClickListener);
                ((LifeEditorImageHolder) viewHolder).editText.setTag(new TextWordChangeListener());
                break;
            case FOOTER_TYPE:
                View footerConvertView = inflater.inflate(R.layout.life_story_footer_item, viewGroup, false);
                viewHolder = new LifeEditorFooterHolder(footerConvertView, storyClickListener);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The index just past the items is the footer; every other row takes its item's own type,
        // and only types 0, 1 and 2 have layouts in createHolder.
        if(position==items.size()){
            return FOOTER_TYPE;
        }else {
            return items.get(position).getType();
        }
    }

    /**
     * Kept apart from the item types 0 to 2; as a final field with a constant value it can serve
     * as a switch label.
     */
    private final int FOOTER_TYPE = 5;

    /**
     * One watcher per editable holder; it forwards each edit to the fragment at the position set
     * by the last bind.
     */
    private class TextWordChangeListener implements TextWatcher {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public TextWordChangeListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every keystroke; the text is trimmed before it is stored, so leading and
            // trailing spaces are not saved.
            editFragment.setDescriptionAt(s.toString().trim(), position);
        }
    }
}
