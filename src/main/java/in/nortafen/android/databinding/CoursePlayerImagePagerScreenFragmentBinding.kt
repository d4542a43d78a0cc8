/*
 * Wraps the image pager screen layout: inflate builds the view tree with no parent and casts its
 * top view to FrameLayout, and the constructor then resolves ten child views by id into
 * properties. The caller must place root in a parent or return it as a fragment view.
 */
package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView

/** View binding for course_player_image_pager_screen_fragment.xml, written by hand: this build has no Android Gradle plugin. */
class CoursePlayerImagePagerScreenFragmentBinding private constructor(val root: FrameLayout) {
    /**
     * A lookup that finds nothing, or finds a view of another class, fails here while the binding
     * is built, not later when the property is read.
     */
    val linearBack: LinearLayout = root.findViewById(R.id.linear_back)
    val linearNext: LinearLayout = root.findViewById(R.id.linear_next)
    val relativeComment: RelativeLayout = root.findViewById(R.id.relative_comment)
    val relativeFullimageHolder: RelativeLayout = root.findViewById(R.id.relative_fullimage_holder)
    val textViewImageTitle: TextView = root.findViewById(R.id.text_view_image_title)
    val textViewDesc: TextView = root.findViewById(R.id.text_view_desc)
    val textViewCommentCount: TextView = root.findViewById(R.id.text_view_comment_count)
    val thumbPreview: ImageView = root.findViewById(R.id.thumb_preview)
    val photoView: PhotoView = root.findViewById(R.id.photo_view)
    val progressbar: ProgressBar = root.findViewById(R.id.progressbar)

    companion object {
        // Static for Java callers; each call inflates a fresh view tree, so two bindings never
        // share views.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CoursePlayerImagePagerScreenFragmentBinding =
            CoursePlayerImagePagerScreenFragmentBinding(inflater.inflate(R.layout.course_player_image_pager_screen_fragment, null, false) as FrameLayout)
    }
}
