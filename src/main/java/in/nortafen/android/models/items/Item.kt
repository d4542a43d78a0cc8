/*
 * A course item as Gson reads it: the type string and whichever image, gallery or quiz body comes
 * with it.
 */
package `in`.nortafen.android.models.items

import com.google.gson.annotations.SerializedName
import `in`.nortafen.android.models.Section

class Item {
    @SerializedName("id")
    var id = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("item_type")
    var itemType: String? = null

    @SerializedName("item_image")
    var itemImage: ItemImage? = null

    @SerializedName("item_image_gallery")
    var itemImageGallery: ItemImageGallery? = null

    @SerializedName("item_quiz")
    var itemQuiz: ItemQuiz? = null

    /**
     * Transient, so Gson skips it; Course.coursePlayerItems sets it when it builds the player
     * pages.
     */
    @Transient
    var parentSection: Section? = null

    val itemTitleText: CharSequence?
        get() = title

    companion object {
        const val TYPE_IMAGE = "image"
        const val TYPE_IMAGE_GALLERY = "image_gallery"
        const val TYPE_QUIZ = "quiz"
    }
}
