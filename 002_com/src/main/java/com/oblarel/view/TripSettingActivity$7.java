package com.oblarel.view;

import android.os.Message;
import android.text.TextUtils;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.observer.observable.TripSettingObservable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns HTTP results into Messages for the activity's handler, which does the UI work.
 */
class TripSettingActivity$7 implements HttpTask.EventListener {
    final TripSettingActivity activity;

    TripSettingActivity$7(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReturnBytes(byte[] bytes, int requestCode, int statusCode)
    {
    }

    @Override
    public void onReturnValues(String value, int requestCode, int statusCode)
    {
        // Runs for every request code, before statusCode is checked. A missing privacy key reads
        // as 0, so it publishes true.
        if (!TextUtils.isEmpty(value))
        {
            try
            {
                int privacy = new JSONObject(value).optInt("privacy");
                // privacy 2 is the private setting
                TripSettingObservable.getInstance().setData(privacy != 2);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Message message = new Message();
        // Status 0 maps to arg1 -1, the handler's error toast, whatever the request.
        if (statusCode == 0)
        {
            message.arg1 = -1;
        }
        else if (requestCode == 21)
        {
            message.arg1 = requestCode;
            // Any status other than 200 counts as failure.
            if (statusCode == 200)
                message.arg2 = 1;
            else
                message.arg2 = 0;
        }
        else if (requestCode == 1000)
        {
            // Waypoints are parsed only on HTTP 200. The handler has no branch for 1000.
            message.arg1 = requestCode;
            if (statusCode == 200)
            {
                this.activity.wayPoints = BeanFactory.parseWayPoints(value);
                message.obj = this.activity.wayPoints;
            }
        }
        // For other request codes, arg1 stays 0, which the handler ignores.
        this.activity.handler.sendMessage(message);
    }

    @Override
    public void onStart(int requestCode)
    {
    }
}
