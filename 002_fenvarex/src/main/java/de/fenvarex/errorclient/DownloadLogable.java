/*
 * Parses one GETERR reply line into an error record, filling the inherited DBVLogable fields plus
 * the ID, client interface, dbvnr and a UTC timestamp declared here.
 */
package de.fenvarex.errorclient;

import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.DBVLogable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Datenstruktur zur Übertragung von Fehlerlog-Daten
 *
 *
 */
public class DownloadLogable extends DBVLogable {
    public long ID;
    public DBVClient.Interface interf = null;
    public int dbvnr;
    public Date timestamp;

    /**
     * The placeholder "-" maps to -100 so an unset field still fits a primitive; any other text
     * must be a decimal number or NumberFormatException propagates.
     */
    private static int getDBInfo(String s) {
        if (s.equals("-")) {
            return -100;
        } else {
            return Integer.parseInt(s);
        }
    }

    private static Long getLongDBInfo(String s) {
        if (s.equals("-")) {
            return -100L;
        } else {
            return Long.parseLong(s);
        }
    }

    /**
     * Liest den String aus, der bei GETERR zurückgegeben wurde
     *
     * @param s String, der bei GETERR zurückgegeben wurde
     * @return Konstruiertes Objekt
     */
    public static DownloadLogable getFromDB(String s) {
        // Splitting on quotes with limit -1 keeps empty pieces: piece 0 holds the
        // whitespace-separated fields (token 0 is skipped), piece 1 the user message, piece 2 the
        // gap between the quoted parts.
        String[] anf = s.split("\"", -1);
        String[] spl = anf[0].split("\\s+");
        final DownloadLogable t = new DownloadLogable();
        t.ID = Long.parseLong(spl[1]);
        t.dbvnr = Integer.parseInt(spl[2]);
        t.type = DBVError.ErrorType.getFromDBInt(Integer.parseInt(spl[3]));
        t.parsespec = DBVLogable.ParseType.getFromDB(spl[4]);
        t.turnierID = getLongDBInfo(spl[5]);
        t.kl = getDBInfo(spl[6]);
        t.rnd = getDBInfo(spl[7]);
        t.arg = getDBInfo(spl[8]);
        t.arg2 = getDBInfo(spl[9]);
        t.interf = DBVClient.Interface.fromString(spl[10]);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // On a ParseException the stack trace is printed and timestamp stays null.
            t.timestamp = df.parse(spl[11] + " " + spl[12]);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        t.usermessage = DBVClient.unstringify(anf[1]);
        t.message = "";
        // Pieces from 3 up to the last are rejoined with quotes so quotes inside the message
        // survive; for the tail "a"b" the pieces a, b and an empty one give a"b" and dropping the
        // final quote yields a"b.
        for (int i = 3; i < anf.length - 1; i++) {
            t.message += anf[i] + "\"";
        }
        if (t.message.length() > 0) {
            t.message = DBVClient.unstringify(t.message.substring(0, t.message.length() - 1));
        }
        return t;
    }

}
