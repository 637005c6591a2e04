/*
 * Creates a new story collection (trip) or edits the one passed in the "trip" extra; the user sets
 * a name, a public or self-only flag and an optional cover. On submit the name is checked, then a
 * blocking loading state is shown and the trip goes to NetTripManager.saveTrip. On success the
 * server's fields are copied into the trip. The screen then finishes at once, reuses a remote
 * cover, or uploads a local cover first. The result goes to the UploadManagerSpot singleton and
 * result code 100, while failures pass through handleError to the Handler, which resets trip state
 * and shows a toast.
 */
package com.oblarel.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.gallery.Image;
import com.oblarel.http.ImageManager;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.SimpleAsyncTask;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.UploadManagerSpot;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.PopDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 
 *		故事集的新建与编辑界面
 *
 *（1）新建时，“提交”按钮可用，“锁定”状态的缺省值为“未锁定”状态，标题为“创建故事集”；
 *（2）“添加封面”可从相册上传或从故事集中选择封面；
 *（3）名称长度为2到30个字符；
 *（4）编辑“故事集”时界面显示当前故事集的封面、名称与锁定状态
 * 
 */
public class CreateNewTripActivity extends BaseCompatActivity implements View.OnClickListener {

	/**
	 * Static pixel size of the cover, computed in onCreate from 280 by 158 dp and passed as the
	 * decode size on every cover load.
	 */
	public static long coverWidth;
	public static long coverHeight;
	/**
	 * Bounds handed to ImageUtility.compressImage before a local cover is uploaded.
	 */
	private final int maxWidth = 1600;
	private final int maxHeight = 1600;

	private ImageView backButton;
	private EditText nameEditor;
	private ImageView lockButton;
	private SimpleDraweeView coverImageView;
	private TextView completeText;
	private TextView addCoverText;
	private TextView titleText;
	private LoadAnimationView loadingView;

	private NetTripManager tripManager = null;
	/**
	 * Cover chosen in this session; null means no cover was picked, and any non-null value counts
	 * as a change in hasChanges.
	 */
	SpotPreviewImage previewImage;
	/**
	 * Set only when the save response carries a photo_map entry for the cover's cloud key;
	 * otherwise it stays null for the upload calls.
	 */
	private String photoMapJson;
	/**
	 * Null while creating; createTrip assigns it before the request so a failed create can set it
	 * back to null.
	 */
	NetTrip trip;
	/**
	 * 旅图的隐私设置，0为公开，2为仅自己可见
	 */
	private int privacySetting = 0;

