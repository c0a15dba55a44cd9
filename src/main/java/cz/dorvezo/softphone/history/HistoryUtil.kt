package cz.dorvezo.softphone.history

import cz.dorvezo.libsoftphone.data.DialActionSet
import cz.dorvezo.libsoftphone.event.StreamParty

object HistoryUtil {
    @JvmStatic
    fun performCallAction(party: StreamParty, accountId: String?, das: DialActionSet) {
    }
}
