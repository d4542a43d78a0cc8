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
import `in`.nortafen.android.models.ScreenshotsManager as SM
import `in`.nortafen.android.models.Section
import `in`.nortafen.android.models.SharedDocument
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
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration.ofMillis
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class CoursePlayerTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(r: RecordedRequest) = MockResponse().setBody(
                if (r.path == "/api/courses") File("stubs/course.json").readText() else "{}")
        }
        RetrofitHelper.baseUrl = server.url("/").toString()
        setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
        RetrofitHelper.baseUrl = null
    }

    private fun open(extras: Intent.() -> Unit = {}) = loadStubCourses().let {
        buildActivity(CoursePlayerScreenActivity::class.java, Intent().setClassName("in.nortafen.android",
            CoursePlayerScreenActivity::class.java.name).apply(extras)).setup().also { idle(it.get().coursePlayerScreenFragment!!) }
    }

    private fun at(s: Int, i: Int) = open { putExtra("sectionPos", s); putExtra("itemPos", i) }

    private fun idle(p: CoursePlayerScreenFragment) = repeat(60) {
        shadowOf(getMainLooper()).idleFor(ofMillis(16))
        p.binding.drawerLayout.computeScroll()
    }

    private val CoursePlayerScreenActivity.p get() = coursePlayerScreenFragment!!

    private fun CoursePlayerScreenFragment.page() = currentFragment.let { f ->
        if (f is CoursePlayerScreenContentItemsFragment) f.childFragmentManager.fragments.single { it.isResumed } else f!!
    }

    private fun CoursePlayerScreenFragment.title() = page().view!!.findViewById<TextView>(R.id.text_view_page_title).text.toString()

    private fun CoursePlayerScreenFragment.tap(id: Int) = page().view!!.findViewById<View>(id).performClick().also { idle(this) }

    private fun CoursePlayerScreenFragment.rows() = binding.drawerRecyclerView.let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }
    }

    private fun CoursePlayerScreenFragment.texts() = rows().map { it.text.trim() }

    private fun secure(a: android.app.Activity) = a.window.attributes.flags and FLAG_SECURE

    @Test
    fun opensAtItemAndStepsThroughItemsThenPages() {
        val p = at(0, 1).get().p
        assertEquals("Composition gallery", p.title())
        p.tap(R.id.button_next)
        assertEquals("Check your knowledge", p.title())
        p.tap(R.id.button_back)
        p.tap(R.id.button_back)
        assertEquals("Camera anatomy", p.title())
        p.tap(R.id.button_back)
        p.tap(R.id.button_back)
        assertEquals("Getting started", p.title())
        assertEquals(0, p.binding.viewPager.currentItem)
    }

    @Test
    fun drawerUnfoldsShownSectionTogglesAndJumps() {
        val p = at(1, 0).get().p
        p.tap(R.id.button_index)
        assertEquals(listOf("▸ Getting started", "▾ Check your knowledge", "Practice quiz", "Final assessment", "▸ Wrap up", "Finish course"), p.texts())
        p.rows()[0].performClick()
        idle(p)
        p.rows()[2].performClick()
        idle(p)
        assertEquals("Composition gallery", p.title())
        assertFalse(p.binding.drawerLayout.isDrawerOpen(p.binding.drawerRecyclerView))
        p.tap(R.id.button_index)
        p.rows().last().performClick()
        idle(p)
        assertEquals("Course complete", p.title())
        assertEquals(listOf("▸ Getting started", "▸ Check your knowledge", "▸ Wrap up", "Finish course"), p.texts())
    }

    @Test
    fun pauseSendsShownItemAndVisitIsLogged() {
        at(0, 1).pause()
        val r = List(2) { server.takeRequest(5, SECONDS)!! }.associateBy { it.path!!.substringAfterLast('/') }
        assertTrue(r["activity_logs"]!!.body.readUtf8().contains("action=visited_info_pack"))
        assertTrue(r["current_item"]!!.path!!.matches(Regex("/api/users/\\d+/current_item")))
        assertTrue(r["current_item"]!!.body.readUtf8().startsWith("item_id=102"))
    }

    @Test
    fun commentIdOpensThatCommentsReplies() {
        val i = shadowOf(open { putExtra("sectionPos", 0); putExtra("itemPos", 1); putExtra("commentId", 501) }.get()).nextStartedActivity
        buildActivity(CoursePlayerCommentRepliesScreenActivity::class.java, i).setup()
        assertTrue(generateSequence { server.takeRequest(2, SECONDS) }.any { it.path == "/api/comments/501/replies" })
    }

    @Test
    fun launcherOpensPlayerWithWhatsappChatAndScreenshotsBlockedThere() {
        val l = buildActivity(CoursesScreenActivity::class.java).setup().get()
        val list = l.findViewById<ListView>(R.id.list_view_courses)
        idleUntil { list.adapter != null }
        list.performItemClick(null, 0, 0)
        val a = buildActivity(CoursePlayerScreenActivity::class.java, shadowOf(l).nextStartedActivity).setup().get()
        assertEquals(0, secure(l))
        assertEquals(FLAG_SECURE, secure(a))
        a.p.binding.whatsappChatFloatingActionButton.performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertTrue(chat.dataString!!.startsWith("https://wa.me/919800000000?"))
    }

    @Test
    fun pageRules() {
        val c = loadStubCourses()[0]
        c.sections!!.forEachIndexed { s, section ->
            assertEquals("sectionTitles", c.coursePlayerItems!![Section.getPlayerTitleIndexForSectionPosition(s)].itemType)
            assertSame(section, c.coursePlayerItems!![Section.getPlayerSectionItemIndexForSectionPosition(s)].section)
        }
        assertEquals("Course complete", open { putExtra("landOnFinishScreen", true) }.get().p.title())
        val t = at(2, -1)
        assertEquals("Wrap up", t.get().p.title())
        assertEquals(View.GONE, t.get().p.binding.whatsappChatFloatingActionButton.visibility)
        t.pause()
        assertFalse(generateSequence { server.takeRequest(1, SECONDS) }.any { it.path!!.endsWith("current_item") })
    }

    @Test
    fun screenshotModes() {
        val w = buildActivity(CoursesScreenActivity::class.java).get().window
        for ((mode, all, player) in listOf(Triple("Blocked", FLAG_SECURE, FLAG_SECURE), Triple("Allowed", 0, 0), Triple("?", 0, FLAG_SECURE))) {
            val r = object : Resources(w.context.assets, w.context.resources.displayMetrics, null) {
                override fun getString(id: Int) = mode
            }
            SM.disableScreenshotsForEntireAppIfRequired(r, w)
            assertEquals(all, w.attributes.flags and FLAG_SECURE)
            SM.disableScreenshotsForCoursePlayerIfRequired(r, w)
            assertEquals(player, w.attributes.flags and FLAG_SECURE)
            w.clearFlags(FLAG_SECURE)
        }
    }

    @Test
    fun sharedDocumentFoldersAndDownloadedCheck() {
        val a = open().get()
        fun doc(mode: String) = Gson().fromJson("""{"filename":"a.pdf","pdfDownloadModeCode":"$mode","pdfDownloadDirectoryPath":"docs"}""", SharedDocument::class.java)
        val d = doc("secure")
        val f = File(a.filesDir, "docs/a.pdf")
        assertEquals(f, d.localFile(a))
        assertEquals(File(a.filesDir, "docs/a.pdf.crdownload"), d.tempLocalFile(a))
        assertEquals(File(a.getExternalFilesDir("docs"), "a.pdf"), doc("unsecure").localFile(a))
        assertEquals(a.getExternalFilesDir("docs"), doc("open").localDownloadDirectory(a))
        f.parentFile!!.mkdirs()
        f.createNewFile()
        assertFalse(d.isFileDownloaded(a))
        f.writeText("%PDF")
        assertTrue(d.isFileDownloaded(a))
    }
}
