/*
 * Fetches a meeting's chat messages through the shared ChimeMeetingHandler instance and hands each
 * result to a different ChimeChatStorage callback, while the view reads the stored list back as
 * LiveData. The three fetch methods differ only in where the request starts and which storage
 * method receives the reply: a first load from nextPageStart, an older page from nextPageStart,
 * and newer messages from recentMessageDate. Every failure goes through onError, which passes the
 * status message text to each registered listener.
 */
package cz.dorvezo.softphone.chime.mvxview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import cz.dorvezo.common.viewmvx.BaseObservablePresenterMvx
import cz.dorvezo.softphone.chime.controller.ChatMessages
import cz.dorvezo.softphone.chime.controller.ChimeChatStorage
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler

class ChimeConversationFragmentPresenter(
        lifecycleOwner: LifecycleOwner,
        private val storage: ChimeChatStorage) : BaseObservablePresenterMvx<ChimeConversationFragmentPresenter.Listener>(lifecycleOwner) {

    private val meetingHandler: ChimeMeetingHandler = ChimeMeetingHandler.getInstance()

    private companion object {
        const val chatMessageStoreLimit = 10
    }

    interface Listener {
        fun onError(error: String)
    }

    fun loadMessages(meetingId: Long) {
        // The first load asks storage whether a fetch is needed, given the limit of 10;
        // loadPreviousPage and getRecentMessages send their requests without this check.
        if (storage.shouldLoadMessages(chatMessageStoreLimit)) {
            meetingHandler.getMessages(
                meetingId,
                storage.nextPageStart,
                storage::addMessages,
                ::onError
            )
        }
    }

    fun loadPreviousPage(meetingId: Long) {
        meetingHandler.getMessages(
            meetingId,
            storage.nextPageStart,
            storage::addPreviousPageMessages,
            ::onError
        )
    }

    /**
     * Starts from the newest stored message date rather than a page offset, and passes recent =
     * true so the reply is merged by addRecentMessages.
     */
    fun getRecentMessages(meetingId: Long) {
        meetingHandler.getMessages(
            meetingId,
            storage.recentMessageDate,
            storage::addRecentMessages,
            ::onError,
            recent = true
        )
    }

    fun onError(info: StatusInfo) {
        for (listener in listeners) {
            listener.onError(info.message)
        }
    }

    fun getChatMessages(): LiveData<ChatMessages> = storage.getChatMessages()

    fun clearUnreadMessages() = storage.clearUnreadMessages()

    val isNextPageAvailable get() = storage.isNextPageAvailable

    val newlyAddedMessagesCount get() = storage.newlyAddedMessagesCount
}
