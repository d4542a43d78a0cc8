/*
 * Finds one image of a gallery item by four indexes from the intent, each defaulting to 0, and
 * titles the screen with it. Its comments load asynchronously into a list adapter, and the send
 * button posts a new comment, appending it to the same adapter and raising the image's comment
 * count on success.
 */
package `in`.nortafen.android.screens.course_player_standalone_comment_screen

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import `in`.nortafen.android.R
import `in`.nortafen.android.models.Comment
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.utilities.ActiveCourseManager
import `in`.nortafen.android.utilities.RetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Lists the comments on one gallery image and posts new ones. */
class CoursePlayerStandaloneCommentScreenActivity : AppCompatActivity() {
    private lateinit var commentsAdapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_screen_activity)
        // Throws when the course list is empty or the index is past its end; the item must also be
        // a gallery, or the !! on itemImageGallery fails.
        val course = ActiveCourseManager.getCourse(intent.getIntExtra(Course.ARG_ACTIVE_COURSE_INDEX, 0))!!
        val item = course.sections!![intent.getIntExtra(Course.ARG_SECTION_POSITION, 0)]
            .items!![intent.getIntExtra(Course.ARG_ITEM_POSITION, 0)]
        val image = item.itemImageGallery!!.childImages!![intent.getIntExtra(Course.ARG_SUB_ITEM_POSITION, 0)]
        findViewById<TextView>(R.id.text_view_header).text = "Comments on ${image.title}"
        commentsAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        findViewById<ListView>(R.id.list_view_comments).adapter = commentsAdapter
        val service = RetrofitHelper.getRetrofitService(this)

        service.getComments(item.id, image.id).enqueue(object : Callback<List<Comment>> {
            override fun onResponse(call: Call<List<Comment>>, response: Response<List<Comment>>) {
                // An error reply has a null body, so nothing is added and no message is shown;
                // only a network failure reaches the toast.
                response.body()?.forEach { commentsAdapter.add(describe(it)) }
            }

            override fun onFailure(call: Call<List<Comment>>, t: Throwable) {
                Toast.makeText(this@CoursePlayerStandaloneCommentScreenActivity, "Failed to load comments", Toast.LENGTH_SHORT).show()
            }
        })

        val editTextComment = findViewById<EditText>(R.id.edit_text_comment)
        findViewById<Button>(R.id.button_send).setOnClickListener {
            // Trimmed first, so whitespace alone counts as blank and sends no request.
            val text = editTextComment.text.toString().trim()
            if (text.isEmpty()) {
                editTextComment.error = "Can't be blank"
                return@setOnClickListener
            }
            service.postComment(item.id, image.id, text).enqueue(object : Callback<Comment> {
                override fun onResponse(call: Call<Comment>, response: Response<Comment>) {
                    val comment = response.body()
                    if (response.isSuccessful && comment != null) {
                        commentsAdapter.add(describe(comment))
                        // The image object is the one held in ActiveCourseManager's list, so the
                        // raised count is seen by any screen that reads the same image later.
                        image.commentsCount++
                        editTextComment.setText("")
                    } else {
                        // The typed text is kept on both failure paths, so the user can send it
                        // again.
                        Toast.makeText(this@CoursePlayerStandaloneCommentScreenActivity, "Comment not posted", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<Comment>, t: Throwable) {
                    Toast.makeText(this@CoursePlayerStandaloneCommentScreenActivity, "Comment not posted", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Each row reads "author: text", so author A and text Nice give "A: Nice".
     */
    private fun describe(comment: Comment) = "${comment.author}: ${comment.text}"
}
