package de.fenvarex.client.mp;

import java.io.Serializable;

/**
 * Klasse, die eine Liste der MPTitle repräsentiert.
 *
 */
public class MPTitleList
		extends
		MPRankList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private MPTitle title;

	/**
	 * Erzeugt ein Objekt von MPTitleList.
	 * @param t Titel, dem die Liste zugehört.
	 */
	public MPTitleList(MPTitle t)
	{
		// The title only labels the list. Entries and places come from MPRankList.
		title = t;
	}

	/**
	 * Gibt zurück, welcher Titel durch die Liste repräsentiert wird.
	 * 
	 * @return Der Titel der Liste.
	 */
	public MPTitle getMPTitle()
	{
		return title;
	}
}
