/*
 * Takes a mobile number and a country from the spinner and asks the server to send a
 * forgot-password OTP to that number. The host ForgotPasswordEnterMobileScreenActivity supplies
 * the country list and the starting selection. Before the request is sent, it receives the chosen
 * country, the raw number and the number with the calling code in front. setScreenMode freezes the
 * inputs while the request is in flight, and both callbacks unfreeze them. Only a successful
 * response moves on to the activity's verification screen.
 */
package `in`.nortafen.android.screens.auth_forgot_password_enter_mobile_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import `in`.nortafen.android.R
import `in`.nortafen.android.utilities.ForTrainerUtil
import `in`.nortafen.android.utilities.RetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Takes the country and mobile number, and asks the server to send an OTP to it. */
class ForgotPasswordEnterMobileScreenFragment : Fragment() {
    /**
     * EDITING leaves the spinner, the field and the button usable. FREEZE disables all three while
     * an OTP request is pending.
     */
    enum class ScreenMode {
        EDITING,
        FREEZE
    }

    private lateinit var spinnerCountry: Spinner
    private lateinit var editTextMobile: EditText
    private lateinit var buttonSendOtp: Button

    /**
     * The cast runs on every read. It throws if the fragment is hosted by any other activity, and
     * requireActivity throws while the fragment is detached.
     */
    private val enterMobileScreenActivity: ForgotPasswordEnterMobileScreenActivity
        get() = requireActivity() as ForgotPasswordEnterMobileScreenActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.forgot_password_enter_mobile_screen_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        spinnerCountry = view.findViewById(R.id.spinner_country)
        editTextMobile = view.findViewById(R.id.edit_text_mobile)
        buttonSendOtp = view.findViewById(R.id.button_send_otp)
        val countries = enterMobileScreenActivity.countries
        spinnerCountry.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, countries)
        // coerceIn keeps the index in range. For example, index 7 with 5 countries gives 4. With
        // an empty list, maxOf(-1, 0) makes the range 0..0, so coerceIn does not throw on a min
        // above its max.
        spinnerCountry.setSelection(enterMobileScreenActivity.selectedCountryIndex.coerceIn(0, maxOf(countries.size - 1, 0)))
        buttonSendOtp.setOnClickListener { sendOtp() }
    }

    private fun sendOtp() {
        // The text is trimmed, so a field holding only spaces counts as empty and gets the inline
        // error.
        val number = editTextMobile.text.toString().trim()
        if (number.isEmpty()) {
            editTextMobile.error = "Please enter mobile number"
            return
        }
        // When ForTrainerUtil.isDataAdapterOn reports false, the method returns without touching
        // the activity or sending anything.
        if (!ForTrainerUtil.isDataAdapterOn(context, null)) return
        val activity = enterMobileScreenActivity
        // getOrNull turns an out-of-range spinner position, such as -1 when nothing is selected,
        // into a null country instead of throwing.
        activity.selectedCountry = activity.countries.getOrNull(spinnerCountry.selectedItemPosition)
        activity.enteredValue = number
        // With no country the number goes out unprefixed. With calling code "+44" and number
        // "7000", the value sent is "+447000".
        activity.enteredMobile = (activity.selectedCountry?.callingCode ?: "") + number
        // The inputs freeze before the request is enqueued, so the disabled button cannot start a
        // second request while this one is pending.
        setScreenMode(ScreenMode.FREEZE)
        RetrofitHelper.getRetrofitService(context).generateForgetPasswordOTP(activity.enteredMobile)
            .enqueue(object : Callback<JsonObject?> {
                // Any HTTP answer, success or error status, lands here and first re-enables the
                // inputs.
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    setScreenMode(ScreenMode.EDITING)
                    if (response.isSuccessful) {
                        // The verification screen gets the calling-code-prefixed number, the same
                        // string that was sent to the server.
                        activity.goToVerificationScreen(activity.enteredMobile)
                    } else {
                        // The server's own message is shown on the field when
                        // ForTrainerUtil.serverMessage finds one. Otherwise the generic text is
                        // used.
                        editTextMobile.error = ForTrainerUtil.serverMessage(response) ?: "Failed to send OTP"
                    }
                }

                // Called for network or conversion failures, with no HTTP response. The user gets
                // a toast instead of a field error.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    setScreenMode(ScreenMode.EDITING)
                    Toast.makeText(context, "Failed to send OTP. Please try again later.", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Flips the enabled state of all three inputs and the button label together, so the two modes
     * cannot be mixed.
     */
    private fun setScreenMode(screenMode: ScreenMode) {
        val isEditing = screenMode == ScreenMode.EDITING
        buttonSendOtp.isEnabled = isEditing
        buttonSendOtp.text = if (isEditing) "Send OTP" else "Sending OTP…"
        editTextMobile.isEnabled = isEditing
        spinnerCountry.isEnabled = isEditing
    }
}
