package `in`.nortafen.android

import android.os.Looper
import com.google.gson.Gson
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.utilities.ActiveCourseManager
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Runs the main looper until the condition holds, so that replies from a real socket arrive. */
fun idleUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("condition not met in time", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
    }
}

/** The server stand-in's courses, as the launcher would load them, made the active courses. */
fun loadStubCourses(baseUrl: String = "http://localhost/"): List<Course> {
    val json = File("stubs/course.json").readText().replace("{BASE}", baseUrl)
    ActiveCourseManager.courses = Gson().fromJson(json, Array<Course>::class.java).toList()
    return ActiveCourseManager.courses
}
