/*
 * Full-screen viewer for one image named by the "url" extra, treated as a file path when the
 * "local" extra is true and as a remote address otherwise. onCreate reads the extras, starts a
 * Fresco load into the PhotoDraweeView with a screen-sized resize request and a progress bar
 * hidden at full drawable level, then builds a save dialog that a long press opens. Saving fetches
 * the bitmap again through FrescoManager and writes a JPEG into the album directory on a worker
 * thread. The outcome goes to messageHandler as arg1 3, with arg2 1 for success or 0 for failure.
 * Matrix helpers and a gesture listener toggle double-tap zoom between minScale and maxScale and
 * clamp dragging to the bounds that centerImage computes.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.bean.DrawweeProgressDrawable;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.http.LocalImageRequestBuilder;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.photodraweeview.PhotoDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Class ShowPhotoActivity.
 */
public class ShowPhotoActivity extends BaseActivity implements View.OnLongClickListener {
	
	/** The bitmap. */
	private Bitmap bitmap;
	
	/** The image matrix. */
	private Matrix imageMatrix;
	
	/** The screen width. */
	private int screenWidth;
	
	/** The screen height. */
	private int screenHeight;
	
	/** The min translate y. */
	private float minTranslateY;
	
	/** The max translate y. */
	private float maxTranslateY;
	
	/** The min translate x. */
	private float minTranslateX;
	
	/** The max translate x. */
	private float maxTranslateX;
	
	/** The activity. */
	private Activity activity;
	
	/** The photo view. */
	private PhotoDraweeView photoView;
	
	/** The url. */
	private String url;
	
	/** The is local. */
	private boolean isLocal;
	
	/** The save dialog. */
	private AlertDialog saveDialog;
	
	/** The last touch x. */
	private float lastTouchX;
	
	/** The last touch y. */
	private float lastTouchY;
	
	/** The min scale. */
	float minScale;
	
	/** The base translate x. */
	private float baseTranslateX;
	
	/** The base translate y. */
	private float baseTranslateY;
	
	/** The saved matrix. */
	private Matrix savedMatrix;
	
	/** The current touch x. */
	private float currentTouchX;
	
	/** The current touch y. */
	private float currentTouchY;
	
	/** The mode none. */
	private final int modeNone = 0;
	
	/** The mode drag. */
	private final int modeDrag = 2;
	
	/** The mode zoom. */
	private final int modeZoom = 3;
	
	/** The mode click. */
	private final int modeClick = 0;
	
	/** The mode single. */
	private final int modeSingle = 1;
	
	/** The mode idle. */
	private final int modeIdle = 0;
	
	/** The mode active. */
	private final int modeActive = 1;
	
	/** The max scale. */
	private float maxScale = 3f;
	
	/** The is zoomed. */
	private Boolean isZoomed = false;
	
	/** The long press mode. */
	private int longPressMode = modeActive;
	
	/** The saved path. */
	private String savedPath;
	
	/** The can scroll x. */
	private Boolean canScrollX = false;
	
	/** The can scroll y. */
	private Boolean canScrollY = false;
	
	/** The matrix values. */
	private final float[] matrixValues = new float[9];
	
