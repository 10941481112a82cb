package de.fenvarex.turnier.download.watchtur;

import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.watchtur.WatchElement.WatchEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class WatchEntryCollection extends ArrayList<WatchEntry>
{
	private static final long serialVersionUID = 1L;

	public WatchEntryCollection()
	{}

	public WatchEntryCollection(final WatchEntry[] entries)
	{
		for (final WatchEntry we : entries)
			add(we);
	}

	/**
	 * Per aktualisiertem Turnier entsprechend Einträge aktualisieren
	 */
	public void updateInfos(final DownloadTurnier t)
	{
		// Only entries of this tournament are refreshed. If no participant matches the watched
		// start number, watchPlayerInfo keeps its previous value.
		for (int i = 0; i < size(); i++)
			if (get(i).turID == t.getID())
			{
				get(i).turdate = t.getDate();
				get(i).live = t.getLive();
				get(i).turname = t.getName();
				for (final Klasse kl : t.Klassen)
					if (get(i).klNr == kl.getNr())
					{
						get(i).klflag = kl.getFlag();
						get(i).klname = kl.getBezeichnung();
						if (get(i).watchSpielerNr != null)
							for (final TeilnehmerUnit tu : kl.Spieler)
								if (tu.Startnr == get(i).watchSpielerNr)
									get(i).watchPlayerInfo = kl.getArt().isPair() ? tu.GetNamenString(" - ") : tu.Teamname;
						// nur die erste passende Klasse wird übernommen
						break;
					}
			}
	}

	/**
	 * Liefert Turniernamen für eine Turnier-ID
	 */
	public String getTurName(final long id)
	{
		// Returns the first matching entry's name, or "" when the tournament is not watched.
		for (final WatchEntry we : this)
			if (we.turID == id)
				return we.turname;
		return "";
	}

	/**
	 * Liefert Klassennamen für Turnier-ID und Klassennummer
	 */
	public String getKlName(final long turid, final int klnr)
	{
		for (final WatchEntry we : this)
			if (we.turID == turid && we.klNr == klnr)
				return we.klname;
		return "";
	}

	/**
	 * Entfernt die Einträge für eine Klasse
	 */
	public void removeEntries(final long turid, final int klnr)
	{
		// Iterating backwards keeps the indices still to be visited valid after remove(i) shifts
		// later elements left.
		for (int i = size() - 1; i >= 0; i--)
			if (get(i).turID == turid && get(i).klNr == klnr)
				remove(i);
	}

	/**
	 * Entfernt den Watch-Eintrag für einen Platz
	 */
	public void removeEntryForPlace(final long turid, final int klnr, final int place)
	{
		// The null check must come first, because comparing a null watchPlace with an int would
		// throw while unboxing. Because of the break, only the last matching entry is removed.
		for (int i = size() - 1; i >= 0; i--)
			if (get(i).turID == turid && get(i).klNr == klnr && get(i).watchPlace != null && get(i).watchPlace == place)
			{
				remove(i);
				break;
			}
	}

	/**
	 * Entfernt den Watch-Eintrag für einen Spieler
	 */
	public void removeEntryForPlayer(final long turid, final int klnr, final int player)
	{
		for (int i = size() - 1; i >= 0; i--)
			if (get(i).turID == turid && get(i).klNr == klnr && get(i).watchSpielerNr != null && get(i).watchSpielerNr == player)
			{
				remove(i);
				break;
			}
	}

	/**
	 * Liefert die IDs aller zu beobachtenden Turniere
	 */
	public List<Long> getTurIDs()
	{
		// The TreeSet drops duplicate IDs and returns them in ascending order.
		final Set<Long> turids = new TreeSet<>();
		for (final WatchEntry we : this)
			turids.add(we.turID);
		return new ArrayList<>(turids);
	}

	/**
	 * Liefert die Nummern der beobachteten Klassen eines Turniers
	 */
	public List<Integer> getKlassennummern(final long turid)
	{
		final Set<Integer> klnr = new TreeSet<>();
		for (final WatchEntry we : this)
			if (we.turID == turid)
				klnr.add(we.klNr);
		return new ArrayList<>(klnr);
	}

	/**
	 * Liefert die Einträge für ein Turnier
	 */
	public List<WatchEntry> getForTur(final long turid)
	{
		// This is a new list, but it holds the same entry objects as this collection.
		final List<WatchEntry> rets = new ArrayList<>();
		for (final WatchEntry we : this)
			if (we.turID == turid)
				rets.add(we);
		return rets;
	}

	/**
	 * Liefert die Einträge für eine Klasse
	 */
	public List<WatchEntry> getForTur(final long turid, final int klnr)
	{
		final List<WatchEntry> rets = new ArrayList<>();
		for (final WatchEntry we : this)
			if (we.turID == turid && we.klNr == klnr)
				rets.add(we);
		return rets;
	}

	/**
	 * Prüft ob ein WatchEntry für einen Platz existiert
	 */
	public boolean hasWatchEntryWithPlace(final long turid, final int klnr, final int place)
	{
		for (final WatchEntry we : this)
			if (we.turID == turid && we.klNr == klnr && we.watchPlace != null && we.watchPlace == place)
				return true;
		return false;
	}

	/**
	 * Prüft ob ein WatchEntry für einen Spieler existiert
	 */
	public boolean hasWatchEntryWithPlayer(final long turid, final int klnr, final int pairnr)
	{
		for (final WatchEntry we : this)
			if (we.turID == turid && we.klNr == klnr && we.watchSpielerNr != null && we.watchSpielerNr == pairnr)
				return true;
		return false;
	}

	/**
	 * Liefert die WatchEntry als Map mit TurID:KlNr-Keys, wobei die entsprechenden KlNr-Entries in einer Liste gespeichert sind
	 */
	public Map<String, List<WatchEntry>> getMap()
	{
		// Keys join the IDs with a colon; for example turID 42 and klNr 3 give "42:3". Each list
		// keeps collection order, but key order is unspecified.
		final Map<String, List<WatchEntry>> sortedEntries = new HashMap<>();
		for (final WatchEntry w : this)
		{
			if (!sortedEntries.containsKey(w.turID + ":" + w.klNr))
				sortedEntries.put(w.turID + ":" + w.klNr, new ArrayList<WatchEntry>());
			sortedEntries.get(w.turID + ":" + w.klNr).add(w);
		}
		return sortedEntries;
	}
}
