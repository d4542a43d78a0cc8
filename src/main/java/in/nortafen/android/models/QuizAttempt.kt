/*
 * Holds the state of one quiz attempt as Gson parses it from JSON, using the SerializedName key
 * where one is given and the property name otherwise. An id of 0 or -1 marks an attempt that has
 * no server record yet, and emptyQuizAttempt builds the -1 case. The completedAt text is split at
 * its first comma into a date part and a time part.
 */
package `in`.nortafen.android.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import `in`.nortafen.android.models.items.ItemQuiz

class QuizAttempt {
    @SerializedName("id")
    @Expose
    var id = 0

    /**
     * Has no Expose annotation, so a Gson instance that excludes fields without Expose skips it.
     */
    var sequencePosition = 0

    @Expose
    @SerializedName("completed_at")
    var completedAt: String? = null

    @Expose
    @SerializedName("correct_questions_count")
    var correctQuestionsCount = 0

    @Expose
    @SerializedName("current_question_index")
    var currentQuestionIndex = 0

    @Expose
    @SerializedName("completed")
    var isCompleted = false

    @Expose
    var totalSeconds: Long? = null

    @Expose
    var elapsedSeconds: Long? = null

    @Expose
    var canStartNewAttempt = false

    @Expose
    var cantStartNewAttemptMessage: String? = null

    @Expose
    var remainingAttemptsMessage: String? = null

    var totalQuestions = 0

    @Expose
    var quizSettingsTimeDurationMode = ItemQuiz.QuizSettingsTimeDurationMode.UNLIMITED_TIME.mode

    @Expose
    var quizSettingsShowSolutionMode = ItemQuiz.QuizSettingsShowSolutionMode.AFTER_SUBMITTING_QUIZ.mode

    val isTimed: Boolean
        get() = (quizSettingsTimeDurationMode == ItemQuiz.QuizSettingsTimeDurationMode.LIMITED_TIME.mode)

    /**
     * True for the default id of 0 and for the -1 sentinel set by emptyQuizAttempt.
     */
    fun needToGenerateNewAttempt(): Boolean {
        return (id == -1) || (id == 0)
    }

    val completedDate: String
        get() {
            // Needs completedAt to be non-null, or the !! throws; for "day,time" this returns
            // "day".
            val index = completedAt!!.indexOf(",")
            return completedAt!!.substring(0, index)
        }

    val completedTime: String
        get() {
            // For "day,time" the index is 4 and the result is "time"; with no comma, indexOf gives
            // -1, so the whole string comes back.
            val startIndex = completedAt!!.indexOf(",") + 1
            return completedAt!!.substring(startIndex)
        }

    companion object {
        @JvmStatic
        val emptyQuizAttempt: QuizAttempt
            get() {
                val quizAttempt = QuizAttempt()
                quizAttempt.id = -1
                return quizAttempt
            }
    }
}
