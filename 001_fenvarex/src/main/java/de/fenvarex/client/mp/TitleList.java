package de.fenvarex.client.mp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Klasse, die die Liste der Titelinhaberinnen und Titelinhaber enthält.
 *
 */
public class TitleList
		implements
		Iterable<TitleOwner>
{
	private class MyIterator
			implements
			Iterator<TitleOwner>
	{

		int indx = 0;

		@Override
		public boolean hasNext()
		{
			if (indx < list.size()) return true;
			return false;
		}

		@Override
		public TitleOwner next()
		{
			TitleOwner ret = list.get(indx);
			indx++;
			return ret;
		}
	}

	private List<TitleOwner> list = new ArrayList<TitleOwner>();

	void add(TitleOwner l)
	{
		list.add(l);
	}

	/**
	 * This assumes the list is sorted by numrank, so that equal values are adjacent. For numranks
	 * 5, 7, 7, 9 the result is "1.", "2.-3.", "2.-3.", "4.".
	 */
	void calcPlaces()
	{
		for (int i = 0; i < list.size(); i++)
		{
			int share = 1;
			while (share + i < list.size()
					&& list.get(i + share).getNumRank() == list.get(i).getNumRank())
				share++;
			if (share != 1)
			{
				for (int j = 0; j < share; j++)
					list.get(i + j).setRank((i + 1) + ".-" + (i + share) + ".");
				// Skips the rest of the tie group, which has already been labelled.
				i += (share - 1);
			} else list.get(i).setRank((i + 1) + ".");
		}
	}

	/**
	 * Gibt die Anzahl der Inhaber/Inhaberinnen zurück.
	 * @return Anzahl der Inhaber/Inhaberinnen.
	 */
	public int getSize()
	{
		return list.size();
	}

	/**
	 * Gibt die Inhaberin/den Inhaber an der angegebenen Stelle zurück.
	 * @param index Index, der kleiner als getSize() sein muss.
	 * @return Die abgerufene Inhaberin/Der abgerufene Inhaber.
	 */
	public TitleOwner get(int index)
	{
		return list.get(index);
	}

	@Override
	public Iterator<TitleOwner> iterator()
	{
		return new MyIterator();
	}
}
