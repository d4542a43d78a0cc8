// Stand-in for Firebase Messaging's service base class: push messaging is Google's server and is
// not rebuilt here, and the served firebase-messaging needs far newer AndroidX than this build.
// It only lets the app's own service compile and receive a token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
