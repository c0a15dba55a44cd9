/*
 * Shows the participants in a vertical list and routes every button to all listeners by
 * attendeeId. refreshData decides from the list itself whether the user moderates, since the self
 * entry must have a role other than ATTENDEE. The inner adapter reads that flag, the isPersonal
 * flag and the video tiles fixed at construction whenever it binds a row. Rows rebind their click
 * handlers on each bind, so a recycled row always acts on its current attendee.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.adapter.ChimeBaseAdapter
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoCollectionTile
import cz.dorvezo.softphone.chime.role.UserRole
import cz.dorvezo.softphone.chime.utils.getLayoutManager

/**
 * The participants sheet: each attendee with their role and mic; an owner or moderator gets the
 * controls on the others (mute, turn off a running camera, remove, make or revoke a moderator,
 * this not in a personal room).
 */
class MeetingParticipantsFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    private val videoTileStates: Collection<VideoCollectionTile>,
    private val isPersonal: Boolean
) : BaseObservableViewMvx<MeetingParticipantsFragmentViewMvx.Listener>(), MeetingParticipantsFragmentViewMvx {

    private val titleView: TextView
    private val muteAllView: View
    private val adapter: ParticipantsAdapter

    /**
     * Mute all is wired here but shown only after refreshData finds the user moderating.
     */
    init {
        rootView = inflater.inflate(R.layout.chime_meeting_participants, container, false)
        titleView = rootView.findViewById(R.id.participants_title)
        muteAllView = rootView.findViewById(R.id.mute_all_view)
        muteAllView.setOnClickListener { listeners.forEach { it.onMuteAllClicked() } }
        rootView.findViewById<View>(R.id.cancel_view).setOnClickListener { listeners.forEach { it.onCancelClicked() } }
        adapter = ParticipantsAdapter()
        rootView.findViewById<RecyclerView>(R.id.participants_view).let {
            it.layoutManager = context.getLayoutManager(RecyclerView.VERTICAL)
            it.adapter = adapter
        }
    }

    override fun refreshData(attendees: List<RosterAttendee>) {
        titleView.text = getString(R.string.chime_meeting_participants, attendees.size)
        // For example, if the self entry is a MODERATOR, controls appear; if it is an ATTENDEE, or
        // the list has no self entry, they stay hidden.
        adapter.moderating = attendees.any { it.isSelf && it.role != UserRole.ATTENDEE }
        muteAllView.visibility = if (adapter.moderating) View.VISIBLE else View.GONE
        // The adapter's moderating flag is set before the data, so rows bound by this refresh
        // already see it.
        adapter.refreshData(attendees)
    }

    private fun getString(resId: Int, vararg args: Any) = context.getString(resId, *args)

    private inner class ParticipantsAdapter : ChimeBaseAdapter<RosterAttendee>(context) {
        var moderating = false

        // The row has no generated binding, so the lambda wraps it to satisfy ViewBinding's root.
        override fun createBinding(parent: ViewGroup): ViewBinding {
            val row = LayoutInflater.from(context).inflate(R.layout.chime_participant_item, parent, false)
            return ViewBinding { row }
        }

        override fun bind(binding: ViewBinding, position: Int) {
            val attendee = items[position]
            val row = binding.root
            val role = when (attendee.role) {
                UserRole.OWNER -> getString(R.string.chime_role_owner)
                UserRole.MODERATOR -> getString(R.string.chime_role_moderator)
                UserRole.ATTENDEE -> null
            }
            // ATTENDEE gets the bare name; an owner or moderator gets the name formatted with the
            // role text, and the muted wrapper then goes around that result.
            val name = if (role == null) attendee.attendeeName else getString(R.string.chime_meeting_participant_role, attendee.attendeeName, role)
            row.findViewById<TextView>(R.id.participant_name).text =
                if (attendee.isMuted) getString(R.string.chime_meeting_participant_muted, name) else name
            row.findViewById<View>(R.id.participant_controls).visibility =
                if (moderating && !attendee.isSelf) View.VISIBLE else View.GONE
            val id = attendee.attendeeId
            row.findViewById<View>(R.id.participant_mute).apply {
                // Hidden for someone already muted, since this button only mutes.
                visibility = if (attendee.isMuted) View.GONE else View.VISIBLE
                setOnClickListener { listeners.forEach { it.onMicClicked(id) } }
            }
            row.findViewById<View>(R.id.participant_camera_off).apply {
                // Shown only while the attendee has an active camera tile; content tiles do not
                // count. The tile collection is the one given at construction.
                visibility = if (videoTileStates.any { it.attendeeId == id && it.isActive() && !it.isContent() }) View.VISIBLE else View.GONE
                setOnClickListener { listeners.forEach { it.onVideoClicked(id) } }
            }
            row.findViewById<View>(R.id.participant_kick).setOnClickListener { listeners.forEach { it.onKickAttendeeClicked(id) } }
            row.findViewById<Button>(R.id.participant_moderator).apply {
                // Hidden in a personal room and for the owner, whose role cannot be changed here.
                visibility = if (isPersonal || attendee.role == UserRole.OWNER) View.GONE else View.VISIBLE
                if (attendee.role == UserRole.MODERATOR) {
                    setText(R.string.chime_meeting_un_assign_moderator)
                    setOnClickListener { listeners.forEach { it.onRevokeModeratorClicked(id) } }
                } else {
                    setText(R.string.chime_meeting_assign_moderator)
                    setOnClickListener { listeners.forEach { it.onMakeModeratorClicked(id) } }
                }
            }
        }
    }
}
