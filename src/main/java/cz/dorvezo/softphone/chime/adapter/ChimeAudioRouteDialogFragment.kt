/*
 * Builds a single-choice dialog of the meeting controller's audio routes, with the active one
 * checked. A tap reports the chosen index to the hosting activity when it implements Listener,
 * then closes the dialog. The controller defaults to the MeetingController singleton unless a
 * different one is set beforehand.
 */
package cz.dorvezo.softphone.chime.adapter

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.utils.getAudioDeviceName
import cz.dorvezo.util.ViewUtil

/**
 * Picks one of the audio routes (shown when there are more than two); the activity showing it is
 * the Listener and hears the index of the route picked.
 */
class ChimeAudioRouteDialogFragment : DialogFragment() {

    interface Listener {
        fun onAudioRouteChangeRequest(index: Int)
    }

    private var audioRouteController: MeetingController = MeetingController.getInstance()

    fun setAudioRouteController(controller: MeetingController) {
        // Must be called before the dialog is created to take effect, since onCreateDialog reads
        // the routes then.
        audioRouteController = controller
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val routes = audioRouteController.getAudioRoutes()
        // indexOf gives -1 when the active route is not listed, and then no item starts checked.
        val active = routes.indexOf(audioRouteController.getActiveAudioRoute())
        val names = routes.map { it.getAudioDeviceName() }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.chime_meeting_choose_audio_route)
            .setSingleChoiceItems(names, active) { dialog, which ->
                (activity as? Listener)?.onAudioRouteChangeRequest(which)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .also { ViewUtil.setDialogShowListener(it) }
    }
}
