package de.fenvarex.client.mp;

import de.fenvarex.DBVClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repräsentiert eine Inhaberin/einen Inhaber von Titeln.
 *
 */

public class TitleOwner
{
	/**
	 * Numerischer Rang in der Liste
	 */
	private int numrank;

	/**
	 * Anzahl der Titel.
	 */
	private int titles;
	
	/**
	 * DBV Nr. des Spielers.
	 */
	private int dbvnr;

	/**
	 * Name des Spielers.
	 */
	private String name;

	/**
	 * Rang in der Liste.
	 */
	private String rank;

	/*
	 * Regex-Pattern für eine Zeile der Titelliste.
	 */
	private static Pattern DOWNLOADPATTERN = Pattern.compile("(\\d+) (\\d+) (\\d+) \"(.*)\"");

	/**
	 * Erzeugt eine Inhaberin/einen Inhaber aus einer vom Server geladenen Zeile.
	 * 
	 * @param s Zeile, wie sie vom Server heruntergeladen wurde.
	 * @return Instanz der Inhaberin/des Inhabers.
	 */
	static TitleOwner getByString(String s)
	{
		// The line format is DBV number, numeric rank, title count, then the quoted name. The
		// greedy match takes the name up to the last quote.
		Matcher m = DOWNLOADPATTERN.matcher(s);
		// The result of find() is not checked, so a non-matching line makes group() throw
		// IllegalStateException.
		m.find();
		TitleOwner ret = new TitleOwner();
		ret.setDBVNr(Integer.parseInt(m.group(1)));
		// Group 3 is the title count and group 2 the numeric rank, so the setter order differs
		// from the field order in the line.
		ret.setTitles(Integer.parseInt(m.group(3)));
		ret.setNumRank(Integer.parseInt(m.group(2)));
		ret.setName(DBVClient.unstringify(m.group(4)));
		return ret;
	}

	/**
	 * Gibt die DBV-Nr. des Inhabers/der Inhaberin zurück.
	 * @return DBV Nr. des Inhabers oder der Inhaberin.
	 */
	public int getDBVNr()
	{
		return dbvnr;
	}

	public void setDBVNr(int dbvnr)
	{
		this.dbvnr = dbvnr;
	}

	/**
	 * Gibt die Anzahl der Titel zurück.
	 * @return Anzahl der Titel.
	 */
	public int getTitles()
	{
		return titles;
	}

	public void setTitles(int titles)
	{
		this.titles = titles;
	}

	/**
	 * Gibt den Namen des Inhabers/der Inhaberin zurück.
	 * @return Name des Inhabers/der Inhaberin.
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gibt den Rang in der Liste zurück.<BR>
	 * Wenn es keinen geteilten Platz gibt, so ist der String so aufgebaut: 1.<BR>
	 * Wenn sich mehrere den Platz teilen, dann so: 1.-2.<BR>
	 * 
	 * @return Stellung in der Liste.
	 */
	public String getRank()
	{
		// This stays null until TitleList.calcPlaces has run. Its numbering comes from list
		// position; numrank is only used to detect ties.
		return rank;
	}

	public void setRank(String rank)
	{
		this.rank = rank;
	}

	/**
	 * Gibt den numerischen Rang zurück.
	 * @return numerischer Rang
	 */
	public int getNumRank()
	{
		return numrank;
	}

	public void setNumRank(int numrank)
	{
		this.numrank = numrank;
	}
}
