/*
 * Shows the meeting's chat in a bottom sheet and sends new messages. The presenter is made in
 * onCreate over the controller's shared chat storage, so it exists before onCreateView observes
 * its message list and starts the first load. Each change to that list clears the unread count and
 * redraws the view. Sending takes three steps in order: store the message locally so it shows at
 * once, broadcast it to the attendees, then save it through the meeting handler. A failed save
 * only shows a toast, and the message stays in storage.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.data.ChimeChatMessage
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.mvxview.ChimeConversationFragmentPresenter
import cz.dorvezo.softphone.chime.mvxview.ChimeConversationFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeConversationFragmentViewMvxImpl
import java.util.UUID

/**
 * The chat of the meeting (argument "meeting_id"): the messages kept by the meeting service, page
 * by page back, and those of the meeting since. A message sent goes to the attendees as a data
 * message and is saved through the meeting service.
 */
class ChimeConversationFragment : BottomSheetDialogFragment(), ChimeConversationFragmentViewMvx.Listener,
    ChimeConversationFragmentPresenter.Listener {

    private val meetingController = MeetingController.getInstance()
    private lateinit var presenter: ChimeConversationFragmentPresenter
    private lateinit var viewMvx: ChimeConversationFragmentViewMvx
    /**
     * Stays 0 until onCreate reads the argument; Bundle.getLong also gives 0 when the argument is
     * missing.
     */
    private var meetingId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ChimeBottomSheetDialogTheme)
        meetingId = requireArguments().getLong("meeting_id")
        presenter = ChimeConversationFragmentPresenter(this, meetingController.chatStorage)
        presenter.registerListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewMvx = ChimeConversationFragmentViewMvxImpl(inflater, container,
            { meetingController.currentRosterMap[it]?.attendeeName ?: "" }, presenter.isNextPageAvailable)
        viewMvx.registerListener(this)
        presenter.getChatMessages().observe(viewLifecycleOwner) {
            // The chat is open while this runs, so every list change counts as read.
            presenter.clearUnreadMessages()
            viewMvx.updateDataChanged(it, presenter.isNextPageAvailable, presenter.newlyAddedMessagesCount)
        }
        presenter.loadMessages(meetingId)
        return viewMvx.rootView
    }

    override fun onStart() {
        super.onStart()
        viewMvx.updateSize()
    }

    override fun onBottomSheetCollapsed() = dismiss()

    override fun onSendMessageClicked(message: String) {
        // A random UUID is the message id. The sender id is empty when the controller has no self
        // attendee id, and the time comes from the device clock.
        val chatMessage = ChimeChatMessage(UUID.randomUUID().toString(), meetingController.selfAttendeeId ?: "",
            message, System.currentTimeMillis(), true)
        meetingController.chatStorage.addMessage(chatMessage)
        meetingController.dataMessageHandler.sendChatMessage(chatMessage)
        ChimeMeetingHandler.getInstance().saveMessage(meetingId, chatMessage) { _, info ->
            if (!info.success) onError(info.message)
        }
    }

    override fun onLoadPreviousPage() {
        // The view's own flag keeps the list from asking past the last page.
        if (viewMvx.isNextPageAvailable()) presenter.loadPreviousPage(meetingId)
    }

    override fun onError(error: String) = AndroidUtil.toast(true, error)
}
