/*
 * Lets the user choose email or mobile password recovery. onCreate reads a country list and a
 * selected index from the launching intent, and both click handlers pass those two values on,
 * unchanged, to the recovery screen that was picked.
 */
package `in`.nortafen.android.screens.auth_forgot_password_selector_screen

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.ForgotPasswordSelectionScreenActivityBinding
import `in`.nortafen.android.models.Country
import `in`.nortafen.android.screens.auth_forgot_password_enter_email_screen.ForgotPasswordEmailScreenActivity
import `in`.nortafen.android.screens.auth_forgot_password_enter_mobile_screen.ForgotPasswordEnterMobileScreenActivity

class ForgotPasswordSelectionScreenActivity : AppCompatActivity() {

    private lateinit var binding: ForgotPasswordSelectionScreenActivityBinding

    /**
     * Stays 0, the first entry in countries, when the launching intent has no
     * "selectedCountryIndex" extra.
     */
    var selectedCountryIndex = 0
    var countries: ArrayList<Country> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ForgotPasswordSelectionScreenActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (intent != null) {
            // The non-null assertion throws if the launching intent has no "countries" extra, so
            // every caller must supply that list.
            countries = intent.getParcelableArrayListExtra("countries")!!
            selectedCountryIndex = intent.getIntExtra("selectedCountryIndex", 0)
        }
    }

    /**
     * The countries and selectedCountryIndex passed here are the values that onCreate read from
     * the intent.
     */
    fun launchForPasswordRecoveryByEmail(view: View) {
        ForgotPasswordEmailScreenActivity
                .launchForPasswordRecoveryByEmail(this, countries, selectedCountryIndex)
    }

    fun launchForPasswordRecoveryByMobile(view: View) {
        ForgotPasswordEnterMobileScreenActivity
                .launchForPasswordRecoveryByMobile(this, countries, selectedCountryIndex)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow acts like the back button and is not passed on to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return false
        }
        return super.onOptionsItemSelected(item)
    }
}
