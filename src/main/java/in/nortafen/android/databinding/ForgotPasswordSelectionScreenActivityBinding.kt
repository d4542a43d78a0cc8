package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

/** View binding for forgot_password_selection_screen_activity.xml, written by hand: this build has no Android Gradle plugin. */
class ForgotPasswordSelectionScreenActivityBinding private constructor(val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ForgotPasswordSelectionScreenActivityBinding =
            ForgotPasswordSelectionScreenActivityBinding(inflater.inflate(R.layout.forgot_password_selection_screen_activity, null, false) as LinearLayout)
    }
}
