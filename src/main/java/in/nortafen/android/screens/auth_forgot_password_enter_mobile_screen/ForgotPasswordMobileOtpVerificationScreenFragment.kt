/*
 * Drives the OTP step of a password reset by mobile number: the user types a code, which is posted
 * with the entered value and the current FCM token, and on success the returned user is handed to
 * the hosting ForgotPasswordEnterMobileScreenActivity to open a reset dialog. The activity
 * supplies the mobile, entered value and country through refresh(), which must run after the view
 * exists and before verification. refresh() clears the field, shows where the SMS went and starts
 * a 60-second countdown that later reveals the resend button. Resending requests a new OTP for the
 * stored mobile and asks the activity to go back to the verification screen. During either request
 * setScreenMode freezes the input, and failures, including non-success HTTP responses, restore
 * editing and show an error dialog.
 */
package `in`.nortafen.android.screens.auth_forgot_password_enter_mobile_screen

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.JsonObject

import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.OtpScreenOtpVerificationFragmnetBinding
import `in`.nortafen.android.models.Country
import `in`.nortafen.android.models.User
import `in`.nortafen.android.models.fcm.TmFirebaseMessagingService
import `in`.nortafen.android.utilities.ForTrainerUtil
import `in`.nortafen.android.utilities.RetrofitHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordMobileOtpVerificationScreenFragment : Fragment() {
    private lateinit var otpScreenOtpVerificationFragmnetBinding: OtpScreenOtpVerificationFragmnetBinding
    /**
     * Null until startTimer runs; kept so onDestroyView can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Assigned in resendOTP and dismissed by that request's callbacks, so it is only read after
     * the dialog has been created.
     */
    private lateinit var alertDialog: AlertDialog

    // filled from the parent activity in refresh()
    private var enteredMobile: String? = null
    /**
     * Being lateinit, reading it before refresh() has run throws, so actionButtonClicked depends
     * on refresh() having been called first.
     */
    private lateinit var enteredValue: String
    /**
     * Its callingCode prefixes the number shown in tvInfo; refresh() fails with a null error if
     * the activity has no country selected.
     */
    private var selectedCountry: Country? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must exist before refresh(), setScreenMode or the timer touch any view.
        otpScreenOtpVerificationFragmnetBinding = OtpScreenOtpVerificationFragmnetBinding.inflate(layoutInflater)
        return otpScreenOtpVerificationFragmnetBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setScreenForActiveMode()
        otpScreenOtpVerificationFragmnetBinding.btnAction.setOnClickListener { actionButtonClicked() }
        otpScreenOtpVerificationFragmnetBinding.imageViewButtonUp.setOnClickListener { activity!!.onBackPressed() }
        otpScreenOtpVerificationFragmnetBinding.btnResendOtp.setOnClickListener { resendOTP() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops further ticks and the onFinish call from writing to views of a
        // destroyed layout.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        Log.d("Debug", "countDownTimer stopped!!!")
    }

    private fun resendOTP() {
        // Does nothing when the data check fails, so the screen is left editable.
        if (!ForTrainerUtil.isDataAdapterOn(context, null)) return
        setScreenMode(ForgotPasswordEnterMobileScreenFragment.ScreenMode.FREEZE)
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle("Resending OTP, Please wait...")
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.progress_dialog_layout, null)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(false)
        alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        val retrofitService = RetrofitHelper.getRetrofitService(context)
        // Uses enteredMobile, whereas verification sends enteredValue.
        val call = retrofitService.generateForgetPasswordOTP(enteredMobile)
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    val jsonObject = response.body()
                    alertDialog.dismiss()
                    setScreenMode(ForgotPasswordEnterMobileScreenFragment.ScreenMode.EDITING)
                    if (jsonObject != null) {
                        if (jsonObject.has("message")) {
                            Toast.makeText(context, jsonObject["message"].asString, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(context, "OTP has been sent.", Toast.LENGTH_SHORT).show()
                        }
                    }
                    (activity as ForgotPasswordEnterMobileScreenActivity?)!!.goToVerificationScreen(
                        enteredMobile
                    )
                } else onFailure(call, Throwable(response.message()))
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                setScreenMode(ForgotPasswordEnterMobileScreenFragment.ScreenMode.EDITING)
                alertDialog.dismiss()
                handleSingleErrorResponse(context, t.message, "Failed to send OTP. Please try again later.")
            }
        })
    }

    private fun setScreenForActiveMode() {
        otpScreenOtpVerificationFragmnetBinding.etOtp.hint = "Enter OTP"
        otpScreenOtpVerificationFragmnetBinding.tvInfo.text =
            resources.getString(R.string.static_SMS_with_OTP_sent)
    }

    private fun actionButtonClicked() {
        // Validation runs first, so an empty OTP marks the field with an error without checking
        // connectivity or sending anything.
        if (!isAllRequiredDetailsAvailable() || !ForTrainerUtil.isDataAdapterOn(context, null)) return
        setScreenMode(ForgotPasswordEnterMobileScreenFragment.ScreenMode.FREEZE)
        val otp = otpScreenOtpVerificationFragmnetBinding.etOtp.text.toString()
        val progressDialog = ProgressDialog.show(context, "Checking OTP", "Please wait...", true)
        val service = RetrofitHelper.getRetrofitService(context)
        // The server gets the entered value, the typed OTP and this device's FCM token together.
        val call = service.verifyForgetPasswordMobileOTP(
            enteredValue, otp, TmFirebaseMessagingService.currentFcmToken(
                context!!
            )
        )
        call.enqueue(object : Callback<User?> {
            override fun onResponse(call: Call<User?>, response: Response<User?>) {
                if (response.isSuccessful) {
                    val user = response.body()
                    // Editing is not restored on success; control passes to the activity's reset
                    // dialog with the possibly null user body.
                    progressDialog.dismiss()
                    (activity as ForgotPasswordEnterMobileScreenActivity?)!!.openDialogToResetPassword(user)
                } else onFailure(call, Throwable(response.message()))
            }

            override fun onFailure(call: Call<User?>, t: Throwable) {
                setScreenMode(ForgotPasswordEnterMobileScreenFragment.ScreenMode.EDITING)
                progressDialog.dismiss()
                handleSingleErrorResponse(context, t.message, "Failed to verify OTP. Please try again later.")
            }
        })
    }

    /*
     *==============================================================================================
     *  Helper Methods
     *==============================================================================================
     */
    fun handleSingleErrorResponse(
        context: Context?,
        error: String?,
        defaultErrorMessage: String
    ) {
        // Always shows the supplied default message, so the user sees a fixed text per request
        // type.
        promptErrorMessage(context, defaultErrorMessage)
    }

    private fun promptErrorMessage(context: Context?, errorText: String) {
        val dialogClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                when (which) {
                    AlertDialog.BUTTON_POSITIVE -> {
                        // Selecting the old code lets the user overwrite it directly after closing
                        // the dialog.
                        otpScreenOtpVerificationFragmnetBinding.etOtp.selectAll()
                        dialog.dismiss()
                    }
                }
            }

        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage(errorText).setPositiveButton("OK", dialogClickListener)
            .setTitle("Verification failed")
        builder.show()
    }

    /**
     * EDITING enables the OTP field and makes the button clickable; FREEZE disables both. The
     * resend path also uses FREEZE, so the button reads as verifying while a resend is in
     * progress.
     */
    internal fun setScreenMode(screenMode: ForgotPasswordEnterMobileScreenFragment.ScreenMode) {
        // Stays false unless the EDITING branch sets it, so FREEZE ends with the field disabled.
        var isEditing = false
        when (screenMode) {

            ForgotPasswordEnterMobileScreenFragment.ScreenMode.EDITING -> {
                otpScreenOtpVerificationFragmnetBinding.btnAction.text =
                    resources.getString(R.string.static_Verify_OTP)
                otpScreenOtpVerificationFragmnetBinding.btnAction.isClickable = true
                isEditing = true
            }

            ForgotPasswordEnterMobileScreenFragment.ScreenMode.FREEZE -> {
                otpScreenOtpVerificationFragmnetBinding.btnAction.isClickable = false
                otpScreenOtpVerificationFragmnetBinding.btnAction.text =
                    resources.getString(R.string.static_Verifying_OTP___)
            }
        }
        otpScreenOtpVerificationFragmnetBinding.etOtp.isEnabled = isEditing
    }

    private fun isAllRequiredDetailsAvailable(): Boolean {
        var allRequiredDetailsAreFilled = true
        // Only emptiness is checked; the code's length and characters are left to the server.
        if (otpScreenOtpVerificationFragmnetBinding.etOtp.text.toString().isEmpty()) {
            otpScreenOtpVerificationFragmnetBinding.etOtp.error = "Please enter OTP"
            allRequiredDetailsAreFilled = false
        }
        return allRequiredDetailsAreFilled
    }

    //Timer for Resend OTP Functionality
    private fun startTimer() {
        // The countdown label replaces the resend button until onFinish swaps them back.
        otpScreenOtpVerificationFragmnetBinding.tvRemainingTime.visibility = View.VISIBLE
        otpScreenOtpVerificationFragmnetBinding.btnResendOtp.visibility = View.GONE
        otpScreenOtpVerificationFragmnetBinding.tvRemainingTime.text = ""
        // A 60000 ms span ticking every 1000 ms gives about one label update per second.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Skips updates while the fragment has no context, since getString needs one.
                if (context != null) {
                    otpScreenOtpVerificationFragmnetBinding.tvRemainingTime.text = context!!.getString(
                        R.string.static_Resend_OTP_in,
                        (millisUntilFinished / 1000.0).toInt().toString()
                    )
                }
            }

            override fun onFinish() {
                // Ends the wait by hiding the label and showing the resend button again.
                otpScreenOtpVerificationFragmnetBinding.tvRemainingTime.visibility = View.GONE
                otpScreenOtpVerificationFragmnetBinding.btnResendOtp.visibility = View.VISIBLE
            }
        }
        countDownTimer!!.start()
    }

    /*
     *==============================================================================================
     * Fragments instantiation and interactions
     *==============================================================================================
     */
    companion object {
        fun newInstance(): ForgotPasswordMobileOtpVerificationScreenFragment {
            // The arguments bundle is empty; all inputs arrive later through refresh().
            val fragment = ForgotPasswordMobileOtpVerificationScreenFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    fun refresh() {
        // Clearing the field discards an OTP typed for an earlier send.
        otpScreenOtpVerificationFragmnetBinding.etOtp.setText("")
        // get the values from the parent activity
        enteredValue = (activity as ForgotPasswordEnterMobileScreenActivity?)!!.enteredValue
        enteredMobile = (activity as ForgotPasswordEnterMobileScreenActivity?)!!.enteredMobile
        selectedCountry = (activity as ForgotPasswordEnterMobileScreenActivity?)!!.selectedCountry
        otpScreenOtpVerificationFragmnetBinding.tvInfo.text = resources
            .getString(
                R.string.static_SMS_with_OTP_sent_to,
                selectedCountry!!.callingCode + "-" + enteredValue
            )
        // Each refresh() hides the resend button and starts a new 60-second wait.
        startTimer()
    }
}
