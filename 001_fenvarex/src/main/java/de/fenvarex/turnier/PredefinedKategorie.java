/*
 * Fixed catalogue of tournament categories, each tying a display name to a tournament level, an
 * extra category resolved by its plain name when the enum is loaded, a club type and an optional
 * game form. The static lookups scan values() in declaration order. getForTur returns the first
 * entry whose level, club type and extra category exactly match a tournament. findForTur lists the
 * entries whose extra category is among the candidates IExtraKategorie.findExtras offers for that
 * tournament. The two find methods filter entries by a whitespace-tolerant name search. Because
 * every result follows declaration order, reordering constants changes which entry getForTur picks
 * and the order of each returned list or array.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinClub;
import de.fenvarex.MinTur;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** 
 * Vordefinierte Turnierkategorien
 *
 */
enum PredefinedKategorie implements IPredefinedKategorie{
  /**
   * Each plain name is looked up once, during enum initialisation, and the resulting object is
   * kept for the life of the program. getExtraKategorieNr and find(Art, String) call methods on
   * that object, so the name must resolve for every entry. A null last argument leaves the game
   * form unset.
   */
  Clubturnier ("Clubturnier", MinTur.Kategorie.CLUBTURNIER, 
		  IExtraKategorie.getByPlainName("Standard"),
		  MinClub.ClubType.Club, null
		  ),
	CC_Clubebene("Challenger Cup (Clubebene)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Challenger Cup"),
			  MinClub.ClubType.Club, MinTur.Art.PAAR),
	CC_Zwischenrunde("Challenger Cup (Zwischenrunde)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Challenger Cup"),
			MinClub.ClubType.Regionalverband, MinTur.Art.PAAR),
	CC_Endrunde("Challenger Cup (Endrunde)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Challenger Cup"),
			MinClub.ClubType.DBV, MinTur.Art.PAAR),
	Simultanturnier_DBV("Simultanturnier (DBV)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Simultanturnier"),
			MinClub.ClubType.DBV, null),
	Simultanturnier_RV("Simultanturnier (Regionalverband)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Simultanturnier"),
			MinClub.ClubType.Regionalverband, null),
	Simultanturnier_Club("Simultanturnier (Club)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Simultanturnier"),
			MinClub.ClubType.Club, null),
	Club_Jubilaeum("Club-Jubiläumsturnier", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Jubiläum"),
			MinClub.ClubType.Club, null),
	Club_Jubilaeum_Offen("Offenes Club-Jubiläumsturnier", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Jubiläum"),
			MinClub.ClubType.Club, null),
	RV_Jubilaeum("Jubiläumsturnier (Regionalverband)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Jubiläum"),
			MinClub.ClubType.Regionalverband, null),
	RV_Jubilaeum_Offen("Offenes Jubiläumsturnier (Regionalverband)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Jubiläum"),
			MinClub.ClubType.Regionalverband, null),
	DBV_Jubilaeum("Jubiläumsturnier (DBV)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Jubiläum"),
			MinClub.ClubType.DBV, null),
	Clubmeisterschaft("Meisterschaft (Club)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Meisterschaft"),
			MinClub.ClubType.Club, null),
	Vergleichsturnier_Staedtekampf("Vergleichsturnier/Städtekampf", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Städte-/Vergleichskampf"),
			MinClub.ClubType.Club, null),
	Reiseturnier("Reiseturnier", MinTur.Kategorie.REISE, 
			IExtraKategorie.getByPlainName("Standard"),
			MinClub.ClubType.Club, null),
	RV_Turnier("RV Turnier", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Standard"),
			MinClub.ClubType.Regionalverband, null),
	RV_Meisterschaft("Meisterschaft (Regionalverband)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Meisterschaft"),
			MinClub.ClubType.Regionalverband, null),
	Frankfurt_Cup ("Frankfurt Cup", MinTur.Kategorie.INTERNATIONAL, 
			IExtraKategorie.getByPlainName("Frankfurt Cup"),
			MinClub.ClubType.DBV, null
			),
	Bundesliga("Team-Bundesliga", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Bundesliga"),
			MinClub.ClubType.DBV, MinTur.Art.TEAM),
	Aufstiegsrunde("Aufstiegsrunde", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Aufstiegsrunde"),
			MinClub.ClubType.DBV, MinTur.Art.TEAM),
	Regionalliga("Regionalliga", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Regionalliga"),
			MinClub.ClubType.Regionalverband, MinTur.Art.TEAM),
	Landesliga("Landesliga", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Landesliga"),
			MinClub.ClubType.Regionalverband, MinTur.Art.TEAM),
	Pokal_Endrunde("Pokal - Endrunde", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Vereinspokal"),
			MinClub.ClubType.DBV, MinTur.Art.TEAM),
	Pokal_RV_Ebene("Pokal - RV-Ebene", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Vereinspokal"),
			MinClub.ClubType.Regionalverband, MinTur.Art.TEAM),
	Pokal_Clubebene("Pokal - Clubebene", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Vereinspokal"),
			MinClub.ClubType.Club, MinTur.Art.TEAM),
	Nationalmannschaft_Quali("Qualif. f. Dt. Nationalmannschaft", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Qualifikation f. Nationalmannschaft"),
			MinClub.ClubType.DBV, null),
	Kadertraining("Kadertraining Dt. Nationalmannschaft", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Kadertraining"),
			MinClub.ClubType.DBV, null),
	GermanBridgeTrophy("German Bridge Trophy", MinTur.Kategorie.INTERNATIONAL, 
			IExtraKategorie.getByPlainName("German Bridge Trophy"),
			MinClub.ClubType.DBV, MinTur.Art.TEAM),
	Laenderkampf("Länderkampf", MinTur.Kategorie.INTERNATIONAL, 
			IExtraKategorie.getByPlainName("Länderkampf"),
			MinClub.ClubType.DBV, MinTur.Art.TEAM),
	Deutsche_Meisterschaft("Deutsche Meisterschaft", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Meisterschaft"),
			MinClub.ClubType.DBV, null),
	DBV_JHV_Turnier("Hauptversammlungsturnier (DBV)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Hauptversammlungsturnier"),
			MinClub.ClubType.DBV, null),
	RV_JHV_Turnier("Hauptversammlungsturnier (Regionalverband)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Hauptversammlungsturnier"),
			  MinClub.ClubType.Regionalverband, null),
	Club_JHV_Turnier("Hauptversammlungsturnier (Club)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Hauptversammlungsturnier"),
			  MinClub.ClubType.Club, null),
	Neujahrsturnier_DBV("Silvester-/Neujahrsturnier (Club)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Silvester-/Neujahrsturnier"),
			MinClub.ClubType.DBV, null),
	Neujahrsturnier_Club_Offen("Offenes Neujahrsturnier (Club)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Silvester-/Neujahrsturnier"),
			MinClub.ClubType.Club, null),
	Weihnachtsturnier_DBV("Weihnachtsturnier (DBV)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Weihnachtsturnier"),
			MinClub.ClubType.DBV, null),
	Weihnachtsturnier_Club_Offen("Offenes Weihnachtsturnier (Club)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Weihnachtsturnier"),
			MinClub.ClubType.Club, null),
	Weihnachtsturnier_Club("Weihnachtsturnier (Club)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Weihnachtsturnier"),
			MinClub.ClubType.Club, null),
	Weihnachtsturnier_RV_Offen("Offenes Weihnachtsturnier (RV)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Weihnachtsturnier"),
			MinClub.ClubType.Regionalverband, null),
	Weihnachtsturnier_RV("Weihnachtsturnier (RV)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Weihnachtsturnier"),
			MinClub.ClubType.Regionalverband, null),
	
	Wyk_Festival("Wyk-Festival-Turnier", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Wyk Festival"),
			MinClub.ClubType.DBV, null),
	DBV_RV_Turnier_Offen("Offenes Regionalverbandsturnier (Gold MP)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Standard"),
			MinClub.ClubType.Regionalverband, null),
	DBV_Clubturnier_Offen("Offenes Turnier (DBV-Turnier, Gold MP)", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Standard"),
			MinClub.ClubType.Club, null),
	Turnier_Offen_Club("Offenes Clubturnier (Bronze MP)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Offenes Turnier"),
			MinClub.ClubType.Club, null),
	Turnier_Offen_RV("Offenes RV-Turnier (Silberne MP)", MinTur.Kategorie.RV_TURNIER, 
			IExtraKategorie.getByPlainName("Offenes Turnier"),
			MinClub.ClubType.Regionalverband, null),
	Paarregionalliga("Paar-Regionalliga", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Paar-Regionalliga"),
			MinClub.ClubType.DBV, MinTur.Art.PAAR),
	Paarbundesliga("Paar-Bundesliga", MinTur.Kategorie.NATIONAL, 
			IExtraKategorie.getByPlainName("Paar-Bundesliga"),
			MinClub.ClubType.DBV, MinTur.Art.PAAR),
	Kneipenturnier("Kneipenturnier", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Kneipenturnier"),
			MinClub.ClubType.Club, MinTur.Art.PAAR),
	Benefizturnier("Benefizturnier", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Benefizturnier"),
			MinClub.ClubType.Club, null),
	Cup("Cup", MinTur.Kategorie.DBV_TURNIER, 
			IExtraKategorie.getByPlainName("Cup"),
			MinClub.ClubType.Club, null),
	Wertungsturnier_Club("Wertungsturnier (Club)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Wertungsturnier"),
			MinClub.ClubType.Club, null),
	Wertungsturnier_RV("Wertungsturnier (RV)", MinTur.Kategorie.CLUBTURNIER, 
			IExtraKategorie.getByPlainName("Wertungsturnier"),
			MinClub.ClubType.Regionalverband, null);;
	
	/**
	 * Display name, returned by toString and getName and matched by both find methods.
	 */
	String name;
	MinTur.Kategorie kat;
	IExtraKategorie extra;
	MinClub.ClubType cltype;
	/**
	 * Game form, null where the constant passes none; none of the static lookups here reads this
	 * field.
	 */
	MinTur.Art art;
	PredefinedKategorie(String name, MinTur.Kategorie kat, IExtraKategorie extra,
					MinClub.ClubType cltype, MinTur.Art art) {
		this.name = name;
		this.kat = kat;
		this.extra = extra;
		this.cltype = cltype;
		this.art = art;
	}
	/**
	 * Erste vordefinierte Kategorie, deren Ebene, Clubtyp und Extrakategorie
	 * zum Turnier passen, sonst null.
	 */
	public static IPredefinedKategorie getForTur(Turnier tur) {
		// All three keys are compared by reference (==), so the tournament must return the same
		// extra category object that getByPlainName produced. The game form is not checked, and
		// the first declared entry that matches wins. Example: for a tournament whose level is
		// CLUBTURNIER, whose club number maps to ClubType.Club and whose extra category is the
		// Standard instance, the scan stops at Clubturnier.
		for (PredefinedKategorie pk : values() ) {
			if (pk.getKategorie() == tur.getEbene() &&
 					pk.getClubType() == MinClub.ClubType.getByClubnr(tur.getClub()) &&
 					pk.getExtraKategorie() == tur.getExtraKategorie()) {
 				return pk;
 			}
	     }
     	// Reached when no entry matches, so callers must handle null.
     	return null;
	}	
	/**
	 * Unlike getForTur, this ignores the tournament level and compares extra categories with
	 * equals through contains. It returns every entry whose extra category is a candidate for the
	 * tournament's type, club type and name and whose club type matches. The result may be empty
	 * but is never null.
	 */
	public static List<IPredefinedKategorie> findForTur(Turnier turnier) {
		List<IPredefinedKategorie> retlist = new ArrayList<>();
		// welche extrakategorien kommen für das Tunier in frage?
		List<IExtraKategorie> extrakats = IExtraKategorie.findExtras(turnier.getTyp(),
						MinClub.ClubType.getByClubnr(turnier.getClub()), turnier.getName());
		for (PredefinedKategorie p: values() ) {
			// The club type is derived again from the club number on each iteration, with the same
			// result every time.
			if (extrakats.contains(p.getExtraKategorie())
					&& p.getClubType() == MinClub.ClubType.getByClubnr(turnier.getClub())) {
				retlist.add(p);
			}
		}
		return retlist;
	}
	/**
	 * Case-insensitive name search in which each run of whitespace in the query acts as a
	 * wildcard, so the words must appear in that order but need not be adjacent. The query is
	 * quoted so that regex characters in it match literally. Each whitespace run is then replaced
	 * by \E.*\Q, which closes the quote, allows any text and reopens the quote. Example: "Pokal
	 * Club" becomes .*\Qpokal\E.*\Qclub\E.*, which matches "pokal - clubebene". A null query
	 * throws NullPointerException.
	 */
	public static IPredefinedKategorie[] find(String search) {
		List<PredefinedKategorie> retlist = new ArrayList<>();
		for (PredefinedKategorie p: values() ) {
			// String.matches must cover the whole name, hence the leading and trailing .*. Both
			// sides are lowercased with the default locale.
			if(p.name.toLowerCase().matches(".*"+Pattern.quote(search.toLowerCase()).replaceAll("\\s+", "\\\\E.*\\\\Q")+".*")) {
				retlist.add(p);
			}
		}
		return retlist.toArray(new IPredefinedKategorie[0]);
	}
	/**
	 * Same search as find(String), further limited to entries whose extra category lists the given
	 * game form in getArten. The entry's own art field is not consulted, so an entry with a null
	 * art, such as Clubturnier, is found for any form its extra category allows.
	 */
	public static IPredefinedKategorie[] find(MinTur.Art art, String search) {
		List<IPredefinedKategorie> retlist = new ArrayList<>();
		for (PredefinedKategorie p: values() ) {
			if(p.getExtraKategorie().getArten().contains(art) 
					&& p.name.toLowerCase().matches(".*"+Pattern.quote(search.toLowerCase()).replaceAll("\\s+", "\\\\E.*\\\\Q")+".*")) {
				retlist.add(p);
			}
		}
		return retlist.toArray(new IPredefinedKategorie[0]);
	}
	@Override
	public IExtraKategorie getExtraKategorie() {
		return extra;
	}
	@Override
	public MinTur.Kategorie getKategorie() {
		return kat;
	}
	@Override
	public MinClub.ClubType getClubType() {
		return cltype;
	}
	@Override
	public String toString() {
		return name;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public MinTur.Art getArt() {
		return art;
	}
	@Override
	public int getExtraKategorieNr() {
		// Reads the database number from the resolved extra category object, whereas
		// PredefinedKategorieImpl stores only the number.
		return extra.getDBNr();
	}
	/**
	 * Display names of all entries in declaration order, matching the order of values().
	 */
	public static String[] getPredefinedKategories() {
	    List<String> ret = new ArrayList<>();		    
		for (PredefinedKategorie pk : values())
			ret.add(pk.name);
		return ret.toArray(new String[0]);
	}
}
