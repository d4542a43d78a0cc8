package `in`.nortafen.android.models

import com.google.gson.annotations.SerializedName

/** A comment on a course item's image, with its replies when the server sends them. */
class Comment {
    @SerializedName("id")
    var id = 0

    @SerializedName("text")
    var text: String? = null

    @SerializedName("author")
    var author: String? = null

    @SerializedName("replies_count")
    var repliesCount = 0

    @SerializedName("replies")
    var replies: List<Comment>? = null
}
