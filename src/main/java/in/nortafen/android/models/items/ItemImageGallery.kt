/*
 * Holds a gallery's child images from JSON, plus a transient link to the player fragment that
 * shows it, which Gson neither reads nor writes.
 */
package `in`.nortafen.android.models.items

import com.google.gson.annotations.SerializedName
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen.CoursePlayerImageGalleryPlayerScreenFragment

class ItemImageGallery {
    @SerializedName("child_images")
    var childImages: List<ItemImage>? = null

    @Transient
    var attachedGalleryPlayerFragment: CoursePlayerImageGalleryPlayerScreenFragment? = null
}
