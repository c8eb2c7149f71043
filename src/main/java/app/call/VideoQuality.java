/*
 * Capture presets that LocalMediaManager.getCaptureSize turns into frame sizes; 480P is that
 * class's default.
 */
package app.call;

public enum VideoQuality
{
	QUALITY_240P,
	QUALITY_480P,
	QUALITY_720P
}
