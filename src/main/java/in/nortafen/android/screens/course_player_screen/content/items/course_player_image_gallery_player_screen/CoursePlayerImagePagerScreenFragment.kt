/*
 * Shows one image of a course's image gallery as a pager page. onCreate reads four indices from
 * the arguments and walks the active course, section, gallery item and child image list to find
 * the ItemImage. onViewCreated then wires taps, the comment button and the back and next arrows
 * before binding the thumbnail, full image, text and comment count. Back and next go through the
 * imageGalleryFragment field, which the creator must set. Overlay toggles and subtitle updates go
 * through the gallery activity's static currentGalleryFragment and are skipped when it is null.
 */
package `in`.nortafen.android.screens.course_player_screen.content.items.course_player_image_gallery_player_screen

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
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import `in`.nortafen.android.R
import `in`.nortafen.android.databinding.CoursePlayerImagePagerScreenFragmentBinding
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.models.items.ItemImage
import `in`.nortafen.android.screens.course_player_standalone_comment_screen.CoursePlayerStandaloneCommentScreenActivity
import `in`.nortafen.android.utilities.ActiveCourseManager

class CoursePlayerImagePagerScreenFragment : Fragment() {
    private var animSlideInFromTop : Animation? = null
    private var animSlideInFromBottom : Animation? = null
    private var animSlideOutFromBottom : Animation? = null
    private var animSlideOutFromTop : Animation? = null
    private var animFadeIn : Animation? = null
    private var animFadeOut : Animation? = null

    /**
     * Used to look up the course in onCreate and passed on unchanged to the standalone comment
     * screen.
     */
    var activeCourseIndex : Int = 0
    private var sectionPosition : Int = 0
    private var galleryItemPosition : Int = 0
    private var subItemPosition : Int = 0
    /**
     * Stays null when the fragment has no arguments, in which case onViewCreated shows a toast
     * instead of binding.
     */
    private var itemImage : ItemImage? = null

    /**
     * Used by the back and next clicks, so it must be assigned before either is tapped. The
     * companion's currentGalleryFragment is a separate, nullable lookup.
     */
    lateinit var imageGalleryFragment : CoursePlayerImageGalleryPlayerScreenFragment
    /**
     * Set true when a fade animation starts and false when it ends; nothing in this class reads
     * it.
     */
    var lockOnZoom : Boolean = false

    private lateinit var coursePlayerImagePagerScreenFragmentBinding: CoursePlayerImagePagerScreenFragmentBinding

    companion object {

        /**
         * newInstance writes and onCreate reads the arguments under these same keys, so both must
         * use the same values.
         */
        var ACTIVE_COURSE_INDEX : String = "courseIndex"
        var SECTION_POSITION : String = "sectionPosition"
        var GALLERY_ITEM_POSITION : String = "galleryPosition"
        var IMAGE_ITEM_POSITION : String = "imageItemPosition"

        /**
         * For example, newInstance(0, 2, 5, 1) selects course 0, section 2, item 5 of that
         * section, and the second child image of that item's gallery.
         */
        fun newInstance(activeCourseIndex : Int, sectionPosition : Int, galleryItemPosition : Int, subItemPosition:Int) : CoursePlayerImagePagerScreenFragment {
            val bundle : Bundle = Bundle()
            val fragment : CoursePlayerImagePagerScreenFragment = CoursePlayerImagePagerScreenFragment()
            bundle.putInt(ACTIVE_COURSE_INDEX, activeCourseIndex)
            bundle.putInt(SECTION_POSITION, sectionPosition)
            bundle.putInt(GALLERY_ITEM_POSITION, galleryItemPosition)
            bundle.putInt(IMAGE_ITEM_POSITION, subItemPosition)
            fragment.arguments = bundle
            return fragment
        }

        // Gallery fragment currently shown by the hosting gallery activity
        private val currentGalleryFragment: CoursePlayerImageGalleryPlayerScreenFragment?
            get() = CoursePlayerImageGalleryPlayerScreenActivity.currentGalleryFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance the fragment object and its resolved itemImage survive configuration
        // changes, so onCreate does not repeat the lookup then.
        retainInstance = true
        if (arguments != null) {
            // getInt returns 0 for a key that is absent, so a missing index silently selects the
            // first entry.
            this.activeCourseIndex = this.arguments!!.getInt(ACTIVE_COURSE_INDEX)
            this.sectionPosition = this.arguments!!.getInt(SECTION_POSITION)
            this.galleryItemPosition = this.arguments!!.getInt(GALLERY_ITEM_POSITION)
            this.subItemPosition = this.arguments!!.getInt(IMAGE_ITEM_POSITION)
            // Each !! and index below throws if the course, its sections, items, gallery or child
            // images are null, or if a position is out of range; there is no fallback.
            val activeCourse = ActiveCourseManager.getCourse(activeCourseIndex)!!
            val courseSections = activeCourse.sections!!
            val galleryItem = courseSections[sectionPosition].items!![galleryItemPosition]
            val itemImageGallery = galleryItem.itemImageGallery
            val childImages = itemImageGallery!!.childImages
            this.itemImage = childImages!![subItemPosition]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and no parent, ignoring the inflater and
        // container arguments.
        this.coursePlayerImagePagerScreenFragmentBinding = CoursePlayerImagePagerScreenFragmentBinding.inflate(layoutInflater)
        return this.coursePlayerImagePagerScreenFragmentBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners only need the binding, so they are set even when itemImage is null and
        // nothing gets bound.
        this.loadAnimations()
        this.setTapListener()
        this.setCommentListener()
        this.setNavigationListener()
        if (itemImage==null){
            Toast.makeText(activity, "No itemImage to bind", Toast.LENGTH_SHORT).show()
        }else{
            this.bindItem()
        }
    }

    private fun setNavigationListener() {
        // On the first image the back arrow is hidden and gets no listener, so it cannot be
        // tapped.
        if(subItemPosition==0) {
            coursePlayerImagePagerScreenFragmentBinding.linearBack.visibility = View.INVISIBLE
        }else{
            coursePlayerImagePagerScreenFragmentBinding.linearBack.setOnClickListener {
                // Passes this page's own position rather than asking the pager which page is
                // current.
                imageGalleryFragment.scrollToBack(subItemPosition)
            }
        }
        // Next is wired at every position, the last one included; what happens past the end is up
        // to scrollToNext.
        coursePlayerImagePagerScreenFragmentBinding.linearNext.setOnClickListener {
            imageGalleryFragment.scrollToNext(subItemPosition)
        }
    }

    private fun setCommentListener() {
        coursePlayerImagePagerScreenFragmentBinding.relativeComment.setOnClickListener {
            openStandAloneClickListener()
        }
    }

    private fun openStandAloneClickListener() {
        // The comment screen receives the same four indices, so it can find the same image through
        // the course.
        val intent = Intent(activity, CoursePlayerStandaloneCommentScreenActivity::class.java)
        intent.putExtra(Course.ARG_ACTIVE_COURSE_INDEX, this.activeCourseIndex)
        intent.putExtra(Course.ARG_SECTION_POSITION, this.sectionPosition)
        intent.putExtra(Course.ARG_ITEM_POSITION, this.galleryItemPosition)
        intent.putExtra(Course.ARG_SUB_ITEM_POSITION, this.subItemPosition)
        activity!!.startActivity(intent)
        // The transition is set right after startActivity so that it applies to this launch.
        activity!!.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.steady)
    }

