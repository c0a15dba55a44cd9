package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx
import cz.dorvezo.softphone.chime.data.ChimeChatMessage

/** The meeting's chat sheet. */
interface ChimeConversationFragmentViewMvx : ObservableViewMvx<ChimeConversationFragmentViewMvx.Listener> {

    interface Listener {
        fun onBottomSheetCollapsed()
        fun onSendMessageClicked(message: String)
        /**
         * Asked when the user reaches the oldest message shown.
         */
        fun onLoadPreviousPage()
    }

    /** Fits the sheet to the screen; once the sheet is shown. */
    fun updateSize()

    /**
     * messages is the whole list shown, and newAddedItemSize counts the ones added by this update.
     */
    fun updateDataChanged(messages: List<ChimeChatMessage>, nextPageAvailable: Boolean, newAddedItemSize: Int)

    fun isNextPageAvailable(): Boolean
}
