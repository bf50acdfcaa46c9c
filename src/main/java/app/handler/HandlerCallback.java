/*
 * Posts a feedback payload to the server as the single element of a feedback array, then stops the
 * looper of the thread the callback runs on.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralronia.aegis.workers.ApiUsageDataSyncer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.support.Constants;

/**
 * Kind 6: sends the player's feedback report (a JSON text) to the SDK's server on the handler's
 * own thread, then ends that thread.
 */
public final class HandlerCallback implements Handler.Callback {

    public static final String FEEDBACK_URL = "https://api.example/api/feedback";

    public final int kind;

    public final String payload;

    public HandlerCallback(int kind, String payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public boolean handleMessage(Message message) {
        // The Message is not read; everything sent comes from the payload given at construction.
        try {
            // The payload must be JSON object text and is sent as an object whose feedback key
            // holds an array of just that object.
            JSONObject body = new JSONObject().put("feedback", new JSONArray().put(new JSONObject(payload)));
            // Network and JSON failures are swallowed, and the looper is quit below either way.
            ApiUsageDataSyncer.post(Constants.serverUrl(FEEDBACK_URL), body);
        } catch (IOException | JSONException e) {
            Log.getStackTraceString(e);
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            // quitSafely lets messages already due be handled first and then ends the loop, so the
            // thread serves this one callback.
            looper.quitSafely();
        }
        return true;
    }
}
