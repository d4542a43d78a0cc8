/*
 * Lets a user ask for a password reset by e-mail. The button checks the typed address against
 * Android's e-mail pattern and checks connectivity through ForTrainerUtil. It then sends the
 * request through RetrofitHelper's service and writes the outcome into a status text view. The
 * server's own message is preferred, with fixed texts as the fallback. The companion launcher
 * passes the countries and the selected index as intent extras.
 */
package `in`.nortafen.android.screens.auth_forgot_password_enter_email_screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import `in`.nortafen.android.R
import `in`.nortafen.android.models.Country
import `in`.nortafen.android.utilities.ForTrainerUtil
import `in`.nortafen.android.utilities.RetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks the server to mail a password reset link to the e-mail entered, and says how that went. */
class ForgotPasswordEmailScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_email_screen_activity)
        val editTextEmail = findViewById<EditText>(R.id.edit_text_email)
        val textViewStatus = findViewById<TextView>(R.id.text_view_status)
        findViewById<Button>(R.id.button_send).setOnClickListener {
            val email = editTextEmail.text.toString().trim()
            // The address is trimmed first, so surrounding spaces are accepted; an empty field
            // fails the pattern and shows the error without sending anything.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                editTextEmail.error = "Enter a valid e-mail"
                return@setOnClickListener
            }
            // When isDataAdapterOn returns false, the tap ends here and the status text is left
            // unchanged.
            if (!ForTrainerUtil.isDataAdapterOn(this, null)) return@setOnClickListener
            // Set before enqueue so the text shows while the request is pending; each tap that
            // passes the checks sends a new request.
            textViewStatus.text = "Sending…"
            RetrofitHelper.getRetrofitService(this).requestPasswordResetByEmail(email)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // A server message wins even on an error status; only when there is none
                        // do the fixed texts apply, chosen by whether the HTTP status is 2xx.
                        textViewStatus.text = ForTrainerUtil.serverMessage(response)
                            ?: if (response.isSuccessful) "Reset link sent" else "Failed to send reset link"
                    }

                    // Retrofit calls this for transport errors such as no network or a timeout,
                    // not for HTTP error codes, which arrive in onResponse.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        textViewStatus.text = "Failed to send reset link. Please try again later."
                    }
                })
        }
    }

    companion object {
        @JvmStatic
        fun launchForPasswordRecoveryByEmail(activity: Activity, countries: ArrayList<Country>, selectedCountryIndex: Int) {
            // The countries go as a parcelable list, so each Country is written through its
            // writeToParcel.
            activity.startActivity(
                Intent(activity, ForgotPasswordEmailScreenActivity::class.java)
                    .putParcelableArrayListExtra("countries", countries)
                    .putExtra("selectedCountryIndex", selectedCountryIndex)
            )
        }
    }
}
