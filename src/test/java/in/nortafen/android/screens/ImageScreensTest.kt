package `in`.nortafen.android.screens

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.PicassoProvider
import `in`.nortafen.android.*
import `in`.nortafen.android.models.items.ItemImage
import `in`.nortafen.android.screens.course_player_screen.*
import `in`.nortafen.android.screens.course_player_screen.content.*
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen.*
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_item_full_screen_image_screen.*
import `in`.nortafen.android.screens.course_player_standalone_comment_screen.*
import `in`.nortafen.android.utilities.RetrofitHelper
import okhttp3.mockwebserver.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageScreensTest {
    private val gallery = loadStubCourses()[0].sections!![0].items!![1].itemImageGallery!!
    private val images get() = gallery.childImages!!

    init { setupContentProvider(PicassoProvider::class.java) }

    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun View.v(id: Int): View = findViewById(id)
    private fun Activity.v(id: Int): View = findViewById(id)
    private fun txt(a: Activity, id: Int) = txt(a.window.decorView, id)
    private fun txt(v: View, id: Int) = (v.v(id) as TextView).text.toString()
    private fun open(item: Int): Pair<CoursePlayerScreenActivity, Intent> {
        val cp = buildActivity(CoursePlayerScreenActivity::class.java, Intent().putExtra("sectionPos", 0).putExtra("itemPos", item)).setup().get()
        idle()
        items(cp)!!.childFragmentManager.fragments.first { it.isResumed }.view!!.v(R.id.button_open).performClick()
        return cp to shadowOf(cp).nextStartedActivityForResult.intent
    }
    private fun items(cp: CoursePlayerScreenActivity) = cp.coursePlayerScreenFragment!!.currentFragment as? CoursePlayerScreenContentItemsFragment
    private fun reply(cp: Activity, i: Intent, a: Activity) = shadowOf(cp).receiveResult(i, shadowOf(a).resultCode, shadowOf(a).resultIntent).also { idle() }
    private fun gallery(target: Int = 0) = buildActivity(CoursePlayerImageGalleryPlayerScreenActivity::class.java, Intent().putExtra("itemIndex", 1).putExtra("targetPosition", target)).setup()
    private fun pages(g: CoursePlayerImageGalleryPlayerScreenActivity) = g.supportFragmentManager.fragments
        .filterIsInstance<CoursePlayerImagePagerScreenFragment>().map { it.view!! }.sortedBy { v -> images.indexOfFirst { it.title == txt(v, R.id.text_view_image_title) } }
    private fun marks(g: Activity) = g.findViewById<RecyclerView>(R.id.recycler_minimap).let { m -> (0 until m.childCount).map { m.getChildAt(it).isSelected } }

    @Test
    fun galleryOpensAtTarget() {
        val g = gallery(2).get()
        assertEquals("Composition gallery", txt(g, R.id.text_view_title))
        assertEquals("Image #3", txt(g, R.id.text_view_sub_title))
        assertEquals(listOf(false, false, true), marks(g))
        g.findViewById<RecyclerView>(R.id.recycler_minimap).getChildAt(0).performClick()
        idle()
        assertEquals("Image #1", txt(g, R.id.text_view_sub_title))
    }

    @Test
    fun lastImageNextMovesPlayerOn() {
        val (cp, i) = open(1)
        val g = buildActivity(CoursePlayerImageGalleryPlayerScreenActivity::class.java, i).setup().get()
        g.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        val p = pages(g)[2]
        assertEquals("Use doorways and branches to frame the subject.", txt(p, R.id.text_view_desc))
        assertEquals("Add first Comment", txt(p, R.id.text_view_comment_count))
        p.v(R.id.linear_next).performClick()
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(g).resultCode)
        reply(cp, i, g)
        assertEquals("Check your knowledge", cp.coursePlayerScreenFragment!!.currentItem!!.section!!.title)
    }

    @Test
    fun fullScreenNextAndBackMovePlayer() {
        for ((button, code, extra, shown) in listOf(listOf(R.id.linear_next, 1, "scrollToNext", "Composition gallery"), listOf(R.id.linear_back, 3, "scrollToBack", null))) {
            val (cp, i) = open(0)
            val f = buildActivity(CoursePlayerItemFullScreenImageScreenActivity::class.java, i).setup().get()
            assertEquals("Camera anatomy", txt(f, R.id.text_view_title))
            f.v(button as Int).performClick()
            assertEquals(code, shadowOf(f).resultCode)
            assertEquals(true, shadowOf(f).resultIntent.getBooleanExtra(extra as String, false))
            reply(cp, i, f)
            assertEquals(shown, items(cp)?.currentItem?.title)
        }
    }

    @Test
    fun pageLabelsOverlayAndMinimap() {
        images[1].commentsCount = 1
        images[2].commentsCount = 5
        val g = gallery().get()
        val ps = pages(g)
        assertEquals(listOf("Add first Comment", "1 Comment", "5 Comments"), ps.map { txt(it, R.id.text_view_comment_count) })
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE), ps.map { it.v(R.id.linear_back).visibility })
        val o = g.v(R.id.relative_overlay)
        assertEquals(View.VISIBLE, o.visibility)
        idle(1500)
        assertEquals(View.GONE, o.visibility)
        for (v in listOf(View.VISIBLE, View.GONE)) {
            ps[0].v(R.id.relative_fullimage_holder).performClick()
            idle(500)
            assertEquals(v, o.visibility)
        }
        g.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        idle()
        assertEquals(listOf(false, true, false), marks(g))
        gallery.childImages = images + ItemImage()
        repeat(2) { gallery.attachedGalleryPlayerFragment!!.onNewItemsLoaded() }
        assertEquals(4, gallery.attachedGalleryPlayerFragment!!.miniMapAdapter!!.itemCount)
    }

    @Test
    fun postedCommentRefreshesCount() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("[]"))
        server.enqueue(MockResponse().setBody("""{"id":9,"text":"Hi"}"""))
        RetrofitHelper.baseUrl = server.url("/").toString()
        val ctl = gallery()
        val p = pages(ctl.get())[0]
        p.v(R.id.relative_comment).performClick()
        val c = buildActivity(CoursePlayerStandaloneCommentScreenActivity::class.java, shadowOf(ctl.get()).nextStartedActivity).setup().get()
        c.findViewById<TextView>(R.id.edit_text_comment).text = "Hi"
        c.v(R.id.button_send).performClick()
        idleUntil { images[0].commentsCount == 1 }
        assertEquals("/api/items/102/comments?image_id=1021", server.takeRequest().path)
        assertEquals("image_id=1021&text=Hi", server.takeRequest().body.readUtf8())
        ctl.pause().resume()
        assertEquals("1 Comment", txt(p, R.id.text_view_comment_count))
        RetrofitHelper.baseUrl = null
        server.shutdown()
    }
}
