/*
 * Rewrites an SDP so the ISAC payload type is listed first in the audio m-line, keeping the other
 * payload types in their order. The description is split on CRLF, scanned for the audio m-line and
 * an ISAC rtpmap, and rejoined with CRLF after every line, the last included.
 */
package app.call;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.SessionDescription;

/**
 * Class for modifying SDP to prefer iSAC, a wideband codec.
 */
public class IsacSdpFilter
{
	public IsacSdpFilter() { }

	public SessionDescription preferIsac(SessionDescription sdp) {
		SessionDescription.Type type = sdp.type;

		String sdpDescription = sdp.description;
		String[] lines = sdpDescription.split("\r\n");

		int mLineIndex = -1;
		String isac16kRtpMap = null;
		Pattern isac16kPattern =
				Pattern.compile("^a=rtpmap:(\\d+) " + "ISAC" + "(/\\d+)+[\r]?$");

		// Stops as soon as both an audio m-line and an ISAC payload number have been seen. If
		// either is missing, the original text is returned in a new SessionDescription.
		for (int i = 0; i < lines.length && (mLineIndex == -1 || isac16kRtpMap == null); ++i) {
			if (lines[i].startsWith("m=audio ")) {
				mLineIndex = i;
				continue;
			}

			Matcher isac16kMatcher = isac16kPattern.matcher(lines[i]);
			if (isac16kMatcher.matches())
				isac16kRtpMap = isac16kMatcher.group(1);
		}

		// Example: "m=audio 9 RTP/SAVPF 111 103" with "a=rtpmap:103 ISAC/16000" becomes "m=audio 9
		// RTP/SAVPF 103 111"; the old 103 entry is skipped so it is not listed twice.
		if (mLineIndex != -1 && isac16kRtpMap != null) {
			String[] origLineParts = lines[mLineIndex].split(" ");

			// The format of the m-line is "m=<media> <port> <proto> <fmt> ...".
			int start = 3;
			// An m-line with only media, port and proto has no formats to reorder and is kept as
			// it is.
			if (origLineParts.length > start) {
				StringBuilder newMLine = new StringBuilder();

				int pos = 0;
				newMLine.append(origLineParts[pos++]).append(" ");
				newMLine.append(origLineParts[pos++]).append(" ");
				newMLine.append(origLineParts[pos++]).append(" ");
				newMLine.append(isac16kRtpMap);

				for (; pos < origLineParts.length; pos++)
					if (!origLineParts[pos].equals(isac16kRtpMap)) {
						newMLine.append(" ").append(origLineParts[pos]);
					}

				lines[mLineIndex] = newMLine.toString();
			}

			StringBuilder newSdpDescription = new StringBuilder();
			for (String line : lines)
				newSdpDescription.append(line).append("\r\n");

			sdpDescription = newSdpDescription.toString();
		}

		return new SessionDescription(type, sdpDescription);
	}
}
