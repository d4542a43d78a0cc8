/*
 * Wraps the inflated gallery player layout, looking up each child view once by id when the binding
 * is built so that callers reach them as typed properties. The layout is inflated with no parent,
 * so the caller must attach root itself. If the layout's top view is not a FrameLayout, the cast
 * in inflate throws ClassCastException.
 */
package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/** View binding for course_player_image_gallery_player_screen_fragment.xml, written by hand: this build has no Android Gradle plugin. */
class CoursePlayerImageGalleryPlayerScreenFragmentBinding private constructor(val root: FrameLayout) {
    /**
     * Each property has a non-null type, so an id absent from the layout fails here, at
     * construction, rather than at first use, and a view of another class fails its cast.
     */
    val textViewTitle: TextView = root.findViewById(R.id.text_view_title)
    val viewPager: ViewPager = root.findViewById(R.id.view_pager)
    val recyclerMinimap: RecyclerView = root.findViewById(R.id.recycler_minimap)
    val relativeOverlay: RelativeLayout = root.findViewById(R.id.relative_overlay)
    val relativeHeader: RelativeLayout = root.findViewById(R.id.relative_header)
    val relativeMinimap: RelativeLayout = root.findViewById(R.id.relative_minimap)
    val whiteBackground: View = root.findViewById(R.id.white_background)
    val imageViewButtonUp: Button = root.findViewById(R.id.image_view_button_up)
    val textViewSubTitle: TextView = root.findViewById(R.id.text_view_sub_title)

    companion object {
        // @JvmStatic lets Java callers call inflate on the class itself rather than through
        // Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CoursePlayerImageGalleryPlayerScreenFragmentBinding =
            CoursePlayerImageGalleryPlayerScreenFragmentBinding(inflater.inflate(R.layout.course_player_image_gallery_player_screen_fragment, null, false) as FrameLayout)
    }
}
