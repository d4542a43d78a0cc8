/*
 * Shows one thumbnail per IWRecyclerItem, each an ImageView built in code and loaded by Picasso
 * from imageThumbUrl. The selected state comes from galleryFragment.currentImageIndex at bind
 * time, so the frame moves only when rows are rebound. A tap hands the row's position to
 * galleryFragment.scrollToPosition.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import `in`.nortafen.android.models.IWRecyclerItem
import `in`.nortafen.android.models.items.ItemImage
import `in`.nortafen.android.utilities.ForTrainerUtil

/** The gallery's minimap: a thumbnail per image, the current one framed; a tap shows that image. */
class CoursePlayerImageGalleryPlayerScreenFragmentMiniMapAdapter(
    private val galleryFragment: CoursePlayerImageGalleryPlayerScreenFragment,
    private val recyclerItems: MutableList<IWRecyclerItem>?
) : RecyclerView.Adapter<CoursePlayerImageGalleryPlayerScreenFragmentMiniMapAdapter.ThumbViewHolder>() {

    class ThumbViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * A null list means no thumbnails.
     */
    override fun getItemCount() = recyclerItems?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        val context = parent.context
        val imageView = ImageView(context)
        // The width comes from ForTrainerUtil.convertDpToPixel(72f), and each thumbnail fills the
        // strip's height.
        imageView.layoutParams = RecyclerView.LayoutParams(
            ForTrainerUtil.convertDpToPixel(72f, context).toInt(), ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ThumbViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        // Every row's item must be an ItemImage, or the cast throws.
        val image = recyclerItems!![position].item as ItemImage
        val isSelected = position == galleryFragment.currentImageIndex
        // Padding on the selected thumbnail lets the yellow background show as a frame around the
        // image. Unselected rows reset padding to 0 and the background to transparent, because
        // holders are recycled.
        val frame = if (isSelected) ForTrainerUtil.convertDpToPixel(3f, holder.imageView.context).toInt() else 0
        holder.imageView.setPadding(frame, frame, frame, frame)
        holder.imageView.setBackgroundColor(if (isSelected) Color.YELLOW else Color.TRANSPARENT)
        holder.imageView.isSelected = isSelected
        Picasso.get().load(image.imageThumbUrl).into(holder.imageView)
        // The position is read when the row is tapped, so it follows moves since binding. It is -1
        // (NO_POSITION) if the row has left the adapter.
        holder.imageView.setOnClickListener { galleryFragment.scrollToPosition(holder.bindingAdapterPosition) }
    }
}
