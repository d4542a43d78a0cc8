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
import org.robolectric.shadows.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    val s = MockWebServer()
    lateinit var a: ForgotPasswordEnterMobileScreenActivity

    @After
    fun tearDown() = s.shutdown().also { RetrofitHelper.baseUrl = null }

    fun reply(b: String = "{}", code: Int = 200) {
        s.enqueue(MockResponse().setResponseCode(code).setBody(b))
        RetrofitHelper.baseUrl = s.url("/").toString()
    }
    fun body() = s.takeRequest().run { "$path ${getHeader("Authorization")} ${body.readUtf8()}" }
    fun popup() = ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing }
    fun alert() = ShadowAlertDialog.getLatestAlertDialog()
    fun waitAlert(t: String) = idleUntil { alert().isShowing && shadowOf(alert()).title == t }
    fun <T : View> v(id: Int) = a.findViewById<T>(id)
    fun et(): EditText = v(R.id.et_otp)
    fun verify(otp: String) { et().setText(otp); v<View>(R.id.btn_action).performClick() }
    fun intent(i: Int) = Intent().putExtra("selectedCountryIndex", i)
        .putParcelableArrayListExtra("countries", arrayListOf(Country("IN", "+91"), Country("UK", "+44")))

    fun changeDialog(): DialogChangePassword {
        reply("[]")
        val c = buildActivity(CoursesScreenActivity::class.java).setup().get()
        s.takeRequest()
        c.findViewById<View>(R.id.button_change_password).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return c.supportFragmentManager.findFragmentByTag("changePassword") as DialogChangePassword
    }

    fun DialogChangePassword.submit(vararg p: String): List<String?> {
        val l = listOf(R.id.tl_current_password, R.id.tl_new_password, R.id.tl_confirm_new_password)
            .map { requireView().findViewById<TextInputLayout>(it) }
        l.forEachIndexed { i, t -> t.editText!!.setText(p[i]) }
        requireView().findViewById<View>(R.id.button_change_password).performClick()
        return l.map { it.error?.toString() }
    }

    fun otpScreen() {
        reply()
        a = buildActivity(ForgotPasswordEnterMobileScreenActivity::class.java, intent(0)).setup().get()
        v<EditText>(R.id.edit_text_mobile).setText("9876543210")
        v<View>(R.id.button_send_otp).performClick()
        s.takeRequest()
        idleUntil { v<View>(R.id.et_otp) != null }
    }

    @Test
    fun changeSendsTokenAndClosesOnSuccess() {
        val d = changeDialog()
        RetrofitHelper.setSignedInUser(d.requireContext(), User().apply { token = "t7" })
        reply()
        d.submit("secret1", "newpass1", "newpass1")
        assertTrue(popup())
        assertEquals("/api/password/update Token t7 current_password=secret1&new_password=newpass1", body())
        idleUntil { !d.isAdded && !popup() }
    }

    @Test
    fun changeValidation() {
        val d = changeDialog()
        val short = d.getString(R.string.error_signUp_password_short)
        assertEquals(List(3) { "Can't be blank" }, d.submit("", "", ""))
        assertEquals(listOf(short, null, "Must match with new password"), d.submit("abc", "newpass1", "newpass2"))
        assertEquals(listOf(null, short, short), d.submit("secret1", "abc", "abc"))
        assertEquals(1, s.requestCount)
    }

    @Test
    fun changeRefusedOrFailedStaysOpen() {
        val d = changeDialog()
        reply(code = 422)
        repeat(2) {
            d.submit("wrong12", "newpass1", "newpass1")
            idleUntil { !popup() }
            assertTrue(d.requireDialog().isShowing)
            s.shutdown()
        }
    }

    @Test
    fun selectionForwardsCountries() {
        val sel = buildActivity(ForgotPasswordSelectionScreenActivity::class.java, intent(1)).setup().get()
        for ((i, c) in listOf(ForgotPasswordEmailScreenActivity::class, ForgotPasswordEnterMobileScreenActivity::class).withIndex()) {
            (sel.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(i + 1).performClick()
            val n = shadowOf(sel).nextStartedActivity
            assertEquals(c.java.name, n.component?.className)
            assertEquals(1, n.getIntExtra("selectedCountryIndex", 0))
            assertEquals("+44", n.getParcelableArrayListExtra<Country>("countries")!![1].callingCode)
        }
    }

    @Test
    fun goodOtpOpensResetDialog() {
        otpScreen()
        assertEquals("SMS with OTP sent to +91-9876543210", "${v<TextView>(R.id.tv_info).text}")
        buildService(TmFirebaseMessagingService::class.java).create().get().onNewToken("f1")
        reply("""{"token":"t7"}""")
        verify("123456")
        assertEquals("/api/password/forgot/verify null mobile=9876543210&otp=123456&fcm_token=f1", body())
        waitAlert("Reset password")
        val e = (alert().findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup).let { g -> List(2) { g.getChildAt(it) as EditText } }
        fun reset(p: String, c: String): List<CharSequence?> {
            e[0].setText(p); e[1].setText(c)
            alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return e.map { it.error }
        }
        assertEquals(listOf(a.getString(R.string.error_signUp_password_short), null), reset("abc", "abc"))
        assertEquals(listOf(null, "Must match with new password"), reset("newpass1", "newpass2"))
        reply()
        reset("newpass1", "newpass1")
        assertEquals("/api/password/reset Token t7 password=newpass1", body())
        idleUntil { a.isFinishing }
    }

    @Test
    fun verifyRefusals() {
        otpScreen()
        reply(code = 422)
        verify("000000")
        waitAlert("Verification failed")
        assertEquals("Failed to verify OTP. Please try again later.", shadowOf(alert()).message)
        assertTrue(et().isEnabled && !popup())
        verify("")
        assertEquals("Please enter OTP", et().error)
        shadowOf(a.getSystemService(ConnectivityManager::class.java).activeNetworkInfo).setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        verify("123456")
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(2, s.requestCount)
    }

    @Test
    fun resendLockedThenRestartsTimer() {
        otpScreen()
        val l = shadowOf(Looper.getMainLooper())
        val rb = v<View>(R.id.btn_resend_otp)
        l.idleFor(Duration.ofMillis(1500))
        assertEquals("Resend OTP in 59", "${v<TextView>(R.id.tv_remaining_time).text}")
        assertFalse(rb.isShown)
        l.idleFor(Duration.ofSeconds(59))
        assertTrue(rb.isShown)
        reply(code = 500)
        rb.performClick()
        waitAlert("Verification failed")
        reply()
        rb.performClick()
        s.takeRequest()
        assertEquals("/api/password/forgot/otp null mobile=%2B919876543210", body())
        idleUntil { !rb.isShown }
    }
}
