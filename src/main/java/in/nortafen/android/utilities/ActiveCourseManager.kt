package `in`.nortafen.android.utilities

import `in`.nortafen.android.models.Course

/** Holds the courses loaded from the server; screens find a course by its index. */
object ActiveCourseManager {
    const val EXTRA_ACTIVE_COURSE_INDEX = "extraActiveCourseIndex"

    @JvmStatic
    var courses: List<Course> = emptyList()

    @JvmStatic
    fun getCourse(index: Int): Course? = courses.getOrNull(index)
}
