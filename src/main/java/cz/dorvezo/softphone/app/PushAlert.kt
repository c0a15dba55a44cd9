/*
 * Turns an alert name and a push message into a displayable alert. The alert name is looked up as
 * a string resource. If a resource is found, the AlertType matching the name decides which push
 * data field fills the resource's format argument. Otherwise the raw name itself becomes the
 * message with type DEFAULT. In every case the push data map and the message priority are stored
 * as they are. Missing contact or account fields make parse throw instead of returning an alert.
 */
package cz.dorvezo.softphone.app

import com.google.firebase.messaging.RemoteMessage
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.ali.Log
import cz.dorvezo.libsoftphone.event.StreamParty

class PushAlert private constructor(
    val type: AlertType,
    val message: String,
    val data: Map<String, String>,
    val priority: Int
) {
    /**
     * Prefers "s" and falls back to "s_elsewhere"; it is null when neither key is present.
     */
    val selector: String?
        get() = if (data["s"] != null) data["s"] else data["s_elsewhere"]

    enum class AlertType(val type: String) {

        CALL_MISSED(
            type = "incoming_call_missed"
        ),
        CALL_ANSWERED_ELSEWHERE(
            type = "incoming_call_answered_elsewhere"
        ),
        ACCOUNT_EXPIRED(
            type = "push_account_expired"
        ),
        DEFAULT(
            type = "default"
        );

        companion object {

            /**
             * Linear search over entries by type string; an unmatched name such as "foo" yields
             * DEFAULT instead of failing.
             */
            fun from(alert: String): AlertType {
                entries.forEach { value ->
                    if (value.type == alert) {
                        return value
                    }
                }
                return DEFAULT
            }
        }
    }
    companion object {
        private val LOG = Log(PushAlert::class.java)

        fun parse(
            alert: String,
            message: RemoteMessage
        ): PushAlert {
            // A result of 0 is treated as no resource with that name, which sends parse to the
            // external-alert branch.
            val alertTextId = AndroidUtil.getStringResIdByName(alert)
            val pushData = message.data
            val priority = message.priority
            return if (alertTextId != 0) {
                when (AlertType.from(alert)) {
                    AlertType.CALL_MISSED -> {
                        PushAlert(
                            type = AlertType.CALL_MISSED,
                            message = AndroidUtil.getString(
                                alertTextId,
                                parseContactName(pushData)
                            ),
                            data = pushData,
                            priority = priority,
                        )
                    }

                    AlertType.CALL_ANSWERED_ELSEWHERE -> {
                        PushAlert(
                            type = AlertType.CALL_ANSWERED_ELSEWHERE,
                            message = AndroidUtil.getString(
                                alertTextId,
                                parseContactName(pushData)
                            ),
                            data = pushData,
                            priority = priority,
                        )
                    }

                    AlertType.ACCOUNT_EXPIRED -> {
                        PushAlert(
                            type = AlertType.ACCOUNT_EXPIRED,
                            message = AndroidUtil.getString(
                                alertTextId,
                                parseAccountName(pushData)
                            ),
                            data = pushData,
                            priority = priority,
                        )
                    }

                    else -> {
                        // Reached only for DEFAULT, that is a name with a resource but no other
                        // matching type, so the text is read without format arguments.
                        PushAlert(
                            AlertType.DEFAULT,
                            AndroidUtil.getString(alertTextId),
                            pushData,
                            priority
                        )
                    }
                }
            } else {
                LOG.debug("External alert resource : $alert")
                // The alert name is used verbatim as the message text.
                PushAlert(AlertType.DEFAULT, alert, pushData, priority)
            }
        }

        /**
         * Throws IllegalArgumentException when "c" is missing or empty, and the exception leaves
         * parse uncaught.
         */
        private fun parseContactName(data: Map<String, String>): String {
            val remote = data["c"]
            if (remote.isNullOrEmpty()) {
                throw IllegalArgumentException("Missing remote contact name in push data map.")
            }

            // Keeps the part before the first '@', so "1234@host" gives "1234"; a value without
            // '@' is kept whole.
            var displayName = remote.substringBefore('@')
            val contact = StreamParty()
            contact.setCurrentTransportUri(displayName)
            contact.match(null)
            // A non-empty display name found by the StreamParty match replaces the trimmed
            // transport value; otherwise that value is returned.
            if (!contact.displayName.isNullOrEmpty()) {
                displayName = contact.displayName!!
            }
            return displayName
        }

        private fun parseAccountName(data: Map<String, String>): String {
            val account = data["account"]
            // Missing or empty "account" throws, which aborts parse for ACCOUNT_EXPIRED alerts.
            if (account.isNullOrEmpty()) {
                throw IllegalArgumentException("Missing account name in push data map.")
            }
            return account
        }
    }
}
