/*
 * Lists a quiz's review: a score row at position 0, then one row per question, bound by
 * QuizReviewScoreViewHolder and QuizReviewQuestionViewHolder. The quiz player normally sets quiz
 * and its own reference before adding this fragment. When they are missing, they are taken from
 * the parent. goBack pops the back-stack entry, which returns to the player beneath.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_review_screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.nortafen.android.R
import `in`.nortafen.android.models.items.ItemQuiz
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_player_screen.CoursePlayerQuizPlayerScreenFragment
import `in`.nortafen.android.viewholders.QuizReviewQuestionViewHolder
import `in`.nortafen.android.viewholders.QuizReviewScoreViewHolder

/** The quiz's review: the score row, then a row per question; a tap on a row opens that question. */
class CoursePlayerQuizReviewScreenFragment : Fragment() {
    /**
     * Set by the quiz player before the review is added, or recovered from the parent in
     * onViewCreated.
     */
    var quiz: ItemQuiz? = null
    var coursePlayerQuizPlayerScreenFragment: CoursePlayerQuizPlayerScreenFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.course_player_quiz_review_screen_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated from saved state, the review has only its parent player to give these.
        coursePlayerQuizPlayerScreenFragment = coursePlayerQuizPlayerScreenFragment ?: parentFragment as CoursePlayerQuizPlayerScreenFragment
        // The player reference is non-null after the line above, so the !! does not throw here.
        quiz = quiz ?: coursePlayerQuizPlayerScreenFragment!!.quiz
        // The layout's root view must be a RecyclerView, or the cast throws.
        val recyclerView = view as RecyclerView
        val questions = quiz!!.questions.orEmpty()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // One extra row holds the score. For example, 5 questions make 6 rows, and positions 1
            // to 5 map to questions 0 to 4.
            override fun getItemCount() = questions.size + 1

            override fun getItemViewType(position: Int) = if (position == 0) VIEW_TYPE_SCORE else VIEW_TYPE_QUESTION

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return if (viewType == VIEW_TYPE_SCORE) {
                    QuizReviewScoreViewHolder(inflater.inflate(R.layout.quiz_review_score_item, parent, false))
                } else {
                    QuizReviewQuestionViewHolder(inflater.inflate(R.layout.quiz_review_question_item, parent, false))
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is QuizReviewScoreViewHolder) {
                    holder.bindQuiz(quiz!!)
                } else if (holder is QuizReviewQuestionViewHolder) {
                    // The position is shifted down by one to skip the score row. This fragment is
                    // passed along with each question.
                    holder.bindQuestion(requireContext(), questions[position - 1], this@CoursePlayerQuizReviewScreenFragment)
                }
            }
        }
    }

    /** Closes the review, back to the quiz player. */
    fun goBack() {
        // The review was added to the player's child fragment manager, which is this fragment's
        // parentFragmentManager. Popping that manager's top entry removes the review.
        parentFragmentManager.popBackStack()
    }

    companion object {
        /**
         * Position 0 uses the score type, and every later position uses the question type.
         */
        private const val VIEW_TYPE_SCORE = 0
        private const val VIEW_TYPE_QUESTION = 1
    }
}
