/*
 * Feeds a list that shows one spot of a trip as a sequence of rows. The rows are a header with the
 * author, description, view count and place; one row per SpotDetail photo with its caption; an end
 * row with the tour date, collection and an optional link card; a row of like and comment counts;
 * then one row per comment. getItemViewType maps each position to one of five row kinds, and
 * getView builds that kind from the state set by setTripInfo, setItem, setCommentData and
 * setLoadDataFinish. setTripInfo must run before rows are drawn, because the header and end rows
 * read spotList and trip directly. User actions leave the adapter through AdapterClickCallBack.
 */
package com.oblarel.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotComment;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TargetOblaRel;
import com.oblarel.bean.TripNew;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.SpotCommentBean;
import com.oblarel.view.SpotCommentList;
import com.oblarel.view.WebViewActivity;
import com.oblarel.view.customview.LinkTextView;
import com.oblarel.view.customview.RecommendationAvatarLayout;
import com.oblarel.view.display.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpotDetailAdapter extends BaseAdapter {
    /**
     * Actions the hosting screen handles. The adapter only forwards taps here and does nothing
     * when callback is null.
     */
    public interface AdapterClickCallBack {
        /**
         * Receives the author kept by setTripInfo, which is never null once that method has run.
         */
        void onClickAvatar(TripNew.NetUser user);
        void onCollectionClick();
        /**
         * Called only for a POI that was marked verified when the header was bound.
         */
        void onClickPoi(SpotList.NetPoi poi);
        /**
         * Called both for a liked user's avatar in the counts row and for a commenter's avatar.
         */
        void onCommentUserClick(long id, String name);
        /**
         * Receives the adapter position of the long-pressed photo row, which is the spot index
         * plus one.
         */
        void savaPhoto(int position);
    }

    private Context context;

    private LayoutInflater inflater;

    /**
     * Spot rows in display order. It starts empty, so the counts work before setItem is called.
     */
    private List<SpotDetail> spotDetails;

    private SpotList spotList;

    private TripNew trip;

    private TripNew.NetUser user;

    /**
     * Comment list taken from commentList at setCommentData; it stays null until then, and
     * getCount then adds no comment rows.
     */
    private List<SpotCommentBean> comments;

    /**
     * Horizontal margin of 20dp, taken twice off the screen width to get contentWidth.
     */
    private int padding;

    private int avatarSize;

    /**
     * Width in pixels that each photo row is scaled to. On a 1080px screen at density 3, padding
     * is 60 and this is 1080 - 120 = 960.
     */
    private float contentWidth;

    /**
     * Height of the link card cover in the end row, 150dp in pixels.
     */
    private int coverHeight;

    private AdapterClickCallBack callback;

    /**
     * Set by the screen once loading is done; until then the view-count text stays empty.
     */
    private boolean loadDataFinish;

    /**
     * Source for the like count, comment count, liked avatars and comment rows.
     */
    private SpotCommentList commentList;

    private String referrer;

    /**
     * The context must be an Activity, because the screen width is read from its window manager;
     * any other Context throws ClassCastException.
     */
    public SpotDetailAdapter(Context context, AdapterClickCallBack callback, String referrer) {
        this.context = context;
        padding = Utility.dipToPx(context, 20.0F);
        this.referrer = referrer;
        contentWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - padding * 2;
        coverHeight = Utility.dipToPx(context, 150.0F);
        spotDetails = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        avatarSize = Utility.dipToPx(context, 36.0F);
    }

    /**
     * Stores the trip and its spot. The author is kept in user and replaced by an empty NetUser
     * when missing, so the header's avatar callback never receives null.
     */
    public void setTripInfo(final SpotList spotList, final TripNew trip) {
        this.spotList = spotList;
        this.trip =trip;
        user = trip.getUser();
        if (user == null) {
            user = new TripNew.NetUser();
        }
    }

    /**
     * A null list is ignored and the previous one kept. Otherwise the given list is held by
     * reference, not copied, and the list redraws.
     */
    public void setItem(List<SpotDetail> spotDetails) {
        if (spotDetails != null) {
            this.spotDetails = spotDetails;
            notifyDataSetChanged();
        }
    }

    public List<SpotDetail> getSpotDetails() {
        return spotDetails;
    }

    /**
     * A null list is ignored. Otherwise counts, liked avatars and comment rows all come from it
     * after the redraw.
     */
    public void setCommentData(SpotCommentList commentList) {
        if (commentList != null) {
            this.commentList = commentList;
            comments = commentList.getComments();
            notifyDataSetChanged();
        }
    }

    /**
     * Counts the header, the spot rows and the end row, that is positions 0 to spotDetails.size()
     * + 1. The counts row and the comment rows are left out.
     */
    public int getSpotItemCount() {
        return spotDetails.size() + 1 + 1;
    }

    /**
     * Returns the 0-based index in spotDetails of the first entry whose photo string equals the
     * given one, or -1 for null or no match. The adapter position of that row is the index plus
     * one.
     */
    public int indexOfSpot(SpotDetail spotDetail) {
        if (spotDetail != null) {
            for (int i = 0; i < spotDetails.size(); i++) {
                if (spotDetail.getPhoto().equals(spotDetails.get(i).getPhoto())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setLoadDataFinish(boolean loadDataFinish){
        this.loadDataFinish = loadDataFinish;
    }

    /**
     * Three fixed rows (header, end, counts) plus the spots, plus the comments when there are any.
     * With 4 spots and 2 comments that is 4 + 3 + 2 = 9.
     */
    @Override
    public int getCount() {
        if (comments == null || comments.isEmpty()) {
            return spotDetails.size() + 3;
        } else {
            return spotDetails.size() + 3 + comments.size();
        }
    }

    /**
     * Only spot rows have an item; the header, end, counts and comment rows give null.
     */
    @Override
    public Object getItem(int position) {
        return getSpotDetail(position);
    }

    /**
     * Position 0 is the header, so spot rows start at 1 and position p maps to index p - 1.
     * Anything outside 1..size, or an empty list, gives null.
     */
    public SpotDetail getSpotDetail(int position){
        int index = position - 1;
        if(spotDetails == null || spotDetails.isEmpty()){
            return null;
        }

        if(index < 0 || index >= spotDetails.size()){
            return null;
        }
        
        return spotDetails.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the five kinds 0 to 4 returned by getItemViewType, so that ListView hands each
     * recycled layout only to rows of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * With 3 spots, position 0 is the header (4), 1 to 3 are spots (0), 4 is the end row (1), 5 is
     * the counts row (2), and 6 onward are comments (3).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        } else if (position > 0 && position <= spotDetails.size()) {
            return 0;
        } else if (position == spotDetails.size() + 1) {
            return 1;
        } else if (position == spotDetails.size() + 1 + 1) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Builds the row for its kind and reuses convertView, which ListView gives only from rows of
     * the same kind. Child views come from the recycled row, so state an earlier row left on them
     * stays unless a branch resets it.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (getItemViewType(position) == 4){

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spot_detail_spot_description_item, parent, false);
            }
            RelativeLayout rlUser = ViewHolder.get(convertView, R.id.rl_usesr);
            TextView tvUsername = ViewHolder.get(convertView, R.id.tv_user_info);
            LinkTextView tvSpotDescription = ViewHolder.get(convertView, R.id.tv_content);
            SimpleDraweeView spotAvatar = ViewHolder.get(convertView, R.id.iv_avator);
            TextView tvPoiText = ViewHolder.get(convertView, R.id.tv_poi_info);
            TextView tvPoiContent = ViewHolder.get(convertView, R.id.tv_poi_info2);
            LinearLayout llpoi = ViewHolder.get(convertView, R.id.ll_poi);
            TextView tvSpotView = ViewHolder.get(convertView, R.id.tv_views);

            // Lets LinkTextView's movement method handle taps on links inside the description.
            tvSpotDescription.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
            String viewCount ;

            rlUser.setVisibility(View.VISIBLE);
            TripNew trip = this.trip;
            if (trip != null) {
                TripNew.NetUser user = trip.getUser();
                if (user != null) {
                    // The avatar loads only when a URL is present. The name is set whenever the
                    // trip has an author.
                    if (!TextUtils.isEmpty(user.avatarNorm) && !TextUtils.isEmpty(user.avatarNorm)) {
                        FrescoManager.fromUrl(user.avatarNorm).into(spotAvatar);
                    }
                    tvUsername.setText(user.name);
                }
            }
            // The tap passes the field user from setTripInfo, not the local variable inside the
            // block above.
            spotAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        callback.onClickAvatar(user);
                    }
                }
            });

            SpotList spotList = this.spotList;
            if (spotList != null) {
                // Text made only of spaces hides the description. Other text passes through
                // Utility.linkifyOblaRelUrls before it is shown.
                if (!TextUtils.isEmpty(spotList.getText().trim())) {
                    tvSpotDescription.setText(Utility.linkifyOblaRelUrls(spotList.getText(),context));
                    tvSpotDescription.setVisibility(View.VISIBLE);
                } else {
                    tvSpotDescription.setVisibility(View.GONE);
                }
            }

            // Counts above 10000 are capped for display: 12000 shows as 9999+ and 500 shows as
            // 500.
            int views = spotList.getViewCount();
            if(views > 10000){
                viewCount = "9999+";
            }else {
                viewCount = String.valueOf(views);
            }
            // The count text stays empty until setLoadDataFinish(true), so no count appears while
            // loading.
            if(loadDataFinish){
                tvSpotView.setText(String.format(context.getString(R.string.view), viewCount));
            }else {
                tvSpotView.setText("");
            }
            // The place is chosen in order: the location alias first, then a named POI. With
            // neither, the view count moves into the place line.
            tvPoiText.setText(context.getString(R.string.story_happened) + " ");
            // The alias clears the tag, so a click listener left from an earlier bind does nothing
            // on this row.
            if(!TextUtils.isEmpty(spotList.getLocationAlias())){
                llpoi.setVisibility(View.VISIBLE);
                tvPoiContent.setText(spotList.getLocationAlias());
                tvPoiContent.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
                tvPoiContent.setTag(null);
            }else if(spotList.getPoi() != null && !TextUtils.isEmpty(spotList.getPoi().name)){
                llpoi.setVisibility(View.VISIBLE);

                String poiText = spotList.getPoi().name;
                // Only a verified POI is stored as the tag, and the listener below forwards a tap
                // only when a tag is set, so unverified places do nothing on tap.
                if(spotList.getPoi().verified) {
                    tvPoiContent.setTag(spotList.getPoi());
                    tvPoiContent.setText(poiText);
                } else {
                    tvPoiContent.setTag(null);
                    tvPoiContent.setText(poiText);
                }
                tvPoiContent.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
                tvPoiContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (callback != null && view.getTag() != null) {
                            callback.onClickPoi((SpotList.NetPoi) view.getTag());
                        }
                    }
                });
            }else{
                // With no place, tvPoiText shows the view count instead and tvSpotView is cleared,
                // so the count appears only once.
                if(loadDataFinish) {
                    tvPoiText.setText(String.format(context.getString(R.string.view), viewCount));
                }else {
                    tvPoiText.setText("");
                }
                tvSpotView.setText("");
            }
        } else if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spot_display_details_item, parent, false);
            }

             SimpleDraweeView ivSpotImage =  ViewHolder.get(convertView, R.id.iv_image);
             ImageView ivSpotImageFlag = ViewHolder.get(convertView, R.id.iv_image_flag);
             LinkTextView tvSpotText =  ViewHolder.get(convertView, R.id.tv_tuzhu);
            tvSpotText.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
             View distanceTopView = ViewHolder.get(convertView, R.id.view_distance_bottom);

            // Position p shows spotDetails[p - 1]; a null result hides both the image and the
            // caption.
            SpotDetail spotDetail = getSpotDetail(position);
            if (spotDetail != null) {
                ivSpotImage.setVisibility(View.VISIBLE);
                tvSpotText.setVisibility(View.VISIBLE);

                // With no photo, the row shows a square placeholder of contentWidth on each side,
                // and any long-press handler from a recycled row is removed.
                if (TextUtils.isEmpty(spotDetail.getPhoto())) {
                    ivSpotImage.setOnLongClickListener(null);
                    ivSpotImage.getLayoutParams().height = (int) contentWidth;
                    ivSpotImage.getLayoutParams().width = (int) contentWidth;
                    FrescoManager.FrescoCreator frescoCreator = FrescoManager.fromResource(R.drawable.ic_default_img);
                    frescoCreator.resize((int)contentWidth, (int)contentWidth).autoRotate(true).into(ivSpotImage);
                } else {
                    // Returning false leaves the long press unconsumed.
                    ivSpotImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (callback != null) {
                                callback.savaPhoto(position);
                            }
                            return false;
                        }
                    });
                    // Remote photos keep the ratio of their stored width and height. With
                    // contentWidth 960 and a 4000 by 3000 photo, the height is 960 * 3000 / 4000 =
                    // 720.
                    if (!spotDetail.isLocalImage()) {
                        float height = contentWidth * spotDetail.getPhotoHeight() / spotDetail.getPhotoWidth();
                        ivSpotImage.getLayoutParams().height = (int) height;
                        ivSpotImage.getLayoutParams().width = (int) contentWidth;

                        if (!TextUtils.isEmpty(spotDetail.getPhoto())) {
                            FrescoManager.fromUrl(spotDetail.getPhoto())
                                    .resize(ivSpotImage.getLayoutParams().width, ivSpotImage.getLayoutParams().height)
                                    .autoRotate(true)
                                    .into(ivSpotImage);
                        } else {
                            FrescoManager.fromResource(R.drawable.ic_default_img)
                                    .resize(ivSpotImage.getLayoutParams().width, ivSpotImage.getLayoutParams().height)
                                    .autoRotate(false)
                                    .into(ivSpotImage);
                        }

                    } else {
                        // A local file is measured from disk; a missing file falls back to the
                        // square placeholder.
                        if(new File(spotDetail.getPhoto()).exists()){
                            // Stays normal when the EXIF data cannot be read, so the image is then
                            // sized as stored.
                            int orientation = ExifInterface.ORIENTATION_NORMAL;
                            try {
                                ExifInterfaceImpl exif = new ExifInterfaceImpl(spotDetail.getPhoto());
                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // inJustDecodeBounds fills only outWidth and outHeight without
                            // decoding pixels. Both stay 0 if the file cannot be decoded, and the
                            // zero checks below then give a height of 0.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(spotDetail.getPhoto(), options);
                            float width = contentWidth;
                            // For a 90 or 270 degree EXIF rotation, the stored width and height
                            // swap roles because autoRotate turns the picture upright. A 4000 by
                            // 3000 file rotated 90 is 960 * 4000 / 3000 = 1280 tall at width 960.
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                float height = options.outHeight != 0 ? width * options.outWidth / options.outHeight : 0;
                                ivSpotImage.getLayoutParams().height = (int) height;
                                ivSpotImage.getLayoutParams().width = (int) width;

                                FrescoManager.fromFile(spotDetail.getPhoto())
                                        .resize(ivSpotImage.getLayoutParams().width, ivSpotImage.getLayoutParams().height)
                                        .autoRotate(true)
                                        .into(ivSpotImage);
                            } else {
                                // An unrotated file keeps its stored ratio: 4000 by 3000 gives 960
                                // * 3000 / 4000 = 720.
                                float height = options.outWidth != 0 ? width * options.outHeight / options.outWidth : 0;

                                ivSpotImage.getLayoutParams().height = (int) height;
                                ivSpotImage.getLayoutParams().width = (int) width;

                                FrescoManager.fromFile(spotDetail.getPhoto())
                                        .resize(ivSpotImage.getLayoutParams().width, ivSpotImage.getLayoutParams().height)
                                        .autoRotate(true)
                                        .into(ivSpotImage);
                            }
                        } else {
                            ivSpotImage.getLayoutParams().height = (int) contentWidth;
                            ivSpotImage.getLayoutParams().width = (int) contentWidth;

                            FrescoManager.FrescoCreator frescoCreator = FrescoManager.fromResource(R.drawable.ic_default_img);
                            frescoCreator.resize((int)contentWidth, (int)contentWidth).autoRotate(true).into(ivSpotImage);
                        }
                    }
                }
                // An empty caption hides both the text and its flag icon. A caption hides the
                // bottom spacing view.
                if (TextUtils.isEmpty(spotDetail.getText())) {
                    tvSpotText.setVisibility(View.GONE);
                    ivSpotImageFlag.setVisibility(View.GONE);
                } else {
                    tvSpotText.setVisibility(View.VISIBLE);
                    ivSpotImageFlag.setVisibility(View.VISIBLE);
                    tvSpotText.setText(Utility.linkifyOblaRelUrls(spotDetail.getText(), context));
                    distanceTopView.setVisibility(View.GONE);
                }

                // Position equals size only on the last spot row, because spots sit at 1..size.
                // There the spacing view shows only when the caption is hidden; on every other
                // spot row it is hidden.
                if (position == getSpotDetails().size()){
                    if (tvSpotText.getVisibility() == View.GONE){
                        distanceTopView.setVisibility(View.VISIBLE);
                    }else {
                        distanceTopView.setVisibility(View.GONE);
                    }
                }else {
                    distanceTopView.setVisibility(View.GONE);
                }
            } else {
                ivSpotImage.setVisibility(View.GONE);
                tvSpotText.setVisibility(View.GONE);
            }

        } else if(getItemViewType(position) == 1){
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spot_detail_end_item, parent, false);
            }

             RelativeLayout rlTripPoiInfo = ViewHolder.get(convertView, R.id.rl_trip_info);
             TextView tvTripName = ViewHolder.get(convertView, R.id.tv_trip_name_bottom);
             SimpleDraweeView ivTripPhoto =  ViewHolder.get(convertView, R.id.iv_cover);

             LinearLayout llTripPoi = ViewHolder.get(convertView, R.id.ll_trip);
             TextView tvTripDes = ViewHolder.get(convertView, R.id.tv_trip_name_des);
             TextView tvPoiName = ViewHolder.get(convertView, R.id.tv_trip_name);
             TextView tvPoiTime = ViewHolder.get(convertView, R.id.tv_poi_time);
            View line = ViewHolder.get(convertView, R.id.line2);

            // The tour date is shown as year.month.day hour:minute. When parse gives null, the
            // time text keeps whatever it held before.
            Date date = ISODateUtils.parse(spotList.getDateTour());
            if (date != null) {
                tvPoiTime.setText(Utility.formatWithPattern(date.getTime(), "yyyy.MM.dd HH:mm"));
            }

            // The collection line appears only when the trip has a display name, and a tap on it
            // goes to onCollectionClick.
            if(!TextUtils.isEmpty(trip.getDisplayName())){
                tvTripDes.setText(context.getResources().getString(R.string.collections) + " ");
                tvPoiName.setText(trip.getDisplayName());
                llTripPoi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if(callback != null){
                            callback.onCollectionClick();
                        }
                    }
                });
            }else{
                llTripPoi.setVisibility(View.GONE);
            }

            // The link card and the divider line are never shown together. A target with a URL
            // shows the card and hides the line; otherwise the line shows.
            final TargetOblaRel target = spotList.getTarget();
            if(target != null && !TextUtils.isEmpty(target.getUrl())){
                rlTripPoiInfo.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                rlTripPoiInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Opens the target URL in WebViewActivity, passing the referrer only when
                        // one was given, then records an analytics event with the spot id through
                        // TCAgent.
                        String url = target.getUrl();
                        if (TextUtils.isEmpty(referrer)) {
                            WebViewActivity.launch(context, url);
                        } else {
                            WebViewActivity.launchWithReferrer(context, url, referrer);
                        }
                        String spotId = spotList.getSpotId();
                        TCAgent.onEvent(context, context.getString(R.string.tc_event_click_spottocityhunter), spotId);
                    }
                });

                tvTripName.setText(target.getTitle());
                // Without a cover URL the card uses a fixed local image. Both are requested at
                // contentWidth by coverHeight.
                String photo = target.getCover();
                if(!TextUtils.isEmpty(photo)){
                    ImageManager.showCoverImage(ivTripPhoto, R.drawable.img_one_spot_trip_bg, ImageManager.getRemoteUri(photo),
                            (int) contentWidth, coverHeight, false);
                }else{
                    ImageManager.showCoverImage(ivTripPhoto, R.drawable.img_one_spot_trip_bg, ImageManager.getLocalUri("bradtrip"),
                            (int) contentWidth, coverHeight, false);
                }
            }else{
                rlTripPoiInfo.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(position) == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spot_detail_photos, parent, false);
            }

             TextView detailLikeCount = ViewHolder.get(convertView, R.id.detail_like_count);
             TextView commentCount = ViewHolder.get(convertView, R.id.detail_comment_count);
             RecommendationAvatarLayout reatarLayout =  ViewHolder.get(convertView, R.id.detail_photos);

            // Nothing in this row is updated until setCommentData has supplied a list.
            if (commentList != null) {
                // With no likes, the avatar strip is hidden and the count shows 0. Otherwise all
                // liked users' avatars are passed in, and tapping one reports that user's id and
                // name.
                if (commentList.getLikeCount() == 0) {
                    reatarLayout.setVisibility(View.GONE);
                    detailLikeCount.setText(Html.fromHtml("<font color='#5C5C5C'> " + "0"
                            + " </font>"+ context.getResources().getString(R.string.detail_like_count,"")));
                } else {
                    detailLikeCount.setVisibility(View.VISIBLE);
                    reatarLayout.setVisibility(View.VISIBLE);
                    reatarLayout.setAvatars(commentList.getSpotLikes(), commentList.getSpotLikes().size());
                    reatarLayout.setmListener(new RecommendationAvatarLayout.OnAvatarClickListener() {
                        @Override
                        public void onAvatarClick(SpotComment spotComment) {
                            if (callback != null) {
                                callback.onCommentUserClick(spotComment.getId(), spotComment.getName());
                            }
                        }
                    });
                    detailLikeCount.setText(Html.fromHtml("<font color='#5C5C5C'> " + commentList.getLikeCount()
                            + " </font>"+ context.getResources().getString(R.string.detail_like_count,"")));
                }
                // Each count is built as HTML, with the number in grey ahead of a label from a
                // string resource formatted with an empty argument.
                commentCount.setText(Html.fromHtml("<font color='#5C5C5C'> " + commentList.getCommentCount()
                        + " </font>"+ context.getResources().getString(R.string.detail_comment_count,"")));
            }
        } else if (getItemViewType(position) == 3) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.spot_comment_item, parent, false);
            }
             SimpleDraweeView commentAvatar =  ViewHolder.get(convertView, R.id.iv_avatar);
             TextView commentName =  ViewHolder.get(convertView, R.id.tv_comment);
             TextView commentCreatetime= ViewHolder.get(convertView, R.id.tv_time);
            // Comments start after the header, the spots, the end row and the counts row. With 2
            // spots, position 5 is comment 0.
            int commentPosition = position - spotDetails.size() -3;
            commentName.setTag(commentPosition);

            if (commentList != null) {
                // Reads from commentList rather than the comments field; both come from the same
                // setCommentData call.
                final SpotCommentBean spotCommentbean = commentList.getComments().get(commentPosition);
                // A missing avatar URL shows the bundled avatar drawable. Both cases are drawn as
                // an avatarSize (36dp) square.
                if (!TextUtils.isEmpty(spotCommentbean.getNetUser().avatarNorm)) {
                    Uri avatarUrl = ImageManager.getRemoteUri(spotCommentbean.getNetUser().avatarNorm);
                    ImageManager.showAvatar(commentAvatar, avatarUrl, avatarSize, avatarSize, false);
                } else {
                    Uri resUrl = ImageManager.getResourceUri(context.getPackageName(), R.drawable.avatar);
                    ImageManager.showAvatar(commentAvatar, resUrl, avatarSize, avatarSize, false);
                }
                if (!TextUtils.isEmpty(spotCommentbean.getTime())) {
                    // getTime must hold a decimal long; otherwise Long.valueOf throws
                    // NumberFormatException. An empty time clears the text.
                    commentCreatetime.setText(Utility.formatRelativeTime(context, Long.valueOf(spotCommentbean.getTime())));
                } else {
                    commentCreatetime.setText("");
                }
                // The name and content are HTML-escaped and put into HTML, with the content in grey.
                commentName.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(spotCommentbean.getNetUser().name)) + ":" + "  " + "<font color='#5C5C5C'> " + TextUtils.htmlEncode(String.valueOf(spotCommentbean.getContent())) + "</font>"));
                // The id and name are copied into finals, so the listener set in this bind reports
                // the commenter shown in this bind.
                final long id = spotCommentbean.getNetUser().id;
                final String name = spotCommentbean.getNetUser().name;
                commentAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (callback != null) {
                            callback.onCommentUserClick(id, name);
                        }
                    }
                });
            }
        }
        return convertView;
    }
}
