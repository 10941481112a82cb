/*
 * Supplies ConnectionManager instances along with a default socket-backed implementation.
 * DefaultConnector.init opens a plain or TLS socket, sets its read timeout and wraps its streams
 * in a UTF-8 auto-flushing writer and a buffered reader. readLine and println then work through
 * those wrappers, and the other methods forward to the socket. init must run first, because the
 * fields start out null.
 */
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

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public interface ConnectionManagerFactory {

    public ConnectionManager getConnManager();

    class DefaultConnector extends ConnectionManager {

        protected Socket Anschluss = null;
        protected PrintWriter writer;
        protected BufferedReader reader;
        protected InputStreamReader PortReader;

        DefaultConnector() {
        }

        @Override
        public void init(String server, int port, boolean SSL, int timeout)
                throws UnknownHostException, IOException {

            if (SSL == true) {
                SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                SSLSocket sslsocket = (SSLSocket) sslsocketfactory.createSocket(server, port);
                // Bounds each blocking read in milliseconds; 0 means wait indefinitely.
                sslsocket.setSoTimeout(timeout);
                SSLParameters sslParams = sslsocket.getSSLParameters();
                // Enables hostname verification against the server certificate, which the default
                // factory does not do on its own.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                sslsocket.setSSLParameters(sslParams);
                // Forces the handshake here so certificate or hostname failures surface from init
                // rather than on the first read or write.
                sslsocket.startHandshake();

                // Autoflush is true, so each println reaches the server immediately.
                writer = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(sslsocket.getOutputStream(), StandardCharsets.UTF_8)), true);

                PortReader = new java.io.InputStreamReader(sslsocket.getInputStream(), StandardCharsets.UTF_8);
                reader = new BufferedReader(PortReader);
                Anschluss = sslsocket;

            // Initialize socket not using SSL
            } else  {
                // The constructor connects with no connect timeout; setSoTimeout below only limits
                // later reads.
                Anschluss = new Socket(server,port);
                Anschluss.setSoTimeout(timeout);
                writer = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(Anschluss.getOutputStream(), StandardCharsets.UTF_8)), true);
                PortReader = new java.io.InputStreamReader(Anschluss.getInputStream(), StandardCharsets.UTF_8);
                reader = new BufferedReader(PortReader);
            }
        }
        @Override
        public void closeConn() throws IOException {
            Anschluss.close();
        }

        @Override
        public String readLine() throws IOException {
            // Returns null once the peer closes the stream; throws SocketTimeoutException when no
            // line arrives within the timeout.
            return reader.readLine();
        }

        @Override
        public void println(String s) {
            writer.println(s);
        }

        @Override
        public boolean isConnected() {
            return Anschluss.isConnected();
        }

        @Override
        public boolean isClosed() {
            return Anschluss.isClosed();
        }

        @Override
        public void closeConnSafely() {
            try {
                // Sends END ALL before closing; any exception, including one from a
                // never-initialized socket, is discarded.
                println("END ALL");
                closeConn();
            } catch (Exception f) {
            }
        }

        @Override
        public void setTimeout(int i) {
            try {
                // On failure only a stack trace is printed, and the previous timeout stays in
                // effect.
                Anschluss.setSoTimeout(i);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }
}
