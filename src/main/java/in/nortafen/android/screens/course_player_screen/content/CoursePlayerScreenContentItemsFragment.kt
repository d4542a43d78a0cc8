package `in`.nortafen.android.screens.course_player_screen.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import `in`.nortafen.android.R
import `in`.nortafen.android.models.Section
import `in`.nortafen.android.models.items.Item
import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenFragment
import `in`.nortafen.android.screens.course_player_screen.content.items.itemtypes.CoursePlayerScreenContentItemBaseFragment

/** A section's items page: pages through the section's items, one item page each. */
class CoursePlayerScreenContentItemsFragment : Fragment() {
    private lateinit var viewPager: ViewPager2

    private val coursePlayerScreenFragment: CoursePlayerScreenFragment
        get() = parentFragment as CoursePlayerScreenFragment

    private val section: Section
        get() = coursePlayerScreenFragment.activeCourse
            .coursePlayerItems!![requireArguments().getInt(ARG_PAGE_POSITION)].section!!

    /** The item shown now, or null while the page has no view. */
    val currentItem: Item?
        get() = if (::viewPager.isInitialized) section.items?.getOrNull(viewPager.currentItem) else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // An id lets the pager keep its page and its item pages when the player recycles this page.
        viewPager = ViewPager2(requireContext()).apply { id = R.id.view_pager_items }
        return viewPager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val courseIndex = requireArguments().getInt(ARG_COURSE_INDEX)
        val sectionPosition = coursePlayerScreenFragment.activeCourse.sections!!.indexOf(section)
        val itemCount = section.items.orEmpty().size
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = itemCount

            override fun createFragment(position: Int): Fragment =
                CoursePlayerScreenContentItemBaseFragment.newInstance(courseIndex, sectionPosition, position)
        }
    }

    override fun onResume() {
        super.onResume()
        coursePlayerScreenFragment.currentFragment = this
        scrollToRequestedPage()
    }

    /** Shows the item that the player asked for, if a request is pending. */
    fun scrollToRequestedPage() {
        if (coursePlayerScreenFragment.isRequestPending) {
            coursePlayerScreenFragment.isRequestPending = false
            viewPager.setCurrentItem(coursePlayerScreenFragment.requestedItemIndex, false)
        }
    }

    /** Steps to the next item; false on the last one. */
    fun moveToNext(): Boolean {
        if (viewPager.currentItem >= section.items.orEmpty().size - 1) return false
        viewPager.currentItem = viewPager.currentItem + 1
        return true
    }

    /** Steps to the previous item; false on the first one. */
    fun moveToBack(): Boolean {
        if (viewPager.currentItem <= 0) return false
        viewPager.currentItem = viewPager.currentItem - 1
        return true
    }

    companion object {
        private const val ARG_COURSE_INDEX = "courseIndex"
        private const val ARG_PAGE_POSITION = "pagePosition"

        fun newInstance(courseIndex: Int, pagePosition: Int) = CoursePlayerScreenContentItemsFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COURSE_INDEX, courseIndex)
                putInt(ARG_PAGE_POSITION, pagePosition)
            }
        }
    }
}
