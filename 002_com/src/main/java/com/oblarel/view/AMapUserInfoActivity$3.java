/*
 * Applies the results of network requests and image loads to the user profile screen, choosing a
 * branch by msg.arg1. For the request codes, msg.arg2 == 1 means success. It reads and writes the
 * activity's fields directly, including userInfo and its relation, the coverChanged and
 * avatarChanged flags, and many views. A profile message (arg1 0) fills the text fields and starts
 * image loads through avatarImageStorage and coverImageStorage, tagged 21, 22, 100 or 101.
 * Messages with arg1 21, 22 and 1 carry bitmaps that are then placed. The nested listeners serve
 * the dialog shown after a successful request 15, and one of them can issue request 11.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetPassport;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
 * thread that created it. Every branch tests a different arg1 value, so each message runs at most
 * one branch.
 */
class AMapUserInfoActivity$3 extends Handler {
	final AMapUserInfoActivity activity;

	AMapUserInfoActivity$3(AMapUserInfoActivity activity) {
		this.activity = activity;
	}

	// arg1 is the request or image type, arg2 == 1 means the request succeeded
	@Override
	public void handleMessage(Message msg) {
		Bitmap bitmap;
		// Profile loaded; msg.obj must be a NetUserInfo. The firstLoad flag limits adjustMapHeight
		// to the first successful load.
		if ((msg.arg1 == 0) && (msg.arg2 == 1)) {
			if (activity.firstLoad) {
				activity.firstLoad = false;
				activity.adjustMapHeight();
			}
			activity.userInfo = ((NetUserInfo) msg.obj);
			activity.nameText.setText(activity.userInfo.name);
			String mileageLabel = "";
			// Mileage of 10000 or more is shown in units of 10000, with fewer decimals as the
			// value grows. For example, 123456 gives 12.3456, which is 10 or more, so one digit
			// and "12.3" in ftrip_count. Smaller values are rounded to a whole number, so 9876.6
			// shows as "9877".
			if (activity.userInfo.mileage >= 10000.0D) {
				double sum = activity.userInfo.mileage / 10000.0D;
				Logger.debug("sum = " + sum);
				int maxLength;
				if (sum >= 100.0D)
					maxLength = 0;
				else if (sum >= 10.0D)
					maxLength = 1;
				else
					maxLength = 2;
				NumberFormat format = NumberFormat.getInstance();
				format.setMaximumFractionDigits(maxLength);
				// Setting both the minimum and maximum fraction digits fixes the number of
				// decimals, so 50000 prints as "5.00" rather than "5".
				format.setMinimumFractionDigits(maxLength);
				mileageLabel = activity.getString(R.string.ftrip_count, new Object[] { format.format(sum) });
			} else {
				mileageLabel = "" + (int) Math.round(activity.userInfo.mileage);
			}
			activity.descriptionText.setText(mileageLabel);
			List<NetPassport> passports = activity.userInfo.netPassports;
			// With no passports, both icons fall back to the default drawable.
			if ((passports == null) || (passports.size() <= 0)) {
				activity.genderImage.setImageResource(R.drawable.nav_androidiconsmall);
				activity.levelImage.setImageResource(R.drawable.nav_androidiconsmall);
			} else {
				// At most two passport icons are shown: index 0 goes into genderImage and index 1
				// into levelImage.
				int i = passports.size();
				// With more than two passports the images are not reset first, so earlier bitmaps
				// stay until the loop replaces them. With one passport, levelImage keeps the
				// default.
				if (i > 2)
					i = 2;
				else {
					activity.genderImage.setImageResource(R.drawable.nav_androidiconsmall);
					activity.levelImage.setImageResource(R.drawable.nav_androidiconsmall);
				}
				for (int j = 0; j < i; j++) {
					NetPassport p = passports.get(j);
					// A cached icon is shown at once. Otherwise a load starts only if none is
					// already running, so repeated profile messages do not queue duplicates. The
					// tag is j + 100, which gives 100 or 101.
					if (activity.avatarImageStorage.hasImage(p.icon)) {
						Bitmap passportIcon = activity.avatarImageStorage.getImage(p.icon);
						if (j == 0) {
							activity.genderImage.setImageBitmap(passportIcon);
						} else {
							activity.levelImage.setImageBitmap(passportIcon);
						}
					} else if (!activity.avatarImageStorage.isDownloading(p.icon)) {
						activity.avatarImageStorage.loadImage(p.icon, 0, 0, 0, activity.imageLoadCallback, j + 100);
					}
				}
			}
			// Counts above 1000 are shown in thousands, rounded to one decimal with setScale(1,
			// 4), where 4 is BigDecimal.ROUND_HALF_UP. For example, 1250 gives 1.25, which becomes
			// 1.3. Exactly 1000 stays "1000" because the test is strict.
			String locationLabel = "" + activity.userInfo.locationCount;
			if (activity.userInfo.locationCount > 1000) {
				double d = activity.userInfo.locationCount / 1000.0D;
				locationLabel = activity.getString(R.string.ftrip_count_main, new Object[] { Double.valueOf(new BigDecimal(d).setScale(1, 4).doubleValue()) });
			}
			activity.locationText.setText(locationLabel);
			String tripLabel = "" + activity.userInfo.tripCount;
			if (activity.userInfo.tripCount > 1000) {
				double d = activity.userInfo.tripCount / 1000.0D;
				tripLabel = activity.getString(R.string.ftrip_count_main, new Object[] { Double.valueOf(new BigDecimal(d).setScale(1, 4).doubleValue()) });
			}
			activity.tripCountText.setText(tripLabel);
			String followingLabel = "" + activity.userInfo.followingCount;
			if (activity.userInfo.followingCount > 1000) {
				double d = activity.userInfo.followingCount / 1000.0D;
				followingLabel = activity.getString(R.string.ftrip_count_main, new Object[] { Double.valueOf(new BigDecimal(d).setScale(1, 4).doubleValue()) });
			}
			activity.followingCountText.setText(followingLabel);
			String likeLabel = "" + activity.userInfo.likeCount;
			if (activity.userInfo.likeCount > 1000) {
				double d = activity.userInfo.likeCount / 1000.0D;
				likeLabel = activity.getString(R.string.ftrip_count_main, new Object[] { Double.valueOf(new BigDecimal(d).setScale(1, 4).doubleValue()) });
			}
			activity.likeCountText.setText(likeLabel);
			String photoLabel = "" + activity.userInfo.photoCount;
			if (activity.userInfo.photoCount > 1000) {
				double d = activity.userInfo.photoCount / 1000.0D;
				photoLabel = activity.getString(R.string.ftrip_count_main, new Object[] { Double.valueOf(new BigDecimal(d).setScale(1, 4).doubleValue()) });
			}
			activity.photoCountText.setText(photoLabel);
			String fansLabel = "" + activity.userInfo.fansCount;
			if (activity.userInfo.fansCount > 1000) {
				double d = activity.userInfo.fansCount / 1000.0D;
				fansLabel = activity.getString(R.string.ftrip_count_main, new Object[] { Double.valueOf(new BigDecimal(d).setScale(1, 4).doubleValue()) });
			}
			activity.fansCountText.setText(fansLabel);
			// Only in mode 1 does relation change the buttons. Relation 2 shows fansButton, 4
			// shows blockButton, and 5 hides all of them including shareButton. Any other value
			// leaves visibility as it was.
			if (activity.mode == 1) {
				if (activity.userInfo.relation == 2) {
					activity.fansButton.setVisibility(View.VISIBLE);
					activity.editProfileButton.setVisibility(View.GONE);
					activity.blockButton.setVisibility(View.GONE);
				} else if (activity.userInfo.relation == 4) {
					activity.fansButton.setVisibility(View.GONE);
					activity.editProfileButton.setVisibility(View.GONE);
					activity.blockButton.setVisibility(View.VISIBLE);
				} else if (activity.userInfo.relation == 5) {
					activity.fansButton.setVisibility(View.GONE);
					activity.editProfileButton.setVisibility(View.GONE);
					activity.blockButton.setVisibility(View.GONE);
					activity.shareButton.setVisibility(View.GONE);
				}
			}
			// The avatar is shown from the cache as a round bitmap, or loaded with tag 21 if no
			// download is running. A cached entry that returns null is skipped.
			if (!activity.coverImageStorage.hasImage(activity.userInfo.avatarUrl)) {
				if (!activity.coverImageStorage.isDownloading(activity.userInfo.avatarUrl)) {
					activity.coverImageStorage.loadImage(activity.userInfo.avatarUrl, 0, 0, 0, activity.imageLoadCallback, 21);
				}
			} else {
				Bitmap cachedAvatar = activity.coverImageStorage.getImage(activity.userInfo.avatarUrl);
				if (cachedAvatar != null) {
					bitmap = ImageUtility.toRoundBitmap(cachedAvatar);
					activity.avatarImage.setImageBitmap(bitmap);
				}
			}
			// While coverChanged is set, the profile's coverUrl is not applied, so it cannot
			// replace a cover being uploaded. The flag is cleared in the arg1 30 branch.
			if (this.activity.coverChanged == false) {
				if (!activity.coverImageStorage.hasImage(activity.userInfo.coverUrl)) {
					if (!activity.coverImageStorage.isDownloading(activity.userInfo.coverUrl)) {
						activity.coverImageStorage.loadImage(activity.userInfo.coverUrl, 0, 0, 0, activity.imageLoadCallback, 22);
					}
				} else {
					bitmap = activity.coverImageStorage.getImage(activity.userInfo.coverUrl);
					activity.coverImage.setImageBitmap(bitmap);
				}
			}
			// Guide mode makes the tab, icon, loading and action views visible and starts
			// loadingAnimation.
			if (activity.showGuide) {
				activity.leftTabLayout.setVisibility(View.VISIBLE);
				activity.rightTabLayout.setVisibility(View.VISIBLE);
				activity.iconImage2.setVisibility(View.VISIBLE);
				activity.loadingImage.setVisibility(View.VISIBLE);
				activity.actionLayout.setVisibility(View.VISIBLE);
				activity.loadingAnimation.start();
			}
			// The loading view is stopped and messageContainer hidden only here, on a successful
			// profile load.
			activity.loadAnimationView.stopLoading();
			activity.messageContainer.setVisibility(View.GONE);
		}
		// Request 11 writes to userInfo on success, so a successful arg1 0 message must have set
		// it first, as the other relation branches also assume. On failure a non-null msg.obj is
		// shown as a toast.
		if (msg.arg1 == 11) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.blockButton.setVisibility(View.VISIBLE);
				activity.editProfileButton.setVisibility(View.GONE);
				activity.fansButton.setVisibility(View.GONE);
				activity.userInfo.relation = 4;
			} else if (msg.obj != null)
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
		}
		// Skipped while the activity is finishing, because this branch shows a dialog, and a
		// dialog cannot be shown on a finishing activity's window.
		if (msg.arg1 == 15 && !activity.isFinishing()) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.userInfo.relation = 2;
				activity.editProfileButton.setVisibility(View.GONE);
				activity.fansButton.setVisibility(View.VISIBLE);
				// The AlertDialog is built empty and given the pendingdialog layout. Accept and
				// cancel each get a listener that holds this handler and the dialog.
				AlertDialog dialog = new AlertDialog.Builder(activity.mapActivity).create();
				View dialogView = LayoutInflater.from(activity.mapActivity).inflate(R.layout.pendingdialog, null);
				ImageView acceptImage = (ImageView) dialogView.findViewById(R.id.accept_imageview);
				ImageView cancelImage = (ImageView) dialogView.findViewById(R.id.cancle_imageview);
				acceptImage.setOnClickListener(new AcceptClickListener(this, dialog));
				cancelImage.setOnClickListener(new CancelClickListener(this, dialog));
				// The window attributes are changed in place before show, pinning the dialog to
				// the top at a y offset of pendingIndex.
				WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
				windowParams.gravity = Gravity.TOP;
				windowParams.y = activity.pendingIndex;
				dialog.show();
				// setContentView is called after show() because AlertDialog installs its own
				// layout when it is first shown, which would replace a view set earlier.
				dialog.setContentView(dialogView);
				dialog.setCanceledOnTouchOutside(true);
			} else if (msg.obj != null) {
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
			}
		}
		// Request 16 on success sets relation 1, shows the im_report_success toast, hides
		// fansButton and shows editProfileButton.
		if (msg.arg1 == 16) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.userInfo.relation = 1;
				Utility.showToastMessage(activity.mapActivity, activity.getString(R.string.im_report_success));
				activity.fansButton.setVisibility(View.GONE);
				activity.editProfileButton.setVisibility(View.VISIBLE);
			} else if (msg.obj != null) {
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
			}
		}
		// Request 17 on success sets relation 0, shows editProfileButton only, and shows the
		// unfollow toast.
		if (msg.arg1 == 17) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.userInfo.relation = 0;
				activity.editProfileButton.setVisibility(View.VISIBLE);
				activity.blockButton.setVisibility(View.GONE);
				activity.fansButton.setVisibility(View.GONE);
				Utility.showToastMessage(activity.mapActivity, activity.getString(R.string.toast_unfollow_success));
			} else if (msg.obj != null) {
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
			}
		}
		// Request 18 on success sets relation 1 and shows the follow toast without changing any
		// buttons.
		if (msg.arg1 == 18) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.userInfo.relation = 1;
				Utility.showToastMessage(activity.mapActivity, activity.getString(R.string.toast_follow_success));
			} else if (msg.obj != null) {
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
			}
		}
		// Requests 12 and 19 set relation 2 and 1 respectively, and each leaves exactly one of the
		// three relation buttons visible.
		if (msg.arg1 == 12) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.userInfo.relation = 2;
				activity.editProfileButton.setVisibility(View.GONE);
				activity.blockButton.setVisibility(View.GONE);
				activity.fansButton.setVisibility(View.VISIBLE);
			} else if (msg.obj != null) {
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
			}
		}
		if (msg.arg1 == 19) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				activity.userInfo.relation = 1;
				activity.fansButton.setVisibility(View.GONE);
				activity.blockButton.setVisibility(View.GONE);
				activity.editProfileButton.setVisibility(View.VISIBLE);
			} else if (msg.obj != null) {
				Utility.showToastMessage(activity.mapActivity, msg.obj.toString());
			}
		}
		// Cover upload result: the default image is shown first, then the new cover from the cache
		// or from a load tagged 22. The progress dialog is dismissed and coverChanged cleared even on
		// failure.
		if (msg.arg1 == 30) {
			activity.dismissProgressDialog();
			if (msg.arg2 == 1) {
				// Here msg.obj is the new cover URL. A null or empty URL leaves the current cover
				// in place, but the flag below is still cleared.
				String coverUrl = (String) msg.obj;
				if (coverUrl != null && !coverUrl.isEmpty()) {
					activity.coverImage.setImageResource(R.drawable.content_default_bkg);
					if (activity.coverImageStorage.hasImage(coverUrl)) {
						activity.coverImage.setImageBitmap(activity.coverImageStorage.getImage(coverUrl));
					} else if (!activity.coverImageStorage.isDownloading(coverUrl)) {
						activity.coverImageStorage.loadImage(coverUrl, 0, 0, 0, activity.imageLoadCallback, 22);
					}
				}
				Logger.debug("new cover");
			}
			activity.coverChanged = false;
		}
		// Avatar upload result. msg.obj is a NetUser, and its avatarNorm is saved under
		// "avatar_norm_url" with commit(), which writes synchronously. A cached avatar here is set
		// without rounding, unlike the profile and arg1 21 paths. avatarChanged is cleared on
		// failure too.
		if (msg.arg1 == 31) {
			if (msg.arg2 == 1) {
				String avatarUrl = ((NetUser) msg.obj).avatarNorm;
				if (avatarUrl != null && !avatarUrl.isEmpty()) {
					activity.prefsEditor.putString("avatar_norm_url", avatarUrl);
					activity.prefsEditor.commit();
					activity.avatarImage.setImageResource(R.drawable.avatar_default);
					if (activity.coverImageStorage.hasImage(avatarUrl)) {
						activity.avatarImage.setImageBitmap(activity.coverImageStorage.getImage(avatarUrl));
					} else if (!activity.coverImageStorage.isDownloading(avatarUrl)) {
						activity.coverImageStorage.loadImage(avatarUrl, 0, 0, 0, activity.imageLoadCallback, 21);
					}
				}
			}
			activity.avatarChanged = false;
		}
		// The overlays are replaced by the list in msg.obj, then the map is zoomed to mapZoomLevel
		// and centred on userGeoPoint if it is set. Any exception is caught and only logged.
		if (msg.arg1 == 2 && msg.arg2 == 1) {
			try {
				activity.mapOverlays.clear();
				List items = (List) msg.obj;
				activity.mapOverlays.addAll(items);
				Logger.debug("set zoom = " + activity.mapZoomLevel);
				activity.mapController.setZoom(activity.mapZoomLevel);
				if (activity.userGeoPoint != null) {
					activity.mapController.setCenter(activity.userGeoPoint);
				}
				activity.mapView.invalidate();
			} catch (Exception e) {
				Logger.debug("MapView Destory");
			}
		}
		// Unread count. A parent that is not an OblaRelActivity throws ClassCastException, which
		// is swallowed and leaves parent null. Counts above 999, for example 1200, show as "....".
		// An arg2 of 2 opens LoginActivity instead.
		if (msg.arg1 == 3) {
			if (msg.arg2 == 1) {
				activity.unreadCount = (Integer) msg.obj;
				Logger.debug("unreadCount" + activity.unreadCount);
				OblaRelActivity parent = null;
				try {
					parent = (OblaRelActivity) activity.getParent();
				} catch (Exception e) {
				}
				if (parent != null) {
					parent.setUnReadMessageCount(activity.unreadCount);
				}
				if (activity.unreadCount > 0) {
					activity.unreadCountText.setVisibility(View.VISIBLE);
					String countText = activity.unreadCount > 999 ? "...." : "" + activity.unreadCount;
					activity.unreadCountText.setText(countText);
					activity.noUnreadView.setVisibility(View.GONE);
				} else {
					activity.unreadCountText.setVisibility(View.GONE);
					activity.noUnreadView.setVisibility(View.VISIBLE);
				}
			} else if (msg.arg2 == 2) {
				Intent intent = new Intent();
				intent.setClass(activity.mapActivity, LoginActivity.class);
				activity.startActivity(intent);
			}
		}
		// msg.obj must be a non-null Bitmap, which is rounded before being shown as the avatar.
		if (msg.arg1 == 21) {
			activity.loadingBar.setVisibility(View.GONE);
			Bitmap avatar = ImageUtility.toRoundBitmap((Bitmap) msg.obj);
			activity.avatarImage.setImageBitmap(avatar);
		}
		// The dropView height is set to the cover bitmap's pixel height.
		if (msg.arg1 == 22) {
			Bitmap cover = (Bitmap) msg.obj;
			activity.coverImage.setImageBitmap(cover);
			activity.dropView.setViewHeight(cover.getHeight());
		}
		// An arg2 of 0 targets genderImage, and any other value targets levelImage.
		if (msg.arg1 == 1) {
			if (msg.arg2 == 0) {
				activity.genderImage.setImageBitmap((Bitmap) msg.obj);
			} else {
				activity.levelImage.setImageBitmap((Bitmap) msg.obj);
			}
		}
	}

	/**
	 * Confirms the dialog: shows the progress dialog, asks netUserManager to add userId to the
	 * blacklist with request code 11 (the value the arg1 11 branch handles), then closes the
	 * dialog.
	 */
	static class AcceptClickListener implements View.OnClickListener {
		final AMapUserInfoActivity$3 handler;
		private final AlertDialog dialog;

		AcceptClickListener(AMapUserInfoActivity$3 handler, AlertDialog dialog) {
			this.handler = handler;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View view) {
			handler.activity.showProgressDialog();
			handler.activity.netUserManager.addToBlacklist(handler.activity.userId,	handler.activity.netEventListener, 11);
			dialog.cancel();
		}
	}

	/**
	 * Closes the dialog without sending any request.
	 */
	static class CancelClickListener implements View.OnClickListener {
		final AMapUserInfoActivity$3 handler;
		private final AlertDialog dialog;

		CancelClickListener(AMapUserInfoActivity$3 handler, AlertDialog dialog) {
			this.handler = handler;
			this.dialog = dialog;
		}
		@Override
		public void onClick(View view) {
			dialog.cancel();
		}
	}
}
