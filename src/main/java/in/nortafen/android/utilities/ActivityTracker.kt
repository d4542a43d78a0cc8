/*
 * Fire-and-forget logging: each call builds a fresh service, enqueues the request and only writes
 * the outcome to logcat, so callers get nothing back.
 */
package `in`.nortafen.android.utilities

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ActivityTracker {
    /** Sends what the user did, and on what, to the server's activity log. */
    @JvmStatic
    fun logActivity(context: Context?, objectId: Int, parentId: Int, action: String, objectType: String) {
        RetrofitHelper.getRetrofitService(context)
            .logActivity(objectId, parentId, action, objectType)
            .enqueue(object : Callback<JsonObject> {
                // Any HTTP reply lands here, so a 4xx or 5xx is logged at debug level with its
                // code, not as a failure.
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.d("ActivityTracker", "$action logged: ${response.code()}")
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.w("ActivityTracker", "$action not logged", t)
                }
            })
    }
}
