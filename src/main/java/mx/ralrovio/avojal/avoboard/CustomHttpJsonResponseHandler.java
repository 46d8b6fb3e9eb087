/*
 * Checks successful JSON replies for the server's "token no encontrado" answer and reports it to
 * one callback shared by all handlers.
 */
package mx.ralrovio.avojal.avoboard;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import org.json.JSONObject;

public class CustomHttpJsonResponseHandler extends JsonHttpResponseHandler {
    private static final String LOG_TAG = "CustomResponseHandler";
    /**
     * This field is static, so the last callback set serves every handler; while it is null, token
     * errors are ignored.
     */
    private static MainActivityCallbackInterface activityCallback;

    public static void setActivityCallback(MainActivityCallbackInterface activityCallback) {
        CustomHttpJsonResponseHandler.activityCallback = activityCallback;
    }

    public interface MainActivityCallbackInterface {
        void onTokenError();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // The callback fires only for status 200 with exito false and this exact mensaje. A
            // reply missing either key throws, and the error is logged below instead.
            if (statusCode == HttpStatus.SC_OK
                    && !response.getBoolean("exito")
                    && response.getString("mensaje").equals("token no encontrado")) {
                if (activityCallback != null)
                    activityCallback.onTokenError();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error while parsing json during token verification", e);
        }
    }
}
