/*
 * Feeds a RecyclerView in one of two modes fixed at construction: mode 0 shows saved print-history
 * images from a list of PrintHistoryModel, and mode 1 shows top screen carousel rows from a list
 * of CarouselItem. In mode 1, getItemViewType turns each item's GuideType into a layout resource
 * ID. onCreateViewHolder inflates that layout, checks each required child view, and throws with
 * the resource name of the first one missing; it then stores the matching binding on an
 * ItemViewHolder. onBindViewHolder branches on that binding's class, fills the row's images with
 * Glide, and attaches a click handler carrying this adapter, the row position and a fixed code.
 * Mode 0 uses the default view type and an ImageHistoryViewHolder built from an ItemLayoutBinding.
 */
package app.colorpicker2

import app.analytics.AnalyticsCrashErrorHandler
import app.bridge.DelegatingHandler
import app.cache.CacheStrategy
import compat.ColorCompat
import app.databinding.RalneLioItemBinding
import app.databinding.RemoteConfigItemBinding
import app.databinding.SimplePrintItemBinding
import app.db.entity.PrintHistoryModel
import decoration.DecorationType
import com.bumptech.glide.request.RequestOptions
import app.layout.ItemLayoutBinding
import app.listener.ClickListener
import app.settings.AppHelper
import app.topscreen.CarouselItem
import app.topscreen.GuideType
import app.topscreen.TopScreenCarouselCallback
import views.ViewLookup
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel
import recycler.ItemViewHolder
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for the image history list (type 0) and the top screen carousel (type 1).
 */
class ImageHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mode selector: the DelegatingHandler constructor sets 0 and the TopScreenCarouselCallback
     * constructor sets 1. These are the only assignments, so every when(type) in this class sees
     * one of these two values.
     */
    @JvmField
    val type: Int
    /**
     * Backing list for both modes. Elements are cast on use, to PrintHistoryModel in mode 0 and to
     * CarouselItem in mode 1, so an element of any other type makes binding throw
     * ClassCastException.
     */
    @JvmField
    val listDataImageHistoryCaptured: ArrayList<*>

    /** The list shown (carousel items on the home screen). */
    val items: ArrayList<*>
        get() = listDataImageHistoryCaptured
    /**
     * Holds either the DelegatingHandler or the TopScreenCarouselCallback, depending on which
     * constructor ran; only the type field tells which one it is.
     */
    @JvmField
    val callback: Any

    /** The carousel callback (type 1) that a tapped row's position goes to. */
    val source: (Any?) -> Unit
        get() = callback as TopScreenCarouselCallback

    /**
     * Mode 0 constructor. The list reference is stored as given rather than copied, so later
     * changes to it show in the rows once RecyclerView is notified.
     */
    constructor(imageHistoryList: ArrayList<*>, handler: DelegatingHandler) : super() {
        this.type = 0
        this.listDataImageHistoryCaptured = imageHistoryList
        this.callback = handler
    }

    /**
     * Mode 1 constructor for the top screen carousel; it keeps the list the same way the mode 0
     * constructor does.
     */
    constructor(carousalAdapterDataList: ArrayList<*>, callback: TopScreenCarouselCallback) : super() {
        this.type = 1
        this.listDataImageHistoryCaptured = carousalAdapterDataList
        this.callback = callback
    }

    /**
     * Both modes report the list size, so an empty list gives zero rows and neither
     * onCreateViewHolder nor onBindViewHolder is called.
     */
    override fun getItemCount(): Int {
        return when (type) {
            0 -> {
                listDataImageHistoryCaptured.size
            }
            else -> {
                listDataImageHistoryCaptured.size
            }
        }
    }

    /**
     * In mode 1 the returned view type is itself a layout resource ID, and onCreateViewHolder
     * matches it to decide what to inflate. A carousel item whose source is REMOTE_CONFIG gets the
     * remote config layout. Items that match neither check fall through to the plain print layout.
     */
    override fun getItemViewType(position: Int): Int {

        return when (type) {
            1 -> {
                when {
                    (listDataImageHistoryCaptured[position] as CarouselItem).source == GuideType.REMOTE_CONFIG -> {
                        R.layout.layout_item_top_screen_remote_config
                    }
                    (listDataImageHistoryCaptured[0] as CarouselItem).source == GuideType.PRINT_HISTORY_AR_PRINT -> {
                        R.layout.layout_item_top_screen_history_print
                    }
                    else -> {
                        R.layout.layout_item_top_screen_print
                    }
                }
            }
            else -> {
                // Mode 0 keeps RecyclerView's default view type, so all history rows share one
                // view type and one holder kind.
                super.getItemViewType(position)
            }
        }
    }

    /**
     * Binding relies on onCreateViewHolder having built the holder kind for the current mode:
     * ImageHistoryViewHolder in mode 0, and ItemViewHolder with itemBinding set in mode 1. Any
     * other holder makes the casts below throw.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                val historyHolder = holder as ImageHistoryViewHolder
                val rqOptions = CacheStrategy.STANDARD
                val historyModel = listDataImageHistoryCaptured
                val binding = historyHolder.binding
                // A new ImageView is created on each bind and handed to the card view; the Glide
                // load at the end of this branch targets this view.
                val imageView = ImageView((binding.root as ConstraintLayout).context, null)
                val cardView: WeldevikCardView = historyHolder.cardView
                cardView.addImageView(imageView)
                // A view that isn't clickable doesn't consume the touch, so taps reach the
                // itemView listener set further down.
                cardView.contentHolder.isClickable = false
                val statusView = historyHolder.statusView
                // The status view is hidden at the start of every bind so a recycled row doesn't
                // keep it from an earlier item; only the not-uploaded case below shows it again.
                statusView.visibility = View.GONE
                // Only image type 1 goes through the upload check. Any other image type gets click
                // code 2 straight away.
                if ((historyModel[position] as PrintHistoryModel).imageHistoryEntity.imageType == 1) {
                    // Stays false when a ralneLioEntity exists but its reference image is not
                    // uploaded. For example, isRefImageUploaded false leaves this false, which
                    // shows the status view and uses click code 0.
                    var isImageUploaded = false
                    val ralneLioEntity = (historyModel[position] as PrintHistoryModel).ralneLioEntitiesModel?.ralneLioEntity
                    // A null ralneLioEntity also enters this block. Its model type is then null,
                    // which reaches the else branch and counts as uploaded.
                    if (ralneLioEntity == null || ralneLioEntity.isRefImageUploaded) {
                        val printHistoryModel = historyModel[position] as PrintHistoryModel
                        val modelType: Int? = printHistoryModel.ralneLioEntitiesModel?.ralneLioEntity?.arModelType
                        // Only these model types upload a separate image; the others count as uploaded.
                        isImageUploaded = when (modelType) {
                            // Example: model type 1 with a bubble entity whose isImageUploaded is
                            // false gives false, and so does a missing bubble entity, because the
                            // null-safe chain compares with == true.
                            1 -> printHistoryModel.ralneLioEntitiesModel?.arBubbleInfoEntity?.isImageUploaded == true
                            5 -> printHistoryModel.ralneLioEntitiesModel?.arSketchIconInfoEntity?.isImageUploaded == true
                            3 -> printHistoryModel.ralneLioEntitiesModel?.arDoodleInfoEntity?.isImageUploaded == true
                            else -> true
                        }
                    }
                    // Uploaded rows get click code 1, and rows still waiting on an upload get code
                    // 0. In each case the position is captured when the row is bound.
                    if (isImageUploaded) {
                        historyHolder.itemView.setOnClickListener(
                            ItemClickHandler(
                                this,
                                position,
                                1
                            )
                        )
                    } else {
                        statusView.visibility = View.VISIBLE
                        historyHolder.itemView.setOnClickListener(
                            ItemClickHandler(
                                this,
                                position,
                                0
                            )
                        )
                    }
                } else {
                    historyHolder.itemView.setOnClickListener(
                        ItemClickHandler(
                            this,
                            position,
                            2
                        )
                    )
                }
                val imagePath = (historyModel[position] as PrintHistoryModel).imageHistoryEntity.imagePath
                // Glide loads only the path part of the parsed URI, downsampled to 400 by 400 with
                // the STANDARD disk cache strategy. Exceptions thrown while the request is built
                // are reported rather than rethrown, so the row still binds with an empty image.
                // Failures during Glide's asynchronous load don't reach this catch.
                try {
                    com.bumptech.glide.Glide.with((binding.root as ConstraintLayout).context).load(Uri.parse(imagePath).path).apply(
                        RequestOptions().override(
                            400,
                            400
                        )
                    ).diskCacheStrategy(rqOptions).into(imageView)
                } catch (e: Exception) {
                    // The exception message is added to the report text, so the cause is kept
                    // alongside the fixed error code.
                    AnalyticsCrashErrorHandler.reportError(
                        2506,
                        "ImageHistoryAdapter: selected image uri is null. ${e.message}"
                    )
                }
            }
            else -> {
                // Mode 1 rows: the class of the binding stored on the ItemViewHolder decides which
                // of the three branches below runs. If it is none of the three, only the click
                // listener at the end is set.
                val itemHolder = holder as ItemViewHolder
                val historyModel: Any? = listDataImageHistoryCaptured[position]
                val historyCaptured = historyModel as CarouselItem
                val binding = itemHolder.itemBinding
                // index is used as a drawable resource ID when the row falls back to a plain icon.
                // label, when set, is a URI string whose path part is loaded as the row's photo.
                val icon: Int = historyCaptured.index
                val carouselData: RemoteCarouselDataModel =
                    historyCaptured.remoteCarouselData
                val convertedUrl: GuideType = historyCaptured.source
                val frontImageUrl: String? = historyCaptured.label
                // Plain print row. The outcome depends on whether the item's source is
                // PRINT_HISTORY_SIMPLE_PRINT and, if so, whether it has a label.
                if (binding is SimplePrintItemBinding) {
                    val printBinding = binding as SimplePrintItemBinding
                    val sourceType: GuideType = GuideType.PRINT_HISTORY_SIMPLE_PRINT
                    val previewLayout = printBinding.overlay
                    val iconView: ImageView = printBinding.iconView
                    val rightImageView: ImageView = printBinding.photoView
                    // History rows with a label show the loaded photo and hide the overlay.
                    // History rows without a label show the portrait icon with the overlay
                    // visible.
                    if (convertedUrl == sourceType) {
                        iconView.setImageResource(R.drawable.icon_placeholder_image)
                        rightImageView.visibility = View.VISIBLE
                        // Clearing to transparent before loading keeps a recycled row from showing
                        // the previous item's photo until the new load finishes.
                        rightImageView.setImageResource(android.R.color.transparent)
                        if (frontImageUrl != null) {
                            com.bumptech.glide.Glide.with(rightImageView.context)
                                .load(Uri.parse(frontImageUrl).path)
                                .diskCacheStrategy(CacheStrategy.STANDARD)
                                .into(rightImageView)
                            previewLayout.visibility = View.GONE
                            iconView.setImageDrawable(ColorCompat.getDrawable(iconView.context, R.drawable.icon_placeholder_image))
                        } else {
                            iconView.setImageDrawable(ColorCompat.getDrawable(iconView.context, R.drawable.icon_portrait_photo))
                            previewLayout.visibility = View.VISIBLE
                        }
                    } else {
                        // Rows that aren't print history always hide the overlay. REMOTE_CONFIG
                        // rows load carouselData.image into the photo view; every other source
                        // hides the photo and shows the drawable from index.
                        iconView.setImageDrawable(ColorCompat.getDrawable(iconView.context, R.drawable.icon_placeholder_image))
                        previewLayout.visibility = View.GONE
                        if (convertedUrl == GuideType.REMOTE_CONFIG) {
                            iconView.setImageResource(R.drawable.icon_placeholder_image)
                            rightImageView.visibility = View.VISIBLE
                            com.bumptech.glide.Glide.with(rightImageView.context).load(carouselData.image).diskCacheStrategy(CacheStrategy.STANDARD).into(rightImageView)
                        } else {
                            rightImageView.visibility = View.GONE
                            iconView.setImageResource(icon)
                        }
                    }
                } else if (binding is RalneLioItemBinding) {
                    val printBinding = binding as RalneLioItemBinding
                    val previewLayout: ImageView = printBinding.rightImage
                    previewLayout.visibility = View.GONE
                    val leftImageView: ImageView = printBinding.leftImage
                    leftImageView.visibility = View.GONE
                    val sourceType: GuideType = GuideType.PRINT_HISTORY_AR_PRINT
                    val iconView: ImageView = printBinding.iconView
                    val rightImageView: ImageView = printBinding.photoView
                    // Only PRINT_HISTORY_AR_PRINT items with a label get a decoration. The photo
                    // comes from the label, but the decoration data comes from
                    // historyEntitiesFromDb on the AppHelper pool instance, which is not looked up
                    // by this row's position.
                    if (convertedUrl == sourceType) {
                        iconView.setImageResource(R.drawable.icon_ar_print_placeholder)
                        com.bumptech.glide.d_2.u(rightImageView)
                        rightImageView.setImageResource(android.R.color.transparent)
                        if (frontImageUrl != null) {
                            com.bumptech.glide.Glide.with(rightImageView.context).load(Uri.parse(frontImageUrl).path).diskCacheStrategy(CacheStrategy.STANDARD)
                                .into(rightImageView)
                            val printHistoryModel =
                                AppHelper.getPoolInstance().historyEntitiesFromDb
                            var decoData: Any? = null
                            // The AR model type picks what decoData holds. Type 3 uses the doodle
                            // preview, 5 the sketch icon path, 4 the saved text image path and 1
                            // the bubble image path. Type 0 maps to a bundled drawable. Type 2
                            // leaves decoData null and instead applies a filter icon to the left
                            // view, scaled 3.4 times. A null or unlisted type also leaves decoData
                            // null.
                            when (printHistoryModel?.ralneLioEntitiesModel?.ralneLioEntity?.arModelType) {
                                2 -> {
                                    leftImageView.scaleX = 3.4f
                                    leftImageView.scaleY = 3.4f
                                    ImageEditorActivity()
                                    val filterId =
                                        printHistoryModel?.ralneLioEntitiesModel?.arBgFilterInfoEntity?.filterId
                                    ImageEditorActivity.applyFilterIcon(
                                        leftImageView.context, filterId, leftImageView
                                    )
                                }
                                3 -> {
                                    decoData =
                                        printHistoryModel?.ralneLioEntitiesModel?.arDoodleInfoEntity?.doodleImageForPreview
                                }
                                0 -> {
                                    leftImageView.scaleX = 1.5f
                                    leftImageView.scaleY = 1.5f
                                    val type =
                                        printHistoryModel?.ralneLioEntitiesModel?.ar3DInfoEntity?.decorationType
                                    // The stored decoration type is compared with each
                                    // DecorationType's deco value. A match gives a drawable
                                    // resource ID, and an unknown value gives null. The left view
                                    // is also scaled 1.5 times for this model type.
                                    decoData = when (type) {
                                        DecorationType.CAKE.deco -> {
                                            R.drawable.icon_cake
                                        }
                                        DecorationType.BEAM.deco -> {
                                            R.drawable.icon_beam
                                        }
                                        DecorationType.GLITTER.deco -> {
                                            R.drawable.icon_glitter
                                        }
                                        DecorationType.THANK_YOU.deco -> {
                                            R.drawable.icon_thankyou
                                        }
                                        DecorationType.LOVE.deco -> {
                                            R.drawable.icon_love
                                        }
                                        DecorationType.RAINBOW.deco -> {
                                            R.drawable.icon_rainbow
                                        }
                                        DecorationType.FLOATING_HEARTS.deco -> {
                                            R.drawable.icon_hearts
                                        }
                                        DecorationType.PIXEL_HEARTS.deco -> {
                                            R.drawable.icon_pixel_hearts
                                        }
                                        DecorationType.RIBBON.deco -> {
                                            R.drawable.icon_ribbon
                                        }
                                        DecorationType.FLOATING_TEXT.deco -> {
                                            R.drawable.icon_double_balloon_text
                                        }
                                        DecorationType.DEW_DROPS.deco -> {
                                            R.drawable.icon_dewdrops
                                        }
                                        DecorationType.CONGRATS.deco -> {
                                            R.drawable.icon_congrats
                                        }
                                        else -> {
                                            null
                                        }
                                    }
                                }
                                5 -> {
                                    decoData =
                                        printHistoryModel?.ralneLioEntitiesModel?.arSketchIconInfoEntity?.iconImagePath
                                }
                                4 -> {
                                    decoData =
                                        printHistoryModel?.ralneLioEntitiesModel?.arTextInfoEntity?.textContentSavedImagePath
                                }
                                1 -> {
                                    decoData =
                                        printHistoryModel?.ralneLioEntitiesModel?.arBubbleInfoEntity?.bubbleImagePath
                                }
                            }
                            // Model type 2 gets its filter icon on the right image view. Every
                            // other case, including a null history model, loads decoData into the
                            // left image view and positions it over the photo.
                            val isFilter = printHistoryModel?.ralneLioEntitiesModel
                                ?.ralneLioEntity?.arModelType == 2
                            if (isFilter) {
                                com.bumptech.glide.d_2.u(previewLayout)
                                ImageEditorActivity()
                                val filterId =
                                    printHistoryModel?.ralneLioEntitiesModel?.arBgFilterInfoEntity?.filterId
                                ImageEditorActivity.applyFilterIcon(
                                    previewLayout.context, filterId, previewLayout
                                )
                            } else {
                                // Centre the decoration over the photo.
                                val xCenter = rightImageView.x +
                                    (rightImageView.measuredWidth / 2)
                                val yCenter = rightImageView.y +
                                    (rightImageView.measuredHeight / 2)
                                // Glide is asked for a Drawable because, depending on the model
                                // type, decoData holds either a drawable resource ID or an image
                                // path string.
                                com.bumptech.glide.Glide.with(
                                    leftImageView.context
                                ).`as`(Drawable::class.java).load(decoData).diskCacheStrategy(CacheStrategy.STANDARD)
                                    .into(leftImageView)
                                com.bumptech.glide.d_2.u(leftImageView)
                                // Worked example: a photo at x 100 with measured width 200 gives
                                // xCenter 100 + 100 = 200. A left view 60 wide then gets x 200 -
                                // 30 = 170. Measured sizes are Int, so halving rounds down, and
                                // 201 / 2 is 100. Before the views are measured the sizes are 0,
                                // and the position reduces to the photo's own x and y.
                                leftImageView.x = xCenter - (leftImageView.measuredWidth / 2)
                                leftImageView.y = yCenter - (leftImageView.measuredHeight / 2)
                                // The fixed translations shift the decoration 20 pixels left and
                                // 25 pixels down from the centred position. In the example above
                                // it is drawn at 150.
                                leftImageView.translationX = -20f
                                leftImageView.translationY = 25f
                            }
                        }
                    } else {
                        // AR rows that aren't print history: REMOTE_CONFIG rows clear the photo
                        // view and load carouselData.image into it; every other source hides the
                        // photo and shows the drawable from index.
                        if (convertedUrl == GuideType.REMOTE_CONFIG) {
                            iconView.setImageResource(R.drawable.icon_ar_print_placeholder)
                            com.bumptech.glide.d_2.u(rightImageView)
                            rightImageView.setImageResource(android.R.color.transparent)
                            com.bumptech.glide.Glide.with(rightImageView.context).load(carouselData.image).diskCacheStrategy(CacheStrategy.STANDARD).into(rightImageView)
                        } else {
                            rightImageView.visibility = View.GONE
                            iconView.setImageResource(icon)
                        }
                    }
                } else if (binding is RemoteConfigItemBinding) {
                    // Remote config rows use the REMOTE_BANNER cache strategy; the other Glide
                    // loads in this adapter use STANDARD.
                    val printBinding = binding as RemoteConfigItemBinding
                    com.bumptech.glide.Glide.with(printBinding.image.context).load(carouselData.image).diskCacheStrategy(CacheStrategy.REMOTE_BANNER).into(printBinding.image)
                }
                // Every carousel row, whatever its binding, gets a ClickListener with this
                // adapter, its bind-time position and code 6.
                itemHolder.itemView.setOnClickListener(ClickListener(this, position, 6))
            }
        }
    }

    /**
     * In both modes every required child is checked after inflating. A NullPointerException names
     * the resource of the first child found missing, so a layout that drops or renames one fails
     * when the holder is created rather than during binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (type) {
            0 -> {
                // Mode 0 ignores viewType, which matches the single default type that
                // getItemViewType returns in this mode.
                val view = LayoutInflater.from(parent.context).inflate(2131558555, parent, false)
                // Each step records the ID reported when that required child is missing.
                var missingId = 2131362222
                if ((ViewLookup.findChildViewById(2131362222, view) as ConstraintLayout?) != null) {
                    missingId = 2131362496
                    if ((ViewLookup.findChildViewById(2131362496, view) as Guideline?) != null) {
                        missingId = 2131362498
                        if ((ViewLookup.findChildViewById(2131362498, view) as Guideline?) != null) {
                            missingId = 2131362591
                            val cardView = ViewLookup.findChildViewById(2131362591, view) as WeldevikCardView?
                            if (cardView != null) {
                                missingId = 2131362610
                                val statusView = ViewLookup.findChildViewById(2131362610, view) as ImageView?
                                if (statusView != null) {
                                    // The binding wraps only the root, the card view and the
                                    // status view. The inner ConstraintLayout and the two
                                    // guidelines are checked for presence but not kept.
                                    val binding = ItemLayoutBinding(view as ConstraintLayout, 9, cardView, statusView)
                                    return ImageHistoryViewHolder(binding)
                                }
                            }
                        }
                    }
                }
                // This line is reached only after a failed lookup, and missingId then holds the ID
                // of that first missing child.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            else -> {
                // The initial values double as reported IDs. If the final icon-view lookup fails,
                // missingId has not been reassigned and still names the icon view. imageId
                // likewise starts as the photo view's ID.
                var missingId = 2131363160
                var imageId = 2131362793
                when (viewType) {
                    // History print layout: the two guidelines, the left and right images, the
                    // photo view and the icon view must all be present before a
                    // RalneLioItemBinding is built.
                    R.layout.layout_item_top_screen_history_print -> {
                        val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.layout_item_top_screen_history_print, parent, false)
                        if ((ViewLookup.findChildViewById(2131362480, view) as Guideline?) != null) {
                            if ((ViewLookup.findChildViewById(2131362481, view) as Guideline?) != null) {
                                var viewId = 2131362664
                                val leftImage = ViewLookup.findChildViewById(2131362664, view) as ImageView?
                                if (leftImage != null) {
                                    viewId = 2131362665
                                    val rightImage = ViewLookup.findChildViewById(2131362665, view) as ImageView?
                                    if (rightImage != null) {
                                        val photoView = ViewLookup.findChildViewById(2131362793, view) as ImageView?
                                        if (photoView != null) {
                                            val iconView = ViewLookup.findChildViewById(2131363160, view) as ImageView?
                                            if (iconView != null) {
                                                val binding = RalneLioItemBinding(
                                                    view as ConstraintLayout, leftImage, rightImage, photoView,
                                                    iconView
                                                )
                                                val itemViewHolder: ItemViewHolder = ItemViewHolder(binding.root)
                                                // itemBinding must be set here because
                                                // onBindViewHolder chooses its branch from the
                                                // binding's class.
                                                itemViewHolder.itemBinding = binding
                                                return itemViewHolder
                                            }
                                        } else {
                                            missingId = 2131362793
                                        }
                                    } else {
                                        // viewId holds whichever of the left or right image IDs
                                        // was being looked up, so the report names the one that
                                        // failed.
                                        missingId = viewId
                                    }
                                } else {
                                    missingId = viewId
                                }
                            } else {
                                missingId = 2131362481
                            }
                        } else {
                            missingId = 2131362480
                        }
                        val resourceName = view.resources.getResourceName(missingId)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }
                    // Remote config layout: a single image view is required, and it is the only
                    // child the binding keeps besides the root.
                    R.layout.layout_item_top_screen_remote_config -> {
                        val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.layout_item_top_screen_remote_config, parent, false)
                        val image = ViewLookup.findChildViewById(2131362898, view) as ImageView?
                        if (image == null) {
                            val resourceName = view.resources.getResourceName(2131362898)
                            throw NullPointerException("Missing required view with ID: $resourceName")
                        }
                        val binding = RemoteConfigItemBinding(view as ConstraintLayout, image)
                        val itemViewHolder: ItemViewHolder = ItemViewHolder(binding.root)
                        itemViewHolder.itemBinding = binding
                        return itemViewHolder
                    }
                    else -> {
                        // Any other view type inflates the print layout. SimplePrintItemBinding
                        // keeps the photo view, icon view, root and overlay. The inner
                        // ConstraintLayout, four guidelines and one more image view are only
                        // checked for presence.
                        val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.layout_item_top_screen_print, parent, false)
                        var viewId = 2131362221
                        if ((ViewLookup.findChildViewById(2131362221, view) as ConstraintLayout?) != null) {
                            if ((ViewLookup.findChildViewById(2131362480, view) as Guideline?) == null) {
                                missingId = 2131362480
                            } else if ((ViewLookup.findChildViewById(2131362481, view) as Guideline?) == null) {
                                missingId = 2131362481
                            } else {
                                viewId = 2131362482
                                if ((ViewLookup.findChildViewById(2131362482, view) as Guideline?) != null) {
                                    viewId = 2131362483
                                    if ((ViewLookup.findChildViewById(2131362483, view) as Guideline?) != null) {
                                        viewId = 2131362488
                                        if ((ViewLookup.findChildViewById(2131362488, view) as Guideline?) != null) {
                                            viewId = 2131362603
                                            if ((ViewLookup.findChildViewById(2131362603, view) as ImageView?) != null) {
                                                // Trace: if the photo view is missing, missingId
                                                // takes imageId, which still equals the photo view's
                                                // ID at this point. If the overlay is missing,
                                                // imageId has already been switched to the overlay's
                                                // ID.
                                                val photoView = ViewLookup.findChildViewById(2131362793, view) as ImageView?
                                                if (photoView != null) {
                                                    imageId = 2131363066
                                                    val overlay = ViewLookup.findChildViewById(2131363066, view) as ConstraintLayout?
                                                    if (overlay != null) {
                                                        val iconView = ViewLookup.findChildViewById(2131363160, view) as ImageView?
                                                        if (iconView != null) {
                                                            val binding = SimplePrintItemBinding(
                                                                photoView, iconView,
                                                                view as ConstraintLayout, overlay
                                                            )
                                                            val itemViewHolder: ItemViewHolder = ItemViewHolder(binding.root)
                                                            itemViewHolder.itemBinding = binding
                                                            return itemViewHolder
                                                        }
                                                    } else {
                                                        missingId = imageId
                                                    }
                                                } else {
                                                    missingId = imageId
                                                }
                                            } else {
                                                // viewId is advanced before each guideline or image
                                                // lookup, so it always equals the ID whose lookup
                                                // just failed.
                                                missingId = viewId
                                            }
                                        } else {
                                            missingId = viewId
                                        }
                                    } else {
                                        missingId = viewId
                                    }
                                } else {
                                    missingId = viewId
                                }
                            }
                        } else {
                            missingId = viewId
                        }
                        // Every path that didn't return ends here, with missingId set to the first
                        // child found missing in check order.
                        val resourceName = view.resources.getResourceName(missingId)
                        throw NullPointerException("Missing required view with ID: $resourceName")
                    }
                }
            }
        }
    }

}
