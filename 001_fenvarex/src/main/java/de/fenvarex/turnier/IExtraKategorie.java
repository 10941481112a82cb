package de.fenvarex.turnier;

import de.fenvarex.DBVClient;
import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data comes from the static list below. While it is empty, every static query falls back to the
 * older ExtraKategorie class, so an empty download gives the old behaviour rather than empty
 * results.
 */
public interface IExtraKategorie extends Serializable
{
	// Zur Datenhaltung wird die statische Liste genutzt. Falls diese leer ist, wird
	// in der alten ExtraKategorie gesucht!
	
	// Trigger-Wort - dient hauptsächlich der automatischen Zuordnung von Turnieren bei zusätzlichem Clubtyp
	// Achtung: wird durch Punkte/Spaces getrennt intern getrennt und einzeln gesucht!!!
	public String[] getTriggerword();
	
	// Zugeordnete Kategorien (normal so eine bis alle)
	public EnumSet<MinTur.Kategorie> getKategorien();
	
	// Zugeordnete Turnierarten (normal nur eine, aber alle nicht ausgeschlossen)
	public EnumSet<MinTur.Art> getArten();
	
	// Zugeordnete Clubtypen (könnte auch mehr als einer sein)
	public EnumSet<ClubType> getClubType();
	
	// Online-Datenbank-Nummer
	public int getDBNr();
	
	// Ist die ExtraKategorie allgemein in der ~Kategorie möglich?
	public boolean isPossibleInKategorie(MinTur.Kategorie k);
	
	// Liefert ob das angegebene Turnier zum Triggerwort passt. Liefert einfach das "Trefferwort" zurück
	public String matchTrigger(String turniername);
	
	// Plain-Name
	public String getPlainName();
	

	// Bestimmte Methoden Stringdarstellungen für den Datenexport...
	public String getKategorienString();
	public String getArtenString();
	public String getClubtypeString();
	public String getTriggerwordString();
	

	
	
	//
	// Statische Informationen und Methoden
	//
	
	
	
	
	
	// Verfügbare Extrakategorien
	public static final List<ExtraKategorieImpl> extrakategorien = new ArrayList<ExtraKategorieImpl>();
	
	// Löscht nur die statische Liste!
	public static void clearExtrakategorien()
	{
		// After this, isInitialized() is false and all static queries use the old ExtraKategorie
		// again.
		extrakategorien.clear();
	}
	
	// Funktion aus den Feldern
	public static void createExtraKategorieFromData(int dbnr, String kats, String arts, String cltypes, String name, String trigger)
	{
		// The new entry is appended to the static list. Calling this twice with the same data
		// gives a duplicate, and getByPlainName then returns the first one.
		ExtraKategorieImpl impl = new ExtraKategorieImpl();
		// dbnr
		impl.dbnr = dbnr;
		// kategorien
		{
			List<Kategorie> kat = new ArrayList<Kategorie>();
			// Characters whose parsed value is not below Kategorie.values().length are skipped
			// silently.
			for(char c : kats.toCharArray())
				if(DBVClient.parseFromExtendedHex(c) < Kategorie.values().length)
					kat.add(Kategorie.values()[DBVClient.parseFromExtendedHex(c)]);
			// EnumSet.copyOf throws IllegalArgumentException on an empty list. So an empty kats
			// string, or one with only skipped characters, aborts the whole entry.
			impl.kategorien = EnumSet.copyOf(kat);
		}
		// arten
		{
			List<MinTur.Art> kat = new ArrayList<MinTur.Art>();
			for(char c : arts.toCharArray())
				kat.add(MinTur.Art.fromString(""+c));
			impl.arten = EnumSet.copyOf(kat);
		}
		// cltype
		{
			List<ClubType> kat = new ArrayList<ClubType>();
			// There is no range check here, unlike for kategorien. A value that is not below
			// ClubType.values().length throws ArrayIndexOutOfBoundsException.
			for(char c : cltypes.toCharArray())
				kat.add(ClubType.values()[DBVClient.parseFromExtendedHex(c)]);
			impl.cltyp = EnumSet.copyOf(kat);
		}
		// name
		impl.plainname = DBVClient.unstringify(name);
		// trigger...
		{
			List<String> trig = new ArrayList<String>();
			// Only quoted, non-empty strings are taken and text between them is ignored. For
			// example, "AR." "Jugend" gives two trigger words, and "" gives none.
			Matcher km = ARRAYPATTERN.matcher(trigger);
			while(km.find())
				trig.add(km.group(1));
			impl.triggerword = trig.toArray(new String[0]);
		}
		// Ergebnis abspeichern
		extrakategorien.add(impl);
	}
	
	public static void createExtraKategorieFromDownload(String in)
	{
		Matcher m = PARSEPATTERN.matcher(in);
		// The find() result is not checked. If the line does not match PARSEPATTERN, the group()
		// calls throw IllegalStateException.
		m.find();
		createExtraKategorieFromData(Integer.parseInt(m.group(1)),
				m.group(2),
				m.group(3),
				m.group(4),
				DBVClient.unstringify(m.group(5)),
				m.group(6));
	}
	
