/*
 * Chat bottom sheet that lists meeting messages in a RecyclerView and reports send, cancel and
 * load-older-page actions to its listeners. A global layout listener compares the window's full
 * height with the visible frame to detect the soft keyboard, then resizes both the sheet's peek
 * height and the root view. updateSize must run once the root view sits in a CoordinatorLayout
 * with a BottomSheetBehavior; until then bottomSheetBehavior is null and only the root view's
 * height changes. updateDataChanged refreshes the adapter, scrolls to keep the reader's place, and
 * then signals the scroll listener that loading has finished.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeConversationBinding
import cz.dorvezo.softphone.chime.adapter.ChimeBaseAdapter
import cz.dorvezo.softphone.chime.adapter.ChimeConversationAdapter
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.utils.ListItemDecoration
import cz.dorvezo.softphone.chime.utils.RecyclerViewScrollListener
import cz.dorvezo.softphone.chime.utils.getLayoutManager

class ChimeConversationFragmentViewMvxImpl(inflater: LayoutInflater,
                                           container: ViewGroup?,
                                           getAttendeeName: (String) -> String,
                                           nextPageAvailable: Boolean
) : BaseObservableViewMvx<ChimeConversationFragmentViewMvx.Listener>(),
        ChimeConversationFragmentViewMvx,
        ChimeBaseAdapter.Listener{

    private var bottomSheetBehavior : BottomSheetBehavior<View>? = null
    private val chimeConversationBinding: ChimeConversationBinding
    private val conversationAdapter: ChimeConversationAdapter
    private val scrollListener: RecyclerViewScrollListener
    /**
     * Pixel threshold: a gap between screen height and visible frame larger than this is taken as
     * an open keyboard.
     */
    private val threshHold = AndroidUtil.getDimension(R.dimen.chime_meeting_keyboard_visible_thresh_hold)
    /**
     * Starts at -1 so the first layout pass, whose difference is normally zero or more, always
     * applies a size.
     */
    private var oldDifference = -1
    private var isNextPageAvailable = nextPageAvailable
    init {
        chimeConversationBinding = ChimeConversationBinding.inflate(inflater, container, false)
        rootView = chimeConversationBinding.root
        // Resize the sheet when the soft keyboard is shown or hidden
        chimeConversationBinding.root.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = chimeConversationBinding.root.rootView.height
            // Example with a 200 px threshold: screen 2000, visible 1200 gives 800, so the sheet
            // becomes 1200 tall; visible 1900 gives 100, so the default three-quarter height is
            // used.
            val difference = screenHeight-r.height()
            // Resizing sets layout params and causes another layout pass, so this check keeps the
            // same size from being reapplied on every pass.
            if (difference != oldDifference) {
                if (difference > threshHold) {
                    updateViewSize(bottomSheetBehavior,r.height())
                } else {
                    updateViewSize(bottomSheetBehavior)
                }
            }
            oldDifference = difference
        }

        // Scrolling notifies listeners through onLoadPreviousPage; the paired loadingComplete()
        // call comes in updateDataChanged after the new data arrives.
        scrollListener = RecyclerViewScrollListener { loadPreviousPage() }
        conversationAdapter = ChimeConversationAdapter(context, getAttendeeName, this)
        chimeConversationBinding.conversationListView.addOnScrollListener(scrollListener)
        chimeConversationBinding.conversationListView.layoutManager = context.getLayoutManager(RecyclerView.VERTICAL)
        chimeConversationBinding.conversationListView.isNestedScrollingEnabled = false
        chimeConversationBinding.conversationListView.addItemDecoration(
            ListItemDecoration(top = AndroidUtil.getDimension(R.dimen.chime_meeting_chat_message_item_top_margin))
        )
        chimeConversationBinding.conversationListView.adapter = conversationAdapter
        chimeConversationBinding.cancelView.setOnClickListener {
            for (listener in listeners) {
                listener.onBottomSheetCollapsed()
            }
        }
        chimeConversationBinding.sendMessageView.setOnClickListener { onSendMessageClicked() }
    }

    override fun updateSize(){
        // Assumes the parent is a View with CoordinatorLayout.LayoutParams, otherwise the cast
        // throws.
        bottomSheetBehavior = ((rootView.parent as View).layoutParams as CoordinatorLayout.LayoutParams)
            .behavior as BottomSheetBehavior<View>?
        updateViewSize(bottomSheetBehavior)
        // With dragging off, the sheet is closed through the cancel view, which notifies
        // listeners.
        bottomSheetBehavior?.isDraggable = false
    }

    override fun updateDataChanged(messages: List<ChimeChatMessage>, nextPageAvailable: Boolean, newAddedItemSize: Int) {
        this.isNextPageAvailable = nextPageAvailable
        conversationAdapter.refreshData(messages)
        // Must run after refreshData so the scroll offset counts the newly added items.
        scrollListToPosition(newAddedItemSize)
        scrollListener.loadingComplete()
    }

    override fun isNextPageAvailable() = isNextPageAvailable

    private fun updateViewSize(bottomSheetBehavior: BottomSheetBehavior<View>?, height: Int = 0) {
        // Example: height 0 on a 1920 px screen gives a peek height of 1440.
        val peekHeight = if (height > 0) { height } else (AndroidUtil.getScreenHeight() * 3) / 4
        bottomSheetBehavior?.peekHeight = peekHeight
        updateViewSize(peekHeight)
    }

    private fun updateViewSize(height: Int) {
        val params = rootView.layoutParams
        params.height = height
        rootView.layoutParams = params
    }

    private fun onSendMessageClicked() {
        // The text is read before the field is cleared, and it is sent to listeners even when
        // empty.
        val message = chimeConversationBinding.composeMessageView.text.toString()
        chimeConversationBinding.composeMessageView.text.clear()

        for (listener in listeners) {
            listener.onSendMessageClicked(message)
        }
    }

    private fun loadPreviousPage() {
        for (listener in listeners) {
            listener.onLoadPreviousPage()
        }
    }

    private fun scrollListToPosition(scrollTo: Int) {
        // -1 when no item is visible, such as with an empty list: the first page then scrolls to its last item.
        val lastPos = (chimeConversationBinding.conversationListView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // Example: last visible item 9 with 5 newly added items scrolls to 14.
        val scrollToPos = lastPos + scrollTo
        // Posting delays the scroll until after the pending layout of the refreshed adapter.
        chimeConversationBinding.conversationListView.post {
            chimeConversationBinding.conversationListView.scrollToPosition(scrollToPos)
            return@post
        }
    }
}
