package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.data.VideoCollectionTile

/**
 * The participants sheet's view. Issue 14 (participants) builds it; until then it is empty.
 */
@Suppress("UNUSED_PARAMETER")
class MeetingParticipantsFragmentViewMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    videoTileStates: Collection<VideoCollectionTile>,
    isPersonal: Boolean
) : BaseObservableViewMvx<MeetingParticipantsFragmentViewMvx.Listener>(), MeetingParticipantsFragmentViewMvx {

    init {
        rootView = LinearLayout(inflater.context)
    }

    override fun refreshData(attendees: List<RosterAttendee>) {
    }
}
