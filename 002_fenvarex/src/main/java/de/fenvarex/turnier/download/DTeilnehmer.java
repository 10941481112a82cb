/*
 * Participant type of the download package that adds only a JSON form and extra constructors to
 * Teilnehmer.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.Teilnehmer;

import java.io.Serializable;

public class DTeilnehmer extends Teilnehmer implements Serializable
{
	private static final long serialVersionUID = 1L;

	int brdcount = 0;
	public DTeilnehmer() { }
	
	/**
	 * Name is escaped, DBV_Nr is written as a quoted string without escaping, and CP as a raw
	 * value.
	 */
	public String GetJSON()
	{
		return "{\"Name\":\""+DBVClient.escapeJSON(Name)+"\",\"DBVNr\":\""+DBV_Nr+"\",\"CP\":"+CP+"}";
	}

    public DTeilnehmer(String DBVNr)
    {
        super(DBVNr);
    }

    public DTeilnehmer(String name, String dbv, String cp) {
        super(name, dbv, cp);
    }

    public DTeilnehmer(String name, String dbv, boolean gast) {
        super(name, dbv, gast);
    }
}
