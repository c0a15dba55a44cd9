package cz.dorvezo.softphone.history.data

import cz.dorvezo.libsoftphone.event.CallEvent

/**
 * Which calls the history list shows; each is named in the history sources by its [key].
 */
enum class EventHistoryFilter(val key: String) {
    ALL("all"),
    MISSED("missed"),
    RECORDED("recorded");

    fun matches(event: CallEvent): Boolean = when (this) {
        ALL -> true
        MISSED -> event.isMissed
        RECORDED -> event.isRecorded
    }

    companion object {
        /** The filter a history source names, or null for one this app does not know. */
        @JvmStatic
        fun from(key: String): EventHistoryFilter? = entries.firstOrNull { it.key == key }

        /** The filter's id as a menu item id; never 0, which menus take for "none". */
        @JvmStatic
        fun getId(filter: EventHistoryFilter): Int = filter.ordinal + 1

        /**
         * Any unknown id, 0 included, falls back to ALL: 1 is ALL, 2 is MISSED, 3 is RECORDED.
         */
        @JvmStatic
        fun fromId(id: Int): EventHistoryFilter = entries.getOrElse(id - 1) { ALL }
    }
}
