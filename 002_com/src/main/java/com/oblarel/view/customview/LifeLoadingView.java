/*
 * An ImageView that plays a two-stage loading animation driven by messages to its own Handler.
 * prepareAnimation collapses the view to zero width and grows it step by step until the width
 * reaches 500, then reports drawEnd. startAnimation walks a point along x, adding smoothed path
 * segments that onDraw strokes into an off-screen mask, and reports animEnd and clearEnd after x
 * passes 500. The cover image and its drawing offset depend on whether the view's id is
 * view_load_long or view_load_short. The view must sit in a LinearLayout, and an AnimationControl
 * must be set before either stage ends.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblarel.R;
import com.oblarel.utility.Utility;

public class LifeLoadingView extends ImageView {
    /**
     * Decoded once in init from a drawable chosen by view id, and reused by prepareAnimation to
     * rebuild the mask.
     */
    public Bitmap coverBitmap;
    public int screenWidth, screenHeight;
    /**
     * Draws into maskBitmap. onDraw strokes maskPath into it only after the bitmap has been drawn,
     * so each new stroke shows on the following frame.
     */
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private Path maskPath;
    private Paint maskPaint;
    /**
     * End point of the last accepted path segment; resetPath sets it back to 0.
     */
    private float lastX, lastY;
    /**
     * type is passed back unchanged in every AnimationControl callback.
     */
    private int type,coverWidth;
    private AnimationControl animationControl;

    public void setAnimationControl(AnimationControl animationControl) {
        this.animationControl = animationControl;
    }

    public LifeLoadingView(Context context) {
        super(context);
        this.init();
    }

    public LifeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * Starts stage two at x = 0. Each step advances x by 10 dp until x exceeds 500.
     */
    public void startAnimation(){
        Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.what = 1;
        animHandler.sendMessage(msg);
    }

    /**
     * Rebuilds the mask, which clears earlier strokes, and restarts the grow stage from width 0.
     * The height stays fixed at 20 dp throughout.
     */
    public void prepareAnimation(){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
        params.width = 0;
        params.height = Utility.dipToPx(this.getContext(), 20);
        this.setLayoutParams(params);

        setCoverBitmap(coverBitmap);
        invalidate();

        Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.what = 0;
        animHandler.sendMessage(msg);
    }

    private void init() {

        this.setFocusable(true);
        this.initScreenSize();
        coverBitmap = createCoverBitmap();
        setCoverBitmap(coverBitmap);


    }

    /**
     * The screen width in pixels sets the width of the mask bitmap, which is 20 dp tall.
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = this.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
    /**
     * Also sets coverWidth: 68 dp for the long variant and 35 dp otherwise. A view made with the
     * Context-only constructor has no id yet, so it gets the short image.
     */
    public Bitmap createCoverBitmap(){
        Bitmap bitmap;
        if(this.getId() == R.id.view_load_long){
            coverWidth = Utility.dipToPx(this.getContext(), 68);
            bitmap = BitmapFactory.decodeResource(this.getResources(),  R.drawable.img_life_long);
        }else{
            coverWidth = Utility.dipToPx(this.getContext(), 35);
            bitmap = BitmapFactory.decodeResource(this.getResources(),  R.drawable.img_life_short);
        }

        return bitmap;
    }

    /**
     * Replaces the paint, path and mask on every call, so strokes drawn so far are lost. The paint
     * uses DST_IN with alpha 0, so stroking the path clears mask pixels under a 100 px wide
     * stroke.
     */
    public  void  setCoverBitmap(Bitmap bitmap){
        maskPaint = new Paint();
        maskPaint.setAlpha(0);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.BEVEL);
        maskPaint.setStrokeCap(Paint.Cap.SQUARE);
        maskPaint.setStrokeWidth(100);
        maskPath = new Path();
        maskBitmap = Bitmap.createBitmap(screenWidth, Utility.dipToPx(this.getContext(), 20),
                Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offsets are raw pixels, not dp, so the mask position does not scale with screen
        // density.
        if(this.getId() == R.id.view_load_short){
            canvas.drawBitmap(maskBitmap, 65, 0f, null);
        }else{
            canvas.drawBitmap(maskBitmap, 50, 0f, null);
        }
        maskCanvas.drawPath(maskPath, maskPaint);

        super.onDraw(canvas);
    }

    /**
     * Ignores points closer than 4 px on both axes. Otherwise it adds a quadratic segment that
     * uses the previous point as control and the midpoint as end. For example, last (0,0) and new
     * (20,0) add a curve to (10,0), and the last point becomes (20,0).
     */
    public void addSmoothPoint(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            maskPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    public void resetPath(){
        lastX=0;
        lastY=0;
        maskPath.reset();

    }
    interface AnimationControl {
        void drawEnd(int type);
        void animEnd(int type);
        void clearEnd(int type);
    }
    public void  setType(int type){
        this.type = type;
    }

    /**
     * Uses the looper of the thread that builds the view, so construction must happen on a looper
     * thread such as the UI thread. Each step sends the next message with no delay.
     */
    private Handler animHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){ //准备并绘制封面图过程
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) LifeLoadingView.this.getLayoutParams();
                lp.width = msg.arg1;
                lp.height = Utility.dipToPx(LifeLoadingView.this.getContext(), 20);
                LifeLoadingView.this.setLayoutParams(lp);
                Message message = Message.obtain();

                int index = msg.arg1;
                message.what = 0;
                // Example at density 2: the width grows 0, 14, 28 and so on up to 490, then to
                // 504, the first value at or above 500. At that point the path is reset and
                // drawEnd fires.
                if(index < 500){
                    message.arg1 = index + Utility.dipToPx(LifeLoadingView.this.getContext(), 7);
                    animHandler.sendMessage(message);
                }else if(index >= 500){
                    resetPath();
                    animationControl.drawEnd(type);
                    return;
                }

            }else if(msg.what == 1){
                if(msg.arg1 >= 0){
                    addSmoothPoint(msg.arg1, 0);
                    invalidate();
                }
                int index = msg.arg1;
                Message message = Message.obtain();
                message.what = 1;
                // Example at density 2: x goes 0, 20 and so on up to 500, then 520. At 500 another
                // step is still scheduled; at 520 the point is added, animEnd and clearEnd fire,
                // and no further message is sent.
                if(index <= 500){
                    message.arg1 = index + Utility.dipToPx(LifeLoadingView.this.getContext(), 10);
                    animHandler.sendMessage(message);

                }else if(index > 500){
                    animationControl.animEnd(type);
                    animationControl.clearEnd(type);
                }
            }
        }
    };

}
