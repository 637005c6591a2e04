/*
 * Two-state switch drawn entirely from bitmaps, where a thumb image slides over a track between a
 * left and a right icon. The state lives in its own checked field, not in CheckBox's. init picks
 * the bitmap set and geometry from the mode, which comes from the SwitchButton styled attribute or
 * the constructor. onTouchEvent turns drags and taps into animateTo calls, and AutoSwitchAnimation
 * steps the thumb frame by frame until it reaches an end, then commits the state through
 * setChecked, which notifies the OnSwitchChangeListener. position runs from minPosition to
 * maxPosition, and each draw derives the thumb's left edge from it through toThumbX.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.oblarel.R;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;

public class SwitchButtonView extends CheckBox {
    /**
     * Mode codes are compared with the SwitchButton attribute value, and each one selects a bitmap
     * set in init.
     */
    private static int MODE_TRACK = 1;
    private static int MODE_COMMENT = 4;
    private static int MODE_UNREAD = 2;
    public static int MODE_HOME = 3;

    private int mode;

    /**
     * Positions track the thumb's right edge: minPosition is the thumb width and maxPosition the
     * view width, so toThumbX maps them to left edges 0 and thumbMaxX.
     */
    private float minPosition;
    private float maxPosition;
    private float thumbMaxX;
    /**
     * Signed animation speed in pixels per second; its sign sets the direction of travel.
     */
    private float speed;
    private float thumbTop;
    private float iconLeft;
    private float iconRight;
    private float iconTop;
    private float viewWidth;
    private float viewHeight;
    private float topPadding;

    private float animPosition;

    /**
     * Guards setChecked against re-entrant listener notification.
     */
    private boolean notifying;
    /**
     * True while a drag holds the thumb's right edge past the middle of the travel range.
     */
    private boolean dragChecked;

    private float downX;
    private float downY;
    private float dragStartPosition;
    private float position;
    private float thumbX;
    private float thumbWidth;

    private Bitmap trackBitmap;
    private Bitmap thumbBitmap;

    private Bitmap leftBitmap;
    private Bitmap leftPressedBitmap;
    private Bitmap rightBitmap;
    private Bitmap rightPressedBitmap;

    private boolean checked;
    private OnSwitchChangeListener switchListener;
    private Paint paint;
    private PerformClick performClickTask;
    private int tapTimeout;
    private int touchSlop;
    private ViewParent parentView;
    /**
     * Animation speed in pixels per second: the 750 design width scaled by screen density, so
     * density 2 gives 1500, which moves the thumb 24 px per 16 ms frame.
     */
    private float maxDistance;
    private boolean animating = true;
    private AutoSwitchAnimation currentAnimation;
    private final float designWidth = 750.0F;

    public SwitchButtonView(Context context) {
        this(context, SwitchButtonView.MODE_TRACK, false);
    }

    public SwitchButtonView(Context context, int mode, boolean checked) {
        super(context);
        this.init(context, mode, null, checked);
    }

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, SwitchButtonView.MODE_TRACK, attrs, false);
    }

    private void init(Context context, int defaultMode, AttributeSet attrs, boolean isChecked) {
        paint = new Paint();
        Resources res = context.getResources();
        // A touch counts as a tap only if it is released within the pressed-state duration plus
        // the tap timeout.
        tapTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxDistance = (int) (getResources().getDisplayMetrics().density * designWidth + 0.5F);
        topPadding = 0;

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);

            // Attribute index 0 of the SwitchButton styleable holds the mode; when it is absent,
            // the constructor's default is used.
            mode = a.getInteger(0, defaultMode);

            a.recycle();
        } else {
            mode = defaultMode;
        }


        if (mode == MODE_TRACK) {
            trackBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_track_switch_frame);
            thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_track_switch_white_frame);
            leftPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_track_car_pressed);
            rightPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_track_walk_pressed);
            leftBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_track_car_normal);
            rightBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_track_walk_normal);
        } else if (mode == MODE_COMMENT) {
            trackBitmap = BitmapFactory.decodeResource(res, R.drawable.transparent_frame_wide);
            thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.white_frame_wide);
            leftPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.received_comment_pressed);
            rightPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.sended_comment_pressed);
            leftBitmap = BitmapFactory.decodeResource(res, R.drawable.received_comment);
            rightBitmap = BitmapFactory.decodeResource(res, R.drawable.sended_comment);
        } else if (mode == MODE_UNREAD) {
            trackBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_transparent_frame);
            thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_white_frame);
            leftPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_white_frame);
            rightPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_white_frame);
            leftBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_white_frame);
            rightBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_white_frame);
        } else if (mode == MODE_HOME) {
            trackBitmap = BitmapFactory.decodeResource(res, R.drawable.unread_transparent_frame);
            thumbBitmap = BitmapFactory.decodeResource(res, R.drawable.city_filter_tab_bg);
            leftPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.home_pressed);
            rightPressedBitmap = BitmapFactory.decodeResource(res, R.drawable.oversea_pressed);
            leftBitmap = BitmapFactory.decodeResource(res, R.drawable.home_normal);
            rightBitmap = BitmapFactory.decodeResource(res, R.drawable.oversea_normal);
        }

        if (mode == MODE_HOME) {
            // MODE_HOME takes a fixed 116 x 40 dp size and centres the thumb and icons vertically
            // in it; the other modes size the view to the track bitmap.
            viewWidth = DisplayUtils.dpToPx(context, 116.0F);
            viewHeight = DisplayUtils.dpToPx(context, 40.0F);
            thumbTop = (viewHeight - thumbBitmap.getHeight()) / 2.0F + topPadding;
            iconTop = (viewHeight - leftPressedBitmap.getHeight()) / 2.0F + topPadding;

            thumbWidth = thumbBitmap.getWidth();
            minPosition = thumbWidth;
            maxPosition = viewWidth;
            checked = isChecked;
            position = checked ? maxPosition : minPosition;
            thumbX = toThumbX(position);
            // The left icon is centred over the thumb at its left rest spot, and the right icon is
            // centred the same way one thumb width further along.
            iconLeft = Math.round((thumbBitmap.getWidth() - leftPressedBitmap.getWidth()) / 2);
            iconRight = thumbBitmap.getWidth() + (thumbBitmap.getWidth() - rightPressedBitmap.getWidth()) / 2;
            thumbMaxX = viewWidth - thumbBitmap.getWidth();
        } else {
            thumbTop = (trackBitmap.getHeight() - thumbBitmap.getHeight()) / 2 + topPadding;
            iconTop = (trackBitmap.getHeight() - leftPressedBitmap.getHeight()) / 2 + topPadding;

            viewWidth = trackBitmap.getWidth();
            viewHeight = trackBitmap.getHeight();

            thumbWidth = thumbBitmap.getWidth();
            minPosition = thumbWidth;
            maxPosition = viewWidth;
            checked = isChecked;
            position = checked ? maxPosition : minPosition;
            thumbX = toThumbX(position);

            iconLeft = Math.round((thumbBitmap.getWidth() - leftPressedBitmap.getWidth()) / 2);
            // The right icon offset differs per mode: half the track width for MODE_TRACK, the
            // full thumb travel for MODE_COMMENT, and otherwise the right icon width plus half the
            // track, a value onDraw does not use for MODE_UNREAD.
            if (mode == MODE_TRACK) {
                iconRight = iconLeft + trackBitmap.getWidth() / 2;
            } else if (mode == MODE_COMMENT) {
                iconRight = iconLeft + (viewWidth - thumbWidth);
            } else {
                iconRight = rightPressedBitmap.getWidth() + trackBitmap.getWidth() / 2;
            }
            thumbMaxX = trackBitmap.getWidth() - thumbBitmap.getWidth();
        }

    }

    public void setOnSwitchListener(OnSwitchChangeListener onSwitchListener) {
        this.switchListener = onSwitchListener;
    }

    /**
     * Reports the checked field that setChecked maintains; CheckBox's internal state is not read
     * here.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float eventX = event.getX();
        final float eventY = event.getY();
        float willMoveX;
        float willMoveY;
        long strokeTime;
        long updownTime;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Stops a scrolling parent from taking over the drag and halts any running
                // animation. The drag starts from the committed state's rest spot, not from
                // wherever an animation left the thumb.
                disallowParentIntercept();
                cancelAnimation();
                downX = eventX;
                downY = eventY;
                dragStartPosition = checked ? maxPosition : minPosition;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                willMoveX = Math.abs(eventX - downX);
                willMoveY = Math.abs(eventY - downY);
                strokeTime = event.getEventTime();
                updownTime = event.getDownTime();

                // The thumb follows the finger's horizontal offset from the down point, clamped to
                // the travel range. For example, with min 50, max 200, a start at 50 and a 90 px
                // move, position is 140, which is past the midpoint 125, so dragChecked becomes
                // true.
                position = dragStartPosition + event.getX() - downX;

	            Logger.log("debug", "switchPos=" + position);
                if (position <= minPosition) {
                    position = minPosition;
                }
                if (position >= maxPosition) {
                    position = maxPosition;
                }
                dragChecked = position > maxPosition + (minPosition - maxPosition) / 2;
                thumbX = toThumbX(position);
                break;
            case MotionEvent.ACTION_UP:
                strokeTime = event.getEventTime();
                updownTime = event.getDownTime();
                long holdTime = strokeTime - updownTime;
                float willMoveX1 = Math.abs(eventX - downX);
                float willMoveY1 = Math.abs(eventY - downY);
                // Movement under the touch slop on both axes plus a short hold makes a tap. The
                // tap is posted as PerformClick so it runs after this event, or it is called at
                // once if posting fails. Anything else settles the thumb toward one side.
                if (willMoveY1 < touchSlop && willMoveX1 < touchSlop && holdTime < tapTimeout) {
                    if (performClickTask == null) {
                        performClickTask = new PerformClick();
                    }
                    if (!post(performClickTask)) {
                        performClick();
                    }
                } else {
                    // animateTo(false) moves toward maxPosition and ends checked, so passing
                    // !dragChecked carries the thumb to the half it was released in.
                    animateTo(!dragChecked);
                }
                break;
        }

        // Redraws after each event; the event counts as consumed only while the view is enabled.
        invalidate();
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // Toggles the state: a checked switch animates toward minPosition and ends unchecked, and
        // an unchecked one goes the other way.
        animateTo(checked);
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        float mLeft;
        mLeft = 5;
        if (mode != MODE_HOME) {
            canvas.drawBitmap(trackBitmap, 0, topPadding, paint);
        }

        // MODE_TRACK insets the thumb 5 px from whichever end it rests at, then clamps it to
        // between 5 and thumbMaxX - 5. With thumbMaxX 150, checked at thumbX 150 draws at 145 and
        // unchecked at 0 draws at 5.
        if (mode == MODE_TRACK) {
            if (checked) {
                mLeft = thumbX - mLeft;
            } else {
                mLeft = thumbX + mLeft;
            }

            float bLeft = Math.max(mLeft, 5);
            bLeft = Math.min(bLeft, thumbMaxX - 5);

            canvas.drawBitmap(thumbBitmap, bLeft, thumbTop, paint);
        } else {
            canvas.drawBitmap(thumbBitmap, thumbX, thumbTop, paint);
        }

        // Checked highlights the right icon and unchecked highlights the left; MODE_UNREAD draws
        // no icons.
        if (mode != MODE_UNREAD) {
            if (checked) {
                canvas.drawBitmap(leftBitmap, iconLeft, iconTop, paint);
                canvas.drawBitmap(rightPressedBitmap, iconRight, iconTop, paint);
            } else {
                canvas.drawBitmap(leftPressedBitmap, iconLeft, iconTop, paint);
                canvas.drawBitmap(rightBitmap, iconRight, iconTop, paint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is fixed by init, with topPadding added above and
        // below.
        setMeasuredDimension((int) viewWidth, (int) (viewHeight + topPadding * 2));
    }
    @Override
    public void setChecked(boolean flag) {
        if (checked != flag) {
            checked = flag;
            // State and thumb are updated before the guard, so a setChecked made from inside the
            // listener still takes effect but does not notify again.
            position = checked ? maxPosition : minPosition;
            thumbX = toThumbX(position);
            invalidate();
            if (notifying) {
                return;
            } else {
                notifying = true;
            }
            if (switchListener != null) {
                switchListener.onSwitchChanged(this, checked);
            }
            notifying = false;
        }
    }
    private void setCheckedDelayed(final boolean flag) {
        // The commit is posted 10 ms later rather than made inside the animation frame.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(flag);
            }
        }, 10L);
    }

    private float toThumbX(float pos) {
        return pos - thumbWidth;
    }


    private final class PerformClick implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

    private void disallowParentIntercept() {
        parentView = getParent();
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(SwitchButtonView v, boolean flag);
    }
    private final class AutoSwitchAnimation implements Runnable {
        @Override
        public void run() {
            // A frame stops when the animation was cancelled or a newer animateTo has replaced
            // this runnable.
            if (!animating || this != currentAnimation) {
                return;
            }
            // Advances by speed times a 16 ms frame. Reaching either end cancels further frames,
            // pins the position and schedules the matching state. That last frame still draws and
            // requests one more run, which then returns at the guard.
            animPosition = animPosition + speed * 16.0F / 1000.0F;
            if (animPosition >= maxPosition) {
                cancelAnimation();
                animPosition = maxPosition;
                setCheckedDelayed(true);
            } else if (animPosition <= minPosition) {
                cancelAnimation();
                animPosition = minPosition;
                setCheckedDelayed(false);
            }
            position = animPosition;
            thumbX = toThumbX(position);
            invalidate();
            FrameAnimationController.requestAnimationFrame(this);
        }
    }
    private void animateTo(boolean toChecked) {
        animating = true;
        // Negative speed runs toward minPosition (unchecked) and positive speed toward maxPosition
        // (checked). The first step runs synchronously here.
        speed = toChecked ? -maxDistance : maxDistance;
        animPosition = position;
        currentAnimation = new AutoSwitchAnimation();
        currentAnimation.run();
    }
    private void cancelAnimation() {
        // Only clears the flag; the pending frame sees it and stops.
        animating = false;
    }
}
