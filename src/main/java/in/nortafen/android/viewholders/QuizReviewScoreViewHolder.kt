/*
 * Shows a quiz's score in a review list row, as a correct-over-total count and a percentage. The
 * two text views are looked up once in init and filled by bindQuiz.
 */
package `in`.nortafen.android.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.nortafen.android.R
import `in`.nortafen.android.models.items.ItemQuiz

class QuizReviewScoreViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    private var textViewScoreNumber: TextView? = null
    private var textViewScorePercent: TextView? = null

    init {
        bindViews(itemView);
    }

    private fun bindViews(rootView: View) {
        textViewScoreNumber = rootView.findViewById(R.id.textView_scoreNumber);
        textViewScorePercent = rootView.findViewById(R.id.textView_scorePercent);
    }

    fun bindQuiz(quiz: ItemQuiz) {
        val correctCount = quiz.correctQuestionCount
        val totalCount = quiz.questionsCount

        // With 7 correct out of 10, this reads "7/10". The percent text comes from the quiz's
        // correctQuestionPercent and is not computed here.
        textViewScoreNumber!!.text = "$correctCount/$totalCount"
        textViewScorePercent!!.text = "${quiz.correctQuestionPercent}%"
    }
}
