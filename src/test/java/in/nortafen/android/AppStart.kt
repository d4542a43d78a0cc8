package `in`.nortafen.android

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import `in`.nortafen.android.screens.courses_screen.CoursesScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric, against the running server stand-in (README): opens the
 * launcher and prints what its screen shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(CoursesScreenActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.text_view_status)
        idleUntil(10000) { status.text.toString() != "Loading courses…" }
        println("== ${activity.title} ==")
        printScreen(activity.window.decorView)
    }

    private fun printScreen(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is ListView -> for (i in 0 until (view.adapter?.count ?: 0)) println("  - ${view.adapter.getItem(i)}")
            is TextView -> if (view.text.isNotEmpty()) println(if (view.isClickable) "[${view.text}]" else "${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) printScreen(view.getChildAt(i))
        }
    }
}
