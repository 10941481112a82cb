/*
 * Static helpers that each open a server connection via connect(), send one text command (GETLOG,
 * DELETE ERR, GETERR or GETERRFILE), read the line-based reply and close the connection again
 * before returning or throwing. Replies starting with OK are followed by payload lines up to a
 * line starting with END; getLogs turns each into a DownloadTurLog and getErrors into a
 * DownloadLogable via getFromDB. Failures are mapped onto the DBV exceptions: a missing
 * connection, I/O problems and unexpected runtime errors become DBVConnectionException, while
 * server refusals become DBVResponseException or DBVPermissionException.
 */
package de.fenvarex.errorclient;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVException;
import de.fenvarex.DBVPermissionException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Error-Client für serverseitig gespeicherte Fehlermeldungen und Logs
 *
 *
 */
public final class DBVErrorClient extends DBVClient {
    /**
     * Private so the class is only used through its static methods.
     */
    private DBVErrorClient() {
        // Never called
    }

    /**
     * @param turid TurnierID
     * @param user Nutzer, der bestimmte Aktionen ausgeführt hat
     * @param mindate Frühestens ausgeführt
     * @param maxdate Spätestens ausgeführt
     * @param act ID der Aktion
     * @param specification Beschreibung der Aktion
     * @return alle den angegebenen Kriterien entsprechenden Logs
     */
    public static DownloadTurLog[] getLogs(Long turid, String user, Date mindate, Date maxdate, Integer act, String specification) {
        ConnectionManager connector = connect();
        // A null connector or one that reports not connected skips straight to the "Keine
        // Verbindung möglich" exception at the end.
        if (connector != null && connector.isConnected()) {
            try {
                // Abfrage mit den gesetzten Filtern zusammenstellen
                String query = "GETLOG";
                // Each non-null filter appends a space-separated KEY=value token; with all
                // arguments null only the bare GETLOG is sent, e.g. turid 7 and act 3 give "GETLOG
                // TURID=7 ACT=3".
                if (turid != null) {
                    query += " TURID=" + turid;
                }
                if (user != null) {
                    query += " USER=" + user;
                }
                // Dates are sent at minute precision and wrapped in quotes because the formatted
                // value contains a space.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                if (mindate != null) {
                    query += " MINDATE=\"" + df.format(mindate) + "\"";
                }
                if (maxdate != null) {
                    query += " MAXDATE=\"" + df.format(maxdate) + "\"";
                }
                if (act != null) {
                    query += " ACT=" + act;
                }
                if (specification != null) {
                    query += " SPECIFICATION=" + specification;
                }
                connector.println(query);
                String k = connector.readLine();
                // If a read yields null, startsWith throws NullPointerException, which the catch
                // below reports as a communication error.
                if (k.startsWith("OK")) {
                        // Lese alle Nachrichten aus
                    final ArrayList<String> initarr = new ArrayList<>();
                    // Lines are buffered before parsing so the connection is closed before any
                    // DownloadTurLog constructor runs; a parse failure then surfaces through the
                    // generic Exception handler as DBVConnectionException.
                    for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
                        initarr.add(k);
                    }
                    connector.closeConn();
                    List<DownloadTurLog> re = new ArrayList<>();
                    for (String s : initarr) {
                        re.add(new DownloadTurLog(s));
                    }
                    return re.toArray(new DownloadTurLog[0]);
                } else {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            } catch (final DBVException le) {
                throw le;
            } catch (final IOException le) {
                throw new DBVConnectionException(le);
            } catch (final NullPointerException le) {
                throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
            } catch (final Exception le) {
                throw new DBVConnectionException(le);
            }
        } else {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
    }

    /**
     * Löscht das angegebene Log
     * @param ID zu löschende ID
     */
    public static void deleteLog(long ID) {
        ConnectionManager connector = connect();
        if (connector != null && connector.isConnected()) {
            connector.println("DELETE ERR " + ID);
            String ret = "";
            try {
                // The inner finally closes the connection even when reading the reply fails, and
                // the reply is evaluated only after the connection is closed.
                try {
                    ret = connector.readLine();
                } finally {
                    connector.closeConn();
                }
            } catch (final IOException le) {
                throw new DBVConnectionException(le);
            } catch (final NullPointerException le) {
                throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
            } catch (final Exception le) {
                throw new DBVConnectionException(le);
            }
            if (ret.equals("OK")) {
                return;
            } else if (ret.contains("PERMISSION") || ret.contains("NOT LOGGED IN")) {
                throw new DBVPermissionException("Keine Berechtigung");
            }
            else {
                throw new DBVResponseException(ret);
            }
        }
        else {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
    }
    /**
     * Ruft alle Fehler vom Server ab
     * @return alle Fehler des Servers
     */
    public static DownloadLogable[] getErrors() {
        ConnectionManager connector = connect();
        if (connector != null && connector.isConnected()) {
            try {
                connector.println("GETERR");
                String k = connector.readLine();
                if (k.startsWith("OK")) {
                        // Lese alle Nachrichten aus
                    final ArrayList<String> initarr = new ArrayList<>();
                    // Same OK ... END framing as getLogs; each buffered line is converted with
                    // DownloadLogable.getFromDB after the connection is closed.
                    for (k = connector.readLine(); !k.startsWith("END"); k = connector.readLine()) {
                        initarr.add(k);
                    }
                    connector.closeConn();
                    List<DownloadLogable> re = new ArrayList<>();
                    for (String s : initarr) {
                        re.add(DownloadLogable.getFromDB(s));
                    }
                    return re.toArray(new DownloadLogable[0]);
                } else {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            } catch (final DBVException le) {
                throw le;
            } catch (final IOException le) {
                throw new DBVConnectionException(le);
            } catch (final NullPointerException le) {
                throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
            } catch (final Exception le) {
                throw new DBVConnectionException(le);
            }
        } else {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
    }

    /**
     * Liest das Fehlerlog des Servers aus
     *
     * @return (unstringified) Ausgabedatei
     */
    public static String getErrorLog()
    {
        ConnectionManager connector = connect();
        if (connector!=null&&connector.isConnected()) {
            try {
                connector.println("GETERRFILE");
                String k = connector.readLine();
                    if (k.startsWith("OK")) {
                        // The whole log arrives as one stringified line, followed by the END line,
                        // which is read only to consume it and then ignored.
                        String ret = connector.readLine();
                        k=connector.readLine(); // Das "END"
                        connector.closeConn();
                        return unstringify(ret);
                    } else {
                        connector.closeConn();
                        // Unlike the other methods, any non-OK reply here is reported as
                        // DBVPermissionException carrying the server's text.
                        throw new DBVPermissionException(k);
                    }
            } catch (final DBVException le) {
                    throw le;
                } catch (final IOException le) {
                    throw new DBVConnectionException(le);
                } catch (final NullPointerException le) {
                    throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
                } catch (final Exception le) {
                throw new DBVConnectionException(le);
            }
        } else {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
    }
}
