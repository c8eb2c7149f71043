package app.xmpp.net;

import app.stream.ElementBuilder;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import java.io.IOException;
import java.net.Socket;

/**
 * Stream closer for graceful stream termination
 */
public class StreamCloser extends Thread {

	public Socket socket;

	public XmppConnection connection;

	public StreamCloser(XmppConnection connection, Socket socket) {
		this.connection = connection;
		this.socket = socket;
	}

	@Override
	public void run() {
		// The closing tag is sent only while a writer exists and the socket is open; in every case
		// the socket is still closed below.
		if(connection.writer != null && socket != null && !socket.isClosed()) {
			connection.closing = true;

			// Wait for the outgoing queue to finish, maximum 3 sec
			try {
				int i = 0;
				// Polls every 100 ms and gives up after 30 rounds, so the wait is at most about 3
				// seconds even if the queue never empties.
				while (connection.outgoing.size() != 0) {
					Thread.sleep(100);
					if (++i >= 30) break;
				}

				// Interrupts and write errors are swallowed so the socket close below always runs.
				connection.sendElement(ElementBuilder.create("stream:stream"));
			} catch (IOException | InterruptedException e) {
			}
		}

		try {
			if(socket != null) socket.close();
		} catch (IOException e) {
			// Do nothing. We only want to be sure to close the socket.
		}
	}
}