	/**
	 * The pattern is anchored at both ends. Kategorien and club types are digits only, arten are
	 * word characters, the name is quoted without inner quotes, and triggers sit in brackets.
	 * Example line: 7 01 X 2 "Foo" ["a" "b"].
	 */
	public final static Pattern PARSEPATTERN = Pattern.compile("^(\\d+) (\\d+) (\\w+) (\\d+) \"([^\"]+)\" \\[(.*)\\]$");
	public final static Pattern ARRAYPATTERN = Pattern.compile("\"([^\"]+)\"");
	
	public static IExtraKategorie getByPlainName(String plain)
	{
		
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getByPlainName(plain);
		else
		{
			// Linear search with exact, case-sensitive comparison. The first entry with this name
			// wins, and null means none exists.
			for(int i=0;i<extrakategorien.size();i++)
				if(extrakategorien.get(i).plainname.equals(plain))
					return extrakategorien.get(i);
			
			return null;
		}
	}
	
	public static IExtraKategorie getDefaultForKategorie(MinTur.Kategorie kategorie)
	{
		// Standard ist für alles Standard, aber für National gibts Meisterschaft und für International gibts GBT
		
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getDefaultForKategorie(kategorie);
		else
		{
			// The result is null if the list has no entry with the chosen plain name.
			switch(kategorie)
			{
			case REISE:
			case TRAINING:
			case SONSTIGE:
			case CLUBTURNIER:
			case RV_TURNIER:
			case DBV_TURNIER:
				return IExtraKategorie.getByPlainName("Standard");
			case NATIONAL:
				return IExtraKategorie.getByPlainName("Meisterschaft");
			case INTERNATIONAL:
				return IExtraKategorie.getByPlainName("German Bridge Trophy");
			default:
				return null;
			}
		}
	}
	
