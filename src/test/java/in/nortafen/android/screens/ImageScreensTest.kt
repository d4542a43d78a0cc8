/*
 * Drives the image screens under Robolectric, starting from the stub course's gallery item: the
 * gallery player with its pages, overlay and minimap, the full-screen image, and the comment
 * screen. Each test builds its activities by hand. When the course player launches an image
 * screen, the test takes the intent it started, builds that screen from it, and hands the screen's
 * result back to the player to see where the player moved. Delays are played out by advancing the
 * main looper's clock, and the comment test talks to a MockWebServer over a real socket.
 */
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
    /**
     * Set up per test instance, so each test parses fresh stub courses and makes them the active
     * courses. That keeps changes such as the comment counts from reaching other tests. The
     * gallery is the second item of the first section.
     */
    private val gallery = loadStubCourses()[0].sections!![0].items!![1].itemImageGallery!!
    private val images get() = gallery.childImages!!

    init { setupContentProvider(PicassoProvider::class.java) }

    /**
     * Advances the main looper's clock by the given time and runs what falls due; 0 runs only
     * tasks that are already due.
     */
    private fun idle(milliseconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(milliseconds))
    private fun View.view(id: Int): View = findViewById(id)
    private fun Activity.view(id: Int): View = findViewById(id)
    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)
    private fun text(view: View, id: Int) = (view.view(id) as TextView).text.toString()
    /**
     * Opens the player on section 0 at the given item and taps the shown item page's open button.
     * Robolectric starts nothing itself, so the intent the player started for a result is returned
     * for the test to build the screen from.
     */
    private fun open(item: Int): Pair<CoursePlayerScreenActivity, Intent> {
        val coursePlayer = buildActivity(CoursePlayerScreenActivity::class.java, Intent().putExtra("sectionPos", 0).putExtra("itemPos", item)).setup().get()
        idle()
        // The pager keeps neighbouring item pages alive, but only the shown one is resumed.
        items(coursePlayer)!!.childFragmentManager.fragments.first { it.isResumed }.view!!.view(R.id.button_open).performClick()
        return coursePlayer to shadowOf(coursePlayer).nextStartedActivityForResult.intent
    }
    private fun items(coursePlayer: CoursePlayerScreenActivity) = coursePlayer.coursePlayerScreenFragment!!.currentFragment as? CoursePlayerScreenContentItemsFragment
    /**
     * Passes the launched screen's result code and intent to the player as its activity result,
     * then idles so the player can act on it.
     */
    private fun reply(coursePlayer: Activity, intent: Intent, activity: Activity) =
        shadowOf(coursePlayer).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent).also { idle() }
    private fun gallery(target: Int = 0) = buildActivity(CoursePlayerImageGalleryPlayerScreenActivity::class.java, Intent().putExtra("itemIndex", 1).putExtra("targetPosition", target)).setup()
    /**
     * Fragment manager order need not follow page order, so pages are sorted by matching their
     * shown title to the image list.
     */
    private fun pages(galleryActivity: CoursePlayerImageGalleryPlayerScreenActivity) = galleryActivity.supportFragmentManager.fragments
        .filterIsInstance<CoursePlayerImagePagerScreenFragment>().map { it.view!! }.sortedBy { page -> images.indexOfFirst { it.title == text(page, R.id.text_view_image_title) } }
    /**
     * Selection state of each minimap row; only rows that are laid out are counted.
     */
    private fun marks(galleryActivity: Activity) = galleryActivity.findViewById<RecyclerView>(R.id.recycler_minimap).let { minimap -> (0 until minimap.childCount).map { minimap.getChildAt(it).isSelected } }

    @Test
    fun galleryOpensAtTarget() {
        // Target 2 opens on the third image: the subtitle reads "Image #3" and only the third
        // minimap row is marked.
        val galleryActivity = gallery(2).get()
        assertEquals("Composition gallery", text(galleryActivity, R.id.text_view_title))
        assertEquals("Image #3", text(galleryActivity, R.id.text_view_sub_title))
        assertEquals(listOf(false, false, true), marks(galleryActivity))
        galleryActivity.findViewById<RecyclerView>(R.id.recycler_minimap).getChildAt(0).performClick()
        idle()
        assertEquals("Image #1", text(galleryActivity, R.id.text_view_sub_title))
    }

    @Test
    fun lastImageNextMovesPlayerOn() {
        val (coursePlayer, intent) = open(1)
        val galleryActivity = buildActivity(CoursePlayerImageGalleryPlayerScreenActivity::class.java, intent).setup().get()
        // Moves to the last of the three images, where Next hands control back to the player.
        galleryActivity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        val page = pages(galleryActivity)[2]
        assertEquals("Use doorways and branches to frame the subject.", text(page, R.id.text_view_desc))
        assertEquals("Add first Comment", text(page, R.id.text_view_comment_count))
        page.view(R.id.linear_next).performClick()
        // Next on the last image ends the gallery with RESULT_FIRST_USER. After the reply, the
        // player has left section 0 for the page of the section titled "Check your knowledge".
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(galleryActivity).resultCode)
        reply(coursePlayer, intent, galleryActivity)
        assertEquals("Check your knowledge", coursePlayer.coursePlayerScreenFragment!!.currentItem!!.section!!.title)
    }

    @Test
    fun fullScreenNextAndBackMovePlayer() {
        // Each row is button, result code, result extra and the title the player then shows. The
        // rows are plain lists destructured by position, hence the casts below. Next from item 0
        // returns 1 and shows item 1, "Composition gallery". Back from item 0, the section's first
        // item, returns 3 and leaves the items page, so items() gives null.
        for ((button, code, extra, shown) in listOf(listOf(R.id.linear_next, 1, "scrollToNext", "Composition gallery"), listOf(R.id.linear_back, 3, "scrollToBack", null))) {
            val (coursePlayer, intent) = open(0)
            val fullScreen = buildActivity(CoursePlayerItemFullScreenImageScreenActivity::class.java, intent).setup().get()
            assertEquals("Camera anatomy", text(fullScreen, R.id.text_view_title))
            // Tapping the image toggles the header: the first tap hides it and the second shows it
            // again. Each tap is followed by 500 ms of looper time.
            for (visibility in listOf(View.GONE, View.VISIBLE)) {
                fullScreen.view(R.id.relative_fullimage_holder).performClick()
                idle(500)
                assertEquals(visibility, fullScreen.view(R.id.relative_header).visibility)
            }
            fullScreen.view(button as Int).performClick()
            assertEquals(code, shadowOf(fullScreen).resultCode)
            assertEquals(true, shadowOf(fullScreen).resultIntent.getBooleanExtra(extra as String, false))
            reply(coursePlayer, intent, fullScreen)
            assertEquals(shown, items(coursePlayer)?.currentItem?.title)
        }
    }

    @Test
    fun pageLabelsOverlayAndMinimap() {
        // Counts 0, 1 and 5 cover the three labels: "Add first Comment", the singular and the
        // plural.
        images[1].commentsCount = 1
        images[2].commentsCount = 5
        val galleryActivity = gallery().get()
        val galleryPages = pages(galleryActivity)
        assertEquals(View.VISIBLE, galleryPages[0].view(R.id.thumb_preview).visibility)
        assertEquals(listOf("Add first Comment", "1 Comment", "5 Comments"), galleryPages.map { text(it, R.id.text_view_comment_count) })
        // Back is hidden, not gone, on the first page only.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE), galleryPages.map { it.view(R.id.linear_back).visibility })
        val overlay = galleryActivity.view(R.id.relative_overlay)
        // The overlay shows on opening and is gone after 1500 ms; after that, taps toggle it
        // together with the minimap.
        assertEquals(View.VISIBLE, overlay.visibility)
        idle(1500)
        assertEquals(View.GONE, overlay.visibility)
        for (visibility in listOf(View.VISIBLE, View.GONE)) {
            galleryPages[0].view(R.id.relative_fullimage_holder).performClick()
            idle(500)
            assertEquals(visibility, overlay.visibility)
            assertEquals(visibility, galleryActivity.view(R.id.relative_minimap).visibility)
        }
        galleryActivity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        idle()
        assertEquals(listOf(false, true, false), marks(galleryActivity))
        gallery.childImages = images + ItemImage()
        // Called twice to show that a repeated call leaves one minimap row per image: four, not
        // five.
        repeat(2) { gallery.attachedGalleryPlayerFragment!!.onNewItemsLoaded() }
        assertEquals(4, gallery.attachedGalleryPlayerFragment!!.miniMapAdapter!!.itemCount)
    }

    @Test
    fun postedCommentRefreshesCount() {
        val server = MockWebServer()
        // MockWebServer answers in request order: the empty list goes to the first request, and
        // the posted comment's reply goes to the second.
        server.enqueue(MockResponse().setBody("[]"))
        server.enqueue(MockResponse().setBody("""{"id":9,"text":"Hi"}"""))
        RetrofitHelper.baseUrl = server.url("/").toString()
        val galleryController = gallery()
        val page = pages(galleryController.get())[0]
        page.view(R.id.relative_comment).performClick()
        val commentScreen = buildActivity(CoursePlayerStandaloneCommentScreenActivity::class.java, shadowOf(galleryController.get()).nextStartedActivity).setup().get()
        commentScreen.findViewById<TextView>(R.id.edit_text_comment).text = "Hi"
        commentScreen.view(R.id.button_send).performClick()
        // The reply comes over a real socket, so the looper is run until the count changes rather
        // than for a fixed time.
        idleUntil { images[0].commentsCount == 1 }
        assertEquals("/api/items/102/comments?image_id=1021", server.takeRequest().path)
        assertEquals("image_id=1021&text=Hi", server.takeRequest().body.readUtf8())
        // The page shows the new count only after it is paused and resumed.
        galleryController.pause().resume()
        assertEquals("1 Comment", text(page, R.id.text_view_comment_count))
        RetrofitHelper.baseUrl = null
        server.shutdown()
    }
}
