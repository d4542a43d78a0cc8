package `in`.nortafen.android.models

/** One page of the course player: a section's title page, its items page, or the finish page. */
class CoursePlayerItem(val itemType: String, val item: Any?, val section: Section?) {
    companion object {
        const val TYPE_SECTION_TITLES = "sectionTitles"
        const val TYPE_SECTION_ITEMS = "sectionItems"
        const val TYPE_COURSE_FINISH = "courseFinish"
    }
}
