/*
 * Keeps a static list of predefined categories built from downloaded lines, and sends every static
 * lookup to PredefinedKategorie while that list is empty. createPredefinedKategorieFromDownload
 * parses one line and hands its fields to addPredefinedKategorieFromData, which appends a new
 * entry. Lookups either compare a tournament's level, club type and extra category, or match entry
 * names without regard to case. Clearing the list switches all lookups back to the old class.
 */
package de.fenvarex.turnier;

import de.fenvarex.DBVClient;
import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface IPredefinedKategorie
{
	public IExtraKategorie getExtraKategorie();
	public int getExtraKategorieNr();
	
	public Kategorie getKategorie();
	public ClubType getClubType();
	public Art getArt();
	public String getName();
	
	// Statische Informationen
	
	public static String[] getPredefinedKategories()
	{
		if(!isInitialized())
			return PredefinedKategorie.getPredefinedKategories();
		else
		{
			List<String> ret = new ArrayList<String>();
			for(IPredefinedKategorie pk : predefinedKategorien)
				ret.add(pk.getName());
			return ret.toArray(new String[0]);
		}
	}
	
	static final List<PredefinedKategorieImpl> predefinedKategorien = new ArrayList<PredefinedKategorieImpl>();

	/**
	 * Groups are: 1 an optional club type character, 2 an optional single-digit category index, 3
	 * an optional art character, 4 the extra category number, 5 the quoted name.
	 */
	public final static Pattern PARSEPATTERN = Pattern.compile("^([RT\\+\\-0]?) (\\d?) (\\w?) (\\d*) \"([^\"]+)\"$");
	
	public static void createPredefinedKategorieFromDownload(String in)
	{
		Matcher m = PARSEPATTERN.matcher(in);
		// The result of find() is not checked, so a line that does not match makes the group calls
		// throw. An empty group 2 or 4 makes Integer.parseInt throw NumberFormatException.
		m.find();
		addPredefinedKategorieFromData(DBVClient.unstringify(m.group(5)),
				m.group(1),
				m.group(3),
				Integer.parseInt(m.group(2)),
				Integer.parseInt(m.group(4)));
	}

	public static void addPredefinedKategorieFromData(String name, String ctStr, String artStr, int kat, int extraKat)
	{
		PredefinedKategorieImpl impl = new PredefinedKategorieImpl();
		impl.setName(name);
		impl.cltype = ClubType.getByDownload(ctStr);
		// kat is an index into Kategorie.values(), so a value past the last constant throws
		// ArrayIndexOutOfBoundsException.
		impl.setKategorie(MinTur.Kategorie.values()[kat]);
		// An empty art string leaves the art unset.
		if(artStr != null && !artStr.isEmpty())
			impl.setArt(Art.fromString(artStr));
		impl.setExtrakategorie(extraKat);
		
		predefinedKategorien.add(impl);
	}
	
	/**
	 * Becomes true as soon as one entry has been added, and from then on every lookup uses the
	 * list.
	 */
	public static boolean isInitialized()
	{
		if(predefinedKategorien.size() > 0)
			return true;
		else
			return false;
	}
	
	public static void clearPredefinedKategorieList()
	{
		predefinedKategorien.clear();
	}
	
	public static List<IPredefinedKategorie> availablePredefinedKategorien()
	{
		// The list is returned as a read-only view, so later additions or a clear show through it.
		return Collections.unmodifiableList(predefinedKategorien);
	}
	
	public static IPredefinedKategorie getForTur(Turnier t)
	{
		if(!isInitialized())
			return PredefinedKategorie.getForTur(t);
		else
		{
			for(IPredefinedKategorie pk : predefinedKategorien)
			{
				// All three checks use ==, so the first entry in insertion order whose level, club
				// type and extra category are identical wins.
				if(pk.getKategorie() == t.getEbene() && pk.getClubType() == ClubType.getByClubnr(t.getClub()) && pk.getExtraKategorie() == t.getExtraKategorie())
					return pk;
			}
			
			return null;
		}
	}
	
	// Liefert alle Predefined-Kategorien, die einem angegebenen Turnier zugeordnet werden können.
	public static List<IPredefinedKategorie> findForTur(Turnier t)
	{
		if(!isInitialized())
			return PredefinedKategorie.findForTur(t);
		else
		{
			List<IPredefinedKategorie> retlist = new ArrayList<IPredefinedKategorie>();
			// The extras are looked up without the tournament's level, so candidates from any
			// level can match. The result keeps the order of the predefined list, not the sorted
			// order of the extras.
			List<IExtraKategorie> extrakats = IExtraKategorie.findExtras(t.getTyp(), ClubType.getByClubnr(t.getClub()), t.getName());
			
			for(IPredefinedKategorie p : predefinedKategorien)
				if(extrakats.contains(p.getExtraKategorie()))
					if(p.getClubType() == ClubType.getByClubnr(t.getClub()))
						retlist.add(p);
			
			return retlist;
		}
	}
	
	// Findet alle Einträge, die auf die Suche passen. Die Suche wird entsprechend aufgesplittet...
	public static IPredefinedKategorie[] find(String name)
	{
		// Falls nicht initialisiert, die alte Funktion nutzen...
		if(!isInitialized())
			return PredefinedKategorie.find(name);
		else
		{
			// Suchbegriffe wörtlich nehmen, nur Leerräume werden zu Platzhaltern
			String regex = ".*"+Pattern.quote(name.toLowerCase()).replaceAll("\\s+", "\\\\E.*\\\\Q")+".*";
			// For example, "Jugend  Pokal" becomes .*\Qjugend\E.*\Qpokal\E.*, which matches names
			// containing "jugend" and later "pokal".
			List<IPredefinedKategorie> retlist = new ArrayList<IPredefinedKategorie>();
			for(IPredefinedKategorie p : predefinedKategorien)
				if(p.getName().toLowerCase().matches(regex))
					retlist.add(p);
			
			return retlist.toArray(new IPredefinedKategorie[0]);
		}
	}
	
	// gleich nur nach Art gefiltert...
	public static IPredefinedKategorie[] find(Art art, String name)
	{
		// Falls nicht initialisiert, die alte Funktion nutzen...
		if(!isInitialized())
			return PredefinedKategorie.find(art, name);
		else
		{
			// Suchbegriffe wörtlich nehmen, nur Leerräume werden zu Platzhaltern
			String regex = ".*"+Pattern.quote(name.toLowerCase()).replaceAll("\\s+", "\\\\E.*\\\\Q")+".*";
			List<IPredefinedKategorie> retlist = new ArrayList<IPredefinedKategorie>();
			// Only entries whose linked extra category lists the given art are kept.
			for(PredefinedKategorieImpl p : predefinedKategorien)
				if(p.getExtraKategorie().getArten().contains(art))
					if(p.name.toLowerCase().matches(regex))
						retlist.add(p);
			
			return retlist.toArray(new IPredefinedKategorie[0]);
		}
	}
}
