/*
 * Feeds a RecyclerView of meeting attendee tiles, shown either as a two-column vertical grid or as
 * a horizontal strip, with a mode that exposes only the active speaker's tile. Callers push roster
 * changes through refreshData, updateItem and updateVideos; each rewrites the shared items list,
 * starts a delayed bounds transition on the root view and then notifies the adapter. Binding asks
 * MeetingViewBinder for each attendee's active or paused video and uses the answer to set video,
 * name, mic, shadow and signal views; in the grid it also sizes each tile from the screen width
 * and the decoration margin. The grid's span lookup, the tile size and the item decoration all
 * call isFullWidthItem, so a tile that spans the row is also sized and spaced for it. Each holder
 * builds a moderator context menu, and its clicks reach ContextMenuListener through the attendee
 * id saved when the menu was created. onAttachedToRecyclerView sets parentView, which
 * switchViewType and getItemVisibility read without a guard.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.ContextMenu
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewbinding.ViewBinding
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeAttendeeTileItemBinding
import cz.dorvezo.gui.softphone.databinding.ChimeGalleryTileItemBinding
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoStreamView
import cz.dorvezo.softphone.chime.interfaces.ContextMenuListener
import cz.dorvezo.softphone.chime.role.UserRole
import cz.dorvezo.softphone.chime.utils.ViewType
import cz.dorvezo.softphone.chime.utils.showLargeViewAtPosition

/**
 * personalMeeting removes the moderator assign and unassign entries from the context menu;
 * listener receives every menu action as an attendee id.
 */
