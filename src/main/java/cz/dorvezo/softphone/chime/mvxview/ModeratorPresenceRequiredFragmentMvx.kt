package cz.dorvezo.softphone.chime.mvxview

import cz.dorvezo.common.viewmvx.ObservableViewMvx

/**
 * Shown while a meeting waits for its moderator; the user may give up, and chooses whether to
 * join muted.
 */
interface ModeratorPresenceRequiredFragmentMvx : ObservableViewMvx<ModeratorPresenceRequiredFragmentMvx.Listener> {

    interface Listener {
        fun onCancelClicked()
    }

    /**
     * Reflects the user's choice on this screen at the moment of the call.
     */
    fun shouldJoinAsMuted(): Boolean
}
