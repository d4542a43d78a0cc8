/*
 * Runs a course player screen. It loads the active course named by the launching intent, shows its
 * player items in a ViewPager2, and lists its sections in a right-side drawer. onCreate finds the
 * course and registers the fragment with its activity. onViewCreated then sets up the pager, jumps
 * to any start position given in the intent, and builds the drawer and its buttons. The drawer
 * rows live in one shared mutable list: expanding a section inserts its item rows right after its
 * header, and collapsing removes them, with each section's isExpandedInDrawer flag tracking which
 * state it is in. On pause, the current section and item ids are stored on the course and sent to
 * the server in the background.
 */
package `in`.nortafen.android.screens.course_player_screen

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.CoursePlayerScreenFragmentBinding
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.models.CoursePlayerItem
import `in`.nortafen.android.models.IWRecyclerItem
import `in`.nortafen.android.models.Section
import `in`.nortafen.android.models.integrations.Integration
import `in`.nortafen.android.screens.course_player_screen.content.CoursePlayerScreenContentItemsFragment
import `in`.nortafen.android.screens.course_player_screen.content.items.course_player_comment_replies_screen.CoursePlayerCommentRepliesScreenActivity
import `in`.nortafen.android.utilities.ActiveCourseManager
import `in`.nortafen.android.utilities.ActivityTracker
import `in`.nortafen.android.utilities.RetrofitHelper

/**
 * Implements CPPagerHolder so the pager adapter, which gets this fragment as its holder, can reach
 * activeCourse.
 */
class CoursePlayerScreenFragment : Fragment(), CoursePlayerScreenContentAdapter.CPPagerHolder {
	var pagerAdapter: CoursePlayerScreenContentAdapter? = null
	private var drawerToggle: ActionBarDrawerToggle? = null
	/**
	 * Holds at most one upload task; each new upload cancels the previous one before starting.
	 */
	private var updateCurrentLPItemAsync: UpdateCurrentLPItemAsync? = null
	private var integrationWhatsappChat: Integration? = null

	/**
	 * Assigned in onCreate, so reading it before onCreate runs throws.
	 */
	override lateinit var activeCourse: Course
	lateinit var binding: CoursePlayerScreenFragmentBinding
	/**
	 * Index into ActiveCourseManager taken from the intent, defaulting to 0; it is passed to the
	 * pager adapter and used again by setPageItem.
	 */
	private var courseActiveIndex = 0
	var drawerAdapter: CoursePlayerScreenSideDrawerAdapter? = null
	/**
	 * The same list instance is handed to the drawer adapter, so expandSection and collapseSection
	 * must change it and notify the adapter together.
	 */
	private var recyclerItemList: MutableList<IWRecyclerItem>? = null
	/**
	 * Set in onPageSelected; the drawer open and close callbacks dereference its section, so a
	 * page must have been selected before the drawer moves.
	 */
	var currentItem: CoursePlayerItem? = null
	/**
	 * For "sectionItems" pages, the scroll methods and updateCurrentItem cast this to
	 * CoursePlayerScreenContentItemsFragment.
	 */
	var currentFragment: Fragment? = null

