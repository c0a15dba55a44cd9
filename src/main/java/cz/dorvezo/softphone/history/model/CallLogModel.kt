package cz.dorvezo.softphone.history.model

import cz.dorvezo.libsoftphone.event.RemoteUser
import cz.dorvezo.libsoftphone.event.StreamParty

interface CallLogModel {
    val count: Int

    fun getStreamParty(position: Int): StreamParty
    fun getLastDialAccount(position: Int): String?
    fun getRemoteUserAtPosition(position: Int): RemoteUser
}
