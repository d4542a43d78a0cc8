/*
 * Shows one image-gallery course item as a swipeable pager with a horizontal thumbnail strip and a
 * header/subtitle overlay that fades in and out. onViewCreated finds the item from the hosting
 * activity's intent extras through ActiveCourseManager. It then loads the animations, builds the
 * pager and the thumbnail strip, jumps to the requested page and starts a one-second timer that
 * hides the overlay. Page changes in the pager move the strip's highlight and update the subtitle,
 * and the public methods let other classes jump, step, toggle the overlay or refresh after more
 * images arrive. Stepping past the last image finishes the activity with a result that asks the
 * caller to move to the next item.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.CoursePlayerImageGalleryPlayerScreenFragmentBinding
import `in`.nortafen.android.models.IWRecyclerItem
import `in`.nortafen.android.models.items.Item
import `in`.nortafen.android.screens.course_player_screen.content.items.itemtypes.CoursePlayerScreenContentItemBaseFragment
import `in`.nortafen.android.utilities.ActiveCourseManager

class CoursePlayerImageGalleryPlayerScreenFragment : Fragment() {

    private lateinit var coursePlayerImageGalleryPlayerScreenFragmentBinding: CoursePlayerImageGalleryPlayerScreenFragmentBinding
    private var sectionPosition: Int = 0
    private var itemPosition: Int = 0
    /**
     * Read by readIntent from the "activeCourseIndex" extra, defaulting to 0, and passed to the
     * pager adapter together with the section and item positions.
     */
    var activeCourseIndex = 0
    /**
     * Index of the highlighted thumbnail; only onPageSelected changes it, always just after it
     * notifies the old index.
     */
    var currentImageIndex = 0
    /**
     * True while the overlay fade-in or fade-out runs; showDetails and hideDetails start nothing
     * while it is set, so a toggle during a fade is ignored.
     */
    var lockOnZoom = false
    var item: Item? = null

    var miniMapAdapter: CoursePlayerImageGalleryPlayerScreenFragmentMiniMapAdapter? = null
    var pagerAdapter: CoursePlayerImageGalleryPlayerScreenFragmentGalleryPagerAdapter? = null

    /**
     * Created on first use and only ever appended to, so thumbnails already in it keep their
     * positions when more images are added.
     */
    private var iwMiniMapRecyclerItems: MutableList<IWRecyclerItem>? = null
    /**
     * Makes the jump to the "targetPosition" extra happen at most once for this instance, which
     * retainInstance can keep alive across view recreations.
     */
    private var didRequestedPageLoaded = false

    private var animFadeInOverlay: Animation? = null
    private var animFadeOutOverlay: Animation? = null
    private var animSlideInFromTop: Animation? = null
    private var animSlideOutFromTop: Animation? = null
    private var animSlideInFromBottom: Animation? = null
    private var animSlideOutFromBottom: Animation? = null
    private var animFadeInWhiteBG: Animation? = null
    private var animFadeOutWhiteBG: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance outlives activity recreation, so item, the adapters and
        // didRequestedPageLoaded keep their values while onCreateView and onViewCreated run again.
        retainInstance = true
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The root is not attached to container here; the fragment manager adds the returned view
        // itself.
        coursePlayerImageGalleryPlayerScreenFragmentBinding = CoursePlayerImageGalleryPlayerScreenFragmentBinding.inflate(layoutInflater)
        return coursePlayerImageGalleryPlayerScreenFragmentBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CoursePlayerImageGalleryPlayerScreenActivity.setCurrentGalleryFragment(this)
        // Must run before any access to item; the !! calls below throw if the item has no image
        // gallery or no child images.
        readIntent()
        val itemImageGallery = item!!.itemImageGallery!!
        itemImageGallery.attachedGalleryPlayerFragment = this
        setUpNavigation()
        coursePlayerImageGalleryPlayerScreenFragmentBinding.textViewTitle.text = item!!.itemTitleText
        // Order matters: the animations must exist before any show or hide, the strip's layout
        // manager before scrollToTargetFragment scrolls it, and the timer starts last so the
        // overlay hides one second after opening.
        loadAnimations()
        setupPlayer()
        prepareMinimap()
        scrollToTargetFragment()
        startTimer()
    }

    private fun setupPlayer() {
        pagerAdapter = CoursePlayerImageGalleryPlayerScreenFragmentGalleryPagerAdapter(
                fragmentManager,
                activeCourseIndex,
                sectionPosition,
                itemPosition,
                this)
        coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.adapter = pagerAdapter
        // Keeps up to five pages on each side of the current one alive, so nearby images need not
        // be rebuilt when swiping back and forth.
        coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.offscreenPageLimit = 5
        coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.layoutManager!!.smoothScrollToPosition(
                        coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap,
                        null,
                        position)

                // Notifies the old index, then the new one, so both thumbnails rebind; moving from
                // page 2 to page 3 rebinds 2, sets currentImageIndex to 3, then rebinds 3.
                if (miniMapAdapter != null) {
                    miniMapAdapter!!.notifyItemChanged(currentImageIndex)
                    currentImageIndex = position
                    miniMapAdapter!!.notifyItemChanged(currentImageIndex)
                }
                updateSubtitle()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun prepareMinimap() {
        coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.layoutManager = LinearLayoutManager(
                context, RecyclerView.HORIZONTAL, false)
        updateMinimapRecyclerItems()
        miniMapAdapter = CoursePlayerImageGalleryPlayerScreenFragmentMiniMapAdapter(this,
                iwMiniMapRecyclerItems)
        coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.adapter = miniMapAdapter
        // Any touch on the strip cancels the auto-hide, so the overlay stays up while the user
        // browses thumbnails; returning false leaves scrolling and clicks to the RecyclerView.
        coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.setOnTouchListener { _, _ ->
            stopTimer()
            false
        }
    }

    /**
     * Syncs the thumbnail list with the gallery's child images by appending only. For example,
     * with 4 thumbnails and 10 images it adds images 4 to 9; if the gallery holds fewer images
     * than thumbnails, nothing is removed.
     */
    private fun updateMinimapRecyclerItems() {

        if (iwMiniMapRecyclerItems == null) {
            iwMiniMapRecyclerItems = ArrayList()
        }

        val itemImageGallery = item!!.itemImageGallery!!
        val childImages = itemImageGallery.childImages

        // Only append thumbnails for images not yet in the list
        var i = iwMiniMapRecyclerItems!!.size
        val count = childImages!!.size
        if (i < count) {
            // The do-while runs only under the i < count guard, so it adds at least one thumbnail
            // and never reads past the image list.
            do iwMiniMapRecyclerItems!!.add(
                    IWRecyclerItem(IWRecyclerItem.ItemType.IMAGE_GALLERY_THUMB,
                            childImages[i++])) while (i < count)
        }
    }

    private fun readIntent() {

        // Missing extras fall back to 0, which selects the first course, section and item.
        activeCourseIndex = activity!!.intent.getIntExtra(
                "activeCourseIndex",
                0)

        sectionPosition = activity!!.intent.getIntExtra("sectionIndex",
                0)
        itemPosition = activity!!.intent.getIntExtra("itemIndex",
                0)

        // Throws if the course, its sections or its items are null, or if the section or item
        // position is out of range.
        val course = ActiveCourseManager.getCourse(activeCourseIndex)!!
        val sections = course.sections!!

        val items = sections[sectionPosition].items!!
        item = items[itemPosition]
    }

    private fun scrollToTargetFragment() {
        if (!didRequestedPageLoaded) {
            // ViewPager clamps currentItem to the adapter's range, so an out-of-range target lands
            // on the first or last page.
            val targetPosition = activity!!.intent.getIntExtra("targetPosition", 0)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.currentItem = targetPosition
            didRequestedPageLoaded = true
            // Jumps without animation, unlike the smooth scroll used on later page changes.
            coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.scrollToPosition(targetPosition)
            updateSubtitle()
        }
    }

    /**
     * The overlay becomes VISIBLE only when its fade-in ends, so a toggle during a fade-in calls
     * showDetails again, which lockOnZoom then blocks.
     */
    fun toggleOverLay() {
        if (coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.visibility != View.VISIBLE) {

            showDetails()
        } else {
            hideDetails()
        }
    }

    private fun loadAnimations() {
        animSlideInFromTop = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top)
        animSlideInFromBottom = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_bottom)
        animSlideOutFromBottom = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_bottom)
        animSlideOutFromTop = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top)
        animFadeInOverlay = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        // The overlay turns VISIBLE and the up button clickable only after the fade-in ends;
        // lockOnZoom covers the whole run.
        animFadeInOverlay!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                lockOnZoom = true
            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.visibility = View.VISIBLE
                lockOnZoom = false
                coursePlayerImageGalleryPlayerScreenFragmentBinding.imageViewButtonUp.isClickable = true
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        animFadeOutOverlay = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        animFadeOutOverlay!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                lockOnZoom = true
            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.visibility = View.GONE
                lockOnZoom = false
                // Makes the hidden up button ignore taps until the overlay shows again.
                coursePlayerImageGalleryPlayerScreenFragmentBinding.imageViewButtonUp.isClickable = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // The slide runs on recyclerMinimap while these listeners switch its container
        // relativeMinimap, shown at the slide-in start and hidden at the slide-out end.
        animSlideInFromBottom!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeMinimap.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        animSlideOutFromBottom!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeMinimap.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // Separate Animation objects are loaded from fade_in and fade_out because each holds one
        // listener, and the overlay and the white background need different end actions.
        animFadeInWhiteBG = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        animFadeInWhiteBG!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerImageGalleryPlayerScreenFragmentBinding.whiteBackground.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        animFadeOutWhiteBG = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        animFadeOutWhiteBG!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerImageGalleryPlayerScreenFragmentBinding.whiteBackground.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

    }

    private fun showDetails() {


        // Starts all four animations together only when the overlay is not yet VISIBLE and no fade
        // is running.
        if (coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.visibility != View.VISIBLE && !lockOnZoom) {
            coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.startAnimation(animFadeInOverlay)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeHeader.startAnimation(animSlideInFromTop)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.startAnimation(animSlideInFromBottom)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.whiteBackground.startAnimation(animFadeInWhiteBG)
        }
    }

    private fun hideDetails() {
        // Mirrors showDetails: nothing happens if the overlay is already GONE or a fade is
        // running, so repeated timer finishes are harmless.
        if (coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.visibility != View.GONE && !lockOnZoom) {
            coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeOverlay.startAnimation(animFadeOutOverlay)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.relativeHeader.startAnimation(animSlideOutFromTop)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.recyclerMinimap.startAnimation(animSlideOutFromBottom)
            coursePlayerImageGalleryPlayerScreenFragmentBinding.whiteBackground.startAnimation(animFadeOutWhiteBG)
        }
    }

    private fun setUpNavigation() {
        coursePlayerImageGalleryPlayerScreenFragmentBinding.imageViewButtonUp.setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    private fun setSubTitleText(text: String) {
        coursePlayerImageGalleryPlayerScreenFragmentBinding.textViewSubTitle.text = text
    }

    /**
     * Restarts the timer, so the overlay hides one second after a jump requested from outside.
     */
    fun scrollToPosition(position: Int) {
        coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.currentItem = position
        startTimer()
    }

    fun updateSubtitle() {
        onSubItemScrolledToPosition(coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.currentItem)
    }

    private fun onSubItemScrolledToPosition(subItemPosition: Int) {
        // The subtitle is 1-based: page 0 shows "Image #1".
        setSubTitleText("Image #" + (subItemPosition + 1))
    }

    private fun startTimer() {
        // Cancelling first makes every call restart the full one-second countdown.
        stopTimer()
        timer.start()
    }

    private fun stopTimer() {
        timer.cancel()
    }

    // Hides the overlay one second after the timer is (re)started
    private val timer = object : CountDownTimer(1000, 1000) {
        // The tick interval equals the total time, so only onFinish does any work.
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            hideDetails()
        }
    }

    /**
     * Rebuilds the strip only if it was already prepared: the thumbnail list is extended and a new
     * adapter is set over it; the pager adapter is then told its data changed.
     */
    fun onNewItemsLoaded() {
        if (miniMapAdapter != null) {
            prepareMinimap()
        }
        if (pagerAdapter != null) {
            pagerAdapter!!.notifyDataSetChanged()
        }
    }

    fun scrollToBack(currentItemPosition: Int) {
        // Does nothing on the first page.
        if (currentItemPosition != 0) {
            coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.currentItem = currentItemPosition - 1
        }
    }

    fun scrollToNext(subItemPosition: Int) {
        val itemImageGallery = item!!.itemImageGallery!!
        val childImages = itemImageGallery.childImages!!
        // On the last image it returns RESULT_FIRST_USER with EXTRA_SCROLL_TO_NEXT set to true and
        // finishes the activity; otherwise it advances one page. With 5 images, position 4
        // finishes and position 2 moves to page 3.
        if (subItemPosition == childImages.size - 1) {
            val result = Intent()
            result.putExtra(CoursePlayerScreenContentItemBaseFragment.EXTRA_SCROLL_TO_NEXT, true)
            activity!!.setResult(Activity.RESULT_FIRST_USER, result)
            activity!!.finish()
        } else {
            coursePlayerImageGalleryPlayerScreenFragmentBinding.viewPager.currentItem = subItemPosition + 1
        }
    }
}
