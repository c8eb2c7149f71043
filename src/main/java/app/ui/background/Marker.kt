package app.ui.background

/**
 * Told by SecurityLevelPreference when the user has chosen a security level on the slider (mark)
 * and when the slider's background colour changes (setToolbarColor).
 */
interface Marker
{
    fun mark(level: Int)

    fun setToolbarColor(color: Int)
}
