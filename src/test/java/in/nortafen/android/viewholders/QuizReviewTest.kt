package `in`.nortafen.android.viewholders

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import `in`.nortafen.android.R
import `in`.nortafen.android.loadStubCourses
import `in`.nortafen.android.models.QuizAttempt
import `in`.nortafen.android.models.items.ItemQuiz
import `in`.nortafen.android.screens.course_player_screen.CoursePlayerScreenActivity
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_player_screen.CoursePlayerQuizPlayerScreenFragment
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_review_screen.CoursePlayerQuizReviewScreenFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class QuizReviewTest {
    private val context = RuntimeEnvironment.getApplication().apply { setTheme(R.style.AppTheme) }
    private fun idle() = shadowOf(context.mainLooper).idle()
    private fun CardView.backgroundColor() = cardBackgroundColor.defaultColor
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.imageView_indicator).drawable).createdFromResId
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun all(fragmentManager: FragmentManager): List<Fragment> = fragmentManager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    @Test
    fun reviewFromPlayer() {
        loadStubCourses()
        val activity = Robolectric.buildActivity(CoursePlayerScreenActivity::class.java,
            Intent().putExtra("sectionPos", 1).putExtra("itemPos", 1)).setup().get()
        idle()
        val player = all(activity.supportFragmentManager).filterIsInstance<CoursePlayerQuizPlayerScreenFragment>().single { it.quiz!!.isAssessmentQuiz }
        assertEquals(9001, player.currentAttempt!!.id)
        player.requireView().findViewById<View>(R.id.button_review).performClick()
        idle()
        val rows = player.childFragmentManager.fragments.filterIsInstance<CoursePlayerQuizReviewScreenFragment>().single().view as RecyclerView
        assertEquals("2/3", rows.getChildAt(0).text(R.id.textView_scoreNumber))
        assertEquals("66%", rows.getChildAt(0).text(R.id.textView_scorePercent))
        val right = rows.getChildAt(1) as CardView
        assertEquals("Question 1", right.text(R.id.textView_title))
        assertEquals(context.getColor(R.color.quiz_option_green), right.backgroundColor())
        assertEquals(R.drawable.ic_checkbox_marked_circle_white_48dp, right.icon())
        assertEquals(context.getColor(R.color.quiz_option_red), (rows.getChildAt(2) as CardView).backgroundColor())
        rows.getChildAt(3).findViewById<View>(R.id.relative_holder).performClick()
        idle()
        assertEquals(2, player.requireView().findViewById<ViewPager2>(R.id.view_pager_questions).currentItem)
        assertTrue(player.childFragmentManager.fragments.isEmpty())
    }

    private fun quiz(type: String, vararg questions: String) = Gson().fromJson(
        """{"quiz_type":"$type","questions":[${questions.joinToString(",")}]}""", ItemQuiz::class.java)

    // 1 is right, 2 when multi
    private fun question(chosen: String, multi: Boolean = true, assessed: Boolean = false, marked: Boolean = false) =
        """{"multi_optional":$multi,"assessed":$assessed,"marked":$marked,"selected_option_ids":[$chosen],
        "options":[{"id":1,"correct":true},{"id":2,"correct":${multi}},{"id":3}]}"""

    @Test
    fun answerRules() {
        val practiceQuiz = quiz("practice", question("1", false, true), question("3", false, true), question("", false, true), question("1,2", assessed = true),
            question("1", assessed = true), question("1,3", assessed = true))
        val questions = practiceQuiz.questions!!
        assertEquals(listOf(true, false, false, true, false, false), questions.map { it.gotRight(practiceQuiz) })
        assertEquals(listOf(false, true, false, false, true, true), questions.map { it.gotWrong(practiceQuiz) })
        assertEquals(listOf(false, false, false, false, true, false), questions.map { it.isPartiallySolved })
        assertEquals(listOf(true, true, false, true, false, true), questions.map { it.isCompletelyAttempted })
        assertEquals(listOf(false, false, false, false, true, false), questions.map { it.isPartiallyAttempted })
        assertEquals("2/6 33", "${practiceQuiz.correctQuestionCount}/${practiceQuiz.questionsCount} ${practiceQuiz.correctQuestionPercent}")
    }

    private fun row(itemQuiz: ItemQuiz, attempt: QuizAttempt?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.quiz_review_question_item, null)
        val review = CoursePlayerQuizReviewScreenFragment().apply { quiz = itemQuiz; coursePlayerQuizPlayerScreenFragment = CoursePlayerQuizPlayerScreenFragment().apply { currentAttempt = attempt } }
        QuizReviewQuestionViewHolder(view).bindQuestion(context, itemQuiz.questions!![0], review)
        return view
    }

    @Test
    fun practiceAndOpenStyles() {
        val partial = row(quiz("practice", question("1", marked = true)), null)
        assertEquals(R.drawable.ic_half_filled_circle, partial.icon())
        assertTrue(partial.findViewById<View>(R.id.imageView_indicator).paddingTop > 0)
        assertEquals(View.VISIBLE, partial.findViewById<View>(R.id.imageView_star).visibility)
        val single = question("1", false)
        assertEquals(R.drawable.ic_radiobox_blank_white_48dp, row(quiz("practice", single), null).icon())
        val open = row(quiz("assessment", single), QuizAttempt.emptyQuizAttempt) as CardView
        assertEquals(R.drawable.ic_radiobox_marked_white_48dp, open.icon())
        assertEquals(context.getColor(R.color.quiz_option_blue), open.backgroundColor())
        assertEquals(R.drawable.ic_half_filled_circle, row(quiz("assessment", question("3")), QuizAttempt()).icon())
    }

    @Test
    fun attemptFromServerJson() {
        val attempt = loadStubCourses()[0].sections!![1].items!![1].itemQuiz!!.attempt!!
        assertTrue(attempt.isCompleted && attempt.isTimed && !attempt.needToGenerateNewAttempt())
        assertEquals("12 Dec 2026| 10:42 AM", attempt.completedDate + "|" + attempt.completedTime)
        assertTrue(QuizAttempt.emptyQuizAttempt.needToGenerateNewAttempt() && QuizAttempt().needToGenerateNewAttempt())
        assertFalse(QuizAttempt().isTimed)
    }
}
