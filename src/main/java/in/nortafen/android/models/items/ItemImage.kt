/*
 * A single image with its title, description, full and thumbnail URLs and comment count, read by
 * Gson.
 */
package `in`.nortafen.android.models.items

import com.google.gson.annotations.SerializedName

class ItemImage {
    @SerializedName("id")
    var id = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("image_thumb_url")
    var imageThumbUrl: String? = null

    @SerializedName("comments_count")
    var commentsCount = 0
}