	var requestedItemIndex = 0
	/**
	 * When true, requestedItemIndex holds an item position inside the section page that still has
	 * to be shown; setPageItem sets both fields.
	 */
	var isRequestPending = false
	/**
	 * Set in onAttach; used for the drawer's layout manager and the chat button click.
	 */
	var mContext: Context? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		(activity as CoursePlayerScreenActivity?)!!.setactiveCoursePlayer(this)
		courseActiveIndex = activity!!.intent
				.getIntExtra(ActiveCourseManager.EXTRA_ACTIVE_COURSE_INDEX, 0)
		// Throws if ActiveCourseManager has no course at this index.
		activeCourse = ActiveCourseManager.getCourse(courseActiveIndex)!!
		integrationWhatsappChat = activity!!.intent.getParcelableExtra("integrationWhatsappChat")
		activeCourse.attachedCoursePlayerScreenFragment = this
		ActivityTracker.logActivity(
				activity,
				activeCourse.id,
				activeCourse.id,
				"visited_info_pack",
				"InfoPack"
		)
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		// Inflated with the fragment's own layoutInflater and not attached to container; returning
		// the root lets the fragment add it.
		binding = CoursePlayerScreenFragmentBinding.inflate(layoutInflater)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.drawerRecyclerView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.index_section_bg))
		// The adapter is attached before launchStartIndex runs, so the page index it sets refers
		// to existing pages.
		pagerAdapter = CoursePlayerScreenContentAdapter(this, courseActiveIndex)
		activeCourse.attachedCoursePlayer
		binding.viewPager.adapter = pagerAdapter
		setViewPagerListener()
		launchStartIndex()
		setUpDrawer()
		setUpDrawerRecycler()
		processIntegrations()
		setOnClickListener()
	}

	private fun setOnClickListener() {
		binding.whatsappChatFloatingActionButton.setOnClickListener {
			integrationWhatsappChat!!
					.whatsappChatIntegration!!.chatButtonClicked(
							mContext!!
					)
		}
	}

	/**
	 * Builds the top-level rows, then re-expands every section already flagged as expanded.
	 */
	private fun setUpDrawerRecycler() {
		binding.drawerRecyclerView.layoutManager = LinearLayoutManager(mContext)

		//Populate list
		recyclerItemList = prepareRecyclerItemListFromSections()
		drawerAdapter = CoursePlayerScreenSideDrawerAdapter(mContext!!,this,recyclerItemList!!)
		binding.drawerRecyclerView.adapter = drawerAdapter

		//Show active section
		for (section in activeCourse.sections!!) {
			if (section.isExpandedInDrawer) {
				// The flag is cleared first because expandSection does nothing for a section
				// already flagged; this lets it insert the item rows into the freshly built list.
				section.isExpandedInDrawer = false
				expandSection(section)
			}
		}
	}

	/**
	 * Creates one row per section plus a final finish link row. Each section keeps its own row so
	 * that indexOf can find its position later.
	 */
	private fun prepareRecyclerItemListFromSections(): MutableList<IWRecyclerItem> {
		val recyclerItems: MutableList<IWRecyclerItem> = mutableListOf<IWRecyclerItem>()
		for (section in activeCourse.sections!!) {
			val sectionDrawerItem = IWRecyclerItem(IWRecyclerItem.ItemType.DRAWER_SECTION, section)
			section.representedDrawerItem = sectionDrawerItem
			recyclerItems.add(sectionDrawerItem)
		}
		val finishScreenItem = IWRecyclerItem(IWRecyclerItem.ItemType.COURSE_FINISH_LINK, activeCourse)
		recyclerItems.add(finishScreenItem)
		return recyclerItems
	}

	private fun prepareSectionDrawerItemList(section: Section): MutableList<IWRecyclerItem> {
		val sectionDrawerItems: MutableList<IWRecyclerItem> = mutableListOf<IWRecyclerItem>()
		for (item in section.items!!) {
			val sectionDrawerItem = IWRecyclerItem(IWRecyclerItem.ItemType.DRAWER_ITEM, item)
			sectionDrawerItems.add(sectionDrawerItem)
		}
		// Only the last item row gets an options list holding true; an empty section returns an
		// empty list.
		if (sectionDrawerItems.size != 0) {
			val options: MutableList<Any> = mutableListOf<Any>()
			options.add(true)
			sectionDrawerItems[sectionDrawerItems.size - 1].options = options
		}
		return sectionDrawerItems
	}

	private fun setViewPagerListener() {
		binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
			}

			override fun onPageSelected(position: Int) {
				// The pager position is used directly as an index into coursePlayerItems, so pages
				// and list entries must stay aligned.
				currentItem = activeCourse.coursePlayerItems!![position]
				super.onPageSelected(position)
			}
		})
	}

	private fun launchStartIndex() {
		// -99 is the default when the extra is missing; both sectionPos and itemPos must be
		// present to jump. For example, sectionPos=2 with itemPos=-1 opens the title page of
		// section 2.
		val sectionPosition = activity!!.intent.getIntExtra("sectionPos", -99)
		val itemPosition = activity!!.intent.getIntExtra("itemPos", -99)
		val commentId = activity!!.intent.getIntExtra("commentId", -1)
		val replyId = activity!!.intent.getIntExtra("replyId", -1)
		Log.d("TAG", "launchStartIndex: sectionPosition: $sectionPosition; itemPosition: $itemPosition")
		if (sectionPosition != -99 && itemPosition != -99) {
			setPageItem(sectionPosition, itemPosition, commentId, replyId)
		} else {
			// Checked only when no position was supplied.
			if (activity!!.intent.getBooleanExtra("landOnFinishScreen", false)) {
				scrollToCourseFinishScreen()
			}
		}
	}

	fun scrollToCourseFinishScreen() {
		try {
			// Treats the last player item as the finish screen; any exception, such as a null
			// list, is printed and ignored.
			binding.viewPager.currentItem = activeCourse.coursePlayerItems!!.size - 1
			binding.drawerLayout.closeDrawers()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun setPageItem(sectionPosition: Int, itemPos: Int, commentId: Int, replyId: Int) {
		// A section position outside 0 until sections.size does nothing at all, and the drawer is
		// not closed either.
		if (sectionPosition >= 0 && sectionPosition < ActiveCourseManager.getCourse(courseActiveIndex)!!.sections!!.size) {

			//itemPos is -1 for the section title
			val sectionPlayerIndex: Int
			if (itemPos == -1) {
				sectionPlayerIndex = Section.getPlayerTitleIndexForSectionPosition(sectionPosition)

				//makes sure that there is no pending scroll request
				isRequestPending = false
			} else {
				sectionPlayerIndex = Section.getPlayerSectionItemIndexForSectionPosition(sectionPosition)

				//sets the pending item index
				isRequestPending = true
				requestedItemIndex = itemPos
			}
			Log.d("Debug", "sectionPlayerIndex: $sectionPlayerIndex")
			Log.d("Debug", "requestedItemIndex: $requestedItemIndex")
			// If the pager is already on the target page, selecting it again triggers no page
			// change, so the current items fragment is asked to scroll directly.
			if (binding.viewPager.currentItem == sectionPlayerIndex) {
				val fragment = currentFragment
				if (fragment is CoursePlayerScreenContentItemsFragment) {
					isRequestPending = true
					fragment.scrollToRequestedPage()
				}
			}
			// Posted so the change runs after pending view work; false switches the page without
			// animation.
			binding.viewPager.post { binding.viewPager.setCurrentItem(sectionPlayerIndex, false) }

			//complete remaining tasks
			binding.drawerLayout.closeDrawers()
			// -1 is the default when no comment id is given; otherwise itemPos is used as an index
			// into the section's items to open the replies screen.
			if (commentId != -1) {

				//If a push notification is opened
				val item = ActiveCourseManager.getCourse(courseActiveIndex)!!.sections!![sectionPosition].items!![itemPos]
				CoursePlayerCommentRepliesScreenActivity.launchAllRepliesScreenForPushNotification(this, item, commentId, replyId, false, 1)
			}
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Kept so later code can use a context without going through the activity.
		mContext = context
	}

	private fun setUpDrawer() {
		// Opening the drawer expands the current item's section and closing it collapses that
		// section again, so only that section's items show.
		drawerToggle = object : ActionBarDrawerToggle(activity, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			// method call when drawer got closed
			override fun onDrawerClosed(view: View) {
				collapseSection(currentItem!!.section!!)
			}

			// method call when drawer is opened
			override fun onDrawerOpened(drawerView: View) {
				expandSection(
						currentItem!!.section!!
				)
			}
		}

		//Locked until openDrawer is called
		binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
		binding.drawerLayout.setDrawerListener(drawerToggle)
	}

	/**
	 * Refreshes every drawer row, then unlocks the drawer and slides it in from the right edge.
	 */
	fun openDrawer() { //Update Content
		if (binding.drawerRecyclerView.adapter != null) {
			binding.drawerRecyclerView.adapter!!.notifyDataSetChanged()
		}
		binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
		binding.drawerLayout.openDrawer(Gravity.RIGHT)
	}

	/**
	 * Example: rows [S0,S1,S2,Finish]. Expanding S1 with 3 items finds S1 at index 1, inserts its
	 * items at 2..4, and gives [S0,S1,i0,i1,i2,S2,Finish]. The header row is redrawn so it can
	 * show its new state.
	 */
	fun expandSection(section: Section) {
		if (!section.isExpandedInDrawer && section.items != null && !section.items!!.isEmpty()) {
			val list = prepareSectionDrawerItemList(section)
			val sectionIndex = recyclerItemList!!.indexOf(section.representedDrawerItem)
			section.isExpandedInDrawer = true
			drawerAdapter!!.notifyItemChanged(sectionIndex)
			recyclerItemList!!.addAll(sectionIndex + 1, list)
			drawerAdapter!!.notifyItemRangeInserted(sectionIndex + 1, list.size)
		}
		// A section with null or no items never stays flagged as expanded.
		if (section.items == null || section.items!!.isEmpty()) {
			section.isExpandedInDrawer = false
		}
	}

	/**
	 * Removes section.items.size rows right after the header. This assumes those rows are exactly
	 * what expandSection inserted, so the items list must keep its size while the section is
	 * expanded.
	 */
	fun collapseSection(section: Section) {
		if (section.isExpandedInDrawer) {
			val sectionIndex = recyclerItemList!!.indexOf(section.representedDrawerItem)
			section.isExpandedInDrawer = false
			drawerAdapter!!.notifyItemChanged(sectionIndex)
			for (i in 0..section.items!!.size - 1) {
				recyclerItemList!!.removeAt(sectionIndex + 1)
			}
			drawerAdapter!!.notifyItemRangeRemoved(sectionIndex + 1, section.items!!.size)
		}
	}

	/**
	 * On a title page the pager moves forward. On an items page the fragment's moveToNext goes
	 * first, and a true result leaves the pager where it is.
	 */
	fun scrollToNextItem() {
		val currentPosition = binding.viewPager.currentItem
		if (activeCourse.coursePlayerItems!![currentPosition].itemType == "sectionTitles") {
			if (activeCourse.coursePlayerItems!!.size >= currentPosition + 1) {
				binding.viewPager.setCurrentItem(currentPosition + 1, true)
			}
		} else if (activeCourse.coursePlayerItems!![currentPosition].itemType == "sectionItems") {
			val currentFragment = currentFragment as CoursePlayerScreenContentItemsFragment?
			if (currentFragment != null) {
				if (currentFragment.moveToNext()) {
				} else if (activeCourse.coursePlayerItems!!.size >= currentPosition + 1) {
					binding.viewPager.setCurrentItem(currentPosition + 1, true)
				}
			}
		}
	}

	/**
	 * Mirrors scrollToNextItem using moveToBack; the pager never goes below position 0.
	 */
	fun scrollToBackItem() {
		val currentPosition = binding.viewPager.currentItem
		if (activeCourse.coursePlayerItems!![currentPosition].itemType == "sectionTitles") {
			if (currentPosition != 0) {
				binding.viewPager.setCurrentItem(currentPosition - 1, true)
			}
		} else if (activeCourse.coursePlayerItems!![currentPosition].itemType == "sectionItems") {
			val currentFragment = currentFragment as CoursePlayerScreenContentItemsFragment?
			if (currentFragment != null) {
				if (currentFragment.moveToBack()) {
				} else if (currentPosition != 0) {
					binding.viewPager.setCurrentItem(currentPosition - 1, true)
				}
			}
		}
	}

	override fun onPause() {
		super.onPause()
		// Saves the reading position every time the screen is left.
		updateCurrentItem()
	}

	/**
	 * Both ids start at -1. A title page sets only the section id; an items page sets the item id
	 * and, if it has one, its parent section id. Any exception leaves the remaining values at -1.
	 */
	private fun updateCurrentItem() {
		var currentSectionID = -1
		var currentItemID = -1
		try {
			val currentPosition = binding.viewPager.currentItem
			if (activeCourse.coursePlayerItems!![currentPosition].itemType == "sectionTitles") {
				currentSectionID = (activeCourse.coursePlayerItems!![currentPosition].item as Section).id
			} else if (activeCourse.coursePlayerItems!![currentPosition].itemType == "sectionItems") {
				val currentFragment = currentFragment as CoursePlayerScreenContentItemsFragment?
				val currentContentItem = currentFragment!!.currentItem!!
				currentItemID = currentContentItem.id
				try {
					currentSectionID = currentContentItem.parentSection!!.id
				} catch (ignored: Exception) {
				}
			}
		} catch (e: Exception) {
		}
		// Requires the fragment to still be attached, because context!! throws otherwise.
		setCurrentItemDetails(context!!.applicationContext, currentSectionID, currentItemID)
	}

	private fun setCurrentItemDetails(applicationContext: Context?, sectionID: Int, itemID: Int) {
		activeCourse.currentSectionID = sectionID
		activeCourse.currentItemID = itemID
		updateCurrentItemToServer(applicationContext)
	}

	private fun updateCurrentItemToServer(applicationContext: Context?) {
		try {
			// Any earlier upload is cancelled even when nothing new will be sent.
			if (updateCurrentLPItemAsync != null) {
				try {
					updateCurrentLPItemAsync!!.cancel(true)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			// Title pages leave currentItemID at -1, so they are never sent to the server.
			if (activeCourse.currentItemID != -1) {
				updateCurrentLPItemAsync = UpdateCurrentLPItemAsync()
				// The argument order (context, user id, item id) must match the casts in
				// doInBackground.
				updateCurrentLPItemAsync!!.execute(applicationContext, RetrofitHelper.signedInUserId(applicationContext!!), activeCourse.currentItemID)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	inner class UpdateCurrentLPItemAsync : AsyncTask<Any, Int, Int?>() {
		/**
		 * Sends the request synchronously on the background thread; failures are printed and the
		 * result is always null.
		 */
		override fun doInBackground(vararg objects: Any): Int? {
			try {
				val applicationContext = objects[0] as Context
				val userId = objects[1] as Int
				val currentItemId = objects[2] as Int
				RetrofitHelper.getRetrofitService(
						applicationContext).updateCurrentLPItemIdAsync(
						userId,
						currentItemId,
						"dummy").execute()
			} catch (e: Exception) {
				e.printStackTrace()
			}
			return null
		}
	}

	private fun processIntegrations() {
		processWhatsappChatIntegration()
	}

	private fun processWhatsappChatIntegration() {
		// The button is shown only when the intent carried the integration, which the click
		// handler's !! relies on.
		if (integrationWhatsappChat != null) {
			binding.whatsappChatFloatingActionButton.show()
		} else {
			binding.whatsappChatFloatingActionButton.hide()
		}
	}
}
