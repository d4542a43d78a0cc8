package `in`.nortafen.android.models

/** A row of a mixed list: what kind of row it is, the object it shows, and optional flags. */
class IWRecyclerItem(val itemType: ItemType, val item: Any) {
    var options: MutableList<Any>? = null

    enum class ItemType {
        DRAWER_SECTION,
        COURSE_FINISH_LINK,
        DRAWER_ITEM,
        IMAGE_GALLERY_THUMB
    }
}
