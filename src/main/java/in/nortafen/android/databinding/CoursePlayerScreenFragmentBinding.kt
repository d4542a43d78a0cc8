/*
 * Wraps the course player layout, whose top view is a DrawerLayout holding the drawer list, the
 * page pager and a floating chat button. inflate builds it unattached, and the constructor
 * resolves the children by id.
 */
package `in`.nortafen.android.databinding

import `in`.nortafen.android.R
import android.view.LayoutInflater
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** View binding for course_player_screen_fragment.xml, written by hand: this build has no Android Gradle plugin. */
class CoursePlayerScreenFragmentBinding private constructor(val root: DrawerLayout) {
    /**
     * The drawer is the layout's root itself, so this property is the same object as root and
     * needs no lookup.
     */
    val drawerLayout: DrawerLayout = root
    val drawerRecyclerView: RecyclerView = root.findViewById(R.id.drawer_recycler_view)
    val viewPager: ViewPager2 = root.findViewById(R.id.view_pager)
    val whatsappChatFloatingActionButton: FloatingActionButton = root.findViewById(R.id.whatsapp_chat_floating_action_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CoursePlayerScreenFragmentBinding =
            CoursePlayerScreenFragmentBinding(inflater.inflate(R.layout.course_player_screen_fragment, null, false) as DrawerLayout)
    }
}