	/**
	 * Failure codes: 1 is a failed create, 2 a failed edit, 3 a too-short name with arg1 1 for
	 * create and 2 for edit.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 创建失败
				// Dropping the new trip makes the next submit run createTrip again instead of
				// updateTrip.
				CreateNewTripActivity.this.trip = null;
				ToastUtils.showToast(getApplicationContext(), R.string.create_trip_fail);
			} else if (msg.what == 2) {
				// An empty name never equals the trimmed editor text, so hasChanges returns true
				// and the user can resubmit.
				CreateNewTripActivity.this.trip.name = "";
				ToastUtils.showToast(getApplicationContext(), R.string.editor_trip_fail);
			} else if (msg.what == 3) {
				if (msg.arg1 == 1) {
					CreateNewTripActivity.this.trip = null;
				} else {
					CreateNewTripActivity.this.trip.name = "";
				}
				ToastUtils.showToast(getApplicationContext(), "故事集名称太短了");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_trip);
		// Pixel sizes depend on the device density and are recomputed on every onCreate.
		coverWidth = Utility.dipToPx(CreateNewTripActivity.this, 280.0F);
		coverHeight = Utility.dipToPx(CreateNewTripActivity.this, 158.0F);
		// A missing extra leaves trip null, which puts the screen in create mode everywhere below.
		trip = getIntent().getParcelableExtra("trip");
		tripManager = new NetTripManager(this);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_new_tirp_back);
		nameEditor = (EditText) findViewById(R.id.et_new_trip_eidtor);
		lockButton = (ImageView) findViewById(R.id.iv_new_trip_lock);
		coverImageView = (SimpleDraweeView) findViewById(R.id.iv_cover);
		completeText = (TextView) findViewById(R.id.tv_new_trip_complete);
		addCoverText = (TextView) findViewById(R.id.tv_add_cover);
		titleText = (TextView) findViewById(R.id.tv_title_name);
		loadingView = (LoadAnimationView) this.findViewById(R.id.layout_trip_loading_view);
		// The submit guard treats a visible loading view as a request in flight, so the view must
		// start hidden.
		hideLoading();
		bindClickListeners();
		// Edit mode: show the current cover, name and lock state.
		if (trip != null) {
			if (!TextUtils.isEmpty(trip.coverImage)) {
				String remoteUrl = trip.coverImage;
				Uri parse = ImageManager.toUri(remoteUrl);
				ImageManager.loadWithSizeAndFlag(coverImageView, R.drawable.img_create_trip_default_cover, parse,
						(int) coverWidth, (int) coverHeight, true);
			} else {
				// 没有封面时加载默认封面
				Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.img_create_trip_default_cover);
				ImageManager.loadWithSizeAndFlag(coverImageView, R.drawable.img_create_trip_default_cover, uri,
						(int) coverWidth, (int) coverHeight, true);
			}
			nameEditor.setText(trip.name);
			if (!TextUtils.isEmpty(trip.name)) {
				// Puts the cursor after the last character of the loaded name.
				nameEditor.setSelection(trip.name.length());
			}
			// Only 2 shows the locked icon; any other value shows unlocked.
			if (trip.privacySettings == 2) {
				lockButton.setImageResource(R.drawable.img_trip_edit_locked);
			} else {
				lockButton.setImageResource(R.drawable.img_trip_edit_unlock);
			}
			// The raw server value is kept, so a value other than 0 or 2 still counts as unchanged
			// until the lock is tapped.
			privacySetting = trip.privacySettings;
		} else {
			titleText.setText("创建故事集");
			lockButton.setImageResource(R.drawable.img_trip_edit_unlock);
			privacySetting = 0;

			// Create mode starts public with the default cover.
			ImageManager.loadResourceInto(coverImageView, R.drawable.img_create_trip_default_cover);
		}
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		completeText.setOnClickListener(this);
		addCoverText.setOnClickListener(this);
		lockButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Analytics hook for the click; the switch below does the real handling.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_new_tirp_back:
				finish();
				break;
			case R.id.iv_new_trip_lock:
				// Toggles between 0 and 2; any nonzero value, not only 2, flips to 0.
				if (privacySetting == 0) {
					privacySetting = 2;
					lockButton.setImageResource(R.drawable.img_trip_edit_locked);
					ToastUtils.showToast(getApplicationContext(), R.string.trip_only_self_visible);
				} else {
					privacySetting = 0;
					lockButton.setImageResource(R.drawable.img_trip_edit_unlock);
					ToastUtils.showToast(getApplicationContext(), R.string.trip_public);
				}
				break;
			case R.id.tv_add_cover:
				showCoverPicker();
				break;
			case R.id.tv_new_trip_complete:

				// Trimmed length must be 2 to 30 inclusive; for example "  a " trims to "a",
				// length 1, and is rejected as too short.
				String name = VdsAgent.trackEditTextSilent(nameEditor).toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(getApplicationContext(), R.string.trip_name_not_empty);
					return;
				} else if (name.length() < 2) {
					ToastUtils.showToast(getApplicationContext(), R.string.toast_create_trip_name_too_short);
					return;
				} else if (name.length() > 30) {
					ToastUtils.showToast(getApplicationContext(), R.string.toast_create_trip_name_illegality);
					return;
				}
				// 正在提交时不重复提交
				if (loadingView.getVisibility() == View.VISIBLE) {
					return;
				}
				// With nothing changed no request is sent; in create mode hasChanges is always
				// true.
				if (hasChanges()) {
					showLoading();
					if (trip == null) {
						createTrip();
					} else {
						updateTrip();
					}
				} else {
					ToastUtils.showToast(getApplicationContext(), getString(R.string.storys_edit_tips));
				}

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, such as after backing out of the picker, leaves the cover unchanged;
		// resultCode is not checked.
		if (data != null) {
			// 2001 is the album picker; every other request code is read as the collection picker
			// (12).
			if (requestCode == 2001) {
				ArrayList<Image> images = data.getParcelableArrayListExtra("cover_image_data");
				if (images == null || images.isEmpty()) {
					return;
				}
				// Only the first selected image becomes the cover.
				Image backImage = images.get(0);
				previewImage = new SpotPreviewImage();
				previewImage.setSurcePath(backImage.getFilePath());
				previewImage.setPhotoKey(EncodeUtils.encode(backImage.getFilePath()));
				// 存储到云端的key：photo_d_日期_照片key+时间戳编码.扩展名
				String date = Utility.formatWithPattern(System.currentTimeMillis(), "yyyy_MM_dd");
				// Key layout is photo_d_, the date as yyyy_MM_dd, an underscore, the encoded path,
				// the encoded current millis, a dot and the file extension; the millis part makes
				// picking the same file twice give different keys.
				String tempQiNiuKey = "photo_d_" + date + "_" + previewImage.getPhotoKey()
						+ EncodeUtils.encode(String.valueOf(System.currentTimeMillis())) + "."
						+ Utility.getFileExtension(previewImage.getSurcePath());
				previewImage.setQiNiuKey(tempQiNiuKey);
				Uri localUri = ImageManager.toFileUri(previewImage.getSurcePath());
				ImageManager.loadWithSizeAndFlag(coverImageView, R.drawable.img_create_trip_default_cover, localUri,
						(int) coverWidth, (int) coverHeight, true);
			} else {
				// The collection picker returns a ready SpotPreviewImage; with no local path it is
				// shown from its remote URL.
				previewImage = data.getParcelableExtra("img");
				if (TextUtils.isEmpty(previewImage.getSurcePath())) {
					String remoteUrl = previewImage.getRemoteUrl();
					Uri parse = ImageManager.toUri(remoteUrl);
					ImageManager.loadWithSizeAndFlag(coverImageView, R.drawable.img_create_trip_default_cover, parse,
							(int) coverWidth, (int) coverHeight, true);
				} else {
					Uri localUri = ImageManager.toFileUri(previewImage.getSurcePath());
					ImageManager.loadWithSizeAndFlag(coverImageView, R.drawable.img_create_trip_default_cover, localUri,
							(int) coverWidth, (int) coverHeight, true);
				}
			}
		}
	}

	/**
	 * The existing trip is changed before the server answers; a failure then clears its name
	 * through the Handler.
	 */
	private void updateTrip() {
		trip.name = VdsAgent.trackEditTextSilent(nameEditor).toString().trim();
		trip.privacySettings = privacySetting;
		uploadTrip(trip, "eidtor");
	}

