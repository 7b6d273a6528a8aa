// Stand-in for the Getui push SDK (not served here): the base of the app's service that push events
// are delivered to. No push arrives here, so nothing is ever delivered.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {
    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
