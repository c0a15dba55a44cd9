/*
 * Builds the room details view from the controller's current meetingRoom value and listens to it.
 * A copy tap puts the given text on the clipboard and shows a short notice. Cancel goes to the
 * nearest parent fragment, or the activity, that implements OnCancelListener.
 */
package cz.dorvezo.softphone.chime.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.softphone.chime.controller.MeetingController
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.OnCancelListener
import cz.dorvezo.softphone.chime.mvxview.MeetingInfoFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.MeetingInfoFragmentViewMvxImpl

/** The meeting room's details over the meeting screen; copy puts a detail on the clipboard. */
class MeetingInfoFragment : Fragment(), MeetingInfoFragmentViewMvx.Listener, ClientFragment<OnCancelListener> {

    /**
     * The parent chain is searched again on each call. It returns null when neither a parent
     * fragment nor the activity implements OnCancelListener, and cancel is then dropped.
     */
    override fun getParentInterface(): OnCancelListener? = getParentInterface(OnCancelListener::class.java, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The room value is read once, when the view is created.
        val viewMvx = MeetingInfoFragmentViewMvxImpl(inflater, container, MeetingController.getInstance().meetingRoom.value)
        viewMvx.registerListener(this)
        return viewMvx.rootView
    }

    override fun onIconClicked(text: String) {
        // The clip has a null label and holds the text exactly as given.
        AndroidUtil.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(null, text))
        AndroidUtil.toast(false, R.string.chime_meeting_info_copied)
    }

    override fun onCancelClicked() {
        // The Boolean saying whether cancel was consumed is ignored here.
        getParentInterface()?.onCancelClicked()
    }
}
