package cz.dorvezo.softphone.chime.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.dorvezo.softphone.chime.data.ChimeChatMessage

/** The meeting's chat as shown, oldest message first. */
class ChatMessages(messages: List<ChimeChatMessage>) : ArrayList<ChimeChatMessage>(messages)

/**
 * The chat of the meeting in progress: the pages loaded from the meeting service and the messages
 * sent and received since, each once.
 */
class ChimeChatStorage {
    private val messages = ArrayList<ChimeChatMessage>()
    private val chatMessages = MutableLiveData(ChatMessages(messages))

    /** Where the page before the loaded ones starts; null before the first page. */
    var nextPageStart: String? = null
        private set
    var isNextPageAvailable = true
        private set
    var newlyAddedMessagesCount = 0
        private set
    var unreadMessagesCount = 0
        private set

    val recentMessageDate get() = messages.lastOrNull()?.timestamp?.toString()

    fun shouldLoadMessages(limit: Int) = isNextPageAvailable && messages.size < limit

    fun getChatMessages(): LiveData<ChatMessages> = chatMessages

    fun addMessages(page: Array<ChimeChatMessage>, pageStart: String, notBefore: String?, recent: Boolean) =
        addPreviousPageMessages(page, pageStart, notBefore, recent)

    fun addPreviousPageMessages(page: Array<ChimeChatMessage>, pageStart: String, notBefore: String?, recent: Boolean) {
        // A page answers the request made with the current start only; a repeated answer is dropped.
        if (notBefore != nextPageStart || !isNextPageAvailable) return
        nextPageStart = pageStart
        isNextPageAvailable = pageStart.isNotEmpty()
        val older = page.filter { message -> messages.none { it.messageId == message.messageId } }
        messages.addAll(0, older)
        changed(older.size)
    }

    fun addRecentMessages(page: Array<ChimeChatMessage>, pageStart: String, notBefore: String?, recent: Boolean) {
        page.forEach { addMessage(it) }
    }

    /** A message sent or received during the meeting; a received one counts as unread. */
    fun addMessage(message: ChimeChatMessage) {
        if (messages.any { it.messageId == message.messageId }) return
        messages.add(message)
        if (!message.mine) unreadMessagesCount++
        changed(1)
    }

    fun clearUnreadMessages() {
        unreadMessagesCount = 0
    }

    private fun changed(added: Int) {
        newlyAddedMessagesCount = added
        chatMessages.value = ChatMessages(messages)
    }
}
