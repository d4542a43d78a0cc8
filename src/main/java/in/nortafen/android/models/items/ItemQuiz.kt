/*
 * A quiz as Gson reads it, with derived flags and a right-answer score worked out from the
 * questions it holds.
 */
package `in`.nortafen.android.models.items

import com.google.gson.annotations.SerializedName
import `in`.nortafen.android.models.QuizAttempt

class ItemQuiz {
    @SerializedName("quiz_type")
    var quizType: String? = null

    @SerializedName("questions")
    var questions: List<ItemQuestion>? = null

    @SerializedName("attempt")
    var attempt: QuizAttempt? = null

    /**
     * The comparison is case-sensitive, so any other quiz_type, or null, makes both flags false.
     */
    val isPracticeQuiz: Boolean
        get() = quizType == "practice"

    val isAssessmentQuiz: Boolean
        get() = quizType == "assessment"

    val questionsCount: Int
        get() = questions.orEmpty().size

    /**
     * Counts only questions that are assessed and got exactly right; for example, 2 right out of 3
     * gives correctQuestionPercent 66, since integer division drops the fraction.
     */
    val correctQuestionCount: Int
        get() = questions.orEmpty().count { it.assessed && it.gotRight(this) }

    /** Whole percent of the questions answered right, 0 for a quiz with no questions. */
    val correctQuestionPercent: Int
        get() = if (questionsCount == 0) 0 else correctQuestionCount * 100 / questionsCount

    enum class QuizSettingsTimeDurationMode(val mode: String) {
        UNLIMITED_TIME("unlimited_time"),
        LIMITED_TIME("limited_time")
    }

    enum class QuizSettingsShowSolutionMode(val mode: String) {
        AFTER_SUBMITTING_QUIZ("after_submitting_quiz")
    }
}
