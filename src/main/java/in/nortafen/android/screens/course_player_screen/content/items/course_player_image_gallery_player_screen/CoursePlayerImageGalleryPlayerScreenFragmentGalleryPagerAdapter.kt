/*
 * Gives the gallery's pager one CoursePlayerImagePagerScreenFragment per child image of the
 * gallery item. The item is found through ActiveCourseManager from the course, section and item
 * indices. The page count is re-derived from that lookup on every call. Each page gets the four
 * indices as arguments and the gallery fragment as a field. Only the current page is resumed.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import `in`.nortafen.android.utilities.ActiveCourseManager

/** One image page per child image of the gallery item. */
class CoursePlayerImageGalleryPlayerScreenFragmentGalleryPagerAdapter(
    fragmentManager: FragmentManager?,
    private val activeCourseIndex: Int,
    private val sectionPosition: Int,
    private val galleryItemPosition: Int,
    private val imageGalleryFragment: CoursePlayerImageGalleryPlayerScreenFragment
) : FragmentStatePagerAdapter(fragmentManager!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Any missing link in the lookup throws on !!. A gallery with null childImages gets 0 pages.
     */
    override fun getCount(): Int = ActiveCourseManager.getCourse(activeCourseIndex)!!.sections!![sectionPosition]
        .items!![galleryItemPosition].itemImageGallery!!.childImages.orEmpty().size

    /**
     * The gallery fragment is set as a field on the new page, not as an argument, so only pages
     * created by this method receive it.
     */
    override fun getItem(position: Int): Fragment =
        CoursePlayerImagePagerScreenFragment.newInstance(activeCourseIndex, sectionPosition, galleryItemPosition, position)
            .also { it.imageGalleryFragment = imageGalleryFragment }
}
