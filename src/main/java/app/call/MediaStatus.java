/*
 * Value sent to CallManager by CallController.publishStatus, carrying an enabled flag.
 */
package app.call;

public class MediaStatus
{
	public boolean enabled;

	public MediaStatus(String sessionId, boolean enabled) {
		this.enabled = enabled;
	}
}
