package com.selrerel.party.building.manager.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The push service that Getui's PushManager.initialize starts (declared in the manifest). It offers no
 * binding and keeps nothing running.
 */
class GPushService : Service() {
    /**
     * Returning null means no client can bind. The service can still be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