	private void createTrip() {
		trip = new NetTrip();
		trip.privacySettings = privacySetting;
		trip.name = VdsAgent.trackEditTextSilent(nameEditor).toString().trim();
		uploadTrip(trip, "create");
	}

	/**
	 * type is "eidtor" or "create" and only chooses which failure message handleError sends.
	 */
	private void uploadTrip(final NetTrip trip, final String type) {
		tripManager.saveTrip(trip, previewImage, 1, new HttpTask.EventListener() {

			@Override
			public void onReturnValues(String result, int statusCode, int requestID) {
				JSONObject jObject = null;
				JSONObject dataJson;
				// An empty body is handled like a parse failure, with status -1.
				if (!TextUtils.isEmpty(result)) {
					int status = -1;
					try {
						jObject = new JSONObject(result);
						status = jObject.optInt("status");
						// Status 0 is success; any other status goes to handleError.
						if (status == 0) {
							dataJson = jObject.optJSONObject("data");
							CreateNewTripActivity.this.trip = trip;
							CreateNewTripActivity.this.trip.setCoverImage(dataJson.optString("cover_image_s"));
							CreateNewTripActivity.this.trip.setName(dataJson.optString("name"));
							CreateNewTripActivity.this.trip.setWifiSync(dataJson.optBoolean("wifi_sync"));
							CreateNewTripActivity.this.trip.setId(dataJson.optLong("id"));
							CreateNewTripActivity.this.trip.setPrivacySettings(dataJson.optInt("privacy"));
							// The ISO date string is stored as epoch milliseconds.
							CreateNewTripActivity.this.trip.setDateAdded(ISODateUtils.parse(dataJson
									.optString("date_added")).getTime());
							// 未选择封面时直接完成，否则继续上传封面
							if (previewImage == null) {
								// The finished trip is published to UploadManagerSpot before the
								// screen closes with result 100.
								UploadManagerSpot.getInstance().setNetTrip(CreateNewTripActivity.this.trip);
								hideLoading();
								CreateNewTripActivity.this.setResult(100, new Intent());
								finish();
							} else {
								// 上传封面
								UploadManagerSpot.getInstance().setNetTrip(CreateNewTripActivity.this.trip);
								// photo_map is keyed by cloud key and lists how the server will
								// process the uploaded cover.
								JSONObject photo_map = jObject.optJSONObject("data").optJSONObject("photo_map");
								if (photo_map != null && !TextUtils.isEmpty(previewImage.getQiNiuKey())) {
									// 从服务端获取即将被上传的图片处理映射地图
									photoMapJson = photo_map.optJSONArray(previewImage.getQiNiuKey()).toString();
								}
								// An empty detail id means a local file still needs uploading;
								// otherwise the cover came from an existing photo and its remote
								// URL is reused.
								if (TextUtils.isEmpty(previewImage.getDetailId())) {
									// The upload chain starts on the UI thread no matter which
									// thread this callback runs on.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											uploadCover(
													previewImage.getSurcePath(),
													trip,
													photoMapJson);
										}
									});
								} else {
									// 适应只需要上传网络图片封面的情况
									hideLoading();
									// Sets both the callback's trip and the field, which point to
									// the same object in both callers.
									trip.setCoverImage(previewImage.getRemoteUrl());
									CreateNewTripActivity.this.trip.setCoverImage(previewImage.getRemoteUrl());
									UploadManagerSpot.getInstance().setNetTrip(CreateNewTripActivity.this.trip);
									CreateNewTripActivity.this.setResult(100, new Intent());
									finish();
								}
							}
						} else {
							handleError(status, type);
						}
					} catch (JSONException e) {
						// 解析失败按错误处理
						e.printStackTrace();
						handleError(-1, type);
					}
				} else {
					handleError(-1, type);
				}
			}

			@Override
			public void onStart(int requestID) {
			}

			@Override
			public void onReturnBytes(byte[] result, int statusCode, int requestID) {
			}
		});
	}

	/**
	 * Returns the part after the last separator, for example "/sdcard/DCIM/a.jpg" gives "a.jpg"; a
	 * path without a separator comes back unchanged.
	 */
	private String getFileName(String path) {
		int index = path.lastIndexOf(File.separator);
		if (index >= 0) {
			path = path.substring(index + 1, path.length());
		}
		return path;
	}

	/**
	 * Locks every input and shows the loading view; posting to the UI thread lets network
	 * callbacks call it.
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backButton.setClickable(false);
				backButton.setImageResource(R.drawable.btn_back_press);
				completeText.setClickable(false);
				nameEditor.setEnabled(false);
				lockButton.setClickable(false);
				addCoverText.setClickable(false);
				loadingView.startLoading();
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Reverses showLoading; also runs from initViews, handleError and onDestroy.
	 */
	final void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backButton.setClickable(true);
				backButton.setImageResource(R.drawable.back);
				completeText.setClickable(true);
				nameEditor.setEnabled(true);
				lockButton.setClickable(true);
				addCoverText.setClickable(true);
				loadingView.stopLoading();
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Hides loading first so the user can correct the input and submit again.
	 */
	private void handleError(int status, String type) {
		hideLoading();
		// 49999 is reported as a too-short name; for example a failed edit sends what 3 with arg1
		// 2, which clears trip.name.
		if (status == 49999) {
			Message msg = Message.obtain();
			msg.what = 3;
			if (type.equalsIgnoreCase("eidtor")) {
				msg.arg1 = 2;
			} else {
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
		} else {
			// A type other than "eidtor" or "create" sends no message, so no toast appears.
			if (type.equalsIgnoreCase("eidtor")) {
				handler.sendEmptyMessage(2);
			} else if (type.equalsIgnoreCase("create")) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the input state and stops the loading animation when the screen is destroyed.
		hideLoading();
	}

	/**
	 * 上传封面图片到云端
	 * @param cover
	 *            ：待上传图片的绝对路径
	 * @param trip
	 *            ：图片所在的“旅图”实体对象
	 * @param photoMapJson
	 *            ：服务器批准的处理及保存格式名称列表
	 * 
	 */
	private void uploadCover(final String cover, final NetTrip trip, final String photoMapJson) {
		// The token response decides which upload route is taken.
		tripManager.getQiniuUploadToken(new HttpTask.EventListener() {

			@Override
			public void onStart(int requestID) {

			}

			@Override
			public void onReturnValues(String result, int statusCode, int requestID) {
				JSONObject jsonObject = null;
				String qiniuToken = null;
				// Stays false when the body is empty or fails to parse, which selects the plain
				// upload route below.
				boolean enabled = false;
				if (!TextUtils.isEmpty(result)) {
					try {
						jsonObject = new JSONObject(result);
						qiniuToken = jsonObject.optString("token");
						enabled = jsonObject.optBoolean("enabled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Token route: compress on this thread, upload to Qiniu under the prepared key,
				// then register the upload in the background.
				if (enabled) {
					String compressImageUrl = ImageUtility.compressImage(cover, getFileName(previewImage.getSurcePath()),
							CreateNewTripActivity.this, maxWidth, maxHeight);
					// If compression yields nothing, the original file is uploaded.
					final String uploadPath = TextUtils.isEmpty(compressImageUrl) ? cover : compressImageUrl;
					ImageUtility.uploadToQiniu(uploadPath, qiniuToken, previewImage.getQiNiuKey(),
							new UpCompletionHandler() {
								@Override
								public void complete(final String key, final ResponseInfo info, JSONObject response) {
									new SimpleAsyncTask() {
										String coverUrl;

										@Override
										public void preExcute() {
										}

										@Override
										public void postExcute() {
											// Without a URL the trip keeps its previous cover but
											// the screen still finishes.
											if (!TextUtils.isEmpty(coverUrl)) {
												trip.coverImage = coverUrl;
												CreateNewTripActivity.this.trip.coverImage = coverUrl;
											}
											trip.imagePath = previewImage.getSurcePath();
											UploadManagerSpot.getInstance().setNetTrip(CreateNewTripActivity.this.trip);
											CreateNewTripActivity.this.setResult(100, new Intent());
											finish();
										}

										@Override
										public void doInBackground() {
											if (info.isOK()) {
												// inJustDecodeBounds reads only the image size,
												// giving width and height without decoding pixels.
												BitmapFactory.Options options = new BitmapFactory.Options();
												options.inJustDecodeBounds = true;
												BitmapFactory.decodeFile(uploadPath, options);
												coverUrl = ImageUtility.uploadPhotoForUrl(key,
														getApplicationContext(), photoMapJson, options.outWidth,
														options.outHeight);
											}
										}
									}.excute();
								}
							});
				} else {
					// Plain route: compression and upload both run in the background task.
					new SimpleAsyncTask() {
						String coverUrl;

						@Override
						public void preExcute() {
						}

						@Override
						public void postExcute() {
							hideLoading();
							// An empty URL leaves the cover as the save response set it.
							if (!TextUtils.isEmpty(coverUrl)) {
								trip.coverImage = coverUrl;
							}
							// The local path is stored on both references so later screens can
							// show the file.
							trip.imagePath = previewImage.getSurcePath();
							CreateNewTripActivity.this.trip.imagePath = previewImage.getSurcePath();
							UploadManagerSpot.getInstance().setNetTrip(CreateNewTripActivity.this.trip);
							CreateNewTripActivity.this.setResult(100, new Intent());
							finish();
						}

						@Override
						public void doInBackground() {
							String compressImageUrl = ImageUtility.compressImage(cover,
									getFileName(previewImage.getSurcePath()), CreateNewTripActivity.this, maxWidth,
									maxHeight);
							// Falls back to the original file when compression returns nothing.
							if (TextUtils.isEmpty(compressImageUrl)) {
								coverUrl = ImageUtility.uploadPhoto(new File(cover), CreateNewTripActivity.this,
										photoMapJson);
							} else {
								coverUrl = ImageUtility.uploadPhoto(new File(compressImageUrl),
										CreateNewTripActivity.this, photoMapJson);
							}
						}
					}.excute();
				}
			}

			@Override
			public void onReturnBytes(byte[] result, int statusCode, int requestID) {

			}
		}, 12);
	}

	// 是否有封面，标题更改，故事集是否加锁
	private boolean hasChanges() {
		// Edit mode counts a changed trimmed name, a changed privacy value or any picked cover;
		// for example an unchanged name, same lock and no cover gives false.
		if (trip == null || !trip.name.equals(VdsAgent.trackEditTextSilent(nameEditor).toString().trim())
				|| privacySetting != trip.privacySettings || previewImage != null) {
			return true;
		}
		return false;

	}

	/**
	 * Built on first use and reused on later taps.
	 */
	private PopDialog coverDialog = null;

	private void showCoverPicker() {
		if (coverDialog == null) {
			// Item 0 opens the album with request 2001; item 1 opens the collection picker with
			// request 12.
			String[] items = {"从相册上传", "从故事集中选择"};
			coverDialog = new PopDialog(this, getString(R.string.tv_add_cover), items);
			coverDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					Intent intent;
					switch (position) {
						case 0:
							intent = new Intent(CreateNewTripActivity.this, PhotoManagerActivity.class);
							intent.putExtra("key_from_Life_story", true);

							startActivityForResult(intent, 2001);
							coverDialog.dismiss();
							break;
						case 1:
							intent = new Intent(CreateNewTripActivity.this, SpotEditorAddCover.class);
							if (trip != null) {
								// The trip id is passed only in edit mode, as a string.
								intent.putExtra("tripid", String.valueOf(trip.id));
							}
							startActivityForResult(intent, 12);
							coverDialog.dismiss();
							break;
					}
				}
			});
		}
		coverDialog.show();
	}
}
