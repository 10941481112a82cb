package de.fenvarex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ConnectionManager {

	@FunctionalInterface
	public static interface ConnectionNotifier {

		/**
		 * This is called whenever a line was printed to the socket and whenever a
		 * line arrives from the bridgeclub.
		 *
		 * @param s is the text transferred from or to the bridgeclub.
		 */
		void processed(String s);
	};

	private boolean loggedin = false;
	protected ConnectionNotifier readNotifier = null;
	protected ConnectionNotifier printNotifier = null;
	/** Netzwerkverbindung mit dem Server. */
	protected Socket Anschluss = null;
	/** Datenstrom des Verbindungsports. */
	protected java.io.PrintWriter writer;
	protected java.io.BufferedReader reader;
	protected java.io.InputStreamReader PortReader;
	protected static final Pattern LOGINPATTERN = Pattern.compile("LOGIN (\\S+) \\S+");

	public void init(String server, int port, boolean SSL, int timeout)
			throws UnknownHostException, IOException, NoSuchAlgorithmException {
		if (SSL) {
			final SSLSocketFactory sslsocketfactory = SSLContext.getDefault().getSocketFactory();
			final SSLSocket sslsocket = (SSLSocket) sslsocketfactory.createSocket(server, port);
			// Set before the handshake, so the handshake is also bounded by the timeout; 0 means
			// wait forever.
			sslsocket.setSoTimeout(timeout); // SSL-Verbindung aufbauen
			final SSLParameters sslparams = sslsocket.getSSLParameters();
			// Makes the handshake check that the certificate matches the server name; without it,
			// any trusted certificate would be accepted.
			sslparams.setEndpointIdentificationAlgorithm("HTTPS");
			sslsocket.setSSLParameters(sslparams);
			sslsocket.startHandshake();
			// Autoflush is on, so every println reaches the socket at once.
			this.writer = new PrintWriter(
					new BufferedWriter(new OutputStreamWriter(sslsocket.getOutputStream(), StandardCharsets.UTF_8)),
					true);
			this.PortReader = new InputStreamReader(sslsocket.getInputStream(), StandardCharsets.UTF_8);
			this.reader = new BufferedReader(this.PortReader);
			this.Anschluss = sslsocket;
		} else {
			// Im folgenden wird der Anschluss initialisiert
			this.Anschluss = new Socket(server, port);
			this.Anschluss.setSoTimeout(timeout);
			this.writer = new PrintWriter(
					new BufferedWriter(
							new OutputStreamWriter(this.Anschluss.getOutputStream(), StandardCharsets.UTF_8)),
					true);
			this.PortReader = new InputStreamReader(this.Anschluss.getInputStream(), StandardCharsets.UTF_8);
			this.reader = new BufferedReader(this.PortReader);
		}
	}

	public void closeConn() throws IOException {
		this.Anschluss.close();
	}

	public String readLine() throws IOException {
		// r is null at end of stream, and the notifier receives that null too.
		String r = this.reader.readLine();
		if (this.readNotifier != null) {
			// Notifier failures are only printed, so they never interrupt reading or writing.
			try {
				this.readNotifier.processed(r);
			} catch (Throwable t) {
				System.err.println(t); // TODO there should be a propper logging framework.
			}
		}
		return r;
	}

	public void println(String s) {
		if (this.printNotifier != null) {
			try {
				// Only the first "LOGIN <name> <secret>" in the line is masked, and only in what
				// the notifier sees. For example, "LOGIN bob pw1" is reported as "LOGIN bob ***",
				// while the unmasked line is what gets sent.
				this.printNotifier.processed(LOGINPATTERN.matcher(s).replaceFirst("LOGIN $1 ***"));
			} catch (Throwable t) {
				System.err.println(t); // TODO there should be a propper logging framework.
			}
		}
		this.writer.println(s);
	}

	public boolean isConnected() {
		// Stays true after closing; use isClosed for that.
		return this.Anschluss.isConnected();
	}

	public boolean isClosed() {
		return this.Anschluss.isClosed();
	}

	public void closeConnSafely() {
		try {
			// "END ALL" goes out before the socket closes; before init, either call throws and the
			// exception is swallowed.
			this.println("END ALL");
			this.closeConn();
		} catch (Exception e) {
			// ignored: the connection may not have been established.
		}
	}

	public void setTimeout(int t) {
		try {
			this.Anschluss.setSoTimeout(t);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a ConnectionNotifier that is called whenever a line is read from the
	 * bridgeclub.
	 * It is useful when you want to debug the thing.
	 *
	 * @param read - a ConnectionNotifier reference or null to disable this feature.
	 */
	public void setReadNotifier(ConnectionNotifier read) {
		this.readNotifier = read;
	}

	/**
	 * Same as above, but ConnectionNotifier is called whenever a line is written to
	 * the bridegeclub instead.
	 *
	 */
	public void setPrintNotifier(ConnectionNotifier read) {
		this.printNotifier = read;
	}

	boolean isLoggedIn() {
		return loggedin;
	}

	void setIsLoggedIn(boolean b) {
		this.loggedin = b;
	}

}
