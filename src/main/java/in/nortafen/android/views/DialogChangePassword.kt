/*
 * Shows a dialog for changing the password. It checks the three text fields locally, then sends
 * the current and new password to the web service, and closes itself once the server reports
 * success. onCreateView must inflate the binding before onViewCreated attaches the button
 * listeners. The progress popup in dialogBox is shared by the click handler, both network
 * callbacks and onDestroyView, and any of them may dismiss it. A failed or unsuccessful reply only
 * closes the popup, so the dialog stays open for another try.
 */
package `in`.nortafen.android.views

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonObject
import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.FragmentDialogChangePasswordBinding
import `in`.nortafen.android.utilities.RetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DialogChangePassword : DialogFragment() {

    companion object{
        @JvmStatic
        fun newInstance() : DialogChangePassword {
            var args = Bundle()

            var fragment = DialogChangePassword()
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var binding: FragmentDialogChangePasswordBinding
    private var dialogBox: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object across configuration changes, so fields such as dialogBox
        // survive a rotation while the view is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Uses the fragment's own layoutInflater with no parent. The binding must be set here
        // because later lifecycle methods and listeners read it.
        binding = FragmentDialogChangePasswordBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDismissCLickListener()
        setChangePasswordClickListener()
    }

    override fun onDestroyView() {
        // The progress popup belongs to the activity's window, which a rotation destroys.
        dialogBox?.dismiss()
        super.onDestroyView()
    }

    private fun setChangePasswordClickListener() {
        binding.buttonChangePassword.setOnClickListener {
            // local validation
            if(isDataLocallyValid()){
                // create popup
                dialogBox =ProgressDialog.show(context,
                    "Update password",
                    "Please wait...",
                    true)
                // create network request
                var webService = RetrofitHelper.getRetrofitService(context)

                val currentPassword = binding.editTextCurrentPassword.text.toString()
                val newPassword = binding.editTextNewPassword.text.toString()

                // Only the current and new password are sent. The confirm field is checked locally
                // and never leaves the device.
                val call = webService.updatePassword(currentPassword,newPassword)

                // handle the server reply
                call!!.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        dialogBox?.dismiss()
                        if (response.isSuccessful) {
                            // A reply can arrive after the host has saved its state, where a plain
                            // dismiss would throw.
                            this@DialogChangePassword.dismissAllowingStateLoss()
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        dialogBox?.dismiss()
                    }
                })
            }
        }
    }

    /**
     * Each field is checked on its own, so every error shows at once. For example, an empty
     * current password and a four-character new one both get messages. Returns true only if no
     * check failed.
     */
    private fun isDataLocallyValid():Boolean {
        // return true if no problem
        var isDataCorrect = true

        // clear any old error message
        binding.tlCurrentPassword.error  = null
        // Clearing first removes stale messages from fields the user has since corrected.
        binding.tlConfirmNewPassword.error  = null
        binding.tlNewPassword.error  = null

        // check for current password
        if(binding.editTextCurrentPassword.text!!.length == 0){
            binding.tlCurrentPassword.error = "Can't be blank"
            isDataCorrect = false
        }
        else if(binding.editTextCurrentPassword.text!!.length < 6){
            binding.tlCurrentPassword.error = getString(R.string.error_signUp_password_short)
            isDataCorrect = false
        }

        // check for new password
        if(binding.editTextNewPassword.text!!.length == 0){
            binding.tlNewPassword.error = "Can't be blank"
            isDataCorrect = false
        }
        else if(binding.editTextNewPassword.text!!.length < 6){
            binding.tlNewPassword.error = getString(R.string.error_signUp_password_short)
            isDataCorrect = false
        }

        // check for confirm new password
        if(binding.editTextConfirmNewPassword.text!!.length == 0){
            binding.tlConfirmNewPassword.error = "Can't be blank"
            isDataCorrect = false
        }
        else if(binding.editTextConfirmNewPassword.text!!.length < 6){
            binding.tlConfirmNewPassword.error = getString(R.string.error_signUp_password_short)
            isDataCorrect = false
        }
        else{
            // verify matching of passwords
            val confirmNewPassword= binding.editTextConfirmNewPassword.text.toString()
            val newPassword = binding.editTextNewPassword.text.toString()

            // This check runs only once the confirm field passes the length checks. For example,
            // new "abcdef" with confirm "abcdeg" marks only the confirm field.
            if(confirmNewPassword != newPassword){
                binding.tlConfirmNewPassword.error = "Must match with new password"
                isDataCorrect = false
            }
        }

        return isDataCorrect
    }

    private fun setDismissCLickListener() {
        binding.buttonDismiss.setOnClickListener{
            // Closes the dialog without sending any request.
            this.dismiss()
        }
    }
}
