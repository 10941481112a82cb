/*
 * Holds one card-play record of a tournament, built from a CAR line of the download protocol by
 * getByDownload and turned back into JSON by GetJSON, with records ordered by their counter.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Klasse für ein Kartenspiel
 */

public class CardPlay implements Serializable, Comparable<CardPlay>
{
    private static final long serialVersionUID = 1L;
    public int Durchgang;
    public int boardID; // so im Turnier
    public int pNrN; // Spielbeschreibung ist nur relativ zur Nord-Position im Spiel
    public int counter;
    public String bemerkungen;
    public String play;
    public long Klasse;

    
    String GetJSON(ScoringType.Scoreart sc)
    {
    	return "{\"Play\":\""+play.replace("T","10")+"\",\"Bemerkungen\":\""+DBVClient.escapeJSON(bemerkungen)+"\"}";
    }
    
    @Override
    public int compareTo(CardPlay other)
    {
    	// Orders ascending by counter: counter 3 against 5 yields -2, so the play with counter 3
    	// sorts first.
    	return ((this.counter)-(other.counter));
    }
    
    
    // CAR KLASSE Runde tisch Nord Count "play" "rem"
    // T wird als 10 übertragen
    protected static Pattern downloadPattern = Pattern.compile("^CAR (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) "
			+ "\"((?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?,(?:[AWR]{0,2}![SHDC](?:10|[AKQJT\\d]))?)\" \"([^\\\\\"]*)\"");

    /**
     * liest Spiel aus einem Download-Strings
     */

    public static CardPlay getByDownload(String cur)
    {
        CardPlay ret = new CardPlay();
        Matcher m = downloadPattern.matcher(cur);

        // The line must match downloadPattern; if find() fails, the following group() calls throw
        // IllegalStateException.
        m.find();

        ret.Klasse = Long.parseLong(m.group(1));
        ret.Durchgang = Integer.parseInt(m.group(2));
        ret.boardID = Integer.parseInt(m.group(3));
        ret.pNrN = Integer.parseInt(m.group(4));
        ret.counter = Integer.parseInt(m.group(5));

        // The play holds four comma-separated card slots, each possibly empty; T can only stand
        // for a rank here, so "!SA,!HT,," becomes "!SA,!H10,,".
        ret.play = m.group(6).replace("T","10");

        ret.bemerkungen = DBVClient.unstringify(m.group(7));

        return ret;
    }
}
