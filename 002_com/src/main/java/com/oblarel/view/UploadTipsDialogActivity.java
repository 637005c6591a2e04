/*
 * Shows a non-cancelable prompt asking whether to retry a failed upload, while bound to
 * UploadSpotService. onCreate binds the service and reads the "failnum" and "tripfail" extras. The
 * connection stores the IUploadService proxy and registers a callback, and onDestroy undoes both.
 * Retry asks the service to clear the offline cache or to retry the upload. Give-up resets cached
 * spot counters and cancels the upload. Both then finish the activity.
 */
package com.oblarel.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import com.oblarel.R;
import com.oblarel.service.IUploadService;
import com.oblarel.service.IUploadServiceCallback;
import com.oblarel.service.UploadSpotService;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UploadTipsDialogActivity extends BaseCompatActivity {
    private AlertDialog dialog;
    private boolean tripFailed;
    /**
     * -1 means the caller gave no count, and the generic failure text is used.
     */
    private int failNum = -1;
    private IUploadService uploadService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent bindIntent = new Intent(this, UploadSpotService.class);
        // Binding is asynchronous, so uploadService stays null until onServiceConnected runs, and
        // the dialog is already showing before that.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        failNum = getIntent().getIntExtra("failnum", -1);
        tripFailed = getIntent().getBooleanExtra("tripfail", false);

        showRetryDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is unregistered only if the service connected. Unbinding always happens,
        // matching the bind in onCreate.
        if(uploadService != null){
            try {
                uploadService.unregisterCallback(callback);
            } catch (RemoteException e) {
            }
        }

        unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder as an IUploadService, and the callback is registered on
            // it right away.
            uploadService = IUploadService.Stub.asInterface(service);
            try {
                uploadService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private void showRetryDialog(){
        dialog = (new AlertDialog.Builder(this,R.style.OblaRelAlerDialogStyle))
            .setTitle(R.string.tv_prompt)
            .setCancelable(false)
            .setNegativeButton("马上重试", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    // Clicking an AlertDialog button dismisses the dialog. Calling showRetryDialog
                    // again builds and shows a fresh prompt when the service is not bound yet or
                    // there is no network.
                    if(uploadService == null){
                        showRetryDialog();
                        return;
                    }
                    if(Utility.isNetworkConnected(getApplicationContext())){
                        try {

                            // tripFailed chooses clearOfflineCache over retryUploadData. A
                            // RemoteException is only logged, and the activity still closes.
                            if(tripFailed){
                                uploadService.clearOfflineCache();
                            }else{
                                uploadService.retryUploadData();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        UploadTipsDialogActivity.this.dialog.dismiss();
                        finish();
                    }else{
                        showRetryDialog();
                    }
                }
            })
            .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    SpotOfflineCachePreference spotOfflineCachePreference = SpotOfflineCachePreference
                            .getInstance(UploadTipsDialogActivity.this.getApplicationContext());
                    // Give-up clears the cached share url and both image counters in
                    // SpotOfflineCachePreference, then, if bound, asks the service to cancel.
                    spotOfflineCachePreference.setSpotShareUrl("");
                    spotOfflineCachePreference.setSpotImageSuccessTotal(0);
                    spotOfflineCachePreference.setSpotImageTotal(0);
                    try {
                        if(uploadService != null){
                            uploadService.cancelUpload();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    finish();
                }
            }).create();

        String msg = "保存失败，现在就重新尝试保存?";
        // Example: failnum 3 with tripfail false gives the partial-success text naming 3 failed
        // images. failnum -1 or tripfail true keeps the generic failure text.
        if(failNum != -1 && !tripFailed){
            msg = String.format("保存完成，但有%s张图片保存出错，重新保存这些图片?", failNum);
        }

        dialog.setMessage(msg);

        Utility.showDialogWithOblaRelStyle(dialog);

    }

    /**
     * Every method body is empty, so upload events reaching this activity change nothing on
     * screen.
     */
    private IUploadServiceCallback callback = new IUploadServiceCallback.Stub() {
        @Override
        public void onShareUrl(String shareUrl) throws RemoteException {

        }

        @Override
        public void onUploadFinished(String shareUrl, String imageUrl, String spotId) throws RemoteException {

        }

        @Override
        public void onUploadFail(int statusCode) throws RemoteException {

        }

        @Override
        public void onUploadProgress(int currentPosition, int totalSize) throws RemoteException {

        }

        @Override
        public void onProgress(int id, int progress) throws RemoteException {

        }

        @Override
        public void onUploadStart() throws RemoteException {

        }

        @Override
        public void onUploadResult(String filePath, String result) throws RemoteException {

        }
    };
}
