/*
 * Holds a section as Gson reads it, plus transient state for the drawer.
 */
package `in`.nortafen.android.models

import com.google.gson.annotations.SerializedName
import `in`.nortafen.android.models.items.Item

class Section {
    @SerializedName("id")
    var id = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("items")
    var items: List<Item>? = null

    /**
     * Transient, so Gson neither reads nor writes it.
     */
    @Transient
    var isExpandedInDrawer = false

    @Transient
    var representedDrawerItem: IWRecyclerItem? = null

    companion object {
        // Each section has two player pages, its title page then its items page.
        @JvmStatic
        fun getPlayerTitleIndexForSectionPosition(sectionPosition: Int): Int = 2 * sectionPosition

        /**
         * For example, section position 3 gets its title page at index 6 and its items page at 7,
         * matching the order in which Course.coursePlayerItems adds them.
         */
        @JvmStatic
        fun getPlayerSectionItemIndexForSectionPosition(sectionPosition: Int): Int = 2 * sectionPosition + 1
    }
}
