/*
 * Drives the password flows under Robolectric against a MockWebServer: the change-password dialog
 * opened from the launcher, the forgot-password selection screen, and the mobile OTP screen with
 * its verify, reset and resend steps. A reply is queued with reply() before the click that sends
 * its request, and body() reads recorded requests in order, so any earlier request must first be
 * taken off with takeRequest. Dialogs and toasts are checked through Robolectric shadows.
 */
package `in`.nortafen.android

import android.app.*
import android.content.Intent
import android.net.*
import android.os.Looper
import android.view.*
import android.widget.*
import com.google.android.material.textfield.TextInputLayout
import `in`.nortafen.android.models.Country
import `in`.nortafen.android.models.User
import `in`.nortafen.android.models.fcm.TmFirebaseMessagingService
import `in`.nortafen.android.screens.auth_forgot_password_enter_email_screen.*
import `in`.nortafen.android.screens.auth_forgot_password_enter_mobile_screen.*
import `in`.nortafen.android.screens.auth_forgot_password_selector_screen.*
import `in`.nortafen.android.screens.courses_screen.CoursesScreenActivity
import `in`.nortafen.android.utilities.RetrofitHelper
import `in`.nortafen.android.views.DialogChangePassword
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.time.Duration
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    val server = MockWebServer()
    lateinit var activity: ForgotPasswordEnterMobileScreenActivity
    lateinit var launcherController: ActivityController<CoursesScreenActivity>

    @After
    fun tearDown() = server.shutdown().also { RetrofitHelper.baseUrl = null }

    /**
     * Queues one reply and points RetrofitHelper at the server; the defaults give an empty JSON
     * object with status 200.
     */
    fun reply(responseBody: String = "{}", code: Int = 200) {
        server.enqueue(MockResponse().setResponseCode(code).setBody(responseBody))
        RetrofitHelper.baseUrl = server.url("/").toString()
    }
    /**
     * Waits for the next request and joins path, Authorization header and form body, e.g.
     * "/api/password/reset Token t7 password=newpass1"; with no token the header prints as null.
     */
    fun body() = server.takeRequest().run { "$path ${getHeader("Authorization")} ${body.readUtf8()}" }
    fun popup() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }
    fun alert() = ShadowAlertDialog.getLatestAlertDialog()
    fun waitAlert(title: String) = idleUntil { alert().isShowing && shadowOf(alert()).title == title }
    fun <T : View> view(id: Int) = activity.findViewById<T>(id)
    fun otpField(): EditText = view(R.id.et_otp)
    fun verify(otp: String) { otpField().setText(otp); view<View>(R.id.btn_action).performClick() }
    /**
     * Two countries; index 0 picks +91, which is why the mobile screen reports and resends +91
     * with the number.
     */
    fun intent(selectedCountryIndex: Int) = Intent().putExtra("selectedCountryIndex", selectedCountryIndex)
        .putParcelableArrayListExtra("countries", arrayListOf(Country("IN", "+91"), Country("UK", "+44")))

    /**
     * The launcher requests courses as soon as it starts, so "[]" is queued for it and that
     * request is taken off before any password request is read; idling the looper lets the
     * dialog's show transaction run.
     */
    fun changeDialog(): DialogChangePassword {
        reply("[]")
        launcherController = buildActivity(CoursesScreenActivity::class.java).setup()
        val launcher = launcherController.get()
        server.takeRequest()
        launcher.findViewById<View>(R.id.button_change_password).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return launcher.supportFragmentManager.findFragmentByTag("changePassword") as DialogChangePassword
    }

    /**
     * Expects at least three passwords, filled into current, new and confirm in that order;
     * returns each field's error text, null where there is none.
     */
    fun DialogChangePassword.submit(vararg passwords: String): List<String?> {
        val passwordFields = listOf(R.id.tl_current_password, R.id.tl_new_password, R.id.tl_confirm_new_password)
            .map { requireView().findViewById<TextInputLayout>(it) }
        passwordFields.forEachIndexed { i, field -> field.editText!!.setText(passwords[i]) }
        requireView().findViewById<View>(R.id.button_change_password).performClick()
        return passwordFields.map { it.error?.toString() }
    }

    /**
     * Opens the mobile screen with +91, sends an OTP for 9876543210 against an empty 200 reply,
     * discards that request and waits for the OTP field.
     */
    fun otpScreen() {
        reply()
        activity = buildActivity(ForgotPasswordEnterMobileScreenActivity::class.java, intent(0)).setup().get()
        view<EditText>(R.id.edit_text_mobile).setText("9876543210")
        view<View>(R.id.button_send_otp).performClick()
        server.takeRequest()
        idleUntil { view<View>(R.id.et_otp) != null }
    }

    @Test
    fun changeSendsTokenAndClosesOnSuccess() {
        val dialog = changeDialog()
        // Set after the dialog opened; the request still carries Token t7 because RetrofitHelper's
        // interceptor reads the token on each request.
        RetrofitHelper.setSignedInUser(dialog.requireContext(), User().apply { token = "t7" })
        reply()
        dialog.submit("secret1", "newpass1", "newpass1")
        assertTrue(popup())
        assertEquals("/api/password/update Token t7 current_password=secret1&new_password=newpass1", body())
        idleUntil { !dialog.isAdded && !popup() }
    }

    @Test
    fun changeReplyAfterRotationAndInBackground() {
        val dialog = changeDialog()
        // The one-second header delay keeps the call in flight through the recreation and the move
        // to the background, so its reply lands while the launcher is stopped.
        server.enqueue(MockResponse().setBody("{}").setHeadersDelay(1, SECONDS))
        dialog.submit("secret1", "newpass1", "newpass1")
        val progressDialog = ShadowDialog.getLatestDialog()
        launcherController.recreate()
        assertFalse(progressDialog.isShowing)
        launcherController.pause().stop()
        idleUntil { !dialog.isAdded }
    }

    @Test
    fun changeValidation() {
        val dialog = changeDialog()
        val short = dialog.getString(R.string.error_signUp_password_short)
        // Blank fields fail first; a short current password and a mismatched confirmation are
        // reported together; a short new password marks both new and confirm.
        assertEquals(List(3) { "Can't be blank" }, dialog.submit("", "", ""))
        assertEquals(listOf(short, null, "Must match with new password"), dialog.submit("abc", "newpass1", "newpass2"))
        assertEquals(listOf(null, short, short), dialog.submit("secret1", "abc", "abc"))
        // Only the launcher's course request reached the server, so no invalid submission was
        // sent.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun changeRefusedOrFailedStaysOpen() {
        val dialog = changeDialog()
        // The first pass gets a 422 refusal; shutting the server down makes the second pass a
        // network failure, and the dialog must stay open in both.
        reply(code = 422)
        repeat(2) {
            dialog.submit("wrong12", "newpass1", "newpass1")
            idleUntil { !popup() }
            assertTrue(dialog.requireDialog().isShowing)
            server.shutdown()
        }
    }

    @Test
    fun selectionForwardsCountries() {
        val selection = buildActivity(ForgotPasswordSelectionScreenActivity::class.java, intent(1)).setup().get()
        // Children 1 and 2 of the screen's root layout open the email and mobile screens in that
        // order; each must pass on country index 1 and the list, whose second entry is +44.
        for ((i, screen) in listOf(ForgotPasswordEmailScreenActivity::class, ForgotPasswordEnterMobileScreenActivity::class).withIndex()) {
            (selection.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(i + 1).performClick()
            val started = shadowOf(selection).nextStartedActivity
            assertEquals(screen.java.name, started.component?.className)
            assertEquals(1, started.getIntExtra("selectedCountryIndex", 0))
            assertEquals("+44", started.getParcelableArrayListExtra<Country>("countries")!![1].callingCode)
        }
    }

    @Test
    fun goodOtpOpensResetDialog() {
        otpScreen()
        assertEquals("SMS with OTP sent to +91-9876543210", "${view<TextView>(R.id.tv_info).text}")
        // The token handed to the messaging service is what the verify request sends as fcm_token.
        buildService(TmFirebaseMessagingService::class.java).create().get().onNewToken("f1")
        reply("""{"token":"t7"}""")
        verify("123456")
        // Verify goes without a token, but its reply carries t7, which the reset request later
        // sends.
        assertEquals("/api/password/forgot/verify null mobile=9876543210&otp=123456&fcm_token=f1", body())
        waitAlert("Reset password")
        // The reset alert's custom view holds the password and confirmation fields as the first
        // two children of its first child.
        val passwordFields = (alert().findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup).let { group -> List(2) { group.getChildAt(it) as EditText } }
        fun reset(password: String, confirmation: String): List<CharSequence?> {
            passwordFields[0].setText(password); passwordFields[1].setText(confirmation)
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return passwordFields.map { it.error }
        }
        assertEquals(listOf(activity.getString(R.string.error_signUp_password_short), null), reset("abc", "abc"))
        assertEquals(listOf(null, "Must match with new password"), reset("newpass1", "newpass2"))
        reply()
        reset("newpass1", "newpass1")
        assertEquals("/api/password/reset Token t7 password=newpass1", body())
        idleUntil { activity.isFinishing }
    }

    @Test
    fun verifyRefusals() {
        otpScreen()
        // A 422 on verify must show the alert and leave the OTP field usable with no progress
        // dialog.
        reply(code = 422)
        verify("000000")
        waitAlert("Verification failed")
        assertEquals("Failed to verify OTP. Please try again later.", shadowOf(alert()).message)
        assertTrue(otpField().isEnabled && !popup())
        verify("")
        assertEquals("Please enter OTP", otpField().error)
        shadowOf(activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        verify("123456")
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // The OTP send and the one refused verify; the blank and offline attempts sent nothing.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun resendLockedThenRestartsTimer() {
        otpScreen()
        val looper = shadowOf(Looper.getMainLooper())
        val resendButton = view<View>(R.id.btn_resend_otp)
        // 1.5 s in, the countdown shows 59; after 59 s more, 60.5 s in total, the resend button
        // appears.
        looper.idleFor(Duration.ofMillis(1500))
        assertEquals("Resend OTP in 59", "${view<TextView>(R.id.tv_remaining_time).text}")
        assertFalse(resendButton.isShown)
        looper.idleFor(Duration.ofSeconds(59))
        assertTrue(resendButton.isShown)
        reply(code = 500)
        resendButton.performClick()
        waitAlert("Verification failed")
        reply()
        resendButton.performClick()
        // Drops the request that got the 500, so body() reads the successful resend.
        server.takeRequest()
        // The resend joins calling code and number, with + encoded as %2B.
        assertEquals("/api/password/forgot/otp null mobile=%2B919876543210", body())
        // A successful resend hides the button again.
        idleUntil { !resendButton.isShown }
    }
}
