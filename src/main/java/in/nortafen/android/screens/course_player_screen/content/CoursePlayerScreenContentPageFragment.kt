/*
 * Fills one non-item page of the course player from the parent's activeCourse, using the player
 * item at the page position in the arguments. A section title entry shows the section's title and
 * item count, and its back and next buttons hand off to the parent's scroll methods. Any other
 * type shows the course-complete text and hides both buttons. The index button opens the parent's
 * drawer on either kind of page. On resume the page registers itself as the parent's
 * currentFragment.
 */
package `in`.nortafen.android.screens.course_player_screen.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import `in`.nortafen.android.R
import `in`.nortafen.android.models.CoursePlayerItem
import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenFragment

/** A section's title page, or the course's finish page, in the course player. */
class CoursePlayerScreenContentPageFragment : Fragment() {
    /**
     * The cast holds because the content adapter hosts its pages in the player fragment, making
     * them its children.
     */
    private val coursePlayerScreenFragment: CoursePlayerScreenFragment
        get() = parentFragment as CoursePlayerScreenFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.course_player_screen_content_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val course = coursePlayerScreenFragment.activeCourse
        // The entry is looked up again each time the view is created, from the position stored in
        // the arguments.
        val playerItem = course.coursePlayerItems!![requireArguments().getInt(ARG_PAGE_POSITION)]
        val title = view.findViewById<TextView>(R.id.text_view_page_title)
        val subtitle = view.findViewById<TextView>(R.id.text_view_page_subtitle)
        if (playerItem.itemType == CoursePlayerItem.TYPE_SECTION_TITLES) {
            title.text = playerItem.section!!.title
            // A section with null items shows "0 items".
            subtitle.text = "${playerItem.section.items.orEmpty().size} items"
            view.findViewById<View>(R.id.button_back).setOnClickListener { coursePlayerScreenFragment.scrollToBackItem() }
            view.findViewById<View>(R.id.button_next).setOnClickListener { coursePlayerScreenFragment.scrollToNextItem() }
        } else {
            title.text = "Course complete"
            subtitle.text = "You have reached the end of ${course.title}."
            view.findViewById<View>(R.id.button_back).visibility = View.GONE
            view.findViewById<View>(R.id.button_next).visibility = View.GONE
        }
        view.findViewById<View>(R.id.button_index).setOnClickListener { coursePlayerScreenFragment.openDrawer() }
    }

    /**
     * The pager resumes only the page on screen, so whichever page was resumed last is the one the
     * parent treats as current.
     */
    override fun onResume() {
        super.onResume()
        coursePlayerScreenFragment.currentFragment = this
    }

    companion object {
        private const val ARG_PAGE_POSITION = "pagePosition"

        fun newInstance(pagePosition: Int) = CoursePlayerScreenContentPageFragment().apply {
            arguments = Bundle().apply { putInt(ARG_PAGE_POSITION, pagePosition) }
        }
    }
}