	// Kompletter Übersetzungsausdruck über IDs
	public static IExtraKategorie getFromDB(MinTur.Kategorie kategorie, int dbnr)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getFromDB(kategorie, dbnr);
		else
		{
			// dbnr is searched only among entries of this kategorie, so an entry with this number
			// under another kategorie is not found.
			List<IExtraKategorie> extras = getForKategorie(kategorie);
			for(IExtraKategorie e : extras)
				if(e.getDBNr() == dbnr)
					return e;
			// Falls nicht enthalten nulls zurückliefern
			return null;
		}
	}
	
	public static List<IExtraKategorie> getForClubType(ClubType clubType)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getForClubType(clubType);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getClubType().contains(clubType))
					ret.add(e);
			return ret;
		}
	}
	
	public static List<IExtraKategorie> getForArt(Art art)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getForArt(art);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getArten().contains(art))
					ret.add(e);
			return ret;
		}
	}
	
	public static List<IExtraKategorie> getForKategorie(MinTur.Kategorie kategorie)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getForKategorie(kategorie);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getKategorien().contains(kategorie))
					ret.add(e);
			return ret;
		}
	}
	
	public static List<IExtraKategorie> getCombined(MinTur.Kategorie k, ClubType clubType)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getCombined(k, clubType);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getKategorien().contains(k) && e.getClubType().contains(clubType))
					ret.add(e);
			return ret;
		}
	}
	
	public static List<IExtraKategorie> getCombined(MinTur.Kategorie k, Art art)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getCombined(k, art);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getKategorien().contains(k) && e.getArten().contains(art))
					ret.add(e);
			return ret;
		}
	}
	
	public static List<IExtraKategorie> getCombined(Art art, ClubType clubType)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getCombined(art, clubType);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getArten().contains(art) && e.getClubType().contains(clubType))
					ret.add(e);
			return ret;
		}
	}
	
	public static IExtraKategorie findBestExtra(Turnier t)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.findBestExtra(t);
		else
		{
			// Reihenfolge aus findExtras (längster Treffer zuerst, sonst DBNr)
			List<IExtraKategorie> list = findExtras(t.getEbene(), t.getTyp(), ClubType.getByClubnr(t.getClub()), t.getName());
			// Only the first entry of the sorted list is used. The fallback can still be null if
			// the default name is missing.
			if(list.size() > 0)
				return list.get(0);
			else
				return IExtraKategorie.getDefaultForKategorie(t.getEbene());
		}
	}
	
	public static List<IExtraKategorie> findExtras(final MinTur.Kategorie k, final Art a, final ClubType c, final String name)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.findExtras(k, a, c, name);
		else
		{
			// The first pass needs kategorie, art and club type to match together with a trigger
			// hit in the name. The fallback below ignores both club type and trigger.
			List<IExtraKategorie> set = getCombined(k, a, c);
			List<IExtraKategorie> retlist = new ArrayList<IExtraKategorie>();
			// Matcher mit Triggerword holen
			for(IExtraKategorie ek : set)
				if(ek.matchTrigger(name) != null)
					retlist.add(ek);
			// Falls nichts gefunden, dann eben diese Kategorie nutzen -> sonst mal egal
			if(retlist.size() == 0)
			{
				retlist.addAll(getCombined(k, a));
				// Falls der Clubtyp keine Rolle spielt aber auch kein Trigger eingestellt ist, wird nach strikter
				// Zusammensetzung gesucht...
				// Nur zurückschrumpfen, falls mindestens eines übrig bleibt
				boolean containsArt = false;
				for(IExtraKategorie e : retlist)
					if(e.getArten().contains(a))
					{
						containsArt = true;
						break;
					}
				
				if(containsArt)
				{
					// Schrump!
					for(int i=0;i<retlist.size();i++)
						if(!retlist.get(i).getArten().contains(a))
						{
							retlist.remove(i);
							i--;
						}
				}
			}
			
			// Sortieren, besser zurückgeben (wir verlassen uns auf nur ein Match von Triggerwords und bevorzugen dann
			// einfach das längste)
			// Sortieren nach Triggerword-Länge ist jetzt zwar nicht ganz korrekt, weil es sein kann, dass zwei
			// Sachen gleich gut zusammenpassen (z.B. "AR." und "AR. Jugend"). Dann gewinnt natürlich das von beiden...
			// Da machts aber nix, da von unserer Seite eingestellt. Rest dann wieder über DBNr
			retlist.sort(new Comparator<IExtraKategorie>()
			{
				@Override
				public int compare(IExtraKategorie o1, IExtraKategorie o2)
				{
					// matchTrigger is evaluated again on each comparison, so it must give the same
					// result for the same name during the sort.
					String match0 = o1.matchTrigger(name);
					String match1 = o2.matchTrigger(name);
					
					if(match0 != null)
					{
						if(match1 != null)
							return match1.length() - match0.length();
						else
							return -1;
					}
					else
					{
						if(match1 != null)
							return 1;
						// Sonst sortieren nach Datenbanknummer
						else
							return o1.getDBNr() - o2.getDBNr();
					}
				}
			});
			return retlist;
		}
	}
	
	// Wie der Befehl oben, nur ohne Kategorie
	public static List<IExtraKategorie> findExtras(final Art a, final ClubType c, final String name)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.findExtras(a, c, name);
		else
		{
			// Same procedure as the overload with kategorie, but across all kategorien.
			List<IExtraKategorie> set = getCombined(a, c);
			List<IExtraKategorie> retlist = new ArrayList<IExtraKategorie>();
			// Matcher mit Triggerword holen
			for(IExtraKategorie ek : set)
				if(ek.matchTrigger(name) != null)
					retlist.add(ek);
			// Falls nichts gefunden, dann eben diese Kategorie nutzen -> sonst mal egal
			if(retlist.size() == 0)
			{
				retlist.addAll(getForArt(a));
				// Schrumpfen, wenn möglich
				boolean containsArt = false;
				for(IExtraKategorie e : retlist)
					if(e.getArten().contains(a))
					{
						containsArt = true;
						break;
					}
				
				if(containsArt)
				{
					// Schrump!
					for(int i=0;i<retlist.size();i++)
						if(!retlist.get(i).getArten().contains(a))
						{
							retlist.remove(i);
							i--;
						}
				}
			}
			
			// Sortieren, besser zurückgeben (wir verlassen uns auf nur ein Match von Triggerwords und bevorzugen dann
			// einfach das längste)
			// Sortieren nach Triggerword-Länge ist jetzt zwar nicht ganz korrekt, weil es sein kann, dass zwei
			// Sachen gleich gut zusammenpassen (z.B. "AR." und "AR. Jugend"). Dann gewinnt natürlich das von beiden...
			// Da machts aber nix, da von unserer Seite eingestellt. Rest dann wieder über DBNr
			retlist.sort(new Comparator<IExtraKategorie>()
			{
				@Override
				public int compare(IExtraKategorie o1, IExtraKategorie o2)
				{
					String match0 = o1.matchTrigger(name);
					String match1 = o2.matchTrigger(name);
					
					if(match0 != null)
					{
						if(match1 != null)
							return match1.length() - match0.length();
						else
							return -1;
					}
					else
					{
						if(match1 != null)
							return 1;
						// Sonst sortieren nach Datenbanknummer
						else
							return o1.getDBNr() - o2.getDBNr();
					}
				}
			});
			return retlist;
		}
	}
	
	public static List<IExtraKategorie> getCombined(MinTur.Kategorie k, Art a, ClubType c)
	{
		// Zunächst alte Funktion
		if(!isInitialized())
			return ExtraKategorie.getCombined(k, a, c);
		else
		{
			List<IExtraKategorie> ret = new ArrayList<IExtraKategorie>();
			for(IExtraKategorie e : extrakategorien)
				if(e.getKategorien().contains(k) && e.getArten().contains(a) && e.getClubType().contains(c))
					ret.add(e);
			return ret;
		}
	}
	
	// true, wenn in Extrakategorien geschrieben steht...
	static public boolean isInitialized()
	{
		// Initialized only means the list is non-empty, not that it is complete.
		if(extrakategorien.size() > 0)
			return true;
		else
			return false;
	}
	
	public static List<IExtraKategorie> availableExtrakategorien()
	{
		// Read-only view: later additions or a clear show through, and writes throw
		// UnsupportedOperationException.
		return Collections.unmodifiableList(extrakategorien);
	}
}
