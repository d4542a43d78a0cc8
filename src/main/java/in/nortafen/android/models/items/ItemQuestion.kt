package `in`.nortafen.android.models.items

import com.google.gson.annotations.SerializedName

class ItemQuestion {
    @SerializedName("id")
    var id = 0

    @SerializedName("text")
    var text: String? = null

    @SerializedName("question_text_preview")
    var questionTextPreview: String? = null

    @SerializedName("multi_optional")
    var isMultiOptional = false

    @SerializedName("marked")
    var isMarked = false

    /** True once the answer has been checked against the correct options. */
    @SerializedName("assessed")
    var assessed = false

    @SerializedName("options")
    var options: List<Option>? = null

    @SerializedName("selected_option_ids")
    var selectedOptionIds: List<Int>? = null

    /** Position in the quiz's full question list, and in the list the player pages through. */
    @Transient
    var fixedPositionInList = 0

    @Transient
    var filteredIndex = 0

    private val correctOptionIds: Set<Int>
        get() = options.orEmpty().filter { it.correct }.map { it.id }.toSet()

    private val chosenOptionIds: Set<Int>
        get() = selectedOptionIds.orEmpty().toSet()

    /** Right when exactly the correct options, and nothing else, were chosen. */
    fun gotRight(quiz: ItemQuiz): Boolean = chosenOptionIds.isNotEmpty() && chosenOptionIds == correctOptionIds

    /** Wrong when answered but not right (a wrong or missing option); unanswered is neither. */
    fun gotWrong(quiz: ItemQuiz): Boolean = chosenOptionIds.isNotEmpty() && !gotRight(quiz)

    /** Some correct options chosen, none wrong, but not all of them yet. */
    val isPartiallySolved: Boolean
        get() = chosenOptionIds.isNotEmpty() && correctOptionIds.containsAll(chosenOptionIds) &&
                chosenOptionIds.size < correctOptionIds.size

    /** As many options chosen as the question asks for (one, or the number of correct options). */
    val isCompletelyAttempted: Boolean
        get() = chosenOptionIds.isNotEmpty() && chosenOptionIds.size >= correctOptionIds.size

    /** Something chosen, but fewer options than the question asks for. */
    val isPartiallyAttempted: Boolean
        get() = chosenOptionIds.isNotEmpty() && chosenOptionIds.size < correctOptionIds.size

    class Option {
        @SerializedName("id")
        var id = 0

        @SerializedName("text")
        var text: String? = null

        @SerializedName("correct")
        var correct = false
    }
}
