package `in`.nortafen.android.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast
import com.google.gson.JsonParser
import retrofit2.Response

object ForTrainerUtil {
    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Float =
        dp * context.resources.displayMetrics.density

    /** True when the device has a connected network; otherwise tells the user and returns false. */
    @JvmStatic
    fun isDataAdapterOn(context: Context?, view: View?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val isOn = connectivityManager?.activeNetworkInfo?.isConnected == true
        if (!isOn && context != null) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
        }
        return isOn
    }

    /** The "message" that the server put in a reply's body, successful or not, if there is one. */
    @JvmStatic
    fun serverMessage(response: Response<*>): String? {
        val text = (response.body() ?: response.errorBody()?.string())?.toString() ?: return null
        return runCatching { JsonParser.parseString(text).asJsonObject.get("message").asString }.getOrNull()
    }
}
