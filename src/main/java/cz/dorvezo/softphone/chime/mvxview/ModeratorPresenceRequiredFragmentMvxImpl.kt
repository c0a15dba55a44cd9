/*
 * Shows the screen for a meeting that needs a moderator present, with a join-as-muted checkbox
 * seeded from the constructor and a cancel view that notifies every registered listener.
 * shouldJoinAsMuted reads the checkbox live, so callers get the user's latest toggle, not the
 * initial value.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.databinding.ModeratorPresenceRequiredViewBinding

class ModeratorPresenceRequiredFragmentMvxImpl(
    inflater: LayoutInflater,
    container: ViewGroup?,
    joinAsMuted: Boolean,
) : BaseObservableViewMvx<ModeratorPresenceRequiredFragmentMvx.Listener>(), ModeratorPresenceRequiredFragmentMvx {
    private val moderatorPresenceRequired: ModeratorPresenceRequiredViewBinding

    init {
        moderatorPresenceRequired = ModeratorPresenceRequiredViewBinding.inflate(inflater, container, false)
        rootView = moderatorPresenceRequired.root

        moderatorPresenceRequired.joinAsMuted.apply {
            isChecked = joinAsMuted
        }

        moderatorPresenceRequired.cancelMeetingView.apply {
            setOnClickListener {
                listeners.forEach { it.onCancelClicked() }
            }
        }
    }

    override fun shouldJoinAsMuted(): Boolean = moderatorPresenceRequired.joinAsMuted.isChecked
}
