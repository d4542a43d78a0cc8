/*
 * Runs password recovery by mobile inside one activity that swaps two fragments in its content
 * area: the mobile entry fragment first, then the OTP verification fragment, reached through
 * goToVerificationScreen. After verification yields a User, openDialogToResetPassword stores that
 * user as signed in through RetrofitHelper. It then checks the new password locally and sends it
 * with resetPassword. The countries and selected index come from intent extras set by the
 * companion launcher and are kept in public fields. A 2xx reply closes the whole activity.
 */
package `in`.nortafen.android.screens.auth_forgot_password_enter_mobile_screen

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import `in`.nortafen.android.R
import `in`.nortafen.android.models.Country
import `in`.nortafen.android.models.User
import `in`.nortafen.android.utilities.ForTrainerUtil
import `in`.nortafen.android.utilities.RetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Password recovery by mobile: the number is entered, an OTP is sent and verified, and the user
 * that the server returns then sets a new password.
 */
class ForgotPasswordEnterMobileScreenActivity : AppCompatActivity() {
    /**
     * Filled from the intent in onCreate and empty until then.
     */
    var countries: ArrayList<Country> = ArrayList()
    var selectedCountryIndex = 0
    var selectedCountry: Country? = null

    /** The number as typed, and the number with the country's calling code. */
    var enteredValue: String = ""
    var enteredMobile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An absent extra gives an empty list instead of null.
        countries = intent.getParcelableArrayListExtra("countries") ?: ArrayList()
        selectedCountryIndex = intent.getIntExtra("selectedCountryIndex", 0)
        // getOrNull gives null instead of throwing when the index is outside the list, for example
        // index 5 with 3 countries.
        selectedCountry = countries.getOrNull(selectedCountryIndex)
        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was showing, and replacing it here would return the user to the entry step. commitNow
        // runs at once and cannot go on the back stack, so Back from this first screen leaves the
        // activity.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ForgotPasswordEnterMobileScreenFragment())
                .commitNow()
        }
    }

    /** Shows the OTP screen for that mobile, or refreshes it when it is already showing. */
    fun goToVerificationScreen(mobile: String?) {
        // Set first so the new number is already in place when refresh runs below.
        enteredMobile = mobile
        // Found by tag, so a repeated call reuses the fragment already showing instead of pushing
        // a second one.
        var fragment = supportFragmentManager.findFragmentByTag(TAG_OTP) as ForgotPasswordMobileOtpVerificationScreenFragment?
        if (fragment == null) {
            fragment = ForgotPasswordMobileOtpVerificationScreenFragment.newInstance()
            // Put on the back stack, so Back returns to the mobile entry fragment.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, TAG_OTP)
                .addToBackStack(null)
                .commit()
            // Runs the commit now, so the new fragment is attached before refresh is called on it
            // rather than at some later frame.
            supportFragmentManager.executePendingTransactions()
        }
        // Reached both for a new fragment and for one already showing.
        fragment.refresh()
    }

    /** Signs the verified user in and asks for the new password twice before sending it. */
    fun openDialogToResetPassword(user: User?) {
        // Done before the dialog opens, so the user is in place before any resetPassword request
        // is built.
        RetrofitHelper.setSignedInUser(this, user)
        val editTextPassword = passwordField("New password")
        val editTextConfirmPassword = passwordField("Confirm new password")
        val fields = LinearLayout(this)
        fields.orientation = LinearLayout.VERTICAL
        fields.addView(editTextPassword)
        fields.addView(editTextConfirmPassword)
        // Not cancellable by Back or an outside tap; only Cancel or a successful reset closes it.
        val dialog = AlertDialog.Builder(this)
            .setTitle("Reset password")
            .setView(fields)
            .setPositiveButton("Reset", null)
            .setNegativeButton("Cancel", null)
            .setCancelable(false)
            .show()
        // The Reset listener is set after show(), because a builder listener would always close
        // the dialog; this way a failed check keeps it open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val password = editTextPassword.text.toString()
            // Earlier errors are cleared on each tap, so only the current problem shows.
            editTextPassword.error = null
            editTextConfirmPassword.error = null
            // The checks run in order: for example, "abc12" has 5 characters and is refused before
            // the confirm field is compared.
            if (password.length < 6) {
                editTextPassword.error = getString(R.string.error_signUp_password_short)
            } else if (editTextConfirmPassword.text.toString() != password) {
                editTextConfirmPassword.error = "Must match with new password"
            } else {
                sendNewPassword(password, dialog)
            }
        }
    }

    private fun passwordField(hint: String): EditText {
        val editText = EditText(this)
        editText.hint = hint
        // A text class with the password variation masks the typed characters.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        return editText
    }

    private fun sendNewPassword(password: String, dialog: AlertDialog) {
        // When isDataAdapterOn returns false, nothing is sent and the dialog stays open for
        // another try.
        if (!ForTrainerUtil.isDataAdapterOn(this, null)) return
        RetrofitHelper.getRetrofitService(this).resetPassword(password).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val message = ForTrainerUtil.serverMessage(response)
                // Only a 2xx status closes the dialog; the server's message, when present,
                // replaces the fixed toast text in both branches.
                if (response.isSuccessful) {
                    dialog.dismiss()
                    Toast.makeText(this@ForgotPasswordEnterMobileScreenActivity, message ?: "Password reset", Toast.LENGTH_LONG).show()
                    // finish closes the whole activity, with the entry and OTP fragments in it.
                    finish()
                } else {
                    // The dialog stays open, so the user can change the password and tap Reset
                    // again.
                    Toast.makeText(this@ForgotPasswordEnterMobileScreenActivity, message ?: "Failed to reset password", Toast.LENGTH_LONG).show()
                }
            }

            // Transport failures also keep the dialog open for a retry.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Toast.makeText(this@ForgotPasswordEnterMobileScreenActivity, "Failed to reset password. Please try again later.", Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {
        /**
         * goToVerificationScreen both adds the OTP fragment under this tag and later finds it by
         * it.
         */
        private const val TAG_OTP = "otpVerification"

        @JvmStatic
        fun launchForPasswordRecoveryByMobile(activity: Activity, countries: ArrayList<Country>, selectedCountryIndex: Int) {
            // These extra keys must match the ones onCreate reads, or the screen starts with an
            // empty country list.
            activity.startActivity(
                Intent(activity, ForgotPasswordEnterMobileScreenActivity::class.java)
                    .putParcelableArrayListExtra("countries", countries)
                    .putExtra("selectedCountryIndex", selectedCountryIndex)
            )
        }
    }
}
