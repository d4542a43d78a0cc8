package `in`.nortafen.android.utilities

import android.content.Context
import android.os.Handler
import android.os.Looper
import `in`.nortafen.android.R
import `in`.nortafen.android.models.User
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    private const val PREFERENCES = "session"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "userId"

    /** The server's base URL; null takes the server_base_url setting. */
    @JvmStatic
    var baseUrl: String? = null

    @JvmStatic
    fun getRetrofitService(context: Context?): RetrofitService {
        val appContext = context!!.applicationContext
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = session(appContext).getString(KEY_TOKEN, null)
                val request = chain.request()
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header("Authorization", "Token $token").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl ?: appContext.getString(R.string.server_base_url))
            .client(client)
            // Replies reach the main thread, as on a device (the JVM host gets no such default).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RetrofitService::class.java)
    }

    /** Keeps the user's token and id, so that later requests are made as that user. */
    @JvmStatic
    fun setSignedInUser(context: Context, user: User?) {
        session(context).edit().putString(KEY_TOKEN, user?.token).putInt(KEY_USER_ID, user?.id ?: -1).apply()
    }

    /** The signed-in user's id; -1 when nobody is signed in. */
    @JvmStatic
    fun signedInUserId(context: Context): Int = session(context).getInt(KEY_USER_ID, -1)

    private fun session(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
