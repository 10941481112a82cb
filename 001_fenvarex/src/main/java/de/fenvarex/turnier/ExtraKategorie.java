/*
 * Defines the fixed catalogue of special tournament kinds, each tied to the tournament Kategorien,
 * Arten and club types it may occur with, a numeric database code and lowercase trigger words
 * searched for in tournament names. The static filters walk values() in declaration order and keep
 * the constants whose sets contain the given keys. findExtras narrows these to constants whose
 * trigger occurs in a name, falls back to the Kategorie/Art candidates when none match, and ranks
 * the result. findBestExtra reads Ebene, Typ, club and name from a Turnier, reranks the candidates
 * and returns the top one or a per-Kategorie default. The remaining methods turn a constant's sets
 * and triggers into strings.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinClub;
import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * Each constant's declaration position sets the values() order. That order decides which constant
 * getFromDB returns, and the stable sorts below keep it among ties.
 */
public enum ExtraKategorie implements IExtraKategorie {
	/**
	 * Standard is the fallback that getDefaultForKategorie returns for most Kategorien. It allows
	 * INDIVIDUAL, PAAR and TEAM and four club types.
	 */
	Standard("Standard",0, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.DBV_TURNIER,MinTur.Kategorie.REISE,MinTur.Kategorie.SONSTIGE,MinTur.Kategorie.INTERNATIONAL),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV,MinClub.ClubType.Reiseveranstalter),""),
	Meisterschaft("Meisterschaft",1, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.DBV_TURNIER,MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.PAAR,MinTur.Art.TEAM,MinTur.Art.INDIVIDUAL),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"meisterschaft"),
	GermanBridgeTrophy("German Bridge Trophy",1, EnumSet.of(MinTur.Kategorie.INTERNATIONAL),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"trophy"),
	Vereinspokal("Vereinspokal",2, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"pokal"),
	Festival("Wyk Festival",2, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"festival"),
	NeighbourChallenge("Neighbour Challenge",2, EnumSet.of(MinTur.Kategorie.INTERNATIONAL),EnumSet.of(MinTur.Art.TEAM,MinTur.Art.PAAR),EnumSet.of(MinClub.ClubType.DBV),"neighbour"),
	Challenger_Cup("Challenger Cup",3, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.PAAR),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.DBV),"challenger"),
	FrankfurtCup("Frankfurt Cup",3, EnumSet.of(MinTur.Kategorie.INTERNATIONAL),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"frankfurt"),
	/**
	 * Two trigger words: matchTrigger returns whichever comes first in this array order, so a name
	 * containing both yields "regionalliga".
	 */
	Regionalliga("Regionalliga",4, EnumSet.of(MinTur.Kategorie.RV_TURNIER),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Regionalverband),"regionalliga","teamlig"),
	/**
	 * Bundesliga and Paar_BL share the code 4, the Kategorie NATIONAL and the trigger
	 * "bundesliga". Only their Art (TEAM here, PAAR there) separates them in the Art-based
	 * filters.
	 */
	Bundesliga("Bundesliga",4, EnumSet.of(MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"bundesliga"),
	Paar_BL("Paar-Bundesliga",4, EnumSet.of(MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.PAAR),EnumSet.of(MinClub.ClubType.DBV),"bundesliga"),
	Bonn_Nations_Cup("Bonn Nations Cup",4, EnumSet.of(MinTur.Kategorie.INTERNATIONAL),EnumSet.of(MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"bonn nations"),
	Landesliga("Landesliga",5, EnumSet.of(MinTur.Kategorie.RV_TURNIER),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Regionalverband),"liga"),
	Aufstiegsrunde("Aufstiegsrunde",5, EnumSet.of(MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"aufstiegsrunde"),
	Jubilaeum("Jubiläum",6, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"jubiläum"),
	/**
	 * Shares the trigger "regionalliga" with Regionalliga, but the two have no Kategorie in common
	 * (NATIONAL here, RV_TURNIER there), so filtering by Kategorie keeps them apart.
	 */
	Paar_RL("Paar-Regionalliga",6, EnumSet.of(MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.PAAR),EnumSet.of(MinClub.ClubType.DBV),"regionalliga"),
	/**
	 * Städte- and Länderkampf both trigger on "kampf" and share code 7 with Cup. They differ in
	 * Kategorie and club type (CLUBTURNIER/Club versus INTERNATIONAL/DBV).
	 */
	Staedte_Vergleichskampf("Städte-/Vergleichskampf",7, EnumSet.of(MinTur.Kategorie.CLUBTURNIER),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club),"kampf"),
	Laenderkampf("Länderkampf",7, EnumSet.of(MinTur.Kategorie.INTERNATIONAL),EnumSet.of(MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"kampf"),
	Cup("Cup",7, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.TEAM,MinTur.Art.PAAR,MinTur.Art.INDIVIDUAL),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"cup"),
	Simultanturnier("Simultanturnier",8, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"simultan"),
	Nationalmannschaft_Quali("Qualifikation f. Nationalmannschaft",8, EnumSet.of(MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.DBV),"nationalmannschaft"),
	Weihnachtsturnier("Weihnachtsturnier",9, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"weihnachts"),
	Kadertraining("Kadertraining",9, EnumSet.of(MinTur.Kategorie.NATIONAL),EnumSet.of(MinTur.Art.TEAM,MinTur.Art.PAAR),EnumSet.of(MinClub.ClubType.DBV),"kader"),
	Besonderes_Turnier("Besonderes Turnier",10, EnumSet.of(MinTur.Kategorie.CLUBTURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club),"besonder"),
	Gedaechtnisturnier("Gedächtnisturnier",10, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"gedächtnis"),
	Wertungsturnier("Wertungsturnier",11, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband),"wertung"),
	Altstadtturnier("Altstadtturnier",11, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"altstadt"),
	Offenes_Turnier("Offenes Turnier",12, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband),"offenes"),
	Sommerturnier("Sommerturnier",12, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"sommer"),
	Herbstturnier("Herbstturnier",13, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"herbst"),
	Fruehlingsturnier("Frühlingsturnier",14, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"frühling"),
	Vogelparkturnier("Vogelparkturnier",15, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"vogelpark"),
	Karfreitagsturnier("Karfreitagsturnier",16, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"karfreitag"),
	Hornbergturnier("Hornbergturnier",17, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"hornberg"),
	Kneipenturnier("Kneipenturnier",18, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"kneipe"),
	Hauptversammlungsturnier("Hauptversammlungsturnier",19, EnumSet.of(MinTur.Kategorie.CLUBTURNIER,MinTur.Kategorie.RV_TURNIER,MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"hauptversammlung"),
	Neujahrsturnier("Silvester-/Neujahrsturnier",20, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"neujahr"),
	Benefizturnier("Benefizturnier",21, EnumSet.of(MinTur.Kategorie.DBV_TURNIER),EnumSet.of(MinTur.Art.INDIVIDUAL,MinTur.Art.PAAR,MinTur.Art.TEAM),EnumSet.of(MinClub.ClubType.Club,MinClub.ClubType.Regionalverband,MinClub.ClubType.DBV),"benefiz");

	/**
	 * Display text, returned by toString and getPlainName and matched exactly by getByPlainName.
	 */
	String plainname;
	/**
	 * Lowercase substrings searched for in a lowercased tournament name. Every constant declares
	 * at least one, which the fallback sort in findExtras relies on when it reads index 0.
	 */
	String triggerword[];
	/**
	 * Stored code; not unique across constants (for example 1 belongs to both Meisterschaft and
	 * GermanBridgeTrophy), so getFromDB also filters by Kategorie.
	 */
	int dbnr;
	/**
	 * The three sets below list where this constant may occur; every filter method tests
	 * membership in them.
	 */
	EnumSet<MinTur.Kategorie> kategorien;
	EnumSet<MinTur.Art> arten;
	EnumSet<ClubType> cltyp;

	/**
	 * Trigger words come last as varargs, so each constant can list one or more. The sets are
	 * stored as passed, without copying.
	 */
	ExtraKategorie(String plain, int nr, EnumSet<Kategorie> kat,
			EnumSet<Art> art, EnumSet<ClubType> cl, String... trigger) {
		plainname = plain;
		dbnr = nr;
		kategorien = kat;
		arten = art;
		cltyp = cl;
		this.triggerword = trigger;
	}

	/**
	 * Fallback used by findBestExtra when no candidate remains: NATIONAL maps to Meisterschaft,
	 * INTERNATIONAL to GermanBridgeTrophy, the other listed Kategorien to Standard, and any
	 * unlisted value to null. A null k throws NullPointerException at the switch.
	 */
	static ExtraKategorie getDefaultForKategorie(Kategorie k) {
		switch (k) {
		case CLUBTURNIER:
		case DBV_TURNIER:
		case REISE:
		case SONSTIGE:
		case RV_TURNIER:
		case TRAINING:
			return Standard;
		case NATIONAL:
			return Meisterschaft;
		case INTERNATIONAL:
			return GermanBridgeTrophy;
		default:
			return null;
		}
	}

	/**
	 * Yields the display name rather than the constant name wherever a constant is turned into
	 * text.
	 */
	public String toString() {
		return plainname;
	}

	/**
	 * Returns the stored set itself, so changes made through the result alter this constant for
	 * all later filters.
	 */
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
		return dbnr;
	}
	
	/**
	 * Gives the same answer as testing this constant's own Kategorien, but builds the full
	 * filtered list on every call.
	 */
	public boolean isPossibleInKategorie(Kategorie k) {
		return getForKategorie(k).contains(this);
	}

	/**
	 * Searches only constants allowed in k, in declaration order, and returns the first with that
	 * code. For example, NATIONAL with 4 gives Bundesliga even though Paar_BL has the same pair.
	 * Returns null when nothing matches.
	 */
	static IExtraKategorie getFromDB(Kategorie k, int dbnr) {
		List<IExtraKategorie> extras = getForKategorie(k);
		for (IExtraKategorie e : extras) {
			if (e.getDBNr() == dbnr) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns a new list of every constant whose club types contain c, in declaration order; the
	 * list is empty if none do.
	 */
	static List<IExtraKategorie> getForClubType(ClubType c) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getClubType().contains(c)) {
				ret.add(e);
			}
		}
		return ret;
	}

	/**
	 * Same scan as getForClubType, keyed on the Art set.
	 */
	static List<IExtraKategorie> getForArt(Art c) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getArten().contains(c)) {
				ret.add(e);
			}
		}
		return ret;
	}

	/**
	 * Same scan keyed on the Kategorie set; isPossibleInKategorie and getFromDB build on it.
	 */
	static List<IExtraKategorie> getForKategorie(Kategorie c) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getKategorien().contains(c)) {
				ret.add(e);
			}
		}
		return ret;
	}
	
	/**
	 * Each two-key getCombined overload keeps a constant only if both of its sets contain the
	 * given keys, and the result keeps declaration order.
	 */
	static List<IExtraKategorie> getCombined(Kategorie k, ClubType c) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getKategorien().contains(k)) {
				if (e.getClubType().contains(c)) {
					ret.add(e);
				}
			}
		}
		return ret;		
	}


	static List<IExtraKategorie> getCombined(Kategorie k, Art a) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getKategorien().contains(k)) {
				if (e.getArten().contains(a)) {
					ret.add(e);
				}
			}
		}
		return ret;		
	}

	static List<IExtraKategorie> getCombined(Art a, ClubType c) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getArten().contains(a)) {
				if (e.getClubType().contains(c)) {
					ret.add(e);
				}
			}
		}
		return ret;		
	}

	/**
	 * Reranks the findExtras result by the length of each constant's matched trigger, longest
	 * first, breaking ties by the lower code. Example: for RV_TURNIER, TEAM, a Regionalverband
	 * club and the name "Regionalliga Nord", Regionalliga matches "regionalliga" (12) and ranks
	 * above Landesliga's "liga" (4). An empty list falls back to the default for the tournament's
	 * Ebene.
	 */
	static IExtraKategorie findBestExtra(Turnier t) {		
		List<IExtraKategorie> list = findExtras(t.getEbene(), t.getTyp(), ClubType.getByClubnr(t.getClub()), t.getName());
		final String name = t.getName();
		list.sort(new Comparator<IExtraKategorie>() {

			@Override
			public int compare(IExtraKategorie arg0, IExtraKategorie arg1) {
				String match0 = arg0.matchTrigger(name);
				String match1 = arg1.matchTrigger(name);
				// A constant without a match counts as length -1, so it ranks below any match.
				int len0 = match0 == null ? -1 : match0.length();
				int len1 = match1 == null ? -1 : match1.length();
				if (len0 != len1) {
					return len1 - len0;
				}
				// Equal lengths fall back to ascending code, so the lower dbnr comes first.
				return arg0.getDBNr() - arg1.getDBNr();
			}
			
		});
		if (list.size() > 0){
			return list.get(0);
		} else {
			return getDefaultForKategorie(t.getEbene());
		}
	}

	/**
	 * Candidates must fit all three keys and have a trigger in name. If none qualifies, the
	 * club-type and trigger requirements are dropped and every constant fitting k and a is taken
	 * instead.
	 */
	static List<IExtraKategorie> findExtras(Kategorie k, Art a, ClubType c, final String name) {			
		List<IExtraKategorie> set = getCombined(k, a, c);
		List<IExtraKategorie> retlist = new ArrayList<>();
		for (IExtraKategorie ek : set) {
			if (ek.matchTrigger(name) != null) {
				retlist.add(ek);
			}
		}
		if (retlist.size() == 0) {
			retlist.addAll(getCombined(k, a));
			// Removes entries whose Arten lack a, provided at least one entry has it. The --i
			// steps back after each removal because remove shifts the next element into index i.
			boolean containsArt = false;
			for (IExtraKategorie e : retlist) {
				if (e.getArten().contains(a)) {
					containsArt = true;
					break;
				}
			}
			if (containsArt) {
				for (int i = 0; i < retlist.size(); ++i) {
					if (!retlist.get(i).getArten().contains(a)) {
						retlist.remove(i);
						--i;
					}
				}
			}
		}
		
		// Puts matched constants before unmatched ones, with longer matches first. Unmatched ones
		// are ordered by the length of their first trigger word, shortest first. ArrayList.sort is
		// stable, so equal keys keep declaration order.
		retlist.sort(new Comparator<IExtraKategorie>() {

			@Override
			public int compare(IExtraKategorie arg0, IExtraKategorie arg1) {
				String match0 = arg0.matchTrigger(name);
				String match1 = arg1.matchTrigger(name);
				if (match0 != null) {
					if (match1 != null) {
						return match1.length() - match0.length();
					} else {
						return -1;
					}
				} else {
					if (match1 != null) {
						return 1;
					} else {
						return arg0.getTriggerword()[0].length() - arg1.getTriggerword()[0].length();
					}
				}
			}
			
		});
		return retlist;
	}
	
	/**
	 * Same procedure as the four-argument findExtras without the Kategorie key. Candidates come
	 * from getCombined(a, c), and the fallback takes every constant allowing a.
	 */
	static List<IExtraKategorie> findExtras(Art a, ClubType c, final String name) {			
		List<IExtraKategorie> set = getCombined(a, c);
		List<IExtraKategorie> retlist = new ArrayList<>();
		for (IExtraKategorie ek : set) {
			if (ek.matchTrigger(name) != null) {
				retlist.add(ek);
			}
		}
		if (retlist.size() == 0) {
			retlist.addAll(getForArt(a));
			boolean containsArt = false;
			for (IExtraKategorie e : retlist) {
				if (e.getArten().contains(a)) {
					containsArt = true;
					break;
				}
			}
			if (containsArt) {
				for (int i = 0; i < retlist.size(); ++i) {
					if (!retlist.get(i).getArten().contains(a)) {
						retlist.remove(i);
						--i;
					}
				}
			}
		}
		
		// Same ordering as in the four-argument findExtras.
		retlist.sort(new Comparator<IExtraKategorie>() {

			@Override
			public int compare(IExtraKategorie arg0, IExtraKategorie arg1) {
				String match0 = arg0.matchTrigger(name);
				String match1 = arg1.matchTrigger(name);
				if (match0 != null) {
					if (match1 != null) {
						return match1.length() - match0.length();
					} else {
						return -1;
					}
				} else {
					if (match1 != null) {
						return 1;
					} else {
						return arg0.getTriggerword()[0].length() - arg1.getTriggerword()[0].length();
					}
				}
			}
			
		});
		return retlist;
	}

	/**
	 * Lowercases the name with the default locale and returns the first trigger word, in array
	 * order, that it contains; this is not necessarily the longest. Returns null if none is found.
	 * Only the name is lowercased, while the triggers are compared as stored. A null name throws
	 * NullPointerException.
	 */
	public String matchTrigger(String toMatch) {
		for (String s : triggerword) {
			if (toMatch.toLowerCase().contains(s)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Three-key filter used as the first stage of findExtras; keeps declaration order.
	 */
	static List<IExtraKategorie> getCombined(Kategorie k, Art a, ClubType c) {
		List<IExtraKategorie> ret = new ArrayList<>();
		for (IExtraKategorie e : values()) {
			if (e.getKategorien().contains(k)) {
				if (e.getArten().contains(a)) {
					if (e.getClubType().contains(c)) {
						ret.add(e);
					}
				}
			}
		}
		return ret;		
	}

	/**
	 * Returns the array itself rather than a copy; findExtras reads its first element when
	 * ordering unmatched constants.
	 */
	public String[] getTriggerword() {
		return triggerword;
	}

	/**
	 * Compares exactly and case-sensitively against the display name. A null argument matches
	 * nothing and yields null.
	 */
	static IExtraKategorie getByPlainName(String s) {
		for (ExtraKategorie ek : ExtraKategorie.values()) {
			if (ek.plainname.equals(s)) {
				return ek;
			}
		}
		return null;
	}

	@Override
	public String getPlainName() {
		return plainname;
	}

	/**
	 * Concatenates the Kategorie ordinals without separators, in the enum's declaration order
	 * because that is how EnumSet iterates.
	 */
	@Override
	public String getKategorienString() {
		String ret = "";
		for (Kategorie k : kategorien) {
			ret += k.ordinal();
		}
		return ret;
	}

	/**
	 * Concatenates each Art's toString without separators, in declaration order.
	 */
	@Override
	public String getArtenString() {
		String ret = "";
		for (Art a : arten) {
			ret += a.toString();
		}
		return ret;
	}

	/**
	 * Joins club type ordinals the same way getKategorienString joins Kategorie ordinals.
	 */
	@Override
	public String getClubtypeString() {
		String ret = "";
		for (ClubType ct : cltyp) {
			ret += ct.ordinal();
		}
		return ret;
	}

	/**
	 * Builds a bracketed list of quoted words; for example, Regionalliga gives
	 * ["regionalliga","teamlig"].
	 */
	@Override
	public String getTriggerwordString() {
		// An empty array needs its own case, because the final substring cuts the last character,
		// which would otherwise be the opening bracket.
		if (triggerword.length == 0) {
			return "[]";
		}
		String ret = "[";
		for (String s : triggerword) {
			ret += "\"" + s + "\",";
		}
		// Drops the trailing comma left by the loop before closing the bracket.
		return ret.substring(0, ret.length() - 1) + "]";
	}
	
	
}
