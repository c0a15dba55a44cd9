package cz.dorvezo.softphone.chime.fragment

import androidx.fragment.app.Fragment

/**
 * The meeting's details over the meeting screen (in its meeting_info_view). Issue 14 (meeting
 * info) fills it in; the meeting screen only puts it up and takes it down.
 */
class MeetingInfoFragment : Fragment()
