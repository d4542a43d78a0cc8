/*
 * Exercises the course player screen under Robolectric against a MockWebServer. The server returns
 * the stub courses for /api/courses and an empty JSON object for every other path. Tests open the
 * player on a section and item through intent extras, tap the shown page's buttons and the drawer
 * rows, and read the page titles and drawer texts back. After each action the looper advances in
 * frame-sized steps so the drawer settles. Other tests check the requests sent on pause, the
 * launcher's path into the player, screenshot blocking and where SharedDocument puts its files.
 */
package `in`.nortafen.android.screens.course_player_screen

import android.content.Intent
import android.content.res.Resources
import android.os.Looper.getMainLooper
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.squareup.picasso.PicassoProvider
import `in`.nortafen.android.R
import `in`.nortafen.android.idleUntil
import `in`.nortafen.android.loadStubCourses
import `in`.nortafen.android.models.ScreenshotsManager
import `in`.nortafen.android.models.Section
import `in`.nortafen.android.models.SharedDocument
import `in`.nortafen.android.models.User
import `in`.nortafen.android.screens.course_player_screen.content.CoursePlayerScreenContentItemsFragment
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_comment_replies_screen.CoursePlayerCommentRepliesScreenActivity
import `in`.nortafen.android.screens.courses_screen.CoursesScreenActivity
import `in`.nortafen.android.utilities.RetrofitHelper
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Robolectric.setupContentProvider
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration.ofMillis
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class CoursePlayerTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Unlike loadStubCourses, this serves the stub file without filling in its base URL.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path == "/api/courses") File("stubs/course.json").readText() else "{}")
        }
        // Every Retrofit service built during the test goes to this server; tearDown clears the
        // URL and shuts the server down.
        RetrofitHelper.baseUrl = server.url("/").toString()
        setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
        RetrofitHelper.baseUrl = null
    }

    /**
     * Makes the stub courses the active courses before the player is built, then lets the player
     * settle.
     */
    private fun open(extras: Intent.() -> Unit = {}) = loadStubCourses().let {
        buildActivity(CoursePlayerScreenActivity::class.java, Intent().setClassName("in.nortafen.android",
            CoursePlayerScreenActivity::class.java.name).apply(extras)).setup().also { idle(it.get().coursePlayerScreenFragment!!) }
    }

    private fun at(sectionPosition: Int, itemPosition: Int) = open { putExtra("sectionPos", sectionPosition); putExtra("itemPos", itemPosition) }

    /**
     * Sixty 16 ms steps give about one second. DrawerLayout moves its slide forward in
     * computeScroll, and nothing here draws, so each step calls it directly.
     */
    private fun idle(coursePlayer: CoursePlayerScreenFragment) = repeat(60) {
        shadowOf(getMainLooper()).idleFor(ofMillis(16))
        coursePlayer.binding.drawerLayout.computeScroll()
    }

    private val CoursePlayerScreenActivity.coursePlayer get() = coursePlayerScreenFragment!!

    /**
     * On an items page the shown item page is its single resumed child; title and finish pages are
     * the current fragment itself.
     */
    private fun CoursePlayerScreenFragment.page() = currentFragment.let { fragment ->
        if (fragment is CoursePlayerScreenContentItemsFragment) fragment.childFragmentManager.fragments.single { it.isResumed } else fragment!!
    }

    private fun CoursePlayerScreenFragment.title() = page().view!!.findViewById<TextView>(R.id.text_view_page_title).text.toString()

    private fun CoursePlayerScreenFragment.tap(id: Int) = page().view!!.findViewById<View>(id).performClick().also { idle(this) }

    /**
     * Only drawer rows that are laid out are included, each read as a TextView.
     */
    private fun CoursePlayerScreenFragment.rows() = binding.drawerRecyclerView.let { recyclerView ->
        (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) as TextView }
    }

    private fun CoursePlayerScreenFragment.texts() = rows().map { it.text.trim() }

    private fun secure(activity: android.app.Activity) = activity.window.attributes.flags and FLAG_SECURE

    @Test
    fun opensAtItemAndStepsThroughItemsThenPages() {
        // Section 0 holds "Camera anatomy" and "Composition gallery". Next from the last item goes
        // to section 1's title page. Two backs return through the items page to item 0, and two
        // more leave the first item for section 0's title page, pager position 0.
        val coursePlayer = at(0, 1).get().coursePlayer
        assertEquals("Composition gallery", coursePlayer.title())
        coursePlayer.tap(R.id.button_next)
        assertEquals("Check your knowledge", coursePlayer.title())
        coursePlayer.tap(R.id.button_back)
        coursePlayer.tap(R.id.button_back)
        assertEquals("Camera anatomy", coursePlayer.title())
        coursePlayer.tap(R.id.button_back)
        coursePlayer.tap(R.id.button_back)
        assertEquals("Getting started", coursePlayer.title())
        assertEquals(0, coursePlayer.binding.viewPager.currentItem)
    }

    @Test
    fun drawerUnfoldsShownSectionTogglesAndJumps() {
        val coursePlayer = at(1, 0).get().coursePlayer
        coursePlayer.tap(R.id.button_index)
        // Opened in section 1, the drawer unfolds only that section. Items are listed under their
        // section header, and the finish link comes last.
        assertEquals(listOf("▸ Getting started", "▾ Check your knowledge", "Practice quiz", "Final assessment", "▸ Wrap up", "Finish course"), coursePlayer.texts())
        // Unfolding section 0 puts its items at rows 1 and 2, so row 2 is "Composition gallery".
        // Choosing it jumps there and closes the drawer.
        coursePlayer.rows()[0].performClick()
        idle(coursePlayer)
        coursePlayer.rows()[2].performClick()
        idle(coursePlayer)
        assertEquals("Composition gallery", coursePlayer.title())
        assertFalse(coursePlayer.binding.drawerLayout.isDrawerOpen(coursePlayer.binding.drawerRecyclerView))
        coursePlayer.tap(R.id.button_index)
        coursePlayer.rows().last().performClick()
        idle(coursePlayer)
        assertEquals("Course complete", coursePlayer.title())
        assertEquals(listOf("▸ Getting started", "▸ Check your knowledge", "▸ Wrap up", "Finish course"), coursePlayer.texts())
    }

    @Test
    fun pauseSendsShownItemAndVisitIsLogged() {
        // Signed in as user 7, so the current-item request goes to that user's path.
        RetrofitHelper.setSignedInUser(RuntimeEnvironment.getApplication(), User().apply { id = 7 })
        at(0, 1).pause()
        // Pausing sends two requests whose order is not fixed, so they are keyed by the last path
        // segment.
        val requests = List(2) { server.takeRequest(5, SECONDS)!! }.associateBy { it.path!!.substringAfterLast('/') }
        assertTrue(requests["activity_logs"]!!.body.readUtf8().contains("action=visited_info_pack"))
        assertEquals("/api/users/7/current_item", requests["current_item"]!!.path)
        // Item 1 of section 0 has id 102, the item the player was paused on.
        assertTrue(requests["current_item"]!!.body.readUtf8().startsWith("item_id=102"))
    }

    @Test
    fun commentIdOpensThatCommentsReplies() {
        // A commentId extra makes the player start the replies screen. Building that screen from
        // the started intent makes it ask for comment 501's replies.
        val repliesIntent = shadowOf(open { putExtra("sectionPos", 0); putExtra("itemPos", 1); putExtra("commentId", 501) }.get()).nextStartedActivity
        buildActivity(CoursePlayerCommentRepliesScreenActivity::class.java, repliesIntent).setup()
        // Reads requests until one times out; any stops at the first match.
        assertTrue(generateSequence { server.takeRequest(2, SECONDS) }.any { it.path == "/api/comments/501/replies" })
    }

    @Test
    fun launcherOpensPlayerWithWhatsappChatAndScreenshotsBlockedThere() {
        val launcher = buildActivity(CoursesScreenActivity::class.java).setup().get()
        val list = launcher.findViewById<ListView>(R.id.list_view_courses)
        // The launcher loads the course list from the mock server, so the test waits until the
        // list has an adapter.
        idleUntil { list.adapter != null }
        list.performItemClick(null, 0, 0)
        val activity = buildActivity(CoursePlayerScreenActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        // Screenshots stay allowed on the launcher but are blocked in the player it opens.
        assertEquals(0, secure(launcher))
        assertEquals(FLAG_SECURE, secure(activity))
        activity.coursePlayer.binding.whatsappChatFloatingActionButton.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        // The chat button opens a view intent on a chat link.
        assertTrue(chat.dataString!!.startsWith("https://wa.me/919800000000?"))
    }

    @Test
    fun pageRules() {
        // The title page of section p sits at 2p and its items page at 2p+1; with three sections
        // the finish page is at 6. The helpers are checked against that layout.
        val course = loadStubCourses()[0]
        course.sections!!.forEachIndexed { sectionPosition, section ->
            assertEquals("sectionTitles", course.coursePlayerItems!![Section.getPlayerTitleIndexForSectionPosition(sectionPosition)].itemType)
            assertSame(section, course.coursePlayerItems!![Section.getPlayerSectionItemIndexForSectionPosition(sectionPosition)].section)
        }
        assertEquals("Course complete", open { putExtra("landOnFinishScreen", true) }.get().coursePlayer.title())
        // Item position -1 opens section 2's title page. The chat button is hidden there, and
        // pausing on it sends no current-item request.
        val titlePage = at(2, -1)
        assertEquals("Wrap up", titlePage.get().coursePlayer.title())
        assertEquals(View.GONE, titlePage.get().coursePlayer.binding.whatsappChatFloatingActionButton.visibility)
        titlePage.pause()
        assertFalse(generateSequence { server.takeRequest(1, SECONDS) }.any { it.path!!.endsWith("current_item") })
    }

    @Test
    fun screenshotModes() {
        val window = buildActivity(CoursesScreenActivity::class.java).get().window
        // Each row is the configured mode, the flag after the app-wide check, and the flag after
        // the player check. "Blocked" secures both, "Allowed" neither. Any other value, here "?",
        // leaves the app open but secures the player.
        for ((mode, all, player) in listOf(Triple("Blocked", FLAG_SECURE, FLAG_SECURE), Triple("Allowed", 0, 0), Triple("?", 0, FLAG_SECURE))) {
            // Returns the mode for every string id, so the manager reads it as its screenshot
            // setting.
            val resources = object : Resources(window.context.assets, window.context.resources.displayMetrics, null) {
                override fun getString(id: Int) = mode
            }
            ScreenshotsManager.disableScreenshotsForEntireAppIfRequired(resources, window)
            assertEquals(all, window.attributes.flags and FLAG_SECURE)
            ScreenshotsManager.disableScreenshotsForCoursePlayerIfRequired(resources, window)
            assertEquals(player, window.attributes.flags and FLAG_SECURE)
            // Clearing the flag lets each round start with screenshots allowed.
            window.clearFlags(FLAG_SECURE)
        }
    }

    @Test
    fun sharedDocumentFoldersAndDownloadedCheck() {
        val activity = open().get()
        fun document(mode: String) = Gson().fromJson("""{"filename":"a.pdf","pdfDownloadModeCode":"$mode","pdfDownloadDirectoryPath":"docs"}""", SharedDocument::class.java)
        // A "secure" document lives in internal storage under its directory, with a ".crdownload"
        // temporary file. "unsecure" and "open" documents use the external files directory.
        val secureDocument = document("secure")
        val file = File(activity.filesDir, "docs/a.pdf")
        assertEquals(file, secureDocument.localFile(activity))
        assertEquals(File(activity.filesDir, "docs/a.pdf.crdownload"), secureDocument.tempLocalFile(activity))
        assertEquals(File(activity.getExternalFilesDir("docs"), "a.pdf"), document("unsecure").localFile(activity))
        assertEquals(activity.getExternalFilesDir("docs"), document("open").localDownloadDirectory(activity))
        file.parentFile!!.mkdirs()
        file.createNewFile()
        // An empty file does not count as downloaded; once four bytes are written, it does.
        assertFalse(secureDocument.isFileDownloaded(activity))
        file.writeText("%PDF")
        assertTrue(secureDocument.isFileDownloaded(activity))
    }
}