    private fun loadAnimations() {
        animSlideInFromTop = AnimationUtils.loadAnimation(activity, R.anim.slide_in_top)
        animSlideInFromBottom = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom)
        animSlideOutFromBottom = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom)
        animSlideOutFromTop = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top)
        animFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        // The fade-in and fade-out listeners behave the same: lockOnZoom is true only while either
        // fade is running.
        animFadeIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                lockOnZoom = true
            }

            override fun onAnimationEnd(animation: Animation) {
                lockOnZoom = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        animFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        animFadeOut!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                lockOnZoom = true
            }

            override fun onAnimationEnd(animation: Animation) {
                lockOnZoom = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    /**
     * The thumbnail load is started first so the preview shows while the full image is still
     * loading.
     */
    private fun bindItem() {
        this.loadThumb()
        this.loadImage()
        this.setImageData()
        this.refreshImageCommentCount()
    }

    private fun setImageData() {
        this.coursePlayerImagePagerScreenFragmentBinding.textViewImageTitle.text = itemImage!!.title
        this.coursePlayerImagePagerScreenFragmentBinding.textViewDesc.text = itemImage!!.description
    }

    private fun loadThumb() {
        Picasso.get().load(itemImage!!.imageThumbUrl).into(coursePlayerImagePagerScreenFragmentBinding.thumbPreview)
    }

    /**
     * The null check lets onResume call this safely when the arguments were missing. For example,
     * a count of 0 shows "Add first Comment", 1 shows "1 Comment" and 7 shows "7 Comments".
     */
    private fun refreshImageCommentCount(){
        if(itemImage!=null){
            when (itemImage!!.commentsCount) {
                0 -> {
                    coursePlayerImagePagerScreenFragmentBinding.textViewCommentCount.text = "Add first Comment"
                }
                1 -> {
                    coursePlayerImagePagerScreenFragmentBinding.textViewCommentCount.text = "${itemImage!!.commentsCount} Comment"
                }
                else -> {
                    coursePlayerImagePagerScreenFragmentBinding.textViewCommentCount.text = "${itemImage!!.commentsCount} Comments"
                }
            }
        }
    }

    private fun loadImage() {
        // The full image is neither read from nor stored in Picasso's memory cache. The thumbnail
        // load keeps the default policy.
        // The thumbnail stays until the full image has arrived, the progress bar until the load ends.
        Picasso.get().load(itemImage!!.imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(coursePlayerImagePagerScreenFragmentBinding.photoView, object : Callback {
            // Only a successful load hides the thumbnail. On error the thumbnail stays visible in
            // place of the full image.
            override fun onSuccess() {
                coursePlayerImagePagerScreenFragmentBinding.progressbar.visibility=View.GONE
                coursePlayerImagePagerScreenFragmentBinding.thumbPreview.visibility=View.GONE
            }

            override fun onError(e: Exception) {
                coursePlayerImagePagerScreenFragmentBinding.progressbar.visibility=View.GONE
            }
        })
    }

    private fun setTapListener() {
        // A tap on the photo and a click on the holder around it both toggle the gallery's
        // overlay.
        coursePlayerImagePagerScreenFragmentBinding.photoView.setOnViewTapListener { view: View?, x: Float, y: Float ->
            if (currentGalleryFragment != null) {
                currentGalleryFragment!!.toggleOverLay()
            }
        }
        coursePlayerImagePagerScreenFragmentBinding.relativeFullimageHolder.setOnClickListener {
            if (currentGalleryFragment != null) {
                currentGalleryFragment!!.toggleOverLay()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including the return from the comment screen, and redraws the count
        // from the current itemImage.
        this.refreshImageCommentCount()
        if (currentGalleryFragment != null) {
            // Keeps the gallery's subtitle in step with this page when it becomes visible again.
            currentGalleryFragment!!.updateSubtitle()
        }
    }
}
