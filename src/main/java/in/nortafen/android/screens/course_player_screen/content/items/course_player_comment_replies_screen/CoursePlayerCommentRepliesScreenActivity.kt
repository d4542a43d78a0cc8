/*
 * Shows one comment and its replies, read-only: the comments layout is reused with its new-comment
 * row hidden. The comment id from the intent is fetched through getReplies. The header shows the
 * comment's author and text, and the list shows each reply the same way. The list then scrolls to
 * the reply whose id matches the intent's reply id. The companion's launcher builds that intent
 * and starts this screen for a result from a fragment.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_comment_replies_screen

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import `in`.nortafen.android.R
import `in`.nortafen.android.models.Comment
import `in`.nortafen.android.models.items.Item
import `in`.nortafen.android.utilities.RetrofitHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Shows one comment on an item and all its replies, as the server has them. */
class CoursePlayerCommentRepliesScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comments_screen_activity)
        // The new-comment row is hidden, so nothing can be posted from this screen.
        findViewById<View>(R.id.linear_new_comment).visibility = View.GONE
        title = intent.getStringExtra(EXTRA_ITEM_TITLE)
        // A missing extra gives -1, and then no reply is selected unless one has id -1.
        val replyId = intent.getIntExtra(EXTRA_REPLY_ID, -1)
        // A missing comment id is sent as -1.
        RetrofitHelper.getRetrofitService(this).getReplies(intent.getIntExtra(EXTRA_COMMENT_ID, -1))
            .enqueue(object : Callback<Comment> {
                override fun onResponse(call: Call<Comment>, response: Response<Comment>) {
                    val comment = response.body()
                    // An error status or an empty body shows a toast and leaves the header and
                    // list as the layout has them.
                    if (!response.isSuccessful || comment == null) {
                        Toast.makeText(this@CoursePlayerCommentRepliesScreenActivity, "Comment not found", Toast.LENGTH_SHORT).show()
                        return
                    }
                    findViewById<TextView>(R.id.text_view_header).text = "${comment.author}: ${comment.text}"
                    // A comment with null replies gets an empty list.
                    val replies = comment.replies.orEmpty()
                    val listView = findViewById<ListView>(R.id.list_view_comments)
                    listView.adapter = ArrayAdapter(
                        this@CoursePlayerCommentRepliesScreenActivity,
                        android.R.layout.simple_list_item_1,
                        replies.map { "${it.author}: ${it.text}" }
                    )
                    // indexOfFirst gives -1 when no reply matches, and takeIf drops that. If the
                    // match is the third reply, setSelection(2) scrolls it into view.
                    replies.indexOfFirst { it.id == replyId }.takeIf { it >= 0 }?.let { listView.setSelection(it) }
                }

                override fun onFailure(call: Call<Comment>, t: Throwable) {
                    Toast.makeText(this@CoursePlayerCommentRepliesScreenActivity, "Failed to load replies", Toast.LENGTH_SHORT).show()
                }
            })
    }

    companion object {
        private const val EXTRA_ITEM_TITLE = "itemTitle"
        private const val EXTRA_COMMENT_ID = "commentId"
        private const val EXTRA_REPLY_ID = "replyId"
        private const val EXTRA_OPEN_KEYBOARD = "openKeyboard"

        /** Opens the replies of the comment that a push notification names. */
        @JvmStatic
        fun launchAllRepliesScreenForPushNotification(
            fragment: Fragment, item: Item, commentId: Int, replyId: Int, openKeyboard: Boolean, requestCode: Int
        ) {
            // The intent is built with the fragment's context, and all four extras are written.
            val intent = Intent(fragment.requireContext(), CoursePlayerCommentRepliesScreenActivity::class.java)
                .putExtra(EXTRA_ITEM_TITLE, item.title)
                .putExtra(EXTRA_COMMENT_ID, commentId)
                .putExtra(EXTRA_REPLY_ID, replyId)
                .putExtra(EXTRA_OPEN_KEYBOARD, openKeyboard)
            // Started through the fragment, so the result comes back to that fragment's
            // onActivityResult with the given requestCode.
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
