/*
 * Keeps one main-thread Handler and one Runnable that posts itself again after each run. onStart
 * posts the first run RETRY_MS later, and onStop removes it, so retries happen only while the
 * dialog is started. Each run passes the meeting id from the arguments and the current mute choice
 * to the parent's joinMeeting.
 */
package cz.dorvezo.softphone.chime.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cz.dorvezo.softphone.chime.mvxview.ModeratorPresenceRequiredFragmentMvx
import cz.dorvezo.softphone.chime.mvxview.ModeratorPresenceRequiredFragmentMvxImpl

/**
 * Shown by the meetings home while the meeting waits for its moderator: it asks the home to join
 * again every few seconds, with the user's join-as-muted choice, until the home enters the meeting
 * or the user cancels.
 */
class ModeratorPresenceRequiredFragment : DialogFragment(), ModeratorPresenceRequiredFragmentMvx.Listener {

    /**
     * Assigned in onCreateView. retry reads it, and onStart, which first posts retry, runs after
     * the view is created.
     */
    private lateinit var viewMvx: ModeratorPresenceRequiredFragmentMvx
    private val handler = Handler(Looper.getMainLooper())
    private val retry = object : Runnable {
        override fun run() {
            (parentFragment as? ChimeHomeFragment)?.joinMeeting(requireArguments().getLong(MEETING_ID), viewMvx.shouldJoinAsMuted())
            // Posts itself again every time. If started at time 0, joins are asked for at 3 s, 6
            // s, 9 s and so on, until onStop removes the callback.
            handler.postDelayed(this, RETRY_MS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The arguments set only the initial mute state; each retry reads whatever the view shows
        // at that moment.
        viewMvx = ModeratorPresenceRequiredFragmentMvxImpl(inflater, container, requireArguments().getBoolean(JOIN_AS_MUTED))
        viewMvx.registerListener(this)
        return viewMvx.rootView
    }

    override fun onStart() {
        super.onStart()
        handler.postDelayed(retry, RETRY_MS)
    }

    override fun onStop() {
        // Removed before super.onStop, so no retry runs once the dialog has stopped. A later
        // onStart waits the full delay again.
        handler.removeCallbacks(retry)
        super.onStop()
    }

    override fun onCancelClicked() {
        dismiss()
    }

    companion object {
        const val TAG = "ModeratorPresenceRequiredFragment"
        private const val MEETING_ID = "meeting_id"
        private const val JOIN_AS_MUTED = "join_as_muted"
        const val RETRY_MS = 3000L

        /**
         * The argument keys are private, so callers build the dialog through this factory.
         */
        fun newInstance(meetingId: Long, joinAsMuted: Boolean) = ModeratorPresenceRequiredFragment().apply {
            arguments = bundleOf(MEETING_ID to meetingId, JOIN_AS_MUTED to joinAsMuted)
        }
    }
}
