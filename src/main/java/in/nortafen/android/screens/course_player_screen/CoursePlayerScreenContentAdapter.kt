/*
 * Backs the course player's ViewPager2 with one fragment per entry of the active course's
 * coursePlayerItems. The count and each entry's type are read from the player fragment's
 * activeCourse on every call, so that list must be non-null. Otherwise the !! throws.
 * Section-items entries become an items fragment given the course index and the page position;
 * every other type becomes a page fragment given only the position. The pages are hosted by the
 * player fragment, so they are its children.
 */
package `in`.nortafen.android.screens.course_player_screen

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.models.CoursePlayerItem
import `in`.nortafen.android.screens.course_player_screen.content.CoursePlayerScreenContentItemsFragment
import `in`.nortafen.android.screens.course_player_screen.content.CoursePlayerScreenContentPageFragment

/** One page per entry of the course's coursePlayerItems. */
class CoursePlayerScreenContentAdapter(
    private val coursePlayerScreenFragment: CoursePlayerScreenFragment,
    private val courseActiveIndex: Int
) : FragmentStateAdapter(coursePlayerScreenFragment) {

    /** What the player's pages read their course from. */
    interface CPPagerHolder {
        var activeCourse: Course
    }

    override fun getItemCount(): Int = coursePlayerScreenFragment.activeCourse.coursePlayerItems!!.size

    /**
     * Each fragment carries only indices. It looks its entry up again from activeCourse.
     */
    override fun createFragment(position: Int): Fragment =
        if (coursePlayerScreenFragment.activeCourse.coursePlayerItems!![position].itemType == CoursePlayerItem.TYPE_SECTION_ITEMS) {
            CoursePlayerScreenContentItemsFragment.newInstance(courseActiveIndex, position)
        } else {
            CoursePlayerScreenContentPageFragment.newInstance(position)
        }
}
