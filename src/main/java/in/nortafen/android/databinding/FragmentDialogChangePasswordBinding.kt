/*
 * Binds the change-password dialog layout: three password fields, each with its own text input
 * layout, plus the confirm and dismiss buttons. All are looked up once, when inflate has built the
 * unattached LinearLayout tree.
 */
package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding for fragment_dialog_change_password.xml, written by hand: this build has no Android Gradle plugin. */
class FragmentDialogChangePasswordBinding private constructor(val root: LinearLayout) {
    /**
     * Each lookup needs the matching id and widget class in the layout. Otherwise construction
     * throws, a null check for an absent id and ClassCastException for a wrong class.
     */
    val buttonChangePassword: Button = root.findViewById(R.id.button_change_password)
    val buttonDismiss: Button = root.findViewById(R.id.button_dismiss)
    val editTextCurrentPassword: TextInputEditText = root.findViewById(R.id.edit_text_current_password)
    val editTextNewPassword: TextInputEditText = root.findViewById(R.id.edit_text_new_password)
    val editTextConfirmNewPassword: TextInputEditText = root.findViewById(R.id.edit_text_confirm_new_password)
    val tlCurrentPassword: TextInputLayout = root.findViewById(R.id.tl_current_password)
    val tlNewPassword: TextInputLayout = root.findViewById(R.id.tl_new_password)
    val tlConfirmNewPassword: TextInputLayout = root.findViewById(R.id.tl_confirm_new_password)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentDialogChangePasswordBinding =
            FragmentDialogChangePasswordBinding(inflater.inflate(R.layout.fragment_dialog_change_password, null, false) as LinearLayout)
    }
}
