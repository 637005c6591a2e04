/*
 * Turns server replies for loading a trip, deleting a trip and liking or unliking into calls on
 * SpotDisplaysFragmentActivityViewInterface. Each public method gives
 * SpotDisplaysFragmentActivityModel a request code and an HttpTask.EventListener. The listener
 * drops the reply if the hosting Activity is finishing, parses the JSON body by its "status" field
 * and calls the matching view method, mostly through the main-thread handler. The TripNew built by
 * requestNewTrip, or by deleteTrip with isTrip true, is kept in the trip field, and likeSpot and
 * unlikeSpot update that same object. The context must be an Activity, because every listener
 * casts it to one.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oblarel.R;
import com.oblarel.bean.TripNew;
import com.oblarel.net.HttpTask;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotDisplaysFragmentActivityPresenter {
    private SpotDisplaysFragmentActivityViewInterface view;
    private Context context;
    private SpotDisplaysFragmentActivityModel model;
    /**
     * Last trip parsed from a successful reply. likeSpot and unlikeSpot flip its liked flag, so a
     * trip must have been loaded before they get a type 0 success.
     */
    private TripNew trip;
    /**
     * Request codes handed to the model with each call. deleteTrip passes a literal 0 instead of
     * one of these.
     */
    private final int newTripCode = 1;
    private final int deleteTripCode = 2;
    private final int likeCode = 3;
    private final int unlikeCode = 4;
    // status returned by the server when the trip has been deleted
    private final int deletedStatus = 40019;
    /**
     * Bound to the main looper so view methods posted from a listener run on the UI thread,
     * whatever thread delivers the reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Leaves view, context and model unset, so the request methods need the two-argument
     * constructor.
     */
    public SpotDisplaysFragmentActivityPresenter(){

    }

    public SpotDisplaysFragmentActivityPresenter(SpotDisplaysFragmentActivityViewInterface view, Context context){
        this.view = view;
        this.context = context;
        // The model gets the same context, so its requests and this presenter's Activity checks
        // share one owner.
        model = new SpotDisplaysFragmentActivityModel(context);
    }

    /**
     * type is not sent to the server. It is handed back unchanged to onTripLoaded so the view
     * knows why it asked.
     */
    public void requestNewTrip(String tripId, final int type){
        model.fetchSpotsByName(tripId, newTripCode, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

            }

            @Override
            public void onReturnValues(final String md5Value, final int requestCode, final int returnCode) {
                Logger.debug("broad", "requestNewTrip = " + md5Value + " , requestCode = " + requestCode + " , returnCode = " + returnCode);
                // A reply that arrives after the screen started closing is discarded, so no view
                // method runs on a dying Activity.
                if (((Activity)context).isFinishing()){
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is hidden before the result is checked, so it is dismissed on
                        // success, error and parse failure alike.
                        view.hideLoading();
                        // returnCode 0 means no usable reply came back, and it is shown as the
                        // generic network-failure text.
                        if (returnCode == 0) {
                            view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject result = new JSONObject(md5Value);
                                String message = result.optString("message");
                                int status = result.optInt("status");
                                if (status == 0) {
                                    // The "data" field is passed to TripNew as a raw string. The
                                    // result replaces the stored trip, and the view gets this same
                                    // instance.
                                    trip = new TripNew(result.optString("data"));
                                    view.onTripLoaded(trip, type);
                                } else if(status==deletedStatus){
                                    view.onTripDeleted();
                                    Utility.showToastMessage(context, context.getResources().getString(R.string.toast_be_deleted));
                                }
                                else {
                                    view.errotTip(message);
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is reported to the user the same
                                // way as a network failure.
                                e.printStackTrace();
                                view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the model's loadSpotsByName with deleteTripCode. Unlike requestNewTrip, it never calls
     * hideLoading.
     */
    public void deleteNewTrip(String tripName){
        model.loadSpotsByName(tripName, deleteTripCode, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

            }

            @Override
            public void onReturnValues(final String md5Value, final int requestCode, final int returnCode) {
                if (((Activity)context).isFinishing()){
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (returnCode == 0) {
                            view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject result = new JSONObject(md5Value);
                                String message = result.optString("message");
                                int status = result.optInt("status");
                                if (status == 0) {
                                    JSONObject dataObject = result.optJSONObject("data");
                                    int success = dataObject.optInt("success");
                                    // Only success equal to 1 reaches the view, so
                                    // onNewTripDeleteResult is only ever called with true, and any
                                    // other value gives no callback.
                                    if(success == 1){
                                        view.onNewTripDeleteResult(true);
                                    }
                                } else {
                                    view.errotTip(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Sends request code 0 and forwards isTrip to the model as the last argument. isTrip also
     * picks which reply format is parsed below.
     */
    public void deleteTrip(String id, boolean isTrip){
        model.fetchSpotsByNameOption(id, 0, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

            }

            @Override
            public void onReturnValues(final String md5Value, int requestCode, final int returnCode) {
                if (((Activity)context).isFinishing()){
                    return;
                }
                // Here returnCode is checked before posting, so only the 200 case goes through the
                // handler. Codes other than 0 and 200 produce no callback.
                if (returnCode == 0) {
                    view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                } else if (returnCode == 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("del", "del result = " + md5Value);
                            try {
                                // isTrip true expects a full trip reply: status 0 rebuilds the
                                // stored trip and passes it with success true.
                                if(isTrip){
                                    JSONObject jsonObject=new JSONObject(md5Value);
                                    String message=jsonObject.optString("message");
                                    int status=jsonObject.optInt("status");
                                    if(status==0) {
                                        trip = new TripNew(jsonObject.optString("data"));
                                        view.onTripLiked(true,trip);
                                    }else if(status==deletedStatus){
                                        Utility.showToastMessage(context, context.getResources().getString(R.string.toast_be_deleted));

                                    }else{
                                        view.errotTip(message);
                                    }
                                }else{
                                    JSONObject jsonObject = new JSONObject(md5Value);
                                    // Status is compared as the string "0". optString renders a
                                    // numeric 0 as "0", so both number and string forms match.
                                    if ("0".equals(jsonObject.optString("status"))) {
                                        // getJSONObject throws when "data" is absent, which lands
                                        // in the catch below and reports failure.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        if (data != null) {
                                            // success "1" counts as true and any other value as
                                            // false. No trip is passed in this branch.
                                            view.onTripLiked(("1").equals(data.optString("success")),null);
                                        }
                                    }else {
                                        view.onTripLiked(false,null);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any parse failure reports success false to the view rather than
                                // an error tip.
                                view.onTripLiked(false,null);
                            }
                        }
                    });
                }
            }
        },isTrip);
    }

    /**
     * type goes to the model with the request, and only type 0 updates the stored trip on success.
     */
    public void likeSpot(long id, int type){
        model.fetchSpotsById(id, type, likeCode, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

            }

            @Override
            public void onReturnValues(final String md5Value, int requestCode, final int returnCode) {
                if (((Activity)context).isFinishing()){
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (returnCode == 0) {
                            view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject result = new JSONObject(md5Value);
                                String message = result.optString("message");
                                int status = result.optInt("status");
                                if (status == 0) {
                                    JSONObject dataObject = result.optJSONObject("data");
                                    int success = dataObject.optInt("success");
                                    // For other types, or for success values other than 1, the
                                    // reply changes nothing and the view is not notified. A
                                    // non-zero status is also silent.
                                    if (success == 1 && type == 0) {
                                        // This mutates the TripNew instance already given to the
                                        // view, so the view sees the new flag without another
                                        // callback.
                                        trip.setLiked(true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of likeSpot: it uses the model's loadSpotsById with unlikeCode, and a type 0 success
     * clears the liked flag.
     */
    public void unlikeSpot(long id, int type){
        model.loadSpotsById(id, type, unlikeCode, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] content, int requestCode, int returnCode) {

            }

            @Override
            public void onReturnValues(final String md5Value, int requestCode, final int returnCode) {
                if (((Activity)context).isFinishing()){
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (returnCode == 0) {
                            view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                        } else {
                            try {
                                JSONObject result = new JSONObject(md5Value);
                                String message = result.optString("message");
                                int status = result.optInt("status");
                                if (status == 0) {
                                    JSONObject dataObject = result.optJSONObject("data");
                                    int success = dataObject.optInt("success");
                                    if(success == 1 && type == 0) {
                                        // The same shared trip instance is changed, so the view's
                                        // copy reflects the unlike at once.
                                        trip.setLiked(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.errotTip(context.getResources().getString(R.string.http_error_netfailed));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Callbacks the presenter uses to report results. Except for the failure tip in deleteTrip,
     * they are called from handler-posted runnables on the main thread.
     */
    public interface SpotDisplaysFragmentActivityViewInterface {
        void onNewTripDeleteResult(boolean result);
        /**
         * deleteTrip passes the rebuilt trip when isTrip is true and null otherwise.
         */
        void onTripLiked(boolean success,TripNew trip);
        /**
         * Gets either the server's "message" text or the network-failure string resource.
         */
        void errotTip(String msg);
        void onTripLoaded(TripNew trip,int type);
        void hideLoading();
        void onTripDeleted();
    }
}
