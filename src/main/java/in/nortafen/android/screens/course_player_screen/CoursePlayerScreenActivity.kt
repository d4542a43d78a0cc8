/*
 * Shows the course player by placing a CoursePlayerScreenFragment in the content view, but only on
 * first creation. After recreation the fragment manager restores the existing one. The screenshot
 * policy is applied to the window before that. setactiveCoursePlayer stores the player fragment it
 * is given, which callers then read through coursePlayerScreenFragment.
 */
package `in`.nortafen.android.screens.course_player_screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import `in`.nortafen.android.models.ScreenshotsManager

/** Hosts the course player for the course whose index the intent carries. */
class CoursePlayerScreenActivity : AppCompatActivity() {
    var coursePlayerScreenFragment: CoursePlayerScreenFragment? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenshotsManager.disableScreenshotsForCoursePlayerIfRequired(resources, window)
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CoursePlayerScreenFragment())
                .commitNow()
        }
    }

    fun setactiveCoursePlayer(coursePlayerScreenFragment: CoursePlayerScreenFragment) {
        this.coursePlayerScreenFragment = coursePlayerScreenFragment
    }
}
