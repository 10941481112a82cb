/*
 * Classifies tournaments into special categories. Each constant carries a display name, a numeric
 * code, the Kategorie, Art and ClubType values it is allowed under, and lowercase trigger words
 * that are looked for in tournament names. Static filters return the constants that fit one, two
 * or three of those dimensions, always in declaration order. getFromDB turns a stored number back
 * into a constant within the allowed Kategorie and Art, while findExtras and findBestExtra rank
 * candidates by the trigger they find in a tournament name. When nothing fits,
 * getDefaultForKategorie supplies the fallback for the tournament's Kategorie.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinClub;
import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * Declaration order matters: every filter below walks values() in this order, getFromDB returns
 * the first constant whose number fits, and ties in the findExtras ordering keep this order
 * because List.sort is stable.
 */
public enum ExtraKategorie {
	Standard("Standard", 0, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER, MinTur.Kategorie.DBV_TURNIER, MinTur.Kategorie.REISE, MinTur.Kategorie.SONSTIGE, MinTur.Kategorie.INTERNATIONAL),
		EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV, MinClub.ClubType.Reiseveranstalter), ""),
	Meisterschaft("Meisterschaft", 1, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER, MinTur.Kategorie.DBV_TURNIER, MinTur.Kategorie.NATIONAL),
		EnumSet.of(MinTur.Art.PAAR, MinTur.Art.TEAM, MinTur.Art.INDIVIDUAL), EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "meisterschaft"),
	GermanBridgeTrophy("German Bridge Trophy", 1, EnumSet.of(MinTur.Kategorie.INTERNATIONAL), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "trophy"),
	Vereinspokal("Vereinspokal", 2, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER, MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "pokal"),
	Festival("Wyk Festival", 2, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "festival"),
	NeighbourChallenge("Neighbour Challenge", 2, EnumSet.of(MinTur.Kategorie.INTERNATIONAL), EnumSet.of(MinTur.Art.TEAM, MinTur.Art.PAAR), EnumSet.of(MinClub.ClubType.DBV), "neighbour"),
	Challenger_Cup("Challenger Cup", 3, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.PAAR), EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.DBV), "challenger"),
	FrankfurtCup("Frankfurt Cup", 3, EnumSet.of(MinTur.Kategorie.INTERNATIONAL), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "frankfurt"),
	/**
	 * Regionalliga lists two trigger words; matchTrigger tries them in the given order, so
	 * "regionalliga" is reported before "teamlig" when a name contains both.
	 */
	Regionalliga("Regionalliga", 4, EnumSet.of(MinTur.Kategorie.RV_TURNIER), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Regionalverband), "regionalliga", "teamlig"),
	Bundesliga("Bundesliga", 4, EnumSet.of(MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "bundesliga"),
	/**
	 * Paar_BL shares the trigger "bundesliga" and the number 4 with Bundesliga; only the Art (PAAR
	 * here, TEAM there) keeps the two apart in findExtras and getFromDB.
	 */
	Paar_BL("Paar-Bundesliga", 4, EnumSet.of(MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.PAAR), EnumSet.of(MinClub.ClubType.DBV), "bundesliga"),
	Bonn_Nations_Cup("Bonn Nations Cup", 4, EnumSet.of(MinTur.Kategorie.INTERNATIONAL), EnumSet.of(MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "bonn nations"),
	Landesliga("Landesliga", 5, EnumSet.of(MinTur.Kategorie.RV_TURNIER), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Regionalverband), "liga"),
	Aufstiegsrunde("Aufstiegsrunde", 5, EnumSet.of(MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "aufstiegsrunde"),
	Jubilaeum("Jubiläum", 6, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER, MinTur.Kategorie.DBV_TURNIER),
		EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "jubiläum"),
	Paar_RL("Paar-Regionalliga", 6, EnumSet.of(MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.PAAR), EnumSet.of(MinClub.ClubType.DBV), "regionalliga"),
	Staedte_Vergleichskampf("Städte-/Vergleichskampf", 7, EnumSet.of(MinTur.Kategorie.CLUBTURNIER), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Club), "kampf"),
	Laenderkampf("Länderkampf", 7, EnumSet.of(MinTur.Kategorie.INTERNATIONAL), EnumSet.of(MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "kampf"),
	Cup("Cup", 7, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.TEAM, MinTur.Art.PAAR, MinTur.Art.INDIVIDUAL), EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "cup"),
	Simultanturnier("Simultanturnier", 8, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER, MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "simultan"),
	Nationalmannschaft_Quali("Qualifikation f. Nationalmannschaft", 8, EnumSet.of(MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.DBV), "nationalmannschaft"),
	Weihnachtsturnier("Weihnachtsturnier", 9, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER, MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "weihnachts"),
	Kadertraining("Kadertraining", 9, EnumSet.of(MinTur.Kategorie.NATIONAL), EnumSet.of(MinTur.Art.TEAM, MinTur.Art.PAAR), EnumSet.of(MinClub.ClubType.DBV), "kader"),
	Besonderes_Turnier("Besonderes Turnier", 10, EnumSet.of(MinTur.Kategorie.CLUBTURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Club), "besonder"),
	Gedaechtnisturnier("Gedächtnisturnier", 10, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "gedächtnis"),
	Wertungsturnier("Wertungsturnier", 11, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband), "wertung"),
	Altstadtturnier("Altstadtturnier", 11, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "altstadt"),
	Offenes_Turnier("Offenes Turnier", 12, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband), "offenes"),
	Sommerturnier("Sommerturnier", 12, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "sommer"),
	Herbstturnier("Herbstturnier", 13, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "herbst"),
	Fruehlingsturnier("Frühlingsturnier", 14, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "frühling"),
	Vogelparkturnier("Vogelparkturnier", 15, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "vogelpark"),
	Karfreitagsturnier("Karfreitagsturnier", 16, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "karfreitag"),
	Hornbergturnier("Hornbergturnier", 17, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "hornberg"),

	Kneipenturnier("Kneipenturnier", 18, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "kneipe"),
	Hauptversammlungsturnier("Hauptversammlungsturnier", 19, EnumSet.of(MinTur.Kategorie.CLUBTURNIER, MinTur.Kategorie.RV_TURNIER,
		MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM), EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband,
			MinClub.ClubType.DBV), "hauptversammlung"),
	Neujahrsturnier("Silvester-/Neujahrsturnier", 20, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "neujahr"),
	Benefizturnier("Benefizturnier", 21, EnumSet.of(MinTur.Kategorie.DBV_TURNIER), EnumSet.of(MinTur.Art.INDIVIDUAL, MinTur.Art.PAAR, MinTur.Art.TEAM),
		EnumSet.of(MinClub.ClubType.Club, MinClub.ClubType.Regionalverband, MinClub.ClubType.DBV), "benefiz");

	/**
	 * The display text returned by toString; name() still gives the Java identifier, so valueOf
	 * needs the identifier, not this text.
	 */
	String plainname;
	String[] triggerword;
	/**
	 * The number getFromDB resolves back to a constant. It is not unique: Meisterschaft and
	 * GermanBridgeTrophy both use 1, and Bundesliga, Paar_BL, Regionalliga and Bonn_Nations_Cup
	 * all use 4, so it only identifies a constant together with Kategorie and Art.
	 */
	int dbnr;
	EnumSet<Kategorie> kategorien;
	EnumSet<Art> arten;
	EnumSet<ClubType> cltyp;

	/**
	 * The sets and the trigger array are stored as passed, and the getters hand out these same
	 * instances, so a caller that changes a returned EnumSet changes the constant for every user.
	 */
	private ExtraKategorie(String plain, int nr, EnumSet<Kategorie> kat, EnumSet<Art> art, EnumSet<ClubType> cl, String...trigger) {
		this.plainname = plain;
		this.dbnr = nr;
		kategorien = kat;
		arten = art;
		cltyp = cl;
		triggerword = trigger;
	}

	/**
	 * Fallback when no special category applies: the five ordinary Kategorie values map to
	 * Standard, INTERNATIONAL to GermanBridgeTrophy and NATIONAL to Meisterschaft. Any Kategorie
	 * not listed yields null, and a null argument throws NullPointerException because switch
	 * dereferences its enum.
	 */
	public static ExtraKategorie getDefaultForKategorie (Kategorie k) {
		switch (k) {
		case CLUBTURNIER:
		case DBV_TURNIER:
		case RV_TURNIER:
		case REISE:
		case SONSTIGE:
			return ExtraKategorie.Standard;
		case INTERNATIONAL:
			return ExtraKategorie.GermanBridgeTrophy;
		case NATIONAL:
			return ExtraKategorie.Meisterschaft;
		default:
			return null;
		}
	}

	public String toString() {
		return plainname;
	}

	public EnumSet<Kategorie> getKategorien() {
		return kategorien;
	}
	public EnumSet<Art> getArten() {
		return arten;
	}
	public EnumSet<ClubType> getClubType() {
		return cltyp;
	}

	public int getDBNr() {
		return this.dbnr;
	}

	/**
	 * Rebuilds the set of all constants allowed under test and checks membership. The result is
	 * the same as kategorien.contains(test), but the call goes through getForKategorie and
	 * inherits its non-empty requirement.
	 */
	public boolean isPossibleInKategorie (Kategorie test) {
		return getForKategorie(test).contains(this);
	}

	/**
	 * Resolves a stored number in two passes over the constants allowed for both k and a. The
	 * first pass also requires c in the club types, and the second accepts any club type. Example:
	 * TEAM, NATIONAL, number 4 gives Bundesliga, while PAAR with the same values gives Paar_BL.
	 * CLUBTURNIER, TEAM, number 7 with ClubType DBV fails the first pass because
	 * Staedte_Vergleichskampf allows only Club, and the second pass still returns it. If neither
	 * pass finds the number, the Kategorie default is used.
	 */
	public static ExtraKategorie getFromDB (Art a, Kategorie k, ClubType c, int dbnr) {
		List<ExtraKategorie> extras = getCombined(k, a);
		for (ExtraKategorie e : extras)
			if ((e.getDBNr() == dbnr) && (e.getClubType().contains(c)))
				return e;
		for (ExtraKategorie e : extras)
			if (e.getDBNr() == dbnr)
				return e;
		return getDefaultForKategorie(k);
	}

	/**
	 * EnumSet.copyOf on a plain list needs at least one element to learn the enum type, so c must
	 * be allowed by some constant or an IllegalArgumentException follows; the same holds for
	 * getForArt and getForKategorie.
	 */
	public static EnumSet<ExtraKategorie> getForClubType(ClubType c) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e: ExtraKategorie.values()) {
			if (e.getClubType().contains(c))
				ret.add(e);
		}
		return EnumSet.copyOf(ret);
	}
	public static EnumSet<ExtraKategorie> getForArt(Art c) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e: ExtraKategorie.values()) {
			if (e.getArten().contains(c))
				ret.add(e);
		}
		return EnumSet.copyOf(ret);
	}

	public static EnumSet<ExtraKategorie> getForKategorie(Kategorie c) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e: ExtraKategorie.values()) {
			if (e.getKategorien().contains(c))
				ret.add(e);
		}
		return EnumSet.copyOf(ret);
	}

	/**
	 * The getCombined overloads return mutable ArrayLists in declaration order and may be empty,
	 * unlike the EnumSet-returning filters above.
	 */
	public static List<ExtraKategorie> getCombined(Kategorie k, ClubType c) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e: ExtraKategorie.values()) {
			if (e.getKategorien().contains(k) && e.getClubType().contains(c))
				ret.add(e);
		}
		return ret;
	}
	public static List<ExtraKategorie> getCombined(Kategorie k, Art a) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e: ExtraKategorie.values()) {
			if (e.getKategorien().contains(k) && e.getArten().contains(a))
				ret.add(e);
		}
		return ret;
	}
	public static List<ExtraKategorie> getCombined(Art a, ClubType c) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e: ExtraKategorie.values()) {
			if (e.getArten().contains(a) && e.getClubType().contains(c))
				ret.add(e);
		}
		return ret;
	}

	/**
	 * Uses the tournament's Ebene as Kategorie, its Typ as Art and the club type looked up from
	 * its club number, then takes the top-ranked match from findExtras. An empty list falls back
	 * to the default for the Ebene, which can be null for an unmapped Kategorie.
	 */
	public static ExtraKategorie findBestExtra(Turnier t) {
		List<ExtraKategorie> list = ExtraKategorie.findExtras(t.getEbene(), t.getTyp(), ClubType.getByClubnr(t.getClub()), t.getName());
		if (list.size()> 0)
			return list.get(0);
		return ExtraKategorie.getDefaultForKategorie(t.getEbene());
	}

	/**
	 * Ranking works in two stages. First it keeps the constants fitting k, a and c whose trigger
	 * occurs in the lowercased name. If none match, it falls back to every constant fitting k and
	 * a, ignoring both club type and name. Example: NATIONAL, TEAM, DBV and the name "Bundesliga
	 * Aufstiegsrunde" match Bundesliga ("bundesliga", 10 chars) and Aufstiegsrunde
	 * ("aufstiegsrunde", 14 chars), and the sort puts Aufstiegsrunde first.
	 */
	public static List<ExtraKategorie> findExtras(Kategorie k, Art a, ClubType c, final String name) {
		List<ExtraKategorie> set = ExtraKategorie.getCombined(k, a, c);
		List<ExtraKategorie> retlist = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie ek : set) {
			if (ek.matchTrigger(name) != null) {
				retlist.add(ek);
			}
		}
		if (retlist.size() == 0) {
			retlist.addAll(ExtraKategorie.getCombined(k, a));
			boolean containsArt = false;
			for (ExtraKategorie e : retlist)
				if (e.getArten().contains(a)) {
					containsArt = true;
					break;
				}
			if (containsArt) {
				for (int i = 0; i < retlist.size(); i++)
					if (!retlist.get(i).getArten().contains(a)) {
						retlist.remove(i);
						i--;
					}
			}
		}
		// Order: constants with a trigger in the name come before those without; between two
		// matches the longer matched trigger wins, so a specific word outranks a shorter one it
		// contains. Between non-matches, the shorter first trigger word comes first. The
		// comparator calls matchTrigger on every comparison, so name must not be null.
		retlist.sort(new Comparator<ExtraKategorie>() {
			@Override
			public int compare(ExtraKategorie arg0, ExtraKategorie arg1) {
				String match0 = arg0.matchTrigger(name);
				String match1 = arg1.matchTrigger(name);
				if (match0 != null) {
					if (match1 != null) {
						return match1.length() - match0.length();
					} else
						return -1;
				} else if (match1 != null) {
						return 1;
				}
				return arg0.triggerword[0].length() - arg1.triggerword[0].length();
			}
		});
		return retlist;
	}
	/**
	 * Same ranking as the four-argument findExtras without a Kategorie: candidates come from Art
	 * and ClubType only. With no trigger hit, the fallback is every constant of that Art
	 * regardless of club type, built through getForArt and so subject to its non-empty
	 * requirement.
	 */
	public static List<ExtraKategorie> findExtras(Art a, ClubType c, final String name) {
		List<ExtraKategorie> set = ExtraKategorie.getCombined(a, c);
		List<ExtraKategorie> retlist = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie ek : set) {
			if (ek.matchTrigger(name) != null) {
				retlist.add(ek);
			}
		}
		if (retlist.size() == 0) {
			retlist.addAll(ExtraKategorie.getForArt(a));
			boolean containsArt = false;
			for (ExtraKategorie e : retlist)
				if (e.getArten().contains(a)) {
					containsArt = true;
					break;
				}
			if (containsArt) {
				for (int i = 0; i < retlist.size(); i++)
					if (!retlist.get(i).getArten().contains(a)) {
						retlist.remove(i);
						i--;
					}
			}
		}
		retlist.sort(new Comparator<ExtraKategorie>() {
			@Override
			public int compare(ExtraKategorie arg0, ExtraKategorie arg1) {
				String match0 = arg0.matchTrigger(name);
				String match1 = arg1.matchTrigger(name);
				if (match0 != null) {
					if (match1 != null) {
						return match1.length() - match0.length();
					} else
						return -1;
				} else if (match1 != null) {
						return 1;
				}
				return arg0.triggerword[0].length() - arg1.triggerword[0].length();
			}
		});
		return retlist;
	}

	/**
	 * Returns the first trigger word, in declared order, that occurs anywhere in the lowercased
	 * name, or null if none does. The triggers are stored in lowercase, so matching ignores the
	 * name's case. toLowerCase uses the default locale, and a null name throws
	 * NullPointerException.
	 */
	private String matchTrigger(String toMatch) {
		for (String s : triggerword) {
			if (toMatch.toLowerCase().contains(s))
				return s;
		}
		return null;
	}

	/**
	 * Strictest filter, requiring all three of k, a and c; findExtras uses it to collect the
	 * trigger candidates before any fallback.
	 */
	public static List<ExtraKategorie> getCombined(Kategorie k, Art a, ClubType c) {
		List<ExtraKategorie> ret = new ArrayList<ExtraKategorie>();
		for (ExtraKategorie e : ExtraKategorie.values()) {
			if (e.getKategorien().contains(k) && e.getArten().contains(a) && e.getClubType().contains(c))
				ret.add(e);
		}
		return ret;
	}
}