	/** The message handler. */
	private Handler messageHandler = new Handler() {
		// Only messages with arg1 3 are handled: arg2 1 carries the saved file path in obj and
		// shows it in a long toast, and any other arg2 shows the failure text. The Handler is
		// created with the activity, so these toasts run on its thread and not on the save thread.
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 3) {

				if (msg.arg2 == 1) {
					// savedPath holds the most recent successful path and is written only here.
					savedPath = (String) msg.obj;
					Utility.showToastByLength(activity, getString(R.string.tv_save_photo_path, savedPath),
							Toast.LENGTH_LONG);
				} else {
					Utility.showToastMessage(getApplicationContext(),
							getString(R.string.save_failed));
				}
			}
		}

	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo_activity);
		// The listeners and the handler use activity to show toasts and to call finish.
		activity = this;

		// readIntentExtras must run before loadPhoto, which reads url and isLocal.
		readIntentExtras();
		
		loadPhoto();

		String[] items = new String[] { getString(R.string.dialog_btn_save_camera) };

		// The dialog message shows the album directory's absolute path, which is the same
		// directory savePhoto writes into.
		saveDialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
				.setTitle(R.string.tv_prompt)
				.setMessage(getString(R.string.tv_confirm_save,
						PathUtility.getAlbumDir().getAbsolutePath())).create();

		// This must come after loadPhoto, which assigns photoView, and after the dialog is built
		// above, because both objects are used by setupDialogButtons.
		setupDialogButtons();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only if it is set and not already recycled, and the reference is
		// then cleared so later checks see null.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Load photo.
	 */
	private void loadPhoto() {
		photoView = (PhotoDraweeView) findViewById(R.id.ivPhoto);
		// Local paths go through toFileUri, which may return null, and the viewer closes in that
		// case. Remote URLs go through toUri, and loadImageFromUri ignores a null result.
		if (isLocal) {
			Uri uri = ImageManager.toFileUri(url);
			if (uri == null) {
				Utility.showToast(activity, R.string.toast_photo_not_ready);
				finish();
			} else {
				loadImageFromUri(uri);
			}
		} else {
			loadImageFromUri(ImageManager.toUri(url));
		}
	}

	/**
	 * Sets the up dialog buttons.
	 */
	private void setupDialogButtons() {
		// A long click on the photo opens the save dialog through onLongClick.
		photoView.setOnLongClickListener(this);
		saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.btn_cancel), createCloseDialogListener());
		saveDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.save), createSaveListener());
	}

	/**
	 * Creates the close dialog listener.
	 *
	 * @return the dialog interface. on click listener
	 */
	private DialogInterface.OnClickListener createCloseDialogListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				if (saveDialog.isShowing()) {
					saveDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Creates the save listener.
	 *
	 * @return the dialog interface. on click listener
	 */
	private DialogInterface.OnClickListener createSaveListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				// The URI is rebuilt from url on each save, using the same local/remote choice as
				// loadPhoto.
				if (isLocal) {
					Uri uri = ImageManager.toFileUri(url);
					savePhoto(uri);
				} else {
					Uri uri = ImageManager.toUri(url);
					savePhoto(uri);
				}

				if (saveDialog.isShowing()) {
					saveDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Save photo.
	 *
	 * @param uri the uri
	 */
	public void savePhoto(Uri uri) {
		// fetchBitmap hands the decoded bitmap to the listener. onSuccess passes it through
		// BitmapUtil.copyBitmap and gives only the result to the worker thread.
		FrescoManager.fromUri(uri).fetchBitmap(this, new ImageResponseListener() {
			@Override
			public void onSuccess(Bitmap loaded) {
				final Bitmap copied = BitmapUtil.copyBitmap(loaded);
				// File work runs on a new thread and reports back only through messageHandler,
				// never touching views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A null or recycled bitmap is reported as failure (arg2 0) before any
						// file is touched.
						if (copied == null || copied.isRecycled()) {
							Message failMsg = new Message();
							failMsg.arg1 = 3;
							failMsg.arg2 = 0;
							messageHandler.sendMessage(failMsg);
							return;
						}
						File dir = PathUtility.getAlbumDir();
						// The name is the md5 of url plus ".jpg", so saving the same url twice
						// targets the same file. An existing file is deleted first so that
						// createNewFile can create it again.
						File to = new File(dir.getPath() + File.separator
								+ Utility.md5(url) + ".jpg");
						if (to.exists()) {
							to.delete();
						}
						// Any IOException from creating, opening, flushing or closing the file
						// goes to the catch, which sends a failure message.
						try {
							if (to.createNewFile()) {
								FileOutputStream fileOutputStream = new FileOutputStream(to);
								if (copied != null && !copied.isRecycled()) {
									// JPEG at quality 100; a null or recycled copy is reported
									// as a failure before the file is created.
									copied.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
								}
								fileOutputStream.flush();
								fileOutputStream.close();
							}
							// The path is handed to the media scanner so the image is indexed,
							// then sent to the handler as a success message with arg2 1 and the
							// path in obj.
							String path = to.getAbsolutePath();
							if (!TextUtils.isEmpty(path)) {
								scanMediaFile(path);
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = path;
								msg.arg2 = 1;
								messageHandler.sendMessage(msg);
							}
						} catch (IOException e) {
							Log.i("test", "IOException");
							Message msg = new Message();
							msg.arg1 = 3;
							msg.arg2 = 0;
							messageHandler.sendMessage(msg);
						}
					}
				}).start();
			}

			@Override
			public void onFailure() {
				// A failed fetch sends the same failure message as the worker thread, so the user
				// sees the same toast for either cause.
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = 0;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Scan media file.
	 *
	 * @param path the path
	 */
	private void scanMediaFile(String path) {
		// The MIME type and completion callback are both null, so the scanner infers the type from
		// the file and reports nothing back.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { path }, null, null);
	}

	/**
	 * Read intent extras.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// isLocal defaults to false, so a missing flag means a remote load.
		isLocal = intent.getBooleanExtra("local", false);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v) {
		// The dialog is shown through Utility only when it is not already showing, so repeated
		// long clicks don't stack it. Returning false reports the long click as not consumed.
		if (!saveDialog.isShowing())
		Utility.showDialogWithOblaRelStyle(saveDialog);
		

		return false;
	}

	/**
	 * Gets the matrix value.
	 *
	 * @param matrix the matrix
	 * @param index the index
	 * @return the matrix value
	 */
	protected float getMatrixValue(Matrix matrix, int index) {

		// Fills the shared matrixValues field, which every call reuses, and returns one entry
		// indexed by a Matrix constant such as MSCALE_X.
		matrix.getValues(matrixValues);

		return matrixValues[index];
	}

	/**
	 * Gets the matrix scale.
	 *
	 * @param matrix the matrix
	 * @return the matrix scale
	 */
	protected float getMatrixScale(Matrix matrix) {
		// For matrices with equal x and y scale and no rotation, which is how the gesture code
		// builds them, MSCALE_X equals the zoom factor.
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Center image.
	 *
	 * @param mode the mode
	 */
	private void centerImage(int mode) {
		// Without a bitmap the activity shows the not-ready toast and finishes instead of
		// positioning the image.
		if (bitmap == null) {
			Utility.showToast(activity, R.string.toast_photo_not_ready);
			finish();
		} else {
			Matrix m = new Matrix();
			m.set(imageMatrix);
			// The bitmap's bounds are mapped through a copy of imageMatrix to get its on-screen
			// rectangle at the current scale and translation.
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

			m.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			float deltaX = 0, deltaY = 0;
			// When the image is taller than the screen, vertical scrolling is allowed within
			// [-(height - screenHeight), 0], and a gap at the top or bottom is closed. Mode 1
			// instead shifts by half the overflow: height 3000 and screenHeight 2000 give deltaY
			// -500.
			if (height > screenHeight) {

				this.minTranslateY = -(height - screenHeight);
				this.maxTranslateY = 0;
				canScrollY = true;

				if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < screenHeight) {
					deltaY = screenHeight - rect.bottom;
				}

				if (mode == 1) {
					deltaY = -(height - screenHeight) / 2.0f;
				}
			} else {
				canScrollY = false;
				// When the image is shorter than the screen, scrolling is off and the image is
				// centred. For example, height 1000, screenHeight 2000 and top 0 give deltaY 500.
				deltaY = -(height - screenHeight) / 2.0f - rect.top;
			}

			// The horizontal axis follows the same rules, using width, screenWidth, left and
			// right.
			if (width > screenWidth) {
				this.minTranslateX = -(width - screenWidth);
				this.maxTranslateX = 0;
				canScrollX = true;

				if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < screenWidth) {
					deltaX = screenWidth - rect.right;
				}

				if (mode == 1) {
					deltaX = -(width - screenWidth) / 2.0f;
				}
			} else {
				canScrollX = false;
				deltaX = -(width - screenWidth) / 2.0f - rect.left;
			}

			// The delta is posted onto the existing matrix, so it is relative to the current
			// translation. MATRIX scale type makes the view draw with imageMatrix as set.
			imageMatrix.postTranslate(deltaX, deltaY);
			photoView.setImageMatrix(imageMatrix);
			photoView.setScaleType(ImageView.ScaleType.MATRIX);
		}
	}

	/**
	 * A double tap toggles zoom, a confirmed single tap closes the viewer, scrolling drags a
	 * zoomed image within bounds, and a long press opens the save dialog. Every callback that
	 * returns a value returns false.
	 */
	private class MyGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Below maxScale, the matrix is rebuilt from scratch at maxScale and centred with mode
			// 1. Otherwise it is reset to minScale plus the base translation.
			if (getMatrixScale(imageMatrix) < maxScale) {

				imageMatrix.reset();
				imageMatrix.postScale(maxScale, maxScale);

				photoView.setScaleType(ImageView.ScaleType.MATRIX);

				photoView.setImageMatrix(imageMatrix);

				// savedMatrix is set before centring, so it holds the zoom scale without the
				// centring translation.
				savedMatrix.set(imageMatrix);

				centerImage(1);

				// isZoomed gates onScroll, so dragging applies only while zoomed.
				isZoomed = true;
			} else {
				imageMatrix.reset();
				imageMatrix.postScale(minScale, minScale);
				imageMatrix.postTranslate(baseTranslateX, baseTranslateY);

				isZoomed = false;

				photoView.setImageMatrix(imageMatrix);
			}

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap, one that is not part of a double tap, closes the viewer.
			activity.finish();
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float dx = 0, dy = 0;
			// Dragging works only when zoomed and at least one axis overflows the screen. The step
			// is the raw-coordinate change since lastTouchX/Y, clamped so the translation stays
			// within [minTranslate, maxTranslate]. For example, translation -100, minTranslateX
			// -500 and dx -450 give dx -400.
			if ((canScrollX || canScrollY) && isZoomed) {
				float[] matrixTranslation = getMatrixTranslation(imageMatrix);

				if (canScrollX) {
					currentTouchX = e2.getRawX();
					dx = currentTouchX - lastTouchX;
					if (matrixTranslation[0] + dx <= minTranslateX) {
						dx = minTranslateX - matrixTranslation[0];
					}
					if (matrixTranslation[0] + dx >= maxTranslateX) {
						dx = maxTranslateX - matrixTranslation[0];
					}
				}

				if (canScrollY) {
					currentTouchY = e2.getRawY();
					dy = currentTouchY - lastTouchY;
					if (matrixTranslation[1] + dy <= minTranslateY) {
						dy = minTranslateY - matrixTranslation[1];
					}
					if (matrixTranslation[1] + dy >= maxTranslateY) {
						dy = maxTranslateY - matrixTranslation[1];
					}
				}

				imageMatrix.postTranslate(dx, dy);
				// Both last positions are updated even when one axis did not scroll. For that
				// axis, currentTouch still holds its earlier value.
				lastTouchX = currentTouchX;
				lastTouchY = currentTouchY;
				photoView.setImageMatrix(imageMatrix);
				photoView.setScaleType(ImageView.ScaleType.MATRIX);
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// The dialog is skipped if it is already showing, if longPressMode is not modeActive,
			// or if the activity is finishing, since showing a dialog on a finishing window can
			// fail.
			if (!saveDialog.isShowing() && longPressMode == modeActive && !isFinishing()) {
				saveDialog.show();
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

	/**
	 * The Class MultiTouchGestureDetector.
	 */
	public class MultiTouchGestureDetector {
		
		/** The pointer count. */
		int pointerCount = 0;
		
		/** The start point. */
		PointF startPoint = new PointF();
		
		/** The current point. */
		PointF currentPoint = new PointF();
		
		/** The scale factor. */
		float scaleFactor = 1.0f;
		
		/**
		 * Instantiates a new multi touch gesture detector.
		 */
		public MultiTouchGestureDetector() {

		}
	}

	/**
	 * Gets the matrix translation.
	 *
	 * @param matrix the matrix
	 * @return the matrix translation
	 */
	private float[] getMatrixTranslation(Matrix matrix) {
		// Reads MTRANS_X (index 2) and MTRANS_Y (index 5) into a new {x, y} array, using its own
		// buffer instead of matrixValues.
		float values[] = new float[9];
		matrix.getValues(values);

		float[] translation = new float[2];

		translation[0] = values[2];
		translation[1] = values[5];

		return translation;
	}

	/**
	 * Load image from uri.
	 *
	 * @param uri the uri
	 */
	private void loadImageFromUri(final Uri uri) {
		// A null uri is ignored: nothing loads and the progress bar keeps its layout visibility.
		if (uri != null) {
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pbDownloadImg);
			progressBar.setVisibility(View.VISIBLE);

			// The request asks the pipeline to resize to the screen dimensions and allows
			// thumbnail previews before the full image.
			ImageRequest request = LocalImageRequestBuilder
					.of(uri)
					.setResizeOptions(new ResizeOptions(DisplayUtils.getScreenWidth(getApplicationContext()),
							DisplayUtils.getScreenHeight(getApplicationContext())))
					.setThumbnailPreviewsEnabled(true).build();

			PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
			controller.setImageRequest(request);
			// The view's current controller is passed so the builder can reuse it.
			controller.setOldController(photoView.getController());
			controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
					super.onFinalImageSet(id, imageInfo, anim);

					// When the final image arrives, photoView.update receives its width and
					// height. A null ImageInfo skips this.
					if (imageInfo == null) {
						return;
					}

					photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
				}

				@Override
				public void onFailure(String id, Throwable throwable) {
					// On failure the progress bar is hidden and a load-failure toast appears, but
					// the viewer stays open.
					progressBar.setVisibility(View.GONE);

					Utility.showToastMessage(getApplicationContext(),getString(R.string.toast_image_load_fail));
				}
			});

			//noinspection ResourceType
			photoView.getHierarchy().setProgressBarImage(new DrawweeProgressDrawable() {
				@Override
				protected boolean onLevelChange(int level) {
					// 10000 is a Drawable's maximum level, reached when loading completes, and at
					// that point the separate ProgressBar view is hidden.
					if (level == 10000) {
						progressBar.setVisibility(View.GONE);
					}
					return super.onLevelChange(level);
				}
			});

			// Setting the built controller starts the load, so the listener and progress drawable
			// must already be in place.
			photoView.setController(controller.build());
		}
	}
}
