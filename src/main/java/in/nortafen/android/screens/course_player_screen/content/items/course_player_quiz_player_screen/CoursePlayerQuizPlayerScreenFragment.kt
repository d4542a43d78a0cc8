/*
 * Shows one quiz item's questions in a ViewPager2, one page per question with its chosen options
 * ticked. onCreate looks the quiz up through ActiveCourseManager from three indices in the
 * arguments, takes its attempt or the empty one, and numbers each question in list order. The
 * review button stacks a CoursePlayerQuizReviewScreenFragment over the player in its child
 * fragment manager. scrollToPage lets callers jump to a question by its index in that list.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_player_screen

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import `in`.nortafen.android.R
import `in`.nortafen.android.models.QuizAttempt
import `in`.nortafen.android.models.items.ItemQuiz
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_review_screen.CoursePlayerQuizReviewScreenFragment
import `in`.nortafen.android.utilities.ActiveCourseManager

/** Pages through a quiz item's questions, showing each one's options with the chosen ones marked. */
class CoursePlayerQuizPlayerScreenFragment : Fragment() {
    /**
     * Set in onCreate and read directly by the review fragment.
     */
    var quiz: ItemQuiz? = null
    /**
     * Non-null after onCreate, because a quiz with no attempt gets QuizAttempt.emptyQuizAttempt.
     */
    var currentAttempt: QuizAttempt? = null
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        quiz = ActiveCourseManager.getCourse(arguments.getInt(ARG_COURSE_INDEX))!!
            .sections!![arguments.getInt(ARG_SECTION_INDEX)].items!![arguments.getInt(ARG_ITEM_INDEX)].itemQuiz
        // Throws if the item at those indices has no quiz.
        currentAttempt = quiz!!.attempt ?: QuizAttempt.emptyQuizAttempt
        // Both fields are reset to the list index on every creation. For example, the third
        // question gets 2 and 2.
        quiz!!.questions.orEmpty().forEachIndexed { index, question ->
            question.fixedPositionInList = index
            question.filteredIndex = index
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.course_player_quiz_player_screen_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val questions = quiz!!.questions.orEmpty()
        viewPager = view.findViewById(R.id.view_pager_questions)
        // The adapter captures the question list as it stands when the view is created.
        viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = questions.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.quiz_question_page, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val question = questions[position]
                // Null selectedOptionIds leaves every option unticked.
                val chosen = question.selectedOptionIds.orEmpty()
                // Numbering is 1-based, so position 0 reads "1. ". When questionTextPreview is
                // null, the question's plain text is used instead of parsed HTML.
                holder.itemView.findViewById<TextView>(R.id.text_view_question).text =
                    "${position + 1}. " + (question.questionTextPreview?.let { Html.fromHtml(it) } ?: question.text)
                // Options are one per line, with a tick where the option's id is among the chosen
                // ids. For example, two options with the first chosen read "☑ A" then "☐ B".
                holder.itemView.findViewById<TextView>(R.id.text_view_options).text =
                    question.options.orEmpty().joinToString("\n") {
                        (if (it.id in chosen) "☑ " else "☐ ") + it.text
                    }
            }
        }
        view.findViewById<View>(R.id.button_review).setOnClickListener { openReview() }
    }

    private fun openReview() {
        val reviewFragment = CoursePlayerQuizReviewScreenFragment()
        reviewFragment.quiz = quiz
        reviewFragment.coursePlayerQuizPlayerScreenFragment = this
        // The review is added on top of the player rather than replacing it, and goes on the back
        // stack, so popping the stack returns to the same question page.
        childFragmentManager.beginTransaction()
            .add(R.id.frame_quiz_player_root, reviewFragment)
            .addToBackStack(null)
            .commit()
    }

    /** Shows the question at that position of the player's list. */
    fun scrollToPage(position: Int) {
        // Jumps without animation. The position is the index in the quiz's questions list.
        viewPager.setCurrentItem(position, false)
    }

    companion object {
        private const val ARG_COURSE_INDEX = "courseIndex"
        private const val ARG_SECTION_INDEX = "sectionIndex"
        private const val ARG_ITEM_INDEX = "itemIndex"

        fun newInstance(courseIndex: Int, sectionIndex: Int, itemIndex: Int) = CoursePlayerQuizPlayerScreenFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COURSE_INDEX, courseIndex)
                putInt(ARG_SECTION_INDEX, sectionIndex)
                putInt(ARG_ITEM_INDEX, itemIndex)
            }
        }
    }
}