class AttendeeAdapter(
    private val viewBinder: MeetingViewBinder,
    private val context: Context?,
    private val listener: ContextMenuListener,
    private val personalMeeting: Boolean
) :
    RecyclerView.Adapter<AttendeeAdapter.AttendeeHolder>() {

    /**
     * Menu ids 0 to 6 are passed to menu.add and matched again in the click listener. GALLERY_VIEW
     * and SPEAKER_VIEW are the int view types given to RecyclerView, separate from the ViewType
     * enum.
     */
    companion object {
        private const val SPAN_COUNT = 2
        private const val MUTE_MIC = 0
        private const val DISABLE_CAMERA = 1
        private const val ASSIGN_MODERATOR_ACCESS = 2
        private const val UN_ASSIGN_MODERATOR_ACCESS = 3
        private const val KICK_USER = 4
        private const val PIN_ATTENDEE = 5
        private const val UNPIN_ATTENDEE = 6

        private const val GALLERY_VIEW = 0
        private const val SPEAKER_VIEW = 1
    }

    private lateinit var parentView: RecyclerView
    /**
     * Set only by updateSelfAttendee, and read for the role checks in onCreateContextMenu.
     */
    private lateinit var selfAttendee: RosterAttendee

    /**
     * When true, getItemCount reports at most one item and binding ignores the position.
     */
    private var showOnlyActiveSpeaker = false

    private var currentViewType: ViewType = ViewType.GALLERY_VIEW

    private val galleryItemDecoration = GalleryItemDecoration()

    /**
     * Kept sorted with video tiles first; outside active-speaker mode an adapter position indexes
     * it directly.
     */
    private val items: MutableList<RosterAttendee> = mutableListOf()

    private val reorderAnimation: TransitionSet = getReorderAnimation()

    /**
     * Written when a context menu is built and reset after any menu click, so a click is tied to
     * the attendee the menu was built for.
     */
    private var attendeeIdCreatedContextMenu: String = ""

    /**
     * Chooses the one position that may show the signal indicator while the signal is High, for a
     * limited time.
     */
    private val signalStrengthDisplay = DisplayHandler(Looper.getMainLooper())

    /**
     * The non-null assertion requires the list to contain an entry marked isSelf.
     */
    private fun updateSelfAttendee() {
        selfAttendee = items.firstOrNull { it.isSelf }!!
    }

    /**
     * With the item animator removed, changes are animated only by the delayed transitions begun
     * before each notify call.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        parentView = recyclerView
        parentView.itemAnimator = null
        parentView.layoutManager = getLayoutManager(currentViewType)
        // The decoration is added only for the grid, matching the checks in switchViewType.
        if (currentViewType == ViewType.GALLERY_VIEW) {
            parentView.addItemDecoration(galleryItemDecoration)
        }
    }

    /**
     * Every position gets the same type, taken from the current mode, so a mode switch followed by
     * notifyDataSetChanged makes RecyclerView inflate holders of the other binding.
     */
    override fun getItemViewType(position: Int): Int {
        return when (currentViewType) {
            ViewType.GALLERY_VIEW -> GALLERY_VIEW
            ViewType.SPEAKER_VIEW -> SPEAKER_VIEW
        }
    }

    /**
     * Any view type other than GALLERY_VIEW gets the horizontal-strip tile binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendeeHolder {
        return if (viewType == GALLERY_VIEW) {
            AttendeeHolder(
                ChimeGalleryTileItemBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            )
        } else {
            AttendeeHolder(
                ChimeAttendeeTileItemBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Returns early when the mode is unchanged. Otherwise it swaps the layout manager and the
     * decoration first, then starts the transition, then notifies, so the transition records the
     * old bounds before the rebind lays out the new ones.
     */
    fun switchViewType(viewType: ViewType) {
        if (currentViewType == viewType)
            return
        currentViewType = viewType
        parentView.layoutManager = getLayoutManager(viewType)
        when (viewType) {
            ViewType.GALLERY_VIEW -> {
                // The count check keeps the decoration from being added twice, which would apply
                // its offsets twice.
                if (parentView.itemDecorationCount == 0) {
                    parentView.addItemDecoration(galleryItemDecoration)
                }
            }
            ViewType.SPEAKER_VIEW -> {
                // Any remaining decoration is taken to be galleryItemDecoration, the only one this
                // adapter adds.
                if (parentView.itemDecorationCount > 0) {
                    parentView.removeItemDecoration(galleryItemDecoration)
                }
            }
        }

        // beginDelayedTransition has to run before the data change so it can capture the current
        // bounds; the notify call below still runs if it throws.
        try {
            val rootView = parentView.rootView as ViewGroup
            TransitionManager.beginDelayedTransition(rootView, reorderAnimation)
        } catch (e: Exception) {
        }

        this.notifyDataSetChanged()
    }

    /**
     * A full refresh is needed because the item count moves between the full list size and 0 or 1.
     */
    fun showOnlyActiveSpeaker(show: Boolean) {
        if (this.showOnlyActiveSpeaker == show) {
            return
        }
        this.showOnlyActiveSpeaker = show
        try {
            val rootView = parentView.rootView as ViewGroup
            TransitionManager.beginDelayedTransition(rootView, reorderAnimation)
        } catch (e: Exception) {
        }

        this.notifyDataSetChanged()
    }

    /**
     * The grid asks for DEFAULT priority and the strip for ATTENDEE, so which stream counts as
     * active or paused for an attendee depends on the mode.
     */
    private fun getVideoPriority(): MeetingViewBinder.VideoPriority {
        return when (currentViewType) {
            ViewType.GALLERY_VIEW -> MeetingViewBinder.VideoPriority.DEFAULT
            ViewType.SPEAKER_VIEW -> MeetingViewBinder.VideoPriority.ATTENDEE
        }
    }

    /**
     * Example: with 5 attendees and active-speaker mode on, the count is 1 if any attendee is the
     * active speaker and 0 otherwise; with the mode off it is 5.
     */
    override fun getItemCount(): Int {
        return if (showOnlyActiveSpeaker) {
            if (hasActiveSpeakerItem()) {
                1
            } else {
                0
            }
        } else {
            items.size
        }
    }

    /**
     * Replaces the whole list with the new roster sorted video-first; selfAttendee is looked up
     * only when the roster is non-empty.
     */
    fun refreshData(attendees: Collection<RosterAttendee>) {
        items.clear()
        items.addAll(sortByVideoActive(attendees))
        if (items.size > 0) {
            updateSelfAttendee()
        }

        try {
            val rootView = parentView.rootView as ViewGroup
            TransitionManager.beginDelayedTransition(rootView, reorderAnimation)
        } catch (e: Exception) {
        }

        this.notifyDataSetChanged()
    }

    /**
     * True when no current item has the saved id, for instance after that attendee drops out of a
     * refreshData roster.
     */
    fun shouldHideContextMenu(): Boolean {
        return items.firstOrNull { it.attendeeId == attendeeIdCreatedContextMenu } == null
    }

    /**
     * Resorts the current entries because their active-video state may have changed. The item
     * count stays the same, so a range change over itemCount is sent instead of a full refresh.
     */
    fun updateVideos() {
        val collection = sortByVideoActive(items)
        items.clear()
        items.addAll(collection)

        try {
            val rootView = parentView.rootView as ViewGroup
            TransitionManager.beginDelayedTransition(rootView, reorderAnimation)
        } catch (e: Exception) {
        }

        this.notifyItemRangeChanged(0, itemCount)
    }

    fun updateItem(attendee: RosterAttendee) {
        val position = replaceItem(attendee)
        if (position >= 0) {
            // In active-speaker mode the single visible tile may not match the changed position,
            // and the count changes when the active speaker does, so the whole list is refreshed.
            if (showOnlyActiveSpeaker) {
                this.notifyDataSetChanged()
            } else {
                this.notifyItemChanged(position)
            }
        }
    }

    /**
     * Matches by attendeeId and replaces the entry in place; an attendee not already in the list
     * is not added and gives -1, so updateItem then sends no notification.
     */
    private fun replaceItem(attendee: RosterAttendee): Int {
        val position = items.indexOfFirst { attendee.attendeeId == it.attendeeId }
        if (position in items.indices) {
            items[position] = attendee
            return position
        }
        return -1
    }

    /**
     * Puts attendees with an active video first. sortedWith is stable, so ties keep their previous
     * order: [A none, B video, C none, D video] becomes [B, D, A, C]. Each comparison queries the
     * binder twice.
     */
    private fun sortByVideoActive(items: Collection<RosterAttendee>): Collection<RosterAttendee> {
        return items.sortedWith(Comparator { att1, att2 ->
            val att1HasVideo =
                viewBinder.findActiveVideo(att1.attendeeId, getVideoPriority()) != null
            val att2HasVideo =
                viewBinder.findActiveVideo(att2.attendeeId, getVideoPriority()) != null

            when {
                att1HasVideo == att2HasVideo -> 0
                !att1HasVideo && att2HasVideo -> 1
                else -> -1
            }
        })
    }

    /**
     * In active-speaker mode the position is ignored and the first active speaker is bound;
     * getItemCount returns 1 only when such an entry exists.
     */
    override fun onBindViewHolder(holder: AttendeeHolder, position: Int) {
        val attendeeItem = if (showOnlyActiveSpeaker) {
            items.firstOrNull { it.isActiveSpeaker }!!
        } else {
            items[position]
        }
        var videoTileView: VideoStreamView? = null
        val videoStream = viewBinder.findActiveVideo(attendeeItem.attendeeId, getVideoPriority())
        val isVideoActive = videoStream != null
        // The name is hidden only over the local user's own video tile.
        val shouldHideAttendeeName =
            isVideoActive && videoStream!!.videoTileState.isLocalTile

        val micImageId = if (attendeeItem.isMuted) R.drawable.ic_mic_muted_chime
        else R.drawable.ic_mic_unmute_chime

        // A low video signal means the attendee has no active stream but does have a paused one.
        val isLowVideoSignal =
            !isVideoActive && viewBinder.findPausedVideo(
                attendeeItem.attendeeId,
                getVideoPriority()
            ) != null
        // The indicator always shows unless the signal is High with no paused video. In that case
        // it shows only at DisplayHandler's position: High at position 2 with displayPosition 2
        // shows it, while Low shows it at every position.
        val shouldDisplaySignalIndicator =
            if (attendeeItem.signalStrength == SignalStrength.High && !isLowVideoSignal) {
                signalStrengthDisplay.displayPosition?.let { displayPosition ->
                    position == displayPosition
                } ?: false
            } else {
                true
            }

        // The branch follows the binding type that onCreateViewHolder chose for the current mode.
        when (holder.itemBinding) {
            is ChimeAttendeeTileItemBinding -> {
                videoTileView = holder.itemBinding.videoTileView
                holder.itemBinding.attendeeNameView.text =
                    attendeeItem.attendeeName
                holder.itemBinding.signalIndicatorView.setLowVideoSignal(
                    isLowVideoSignal
                )
                holder.itemBinding.signalIndicatorView.setSignalStrength(
                    attendeeItem.signalStrength
                )
                holder.itemBinding.signalIndicatorView.visibility =
                    if (shouldDisplaySignalIndicator) View.VISIBLE else View.GONE
                holder.itemBinding.micView.setImageResource(
                    micImageId
                )
                holder.itemBinding.activeStateHighlight.visibility =
                    if (attendeeItem.isActiveSpeaker) View.VISIBLE else View.GONE
                holder.itemBinding.videoTileView.visibility =
                    if (isVideoActive) View.VISIBLE else View.GONE
                holder.itemBinding.attendeeNameView.visibility =
                    if (shouldHideAttendeeName) View.GONE else View.VISIBLE
                // INVISIBLE rather than GONE keeps the mic icon's space in the layout when
                // unmuted.
                holder.itemBinding.micView.visibility =
                    if (attendeeItem.isMuted) View.VISIBLE else View.INVISIBLE
                holder.itemBinding.attendeeTileBottomShadow.visibility =
                    if (!shouldHideAttendeeName && isVideoActive) View.VISIBLE else View.GONE
                // The top shadow sits behind the signal indicator or mic icon, and only when they
                // overlay video.
                holder.itemBinding.attendeeTileTopShadow.visibility =
                    if (isVideoActive && (shouldDisplaySignalIndicator || attendeeItem.isMuted)) View.VISIBLE else View.GONE
            }
            is ChimeGalleryTileItemBinding -> {
                // Size is recomputed on every bind because being full width depends on the
                // position and on the active-video count.
                val tileSize = getGalleryViewSize(position, isVideoActive)
                holder.itemBinding.galleryTileContainerView.layoutParams!!.width =
                    tileSize.width
                holder.itemBinding.galleryTileContainerView.layoutParams!!.height =
                    tileSize.height

                videoTileView =
                    holder.itemBinding.galleryVideoTileView
                holder.itemBinding.galleryAttendeeNameView.text =
                    attendeeItem.attendeeName
                holder.itemBinding.gallerySignalIndicatorView.setLowVideoSignal(
                    isLowVideoSignal
                )
                holder.itemBinding.gallerySignalIndicatorView.setSignalStrength(
                    attendeeItem.signalStrength
                )
                holder.itemBinding.gallerySignalIndicatorView.visibility =
                    if (shouldDisplaySignalIndicator) View.VISIBLE else View.GONE
                holder.itemBinding.galleryMicViewVideo.setImageResource(
                    micImageId
                )
                holder.itemBinding.galleryMicViewAudio.setImageResource(
                    micImageId
                )
                holder.itemBinding.galleryActiveStateHighlight.visibility =
                    if (attendeeItem.isActiveSpeaker) View.VISIBLE else View.GONE
                holder.itemBinding.galleryVideoTileView.visibility =
                    if (isVideoActive) View.VISIBLE else View.GONE
                holder.itemBinding.galleryAttendeeNameView.visibility =
                    if (shouldHideAttendeeName) View.GONE else View.VISIBLE
                // The gallery tile has two mic views. The one over video shows only when muted;
                // the audio-only one is always visible and shows either the muted or unmuted icon.
                if (isVideoActive) {
                    holder.itemBinding.galleryMicViewVideo.visibility =
                        if (attendeeItem.isMuted) View.VISIBLE else View.INVISIBLE
                    holder.itemBinding.galleryMicViewAudio.visibility =
                        View.INVISIBLE
                } else {
                    holder.itemBinding.galleryMicViewVideo.visibility =
                        View.INVISIBLE
                    holder.itemBinding.galleryMicViewAudio.visibility =
                        View.VISIBLE
                }
                holder.itemBinding.galleryTileBottomShadow.visibility =
                    if (!shouldHideAttendeeName && isVideoActive) View.VISIBLE else View.GONE
                holder.itemBinding.galleryTileTopShadow.visibility =
                    if (isVideoActive && (shouldDisplaySignalIndicator || attendeeItem.isMuted)) View.VISIBLE else View.GONE
            }
        }

        // Both binding branches assign videoTileView, and videoStream is non-null here, so the
        // assertions hold. The content description tells screen-share content apart from camera
        // video.
        if (isVideoActive) {
            viewBinder.bindView(videoTileView!!, videoStream!!)
            if (videoStream.isContent()) {
                videoTileView.contentDescription =
                    AndroidUtil.getString(R.string.chime_screen_share_cd)
            } else if (!videoStream.isContent()) {
                videoTileView.contentDescription =
                    AndroidUtil.getString(R.string.chime_video_view_cd)
            }
        }
    }

    private fun hasActiveSpeakerItem(): Boolean {
        return items.any { it.isActiveSpeaker }
    }

    /**
     * Returns 1 when the attendee's tile is completely on screen, 0 when it is not or the attendee
     * is unknown, and -1 when no item is completely visible. Example: first 0, last 3 and index 5
     * give 0.
     */
    fun getItemVisibility(attendeeId: String): Int {
        val position = items.indexOfFirst { attendeeId == it.attendeeId }
        if (position in items.indices) {
            // The cast relies on getLayoutManager having built a manager matching currentViewType;
            // GridLayoutManager extends LinearLayoutManager, so both offer the find methods.
            val layoutManager = when (currentViewType) {
                ViewType.GALLERY_VIEW -> (parentView.layoutManager as GridLayoutManager)
                ViewType.SPEAKER_VIEW -> (parentView.layoutManager as LinearLayoutManager)
            }
            val first = layoutManager.findFirstCompletelyVisibleItemPosition()
            val last = layoutManager.findLastCompletelyVisibleItemPosition()
            if (first == -1 && last == -1) {
                return -1
            }
            return if (first > position || last < position) 0 else 1
        }
        return 0
    }

    /**
     * Requires an active video, looked up without a priority argument, and the
     * showLargeViewAtPosition rule for the current active-video count and this position.
     */
    private fun isFullWidthItem(position: Int): Boolean {
        // In active-speaker mode the only tile is the active speaker's, as bound.
        val attendeeItem = if (showOnlyActiveSpeaker) items.first { it.isActiveSpeaker } else items[position]
        return viewBinder.findActiveVideo(attendeeItem.attendeeId) != null && showLargeViewAtPosition(viewBinder.getActiveVideoCount(), position)
    }

    /**
     * Example with screen width 1080 and margin 16: a half tile has sideMargin 16 + 8 = 24, width
     * (1080 - 48) / 2 = 516 and, with video, height 438. A full tile has sideMargin 16, width 1048
     * and height 733. Without video the height is WRAP_CONTENT.
     */
    private fun getGalleryViewSize(position: Int, isVideoActive: Boolean): Size {
        val isFullWidthItem = isFullWidthItem(position)
        val spanCount = if (isFullWidthItem) 1 else SPAN_COUNT
        val sideMargin = if (!isFullWidthItem) {
            galleryItemDecoration.margin + galleryItemDecoration.margin / 2
        } else {
            galleryItemDecoration.margin
        }
        val aspectRatio = if (isFullWidthItem) 0.7f else 0.85f
        val width = (AndroidUtil.getScreenWidth() - sideMargin * 2) / spanCount
        val height = if (isVideoActive) (width * aspectRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        return Size(width, height)
    }

    /**
     * Matches a half-width grid tile with video, whatever the position; with the same numbers it
     * is 516 by 438.
     */
    fun getGallerySpeakerViewSize(): Size {
        val sideMargin = galleryItemDecoration.margin + galleryItemDecoration.margin / 2
        val aspectRatio = 0.85f
        val width = (AndroidUtil.getScreenWidth() - sideMargin * 2) / SPAN_COUNT
        return Size(width, (width * aspectRatio).toInt())
    }

    /**
     * The grid scrolls vertically with the span lookup below; any other type gets a horizontal
     * linear strip.
     */
    private fun getLayoutManager(viewType: ViewType): RecyclerView.LayoutManager {
        return when (viewType) {
            ViewType.GALLERY_VIEW -> GridLayoutManager(context, SPAN_COUNT, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = getGalleryLookUp()
            }
            else -> LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * A full-width item takes all SPAN_COUNT spans, so it fills its row alone and the two-column
     * pattern resumes after it.
     */
    private fun getGalleryLookUp() = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when {
                isFullWidthItem(position) -> SPAN_COUNT
                else -> 1
            }
        }
    }

    /**
     * Runs transform and bounds changes together over 250 ms at a constant rate; the same set is
     * reused for every delayed transition.
     */
    private fun getReorderAnimation(): TransitionSet {
        val changeTransform = ChangeTransform().apply {
            duration = 250
        }
        val changeBounds = ChangeBounds().apply {
            duration = 250
        }
        return TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(changeTransform)
            addTransition(changeBounds)
            interpolator = LinearInterpolator()
        }
    }

    /**
     * itemBinding keeps the static type ViewBinding; onBindViewHolder checks its runtime type to
     * choose which views to fill.
     */
    inner class AttendeeHolder(tileItemBinding: ViewBinding) :
        RecyclerView.ViewHolder(tileItemBinding.root), View.OnCreateContextMenuListener {

        val itemBinding: ViewBinding = tileItemBinding
        private var onMenuItemClickListener: MenuItem.OnMenuItemClickListener

        init {
            // Each touch on the tile is passed to a GestureDetector with the default no-op gesture
            // listener, and its result is returned as the touch result.
            val touchListener = object : View.OnTouchListener {
                private val gestureDetector = GestureDetector(
                    tileItemBinding.root.context,
                    GestureDetector.SimpleOnGestureListener()
                )

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return gestureDetector.onTouchEvent(event)
                }
            }

            tileItemBinding.root.setOnTouchListener(touchListener)

            // Registering the holder builds the menu in onCreateContextMenu whenever the tile asks
            // for a context menu.
            tileItemBinding.root.setOnCreateContextMenuListener(this)
            // The attendee is found by the saved id, not by the holder's position, so the action
            // applies to the attendee the menu was built for. If that attendee is gone, no
            // listener method is called. The id is cleared either way, and returning true marks
            // the click handled.
            onMenuItemClickListener = (object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    if (item != null) {
                        items.firstOrNull { it.attendeeId == attendeeIdCreatedContextMenu }
                            ?.let {
                                val attendeeId = it.attendeeId
                                when (item.itemId) {
                                    MUTE_MIC -> {
                                        listener.onMuteMicClicked(attendeeId)
                                    }
                                    DISABLE_CAMERA -> {
                                        listener.onDisableCameraClicked(attendeeId)
                                    }
                                    ASSIGN_MODERATOR_ACCESS -> {
                                        listener.onAssignModeratorClicked(attendeeId)
                                    }
                                    UN_ASSIGN_MODERATOR_ACCESS -> {
                                        listener.onUnAssignModeratorClicked(attendeeId)
                                    }
                                    KICK_USER -> {
                                        listener.onKickUserClicked(attendeeId)
                                    }
                                    PIN_ATTENDEE -> {
                                        listener.onPinAttendeeClicked(attendeeId,true)
                                    }
                                    UNPIN_ATTENDEE -> {
                                        // Unpinning calls onPinAttendeeClicked with only the
                                        // attendee id, whereas pinning passes true.
                                        listener.onPinAttendeeClicked(attendeeId)
                                    }
                                }
                            }
                    }

                    attendeeIdCreatedContextMenu = ""
                    return true
                }
            })
        }

        /**
         * Entries are added only when self is a moderator or owner and the tile is someone else's,
         * in this order: pin or unpin (only with no content share active), mute, camera off,
         * moderator changes, then kick. Example: an owner opening an unmuted moderator with camera
         * video, no content and not a personal meeting gets 5 entries, indexed 0 to 4.
         */
        override fun onCreateContextMenu(
            menu: ContextMenu?,
            v: View?,
            menuInfo: ContextMenu.ContextMenuInfo?
        ) {
            // In active-speaker mode the holder's position does not identify the attendee, so the
            // active speaker is looked up, and no menu is built when there is none.
            val attendeeItem = if (showOnlyActiveSpeaker) items.firstOrNull { it.isActiveSpeaker } ?: return else items[adapterPosition]
            val isPinned = items.firstOrNull { it.attendeeId == attendeeItem.attendeeId  && it.isPinned } != null
            // The id is saved even when no entries end up being added.
            attendeeIdCreatedContextMenu = attendeeItem.attendeeId
            val canMute = selfAttendee.role == UserRole.MODERATOR || selfAttendee.role == UserRole.OWNER
            val activeVideo = viewBinder.findActiveVideo(attendeeItem.attendeeId)
            val canRemoveVideo = activeVideo != null
            val isRemoteContentActive = activeVideo?.isContent() ?: false
            val activeContentCount = viewBinder.getActiveVideoCount(MeetingViewBinder.VideoPriority.CONTENT)
            if (canMute && !attendeeItem.isSelf && menu != null) {
                var menuItemsAdded = 0
                if (activeContentCount == 0) {
                    if (isPinned) {
                        createMenu(menu, UNPIN_ATTENDEE, R.string.chime_meeting_unpin_attendee, adapterPosition, menuItemsAdded)
                    } else {
                        createMenu(menu, PIN_ATTENDEE, R.string.chime_meeting_pin_attendee, adapterPosition, menuItemsAdded)
                    }
                    menuItemsAdded++
                }
                if (!attendeeItem.isMuted) {
                    createMenu(menu, MUTE_MIC, R.string.lbl_mute, adapterPosition, menuItemsAdded)
                    menuItemsAdded++
                }
                if (canRemoveVideo && !isRemoteContentActive) {
                    createMenu(
                        menu,
                        DISABLE_CAMERA,
                        R.string.chime_meeting_switch_off_camera,
                        adapterPosition,
                        menuItemsAdded
                    )
                    menuItemsAdded++
                }
                if (!personalMeeting) {
                    if (selfAttendee.role == UserRole.OWNER && attendeeItem.role == UserRole.MODERATOR) {
                        createMenu(
                            menu,
                            UN_ASSIGN_MODERATOR_ACCESS,
                            R.string.chime_meeting_un_assign_moderator,
                            adapterPosition,
                            menuItemsAdded
                        )
                        menuItemsAdded++
                    }
                    if (attendeeItem.role != UserRole.MODERATOR) {
                        createMenu(
                            menu,
                            ASSIGN_MODERATOR_ACCESS,
                            R.string.chime_meeting_assign_moderator,
                            adapterPosition,
                            menuItemsAdded
                        )
                        menuItemsAdded++
                    }
                }
                createMenu(menu, KICK_USER, R.string.chime_meeting_kick_user, adapterPosition, menuItemsAdded)
            }
        }

        /**
         * The adapter position is the group id and every entry uses order 0. The new entry is
         * fetched back by index, so the caller's counter must equal the number of entries already
         * added.
         */
        private fun createMenu(menu: ContextMenu, id: Int, title: Int, adapterPosition: Int, position: Int) {
            menu.add(adapterPosition, id, 0, title)
            menu.getItem(position).setOnMenuItemClickListener(onMenuItemClickListener)
        }

    }

    /**
     * Horizontal offsets on half tiles total margin + margin/2, the same sideMargin that
     * getGalleryViewSize subtracts, so two tiles plus their offsets fill the width.
     */
    private inner class GalleryItemDecoration : RecyclerView.ItemDecoration() {

        val margin: Int = AndroidUtil.getDimension(R.dimen.chime_meeting_gallery_tile_margin)
        /**
         * Set while offsets are computed for position 0 and read for every later position, so its
         * value follows the last time position 0 was measured.
         */
        var hasFullWidthItem: Boolean = false

        override fun getItemOffsets(outRect: Rect,
                                    view: View,
                                    parent: RecyclerView,
                                    state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val isFullWidthItem = isFullWidthItem(position)
            if (position == 0) {
                hasFullWidthItem = isFullWidthItem
            }

            if (isFullWidthItem) {
                //top margin
                outRect.top = margin
                //bottom margin
                outRect.bottom = margin
                //right margin
                outRect.right = margin
                //left margin
                outRect.left = margin
            } else {
                // With a full-width tile at position 0, half tiles start at 1, so odd positions
                // are the left column. Position 1 gets left margin and right margin/2; position 2
                // gets left margin/2 and right margin.
                if (hasFullWidthItem) {
                    //top margin
                    outRect.top = 0

                    //bottom margin
                    outRect.bottom = margin

                    val isEvenPosition: Boolean = position % 2 == 0

                    //left margin
                    outRect.left = if (isEvenPosition) margin / 2 else margin

                    //right margin
                    outRect.right = if (isEvenPosition) margin else margin / 2
                } else {
                    //top margin
                    outRect.top = when {
                        // Without a full-width tile, positions 0 and 1 form the first row and get
                        // the top margin; later rows rely on the bottom margin of the row above.
                        position == 0 || position == 1 -> margin
                        else -> 0
                    }

                    //bottom margin
                    outRect.bottom = margin

                    val isEvenPosition: Boolean = position % 2 == 0

                    //left margin
                    outRect.left = if (isEvenPosition) margin else margin / 2

                    //right margin
                    outRect.right = if (isEvenPosition) margin / 2 else margin
                }
            }
        }
    }

    /**
     * Every call runs through this Handler on the main looper, and only one position is shown at a
     * time.
     */
    internal inner class DisplayHandler(looper: Looper): Handler(looper) {

        var displayPosition: Int? = null
            private set

        // Hides the indicator again once the display time has passed
        private val displayRunnable = Runnable { cancelDisplay() }

        /**
         * Displays signal strength indicator to both local and remote tiles
         * @param position of item to display indicator
         * @param displayTime time for indicator to be definitelly visible
         */
        fun displayAtPosition(position: Int, displayTime: Long) {
            // Removes the pending hide and clears the old position, which rebinds that tile,
            // before setting the new one. The new position is rebound now and hidden again after
            // displayTime milliseconds.
            removeCallbacks(displayRunnable)
            cancelDisplay()
            displayPosition = position
            postDelayed(displayRunnable, displayTime)
            notifyItemChanged(position)
        }

        /**
         * Hides signal strength indicator from tiles
         */
        fun cancelDisplay() {
            // The field is cleared before the notify so that the rebind sees null; nothing is
            // notified when no position was set.
            displayPosition?.let {
                displayPosition = null
                notifyItemChanged(it)
            }
        }

    }

}
