/*
 * Abstract contract for a line-based text connection; subclasses supply opening, reading, writing,
 * timeouts and closing.
 */
package de.fenvarex;

import java.io.IOException;
import java.net.UnknownHostException;

public abstract class ConnectionManager {

    /**
     * Package-private login flag, false until setIsLoggedIn(true); none of the connection methods
     * change it.
     */
    private boolean loggedin = false;

    public abstract void init(String server, int port, boolean SSL, int timeout) throws UnknownHostException, IOException;

    public abstract void closeConn() throws IOException;

    public abstract void closeConnSafely();

    public abstract String readLine() throws IOException;

    public abstract void println(String s);

    public abstract boolean isConnected();

    public abstract boolean isClosed();

    public abstract void setTimeout(int i);

    boolean isLoggedIn() {
        return  loggedin;
    };

    void setIsLoggedIn(boolean b) {
        loggedin = b;
    };

}
