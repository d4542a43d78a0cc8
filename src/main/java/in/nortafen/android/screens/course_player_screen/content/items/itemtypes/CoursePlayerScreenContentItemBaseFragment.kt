/*
 * Shows one course item as a page: it looks the item up in the shared course list by the three
 * indexes in its arguments and titles the page. For an image or gallery item it wires a button
 * that starts the matching screen for a result, and a quiz item instead gets the quiz player as a
 * child fragment. The back, next and index buttons, and the results the opened screens send back,
 * all act on the course player that sits two fragment levels above this page.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.itemtypes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import `in`.nortafen.android.R
import `in`.nortafen.android.models.items.Item
import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenFragment
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen.CoursePlayerImageGalleryPlayerScreenActivity
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_item_full_screen_image_screen.CoursePlayerItemFullScreenImageScreenActivity
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_player_screen.CoursePlayerQuizPlayerScreenFragment
import `in`.nortafen.android.utilities.ActiveCourseManager

/**
 * The page of one item in the course player. It opens the full-screen image or the gallery for its
 * item, or shows the quiz player, and moves the course player on the result those screens return.
 */
class CoursePlayerScreenContentItemBaseFragment : Fragment() {
    /**
     * Resolved on every access, not cached; the page must sit inside a fragment that is itself
     * inside a CoursePlayerScreenFragment, or the parent lookup or the cast throws.
     */
    private val coursePlayerScreenFragment: CoursePlayerScreenFragment
        get() = requireParentFragment().requireParentFragment() as CoursePlayerScreenFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.course_player_screen_content_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val courseIndex = requireArguments().getInt(ARG_COURSE_INDEX)
        val sectionIndex = requireArguments().getInt(ARG_SECTION_INDEX)
        val itemIndex = requireArguments().getInt(ARG_ITEM_INDEX)
        // Throws if the course list has not been loaded or any index is out of range; getCourse
        // returns null past the end, and the !! turns that into an exception.
        val item = ActiveCourseManager.getCourse(courseIndex)!!.sections!![sectionIndex].items!![itemIndex]
        view.findViewById<TextView>(R.id.text_view_page_title).text = item.title
        val openButton = view.findViewById<Button>(R.id.button_open)
        // Each screen reads the course index under its own key.
        val openIntent = when (item.itemType) {
            Item.TYPE_IMAGE -> {
                openButton.text = "View image"
                Intent(context, CoursePlayerItemFullScreenImageScreenActivity::class.java)
                    .putExtra("activeLessonIndex", courseIndex)
            }
            Item.TYPE_IMAGE_GALLERY -> {
                // The count falls back to 0 when the gallery or its image list is null, giving
                // "Open gallery (0 images)".
                openButton.text = "Open gallery (${item.itemImageGallery?.childImages.orEmpty().size} images)"
                Intent(context, CoursePlayerImageGalleryPlayerScreenActivity::class.java)
                    .putExtra("activeCourseIndex", courseIndex)
                    .putExtra("targetPosition", 0)
            }
            else -> null
        }
        // Only image and gallery items make the button visible; other types leave it as the layout
        // set it. The section and item indexes are added at click time to whichever intent was
        // chosen.
        if (openIntent != null) {
            openButton.visibility = View.VISIBLE
            openButton.setOnClickListener {
                startActivityForResult(
                    openIntent.putExtra("sectionIndex", sectionIndex).putExtra("itemIndex", itemIndex), REQUEST_OPEN_ITEM
                )
            }
        }
        // Skipped after a restore, since the child fragment manager brings the quiz fragment back
        // itself and a second replace would build a new one.
        if (item.itemType == Item.TYPE_QUIZ && savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.frame_quiz_player, CoursePlayerQuizPlayerScreenFragment.newInstance(courseIndex, sectionIndex, itemIndex))
                .commit()
        }
        view.findViewById<View>(R.id.button_back).setOnClickListener { coursePlayerScreenFragment.scrollToBackItem() }
        view.findViewById<View>(R.id.button_next).setOnClickListener { coursePlayerScreenFragment.scrollToNextItem() }
        view.findViewById<View>(R.id.button_index).setOnClickListener { coursePlayerScreenFragment.openDrawer() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The opened screen asks to move on through these boolean extras; if both are set, next
        // wins, and a null result intent or neither flag leaves the page where it is.
        if (data?.getBooleanExtra(EXTRA_SCROLL_TO_NEXT, false) == true) {
            coursePlayerScreenFragment.scrollToNextItem()
        } else if (data?.getBooleanExtra(EXTRA_SCROLL_TO_BACK, false) == true) {
            coursePlayerScreenFragment.scrollToBackItem()
        }
    }

    companion object {
        const val EXTRA_SCROLL_TO_NEXT = "scrollToNext"
        const val EXTRA_SCROLL_TO_BACK = "scrollToBack"
        private const val REQUEST_OPEN_ITEM = 7
        private const val ARG_COURSE_INDEX = "courseIndex"
        private const val ARG_SECTION_INDEX = "sectionIndex"
        private const val ARG_ITEM_INDEX = "itemIndex"

        /**
         * onViewCreated reads the indexes only from these arguments, so pages must be made through
         * here.
         */
        fun newInstance(courseIndex: Int, sectionIndex: Int, itemIndex: Int) = CoursePlayerScreenContentItemBaseFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COURSE_INDEX, courseIndex)
                putInt(ARG_SECTION_INDEX, sectionIndex)
                putInt(ARG_ITEM_INDEX, itemIndex)
            }
        }
    }
}
