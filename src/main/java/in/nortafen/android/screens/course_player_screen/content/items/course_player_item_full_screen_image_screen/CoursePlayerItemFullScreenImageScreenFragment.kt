/*
 * Shows one course item's image full screen, found from index extras in the host activity's
 * intent, with a title header overlay that a tap on the image toggles. onViewCreated runs the
 * setup steps in order: it resolves the item, prepares the animations, wires the tap and button
 * listeners, and then binds the thumbnail, full image and title. Showing or hiding the header runs
 * slide and fade animations, and their listeners change the header's visibility only when the fade
 * ends. lockOnZoom is true while an overlay fade runs, so taps during that time are ignored. The
 * Next and Back buttons put a scroll request on the activity result and finish the activity.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_item_full_screen_image_screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.CoursePlayerItemFullScreenImageScreenFragmentBinding
import `in`.nortafen.android.models.items.Item
import `in`.nortafen.android.screens.course_player_screen.content.items.itemtypes.CoursePlayerScreenContentItemBaseFragment
import `in`.nortafen.android.utilities.ActiveCourseManager

class CoursePlayerItemFullScreenImageScreenFragment: Fragment() {
    /**
     * Set in onCreateView; every other method reads views through it, so none may run before the
     * view is inflated.
     */
    private lateinit var coursePlayerItemFullScreenImageScreenFragmentBinding : CoursePlayerItemFullScreenImageScreenFragmentBinding

    /**
     * Each animation is loaded in loadAnimations, which onViewCreated calls before any listener
     * that starts them is wired.
     */
    private var animSlideInFromTop : Animation? = null
    private var animSlideInFromBottom : Animation? = null
    private var animSlideOutFromBottom : Animation? = null
    private var animSlideOutFromTop : Animation? = null
    private var animFadeInOverlay : Animation? = null
    private var animFadeOutOverlay : Animation? = null
    private var animFadeInWhiteBG : Animation? = null
    private var animfadeOutWhiteBG : Animation? = null

    var item : Item? = null
    var activeCourseIndex = 0
    var lockOnZoom = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this set, the fragment instance and its fields survive a configuration change, but
        // onViewCreated still runs again for the new view.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        coursePlayerItemFullScreenImageScreenFragmentBinding = CoursePlayerItemFullScreenImageScreenFragmentBinding.inflate(
            layoutInflater
        )
        return coursePlayerItemFullScreenImageScreenFragmentBinding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // readIntent must come before bindItem, which reads item; the later null check can only
        // catch a null element, because a missing course, section list or item list throws in
        // readIntent.
        readIntent()
        loadAnimations()
        setTapListener()
        setNavigationClicks()
        setExitFullScreenMode()
        if(item == null)
            Toast.makeText(activity, "No item to bind", Toast.LENGTH_SHORT).show()
        else
            bindItem()

    }

    private fun setNavigationClicks() {
        coursePlayerItemFullScreenImageScreenFragmentBinding.linearNext.setOnClickListener{
            val scrollToNextIntent = Intent()
            // Next and Back differ both in the extra key and in the result code, RESULT_FIRST_USER
            // here and 3 below, so the caller can tell them apart either way.
            scrollToNextIntent.putExtra(CoursePlayerScreenContentItemBaseFragment.EXTRA_SCROLL_TO_NEXT,true)
            // scroll to the next item
            activity!!.setResult(Activity.RESULT_FIRST_USER,scrollToNextIntent)
            activity!!.finish()

        }
        coursePlayerItemFullScreenImageScreenFragmentBinding.linearBack.setOnClickListener{
            val scrollToBackIntent = Intent()
            scrollToBackIntent.putExtra(CoursePlayerScreenContentItemBaseFragment.EXTRA_SCROLL_TO_BACK,true)
            // result code 3: scroll back to the previous item
            activity!!.setResult(3,scrollToBackIntent)
            activity!!.finish()
        }

    }

    private fun readIntent() {
        // Each extra defaults to 0 when absent, so a missing index picks the first lesson, section
        // or item.
        val lessonIndex = activity!!.intent.getIntExtra("activeLessonIndex",0)
        val sectionIndex = activity!!.intent.getIntExtra("sectionIndex",0)
        val itemIndex = activity!!.intent.getIntExtra("itemIndex",0)

        // A null course, sections or items list throws a NullPointerException here, and an index
        // beyond a list's size throws an IndexOutOfBoundsException.
        item = ActiveCourseManager.getCourse(lessonIndex)!!.sections!![sectionIndex].items!![itemIndex]

    }

    private fun setExitFullScreenMode() {
        coursePlayerItemFullScreenImageScreenFragmentBinding.imageViewExitFullScreen.setOnClickListener {
            // Delegates to the activity's own back handling and sets no result of its own.
            activity!!.onBackPressed()
        }
    }

    private fun loadAnimations() {
        animSlideInFromTop = AnimationUtils.loadAnimation(activity,R.anim.slide_in_top)
        animSlideInFromBottom = AnimationUtils.loadAnimation(activity,R.anim.slide_in_bottom)
        animSlideOutFromBottom = AnimationUtils.loadAnimation(activity,R.anim.slide_out_bottom)
        animSlideOutFromTop = AnimationUtils.loadAnimation(activity,R.anim.slide_out_top)
        // The fade-in resource is loaded twice, here and for the white background, because each
        // Animation instance holds only one listener and each view needs its own end action.
        animFadeInOverlay = AnimationUtils.loadAnimation(activity,R.anim.fade_in)
        animFadeInOverlay!!.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                // Marks an overlay transition as running; showDetails and hideDetails do nothing
                // until onAnimationEnd clears it.
                lockOnZoom = true
            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.visibility = View.VISIBLE
                lockOnZoom = false
                // The exit button is clickable only after the header has finished appearing, and
                // the fade-out listener turns this off again.
                coursePlayerItemFullScreenImageScreenFragmentBinding.imageViewExitFullScreen.isClickable = true
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
        animFadeOutOverlay = AnimationUtils.loadAnimation(activity,R.anim.fade_out)
        animFadeOutOverlay!!.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                lockOnZoom = true
            }

            override fun onAnimationEnd(animation: Animation) {
                // The header becomes GONE only when the fade finishes, so toggleOverLay still
                // reads VISIBLE until then.
                coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.visibility = View.GONE
                lockOnZoom = false
                coursePlayerItemFullScreenImageScreenFragmentBinding.imageViewExitFullScreen.isClickable = false
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
        animFadeInWhiteBG = AnimationUtils.loadAnimation(activity,R.anim.fade_in)
        animFadeInWhiteBG!!.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The white background view follows the header, becoming VISIBLE or GONE only when
                // its own fade ends.
                coursePlayerItemFullScreenImageScreenFragmentBinding.viewWhiteBG.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
        animfadeOutWhiteBG = AnimationUtils.loadAnimation(activity,R.anim.fade_out)
        animfadeOutWhiteBG!!.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                coursePlayerItemFullScreenImageScreenFragmentBinding.viewWhiteBG.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
    }

    private fun bindItem() {
        // loadThumb starts first so the small preview can appear while the full image is still
        // loading.
        loadThumb()
        loadImage()
        coursePlayerItemFullScreenImageScreenFragmentBinding.textViewTitle.text = item!!.title
    }

    private fun loadThumb() {
        Picasso
            .get()
            .load(item!!.itemImage!!.imageThumbUrl)
            .into(coursePlayerItemFullScreenImageScreenFragmentBinding.thumbPreview)
    }

    private fun loadImage() {
        Picasso
            .get()
            .load(item!!.itemImage!!.imageUrl)
            .into(coursePlayerItemFullScreenImageScreenFragmentBinding.photoView, object : Callback {
                // Picasso's into() runs asynchronously, so the thumbnail is hidden when the full
                // image arrives, and the progress bar when the load ends, not when it is queued.
                override fun onSuccess() {
                    coursePlayerItemFullScreenImageScreenFragmentBinding.progressbar.visibility = View.GONE
                    coursePlayerItemFullScreenImageScreenFragmentBinding.thumbPreview.visibility = View.GONE
                }

                override fun onError(e: Exception) {
                    // On failure only the progress bar is hidden, so the thumbnail stays as the
                    // visible image.
                    coursePlayerItemFullScreenImageScreenFragmentBinding.progressbar.visibility = View.GONE
                }
            })

    }

    private fun setTapListener()  {
        // Taps on the photo view and clicks on its holder both go to toggleOverLay, and the tap
        // coordinates are not used.
        coursePlayerItemFullScreenImageScreenFragmentBinding.photoView.setOnViewTapListener { view, x, y ->
            toggleOverLay()
        }
        coursePlayerItemFullScreenImageScreenFragmentBinding.relativeFullimageHolder.setOnClickListener {
            toggleOverLay()
        }

    }

    private fun toggleOverLay() {
        // Any state other than VISIBLE, such as GONE or INVISIBLE, counts as hidden and leads to
        // showDetails.
        if(coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.visibility != View.VISIBLE) {
            showDetails()
        } else {
            hideDetails()
        }
    }

    private fun showDetails() {
        // Both conditions are needed: the visibility check stops a repeat show, and lockOnZoom
        // stops a new start while a fade is still running.
        if(coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.visibility != View.VISIBLE && !lockOnZoom) {
            coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.startAnimation(animSlideInFromTop)
            // The fade-in is started second, and its listener is the one that sets the header
            // VISIBLE and clears lockOnZoom.
            coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.startAnimation(animFadeInOverlay)
            coursePlayerItemFullScreenImageScreenFragmentBinding.viewWhiteBG.startAnimation(animFadeInWhiteBG)
        }

    }

    private fun hideDetails() {
        // This checks for GONE rather than VISIBLE, so it acts on any header that is not yet GONE,
        // as long as no fade is running.
        if(coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.visibility != View.GONE && !lockOnZoom) {
            coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.startAnimation(animSlideOutFromTop)
            coursePlayerItemFullScreenImageScreenFragmentBinding.relativeHeader.startAnimation(animFadeOutOverlay)
            coursePlayerItemFullScreenImageScreenFragmentBinding.viewWhiteBG.startAnimation(animfadeOutWhiteBG)
        }
    }

}
