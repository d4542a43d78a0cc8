/*
 * Gives typed access to the full-screen image layout. inflate creates the tree without attaching
 * it and requires a FrameLayout at the top. Every child is then resolved by id in the constructor,
 * so a binding either holds all its views or was never built. Attaching root to a parent is left
 * to the caller.
 */
package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView

/** View binding for course_player_item_full_screen_image_screen_fragment.xml, written by hand: this build has no Android Gradle plugin. */
class CoursePlayerItemFullScreenImageScreenFragmentBinding private constructor(val root: FrameLayout) {
    val linearNext: LinearLayout = root.findViewById(R.id.linear_next)
    val linearBack: LinearLayout = root.findViewById(R.id.linear_back)
    /**
     * Bound as a Button, so the layout's view with this id must be a Button or a subclass, or
     * construction throws ClassCastException.
     */
    val imageViewExitFullScreen: Button = root.findViewById(R.id.image_view_exit_full_screen)
    val relativeHeader: RelativeLayout = root.findViewById(R.id.relative_header)
    val viewWhiteBG: View = root.findViewById(R.id.viewWhiteBG)
    val textViewTitle: TextView = root.findViewById(R.id.text_view_title)
    val thumbPreview: ImageView = root.findViewById(R.id.thumb_preview)
    val photoView: PhotoView = root.findViewById(R.id.photo_view)
    val progressbar: ProgressBar = root.findViewById(R.id.progressbar)
    val relativeFullimageHolder: RelativeLayout = root.findViewById(R.id.relative_fullimage_holder)

    companion object {
        // A static factory for Java callers; the constructor is private, so this is the only way
        // to obtain a binding.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CoursePlayerItemFullScreenImageScreenFragmentBinding =
            CoursePlayerItemFullScreenImageScreenFragmentBinding(inflater.inflate(R.layout.course_player_item_full_screen_image_screen_fragment, null, false) as FrameLayout)
    }
}
