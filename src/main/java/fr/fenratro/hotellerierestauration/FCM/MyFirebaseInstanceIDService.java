/*
 * When Firebase issues a new push token, this service stores it on the shared DeviceModel and in
 * preferences, then posts the whole device description to the web service through ServiceHelper.
 * The call is asynchronous, and its callback only logs the reply and the JSON body that was sent.
 */
package fr.fenratro.hotellerierestauration.FCM;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import fr.fenratro.hotellerierestauration.helpers.ServiceHelper;
import fr.fenratro.hotellerierestauration.models.DeviceModel;

import java.io.IOException;

import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    public final String TAG = getClass().getName();

    @Override
    public void onNewToken(String refreshedToken) {
        // Firebase calls this on each token change; registerServer holds the work so it can also
        // be called directly.
        registerServer(refreshedToken);
    }

    public void registerServer(String refreshedToken) {
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        DeviceModel phone = DeviceModel.getInstance(this);
        // The token must be set before sending, because Gson serializes the token field into the
        // posted body.
        phone.setToken(refreshedToken, this);
        sendRegistrationToServer(phone);
    }

    private void sendRegistrationToServer(DeviceModel phone) {
        ServiceHelper.getInstance().sendDevice(phone).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Log.d(TAG, String.valueOf(response.body()));
                // raw().request() is the request OkHttp actually sent, so this logs the posted
                // JSON.
                Log.d(TAG, bodyToString(response.raw().request().body()));
                Log.d(TAG, response.message());
                Log.d(TAG, response.code() + "");

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Log.d(TAG, t.toString());

            }
        });
    }

    private String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            // A null body gives an empty string instead of a NullPointerException.
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            // A failed write returns a placeholder, so logging never throws inside the callback.
            return "did not work";
        }
    }
}
