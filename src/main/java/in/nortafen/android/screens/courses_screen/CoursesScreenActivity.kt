/*
 * Wires the recovery and change-password buttons, then requests the course list; a good reply is
 * stored in ActiveCourseManager and its titles fill the list. Because the rows are built from that
 * same list in the same order, a tapped row's position is the course's index there, and openCourse
 * passes only that index to the player.
 */
package `in`.nortafen.android.screens.courses_screen

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import `in`.nortafen.android.R
import `in`.nortafen.android.models.Country
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.screens.auth_forgot_password_selector_screen.ForgotPasswordSelectionScreenActivity
import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenActivity
import `in`.nortafen.android.utilities.ActiveCourseManager
import `in`.nortafen.android.utilities.RetrofitHelper
import `in`.nortafen.android.views.DialogChangePassword
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The app's start: the courses from the server, password recovery and password change. */
class CoursesScreenActivity : AppCompatActivity() {
    private lateinit var textViewStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.courses_screen_activity)
        textViewStatus = findViewById(R.id.text_view_status)
        findViewById<TextView>(R.id.button_forgot_password).setOnClickListener {
            // Read and parsed from the raw JSON resource on every tap; use closes the reader, and
            // the ArrayList is what the parcelable-list extra takes.
            val countries = resources.openRawResource(R.raw.countries).reader().use {
                Gson().fromJson(it, Array<Country>::class.java).toCollection(ArrayList())
            }
            startActivity(
                Intent(this, ForgotPasswordSelectionScreenActivity::class.java)
                    .putParcelableArrayListExtra("countries", countries)
                    .putExtra("selectedCountryIndex", 0)
            )
        }
        findViewById<TextView>(R.id.button_change_password).setOnClickListener {
            // The tag is how the dialog is found again in the fragment manager.
            DialogChangePassword.newInstance().show(supportFragmentManager, "changePassword")
        }
        findViewById<ListView>(R.id.list_view_courses).setOnItemClickListener { _, _, position, _ -> openCourse(position) }
        loadCourses()
    }

    private fun loadCourses() {
        RetrofitHelper.getRetrofitService(this).getCourses().enqueue(object : Callback<List<Course>> {
            override fun onResponse(call: Call<List<Course>>, response: Response<List<Course>>) {
                val courses = response.body()
                // A non-2xx reply and a missing body are treated alike: the status text changes
                // and the stored list is left as it was.
                if (!response.isSuccessful || courses == null) {
                    textViewStatus.text = "Failed to load courses"
                    return
                }
                // Stored before the adapter is set, so no row can be tapped before getCourse can
                // resolve it.
                ActiveCourseManager.courses = courses
                textViewStatus.text = "Your courses"
                findViewById<ListView>(R.id.list_view_courses).adapter = ArrayAdapter(
                    this@CoursesScreenActivity, android.R.layout.simple_list_item_1, courses.map { it.title }
                )
            }

            override fun onFailure(call: Call<List<Course>>, t: Throwable) {
                textViewStatus.text = "Could not reach the server"
            }
        })
    }

    private fun openCourse(index: Int) {
        val intent = Intent(this, CoursePlayerScreenActivity::class.java)
            .putExtra(ActiveCourseManager.EXTRA_ACTIVE_COURSE_INDEX, index)
        // Passes the first integration that has a WhatsApp chat set; with none, or no integrations
        // at all, the intent goes without that extra.
        ActiveCourseManager.getCourse(index)!!.integrations
            ?.firstOrNull { it.whatsappChatIntegration != null }
            ?.let { intent.putExtra("integrationWhatsappChat", it) }
        startActivity(intent)
    }
}
