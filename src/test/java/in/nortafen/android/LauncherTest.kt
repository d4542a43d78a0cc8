/*
 * Checks the launcher against a MockWebServer holding one course list: the request path, the
 * status text and the rows must match what was sent.
 */
package `in`.nortafen.android

import android.widget.ListView
import android.widget.TextView
import `in`.nortafen.android.screens.courses_screen.CoursesScreenActivity
import `in`.nortafen.android.utilities.RetrofitHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // baseUrl is shared object state, so it is cleared for the next test.
        RetrofitHelper.baseUrl = null
    }

    @Test
    fun launcherListsTheCoursesThatTheServerSends() {
        server.enqueue(MockResponse().setBody("""[{"id":1,"title":"Photography Basics","sections":[]},{"id":2,"title":"Sketching 101"}]"""))
        server.start()
        RetrofitHelper.baseUrl = server.url("/").toString()

        val activity = Robolectric.buildActivity(CoursesScreenActivity::class.java).setup().get()
        // takeRequest waits for the launcher's call, showing that it was made on start-up.
        assertEquals("/api/courses", server.takeRequest().path)
        val list = activity.findViewById<ListView>(R.id.list_view_courses)
        // The reply is posted to the main looper, so the adapter appears only after idling.
        idleUntil { list.adapter != null }
        assertEquals("Your courses", activity.findViewById<TextView>(R.id.text_view_status).text.toString())
        assertEquals(2, list.adapter.count)
        // Rows hold the course titles in server order.
        assertEquals("Sketching 101", list.adapter.getItem(1))
    }
}
