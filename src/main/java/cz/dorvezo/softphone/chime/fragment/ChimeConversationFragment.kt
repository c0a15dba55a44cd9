package cz.dorvezo.softphone.chime.fragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The meeting's chat sheet (argument Long "meeting_id"). Issue 14 (chat) fills it in; the meeting
 * screen only opens it.
 */
class ChimeConversationFragment : BottomSheetDialogFragment()
