package de.fenvarex.errorclient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One line of a GETLOG answer. The constructor is package-private, so instances are created only
 * within this package.
 */
public class DownloadTurLog {
    private String user, specification;
    private int act, rndnr;
    private long turid, clsid;
    private Date timestamp;

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @return the specification
     */
    public String getSpecification() {
        return specification;
    }

    /**
     * @return the act
     */
    public int getAct() {
        return act;
    }

    /**
     * @return the rndnr
     */
    public int getRndnr() {
        return rndnr;
    }

    /**
     * @return the turid
     */
    public long getTurid() {
        return turid;
    }

    /**
     * @return the clsid
     */
    public long getClsid() {
        return clsid;
    }

    /**
     * @return the timestamp
     */
    public Date getTimestamp() {
        return timestamp;
    }

    DownloadTurLog(String download) {
        // Felder ab Index 1: Benutzer Aktion Spezifikation TurnierID KlassenID Rundennr Datum Uhrzeit
        // "-" steht für einen nicht gesetzten Wert
        String[] stemp = download.split("\\s+");
        user = stemp[1];
        act = Integer.parseInt(stemp[2]);
        // Fields given as "-" keep their defaults: null for specification and 0 for the numbers.
        if (!stemp[3].equals("-")) {
            specification = stemp[3];
        }
        if (!stemp[4].equals("-")) {
            turid = Long.parseLong(stemp[4]);
        }
        if (!stemp[5].equals("-")) {
            clsid = Long.parseLong(stemp[5]);
        }
        if (!stemp[6].equals("-")) {
            rndnr = Integer.parseInt(stemp[6]);
        }
        // The timestamp is parsed in the default time zone, unlike DownloadLogable, which uses
        // UTC. On a parse error it stays null.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timestamp = df.parse(stemp[7] + " " + stemp[8]);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
    }

}
