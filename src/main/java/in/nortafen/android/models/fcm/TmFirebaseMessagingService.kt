/*
 * Saves each new Firebase push token in private shared preferences, and any Context can read it
 * back through currentFcmToken.
 */
package `in`.nortafen.android.models.fcm

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService

class TmFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Stored under the same preferences file and key that currentFcmToken reads, so the two
        // must stay in step.
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
    }

    companion object {
        private const val PREFERENCES = "fcm"
        private const val KEY_TOKEN = "token"

        /** The push token that onNewToken stored, empty when none came yet. */
        @JvmStatic
        fun currentFcmToken(context: Context): String? =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_TOKEN, "")
    }
}
