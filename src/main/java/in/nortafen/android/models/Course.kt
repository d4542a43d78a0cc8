package `in`.nortafen.android.models

import com.google.gson.annotations.SerializedName
import `in`.nortafen.android.models.integrations.Integration
import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenFragment

class Course {
    @SerializedName("id")
    var id = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("sections")
    var sections: List<Section>? = null

    @SerializedName("integrations")
    var integrations: List<Integration>? = null

    var currentSectionID = -1
    var currentItemID = -1

    @Transient
    var attachedCoursePlayerScreenFragment: CoursePlayerScreenFragment? = null

    val attachedCoursePlayer: CoursePlayerScreenFragment?
        get() = attachedCoursePlayerScreenFragment

    @Transient
    private var playerItems: List<CoursePlayerItem>? = null

    /**
     * The course player's pages: per section a title page then an items page, and the finish page
     * last. Built once, and each item learns its section on the way.
     */
    val coursePlayerItems: List<CoursePlayerItem>?
        get() {
            if (playerItems == null) {
                val list = ArrayList<CoursePlayerItem>()
                for (section in sections.orEmpty()) {
                    section.items?.forEach { it.parentSection = section }
                    list.add(CoursePlayerItem(CoursePlayerItem.TYPE_SECTION_TITLES, section, section))
                    list.add(CoursePlayerItem(CoursePlayerItem.TYPE_SECTION_ITEMS, section, section))
                }
                // The drawer folds and unfolds the shown page's section, so the finish page counts as the last section's.
                list.add(CoursePlayerItem(CoursePlayerItem.TYPE_COURSE_FINISH, this, sections?.lastOrNull()))
                playerItems = list
            }
            return playerItems
        }

    companion object {
        const val ARG_ACTIVE_COURSE_INDEX = "activeCourseIndex"
        const val ARG_SECTION_POSITION = "sectionPosition"
        const val ARG_ITEM_POSITION = "itemPosition"
        const val ARG_SUB_ITEM_POSITION = "subItemPosition"
    }
}
