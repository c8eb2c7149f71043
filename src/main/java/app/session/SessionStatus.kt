/*
 * Three session states, each mapped to a presence status, with BACKGROUND mapping to AWAY.
 */
package app.session

import app.otr.PresenceStatus

enum class SessionStatus {
	ACTIVE, INACTIVE, BACKGROUND;

	fun toPresence(): PresenceStatus {
		return when (this) {
			ACTIVE -> PresenceStatus.ACTIVE
			BACKGROUND -> PresenceStatus.AWAY
			INACTIVE -> PresenceStatus.INACTIVE
		}
	}
}
