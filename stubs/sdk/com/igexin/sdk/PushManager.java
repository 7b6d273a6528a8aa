// Stand-in for the Getui push SDK (not served here): no push server is reached and no push arrives.
// initialize() starts the app's push service and gives the device a client id (a random id kept in
// the app's preferences, so it stays the same); getClientid() is null before that.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        // The class is only kept: nothing here starts or calls it. Getui delivers the client id
        // and push messages to this service.
        intentService = serviceClass;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        SharedPreferences preferences = preferences(context);
        if (preferences.getString("clientid", null) == null) {
            preferences.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (serviceClass != null) context.startService(new Intent(context, serviceClass));
    }

    public String getClientid(Context context) {
        return preferences(context).getString("clientid", null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
