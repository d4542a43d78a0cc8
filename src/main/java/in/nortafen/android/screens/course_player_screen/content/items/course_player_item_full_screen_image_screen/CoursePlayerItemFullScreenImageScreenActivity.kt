/*
 * Puts the full-screen image fragment in the content view on first creation only. After recreation
 * the fragment manager restores the existing one, so no second copy is added.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_item_full_screen_image_screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the full-screen image of the item that the intent names. */
class CoursePlayerItemFullScreenImageScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CoursePlayerItemFullScreenImageScreenFragment())
                .commitNow()
        }
    }
}
