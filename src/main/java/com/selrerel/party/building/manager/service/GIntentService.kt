package com.selrerel.party.building.manager.service

import com.igexin.sdk.GTIntentService

/**
 * Receives Getui push events (registered with PushManager.registerPushIntentService; declared in the
 * manifest). The app handles none of them.
 */
class GIntentService : GTIntentService()
