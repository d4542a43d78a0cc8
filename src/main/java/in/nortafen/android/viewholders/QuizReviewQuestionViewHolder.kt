/*
 * Fills one row of a quiz review list: a card with the question's number, its content, a star when
 * it is marked, and a status icon whose card colour, text colour and tint depend on the quiz type
 * and on how far the question was answered or graded. The views are looked up once in init and
 * reused on every rebind. bindQuestion reads the quiz from the review fragment and the current
 * attempt from the player fragment that fragment holds. It then hands styling to one of three
 * methods: one for practice quizzes, one for assessments whose attempt is not completed, and one
 * for completed assessments. Each styling method first resets the indicator's visibility and
 * padding, then works out a colour set and icon and applies them together at its end. Tapping the
 * row sends the player to that question and leaves the review screen.
 */
package `in`.nortafen.android.viewholders

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import `in`.nortafen.android.R
import `in`.nortafen.android.models.items.ItemQuestion
import `in`.nortafen.android.models.items.ItemQuiz
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_player_screen.CoursePlayerQuizPlayerScreenFragment
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_quiz_review_screen.CoursePlayerQuizReviewScreenFragment
import `in`.nortafen.android.utilities.ForTrainerUtil

class QuizReviewQuestionViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These fields are set once by bindViews from the item layout, and every bind and style method
     * dereferences them with !!, so each looked-up id must exist in that layout or binding throws.
     */
    var cardView: CardView? = null
    private var relativeLayoutHolder: RelativeLayout? = null
    var textViewTitle: TextView? = null
    private var imageViewIndicator: ImageView? = null
    private var imageViewStar: ImageView? = null
    private var textViewQuestionContent: TextView? = null
    private var textViewInstruction: TextView? = null

    init {
        bindViews(itemView);
    }

    /**
     * Runs only from init, so the findViewById lookups happen once per holder rather than on each
     * bind.
     */
    private fun bindViews(rootView: View) {
        cardView = rootView.findViewById(R.id.cardView);
        relativeLayoutHolder = rootView.findViewById(R.id.relative_holder);
        textViewTitle = rootView.findViewById(R.id.textView_title);
        imageViewIndicator = rootView.findViewById(R.id.imageView_indicator);
        textViewQuestionContent = rootView.findViewById(R.id.textView_question_content);
        imageViewStar = rootView.findViewById(R.id.imageView_star);
        textViewInstruction = rootView.findViewById(R.id.textView_instruction);
    }

    /**
     * Both the review fragment's quiz and its coursePlayerQuizPlayerScreenFragment must be
     * non-null here. The player's currentAttempt must also be non-null whenever the quiz is an
     * assessment, because all three are dereferenced with !!.
     */
    fun bindQuestion(
        context: Context,
        question: ItemQuestion,
        coursePlayerQuizReviewScreenFragment: CoursePlayerQuizReviewScreenFragment,
    ) {
        val quiz = coursePlayerQuizReviewScreenFragment.quiz
        val coursePlayerQuizPlayerScreenFragment: CoursePlayerQuizPlayerScreenFragment = coursePlayerQuizReviewScreenFragment.coursePlayerQuizPlayerScreenFragment!!
        val currentAttempt = coursePlayerQuizPlayerScreenFragment.currentAttempt
        // The stored position is zero-based, so a question at fixedPositionInList 0 is titled
        // "Question 1".
        textViewTitle!!.text = "Question ${question.fixedPositionInList+1}";

        // Prefer the HTML preview, then the plain text, otherwise hide the content view
        question.questionTextPreview?.also {
            textViewQuestionContent!!.visibility = View.VISIBLE
            textViewQuestionContent!!.text = Html.fromHtml(it);
        } ?: question.text?.also {
            textViewQuestionContent!!.visibility = View.VISIBLE
            textViewQuestionContent!!.text = it;
        } ?: run {
            textViewQuestionContent!!.visibility = View.INVISIBLE
        }

        // When a quiz is neither practice nor assessment, no style method runs, and a recycled row
        // keeps the colours and icon from its previous binding.
        if (quiz!!.isPracticeQuiz) {
            styleAsPracticeQuestion(context, question, quiz)
        } else if(quiz.isAssessmentQuiz && !currentAttempt!!.isCompleted) {
            styleAsUnsubmittedAssessQuestion(context, question)
        } else if (quiz.isAssessmentQuiz && currentAttempt!!.isCompleted) {
            styleAsSubmittedAssessQuestion(context, question, quiz)
        }

        // The listener is replaced on every bind, so it always captures the current question. The
        // player is moved to filteredIndex, not fixedPositionInList, before the review screen is
        // closed.
        relativeLayoutHolder!!.setOnClickListener {
            coursePlayerQuizPlayerScreenFragment.scrollToPage(question.filteredIndex)
            coursePlayerQuizReviewScreenFragment.goBack()
        }

        // Both states are set explicitly because a recycled holder would otherwise keep the
        // previous question's star.
        if (question.isMarked) {
            imageViewStar!!.visibility = View.VISIBLE
        } else {
            imageViewStar!!.visibility = View.GONE
        }
    }

    /**
     * Practice rows are coloured by grading. Graded right gives green with a marked icon, graded
     * wrong gives red with a close icon, and the icon shape is a box for multi-option questions
     * and a circle otherwise. Ungraded rows use the plain card with a half-filled circle when
     * partly solved, else a blank checkbox or radio. A graded question that is neither right nor
     * wrong keeps the card_background colour, the grey tint and the blank checkbox set here, but
     * with the quiz content text colour.
     */
    private fun styleAsPracticeQuestion(context: Context, question: ItemQuestion, quiz: ItemQuiz) {
        var cardColor = ContextCompat.getColor(context, R.color.card_background)
        var smallGreyTextColor = ContextCompat.getColor(context, R.color.google_gray_800)
        var iconDrawable: Drawable? = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.ic_checkbox_blank_outline_white_48dp, null
        );

        imageViewIndicator!!.visibility = View.VISIBLE
        // Only the half-filled branch adds padding, so it is cleared first to stop a recycled row
        // keeping an inset icon.
        imageViewIndicator!!.setPadding(0,0,0,0)

        val mainContentColor: Int
        // mainContentColor is a val assigned in both branches, so any new branch must assign it
        // exactly once.
        if (question.assessed) {
            mainContentColor = ContextCompat.getColor(context, R.color.quiz_option_content)

            if (question.gotRight(quiz)) {
                cardColor = ContextCompat.getColor(context, R.color.quiz_option_green)
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_marked_white_48dp, null
                    )
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_marked_circle_white_48dp, null
                    )
                }

                smallGreyTextColor = ContextCompat.getColor(context, R.color.quiz_option_ack_green)
            } else if (question.gotWrong(quiz)) {
                cardColor = ContextCompat.getColor(context, R.color.quiz_option_red)
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_close_box_white_48dp, null
                    )
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_close_circle_white, null
                    )
                }

                smallGreyTextColor = ContextCompat.getColor(context, R.color.quiz_option_ack_red)
            }
        } else {
            cardColor = ContextCompat.getColor(context, R.color.card_background)
            mainContentColor = ContextCompat.getColor(context, R.color.black_text)

            if(question.isPartiallySolved) {
                iconDrawable = ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_half_filled_circle, null
                )

                // The 2dp inset on every side shrinks the half-filled circle inside the
                // indicator's bounds.
                val padding = ForTrainerUtil.convertDpToPixel(2f, context).toInt()
                imageViewIndicator!!.setPadding(padding, padding, padding, padding)
            } else {
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_blank_outline_white_48dp,null
                    )
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_radiobox_blank_white_48dp, null
                    )
                }
            }
        }

        // All styling is applied here in one place, after every branch has settled its values, so
        // each row ends with a complete colour set.
        cardView!!.setCardBackgroundColor(cardColor);
        textViewQuestionContent!!.setTextColor(mainContentColor)
        textViewTitle!!.setTextColor(mainContentColor)
        imageViewIndicator!!.setImageDrawable(iconDrawable)
        // The icons are white, and MULTIPLY scales each pixel by the tint. A white pixel therefore
        // takes the tint colour exactly, and transparent pixels stay transparent.
        imageViewIndicator!!.setColorFilter(smallGreyTextColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Before submission nothing is graded, so rows show only progress. A fully attempted question
     * gets a blue card with a marked square or radio icon, a partly attempted one gets the
     * half-filled circle, and an untouched one gets a blank checkbox or radio.
     */
    private fun styleAsUnsubmittedAssessQuestion(context: Context, question: ItemQuestion) {
        val cardColor: Int
        var mainContentColor: Int
        var smallGreyTextColor: Int = ContextCompat.getColor(context, R.color.google_gray_800);
        // iconDrawable is non-null here, so each getDrawable result is forced with !!. A missing
        // drawable throws rather than leaving the icon empty.
        val iconDrawable: Drawable

        imageViewIndicator!!.visibility = View.VISIBLE
        imageViewIndicator!!.setPadding(0,0,0,0)

        if (question.isCompletelyAttempted) {
            mainContentColor = ContextCompat.getColor(context, R.color.quiz_option_content)
            cardColor = ContextCompat.getColor(context, R.color.quiz_option_blue)

            iconDrawable = if(question.isMultiOptional) {
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_square_inc_white_48dp,
                    null
                )!!
            } else {
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_radiobox_marked_white_48dp, null
                )!!
            }

            smallGreyTextColor = ContextCompat.getColor(context, R.color.quiz_option_ack_blue)
        } else {
            cardColor = ContextCompat.getColor(context, R.color.card_background)
            mainContentColor = ContextCompat.getColor(context, R.color.black_text)


            if(question.isPartiallyAttempted) {
                iconDrawable = ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_half_filled_circle, null
                )!!

                val padding = ForTrainerUtil.convertDpToPixel(2f, context).toInt()
                imageViewIndicator!!.setPadding(padding, padding, padding, padding)
            } else {
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_blank_outline_white_48dp, null
                    )!!
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_radiobox_blank_white_48dp, null
                    )!!
                }
            }
        }

        cardView!!.setCardBackgroundColor(cardColor);
        textViewQuestionContent!!.setTextColor(mainContentColor)
        textViewTitle!!.setTextColor(mainContentColor)
        imageViewIndicator!!.setImageDrawable(iconDrawable)
        imageViewIndicator!!.setColorFilter(smallGreyTextColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * After an assessment is submitted, rows are styled by grading as in practice mode. Graded
     * questions that are neither right nor wrong get an explicit blank icon matching their type.
     * Ungraded rows test isPartiallyAttempted, not isPartiallySolved.
     */
    private fun styleAsSubmittedAssessQuestion(context: Context, question: ItemQuestion, quiz: ItemQuiz) {
        var cardColor = ContextCompat.getColor(context, R.color.card_background)
        var mainContentColor = ContextCompat.getColor(context, R.color.black_text)
        var smallGreyTextColor: Int = ContextCompat.getColor(context, R.color.google_gray_800);
        var iconDrawable: Drawable = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.ic_checkbox_blank_outline_white_48dp,
            null
        )!!

        imageViewIndicator!!.visibility = View.VISIBLE
        imageViewIndicator!!.setPadding(0,0,0,0)

        // The defaults above apply only if no branch reassigns them, and every path below sets
        // card colour, text colour and icon.
        if (question.assessed) {
            mainContentColor = ContextCompat.getColor(context, R.color.quiz_option_content)

            if (question.gotRight(quiz)) {
                cardColor = ContextCompat.getColor(context, R.color.quiz_option_green)
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_marked_white_48dp, null
                    )!!
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_marked_circle_white_48dp, null
                    )!!
                }
                smallGreyTextColor = ContextCompat.getColor(context, R.color.quiz_option_ack_green)

            } else if (question.gotWrong(quiz)) {
                cardColor = ContextCompat.getColor(context, R.color.quiz_option_red)
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_close_box_white_48dp, null
                    )!!
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_close_circle_white, null
                    )!!
                }
                smallGreyTextColor = ContextCompat.getColor(context, R.color.quiz_option_ack_red)
            } else {
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_blank_outline_white_48dp, null
                    )!!
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_radiobox_blank_white_48dp, null
                    )!!
                }
            }
        } else {
            cardColor = ContextCompat.getColor(context, R.color.card_background)
            mainContentColor = ContextCompat.getColor(context, R.color.black_text)

            if(question.isPartiallyAttempted) {
                iconDrawable = ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_half_filled_circle, null
                )!!

                val padding = ForTrainerUtil.convertDpToPixel(2f, context).toInt()
                imageViewIndicator!!.setPadding(padding, padding, padding, padding)
            } else {
                iconDrawable = if(question.isMultiOptional) {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_checkbox_blank_outline_white_48dp, null
                    )!!
                } else {
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.ic_radiobox_blank_white_48dp, null
                    )!!
                }
            }
        }

        cardView!!.setCardBackgroundColor(cardColor);
        textViewQuestionContent!!.setTextColor(mainContentColor)
        textViewTitle!!.setTextColor(mainContentColor)
        imageViewIndicator!!.setImageDrawable(iconDrawable)
        imageViewIndicator!!.setColorFilter(smallGreyTextColor, PorterDuff.Mode.MULTIPLY)
    }

}
