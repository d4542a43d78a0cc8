/*
 * Binds the OTP verification layout: inflate creates its unattached LinearLayout tree, and the
 * constructor finds the code field, the info and timer texts, and three buttons by id.
 */
package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** View binding for otp_screen_otp_verification_fragmnet.xml, written by hand: this build has no Android Gradle plugin. */
class OtpScreenOtpVerificationFragmnetBinding private constructor(val root: LinearLayout) {
    val btnAction: Button = root.findViewById(R.id.btn_action)
    /**
     * Typed as a Button, so the view with this id must be a Button or a subclass of one.
     */
    val imageViewButtonUp: Button = root.findViewById(R.id.image_view_button_up)
    val btnResendOtp: Button = root.findViewById(R.id.btn_resend_otp)
    val etOtp: EditText = root.findViewById(R.id.et_otp)
    val tvInfo: TextView = root.findViewById(R.id.tv_info)
    val tvRemainingTime: TextView = root.findViewById(R.id.tv_remaining_time)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): OtpScreenOtpVerificationFragmnetBinding =
            OtpScreenOtpVerificationFragmnetBinding(inflater.inflate(R.layout.otp_screen_otp_verification_fragmnet, null, false) as LinearLayout)
    }
}
