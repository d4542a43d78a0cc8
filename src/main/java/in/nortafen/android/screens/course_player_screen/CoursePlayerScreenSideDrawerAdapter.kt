/*
 * Binds each IWRecyclerItem to a plain TextView row, choosing by item type. Section rows are bold
 * with an arrow that follows isExpandedInDrawer. Item rows are indented. Any other type becomes
 * the finish link. Every tap calls back into the CoursePlayerScreenFragment: expandSection,
 * collapseSection, setPageItem or scrollToCourseFinishScreen. The row list is the caller's mutable
 * list, and this adapter only reads it.
 */
package `in`.nortafen.android.screens.course_player_screen

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.nortafen.android.models.IWRecyclerItem
import `in`.nortafen.android.models.Section
import `in`.nortafen.android.models.items.Item

/**
 * The course player's index: a row per section (a tap expands or folds its items), the item rows
 * of an expanded section (a tap jumps there), and the finish link last.
 */
class CoursePlayerScreenSideDrawerAdapter(
    private val context: Context,
    private val coursePlayerScreenFragment: CoursePlayerScreenFragment,
    private val recyclerItems: MutableList<IWRecyclerItem>
) : RecyclerView.Adapter<CoursePlayerScreenSideDrawerAdapter.RowViewHolder>() {

    class RowViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount() = recyclerItems.size

    /**
     * The cast relies on the platform layout simple_list_item_1 having a TextView as its root.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val recyclerItem = recyclerItems[position]
        val course = coursePlayerScreenFragment.activeCourse
        val textView = holder.textView
        when (recyclerItem.itemType) {
            // Listeners are set again on every bind because holders are recycled. The section's
            // flag is read when the row is tapped, not when it is bound.
            IWRecyclerItem.ItemType.DRAWER_SECTION -> {
                val section = recyclerItem.item as Section
                textView.text = (if (section.isExpandedInDrawer) "▾ " else "▸ ") + section.title
                textView.setTypeface(null, Typeface.BOLD)
                textView.setOnClickListener {
                    if (section.isExpandedInDrawer) coursePlayerScreenFragment.collapseSection(section)
                    else coursePlayerScreenFragment.expandSection(section)
                }
            }
            IWRecyclerItem.ItemType.DRAWER_ITEM -> {
                val item = recyclerItem.item as Item
                // Every drawer item must have a parentSection, or the !! throws on bind.
                val section = item.parentSection!!
                textView.text = "      " + item.title
                textView.setTypeface(null, Typeface.NORMAL)
                textView.setOnClickListener {
                    foldShownSection()
                    // Both indices come from indexOf, which uses equality and gives -1 when the
                    // section or item is not found in the lists.
                    coursePlayerScreenFragment.setPageItem(
                        course.sections!!.indexOf(section), section.items!!.indexOf(item), -1, -1
                    )
                }
            }
            else -> {
                textView.text = "Finish course"
                textView.setTypeface(null, Typeface.BOLD)
                textView.setOnClickListener {
                    foldShownSection()
                    coursePlayerScreenFragment.scrollToCourseFinishScreen()
                }
            }
        }
    }

    /** A jump changes the shown section before the drawer closes, so the one it left folds now. */
    private fun foldShownSection() {
        // When the player has no current item, or the item has no section, nothing is folded.
        coursePlayerScreenFragment.currentItem?.section?.let { coursePlayerScreenFragment.collapseSection(it) }
    }
}
