package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the image gallery player of the item that the intent names. */
class CoursePlayerImageGalleryPlayerScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CoursePlayerImageGalleryPlayerScreenFragment())
                .commitNow()
        }
    }

    companion object {
        /** The gallery player on screen now, read by its image pages. */
        @JvmField
        var currentGalleryFragment: CoursePlayerImageGalleryPlayerScreenFragment? = null

        @JvmStatic
        fun setCurrentGalleryFragment(fragment: CoursePlayerImageGalleryPlayerScreenFragment) {
            currentGalleryFragment = fragment
        }
    }
}
