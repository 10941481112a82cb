/*
 * Lists preset tournament categories, each tying a display label to a Kategorie level, an
 * ExtraKategorie and a ClubType. getForTur maps a tournament to one preset by matching all three
 * values. findForTur offers every preset whose extra category is among the
 * IExtraKategorie.findExtras candidates and whose club type fits, and the two find methods search
 * the labels by typed words. Every lookup scans values() in declaration order, so results follow
 * the order of the constants.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;
import de.fenvarex.turnier.ExtraKategorie;
import de.fenvarex.turnier.IExtraKategorie;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The order of the constants matters: getForTur returns the first full match, and all result lists
 * are built in this order.
 */
public enum PredefinedKategorie{
	Clubturnier("Clubturnier", Kategorie.CLUBTURNIER, ExtraKategorie.Standard, ClubType.Club),
	CC_Clubebene("Challenger Cup (Clubebene)", Kategorie.CLUBTURNIER, ExtraKategorie.Challenger_Cup, ClubType.Club),
	CC_Zwischenrunde("Challenger Cup (Zwischenrunde)",Kategorie.RV_TURNIER, ExtraKategorie.Challenger_Cup, ClubType.Regionalverband),
	CC_Endrunde("Challenger Cup (Endrunde)",Kategorie.DBV_TURNIER, ExtraKategorie.Challenger_Cup, ClubType.DBV),
	Simultanturnier_DBV("Simultanturnier (DBV)", Kategorie.DBV_TURNIER, ExtraKategorie.Simultanturnier,  ClubType.DBV),
	Simultanturnier_RV("Simultanturnier (Regionalverband)", Kategorie.RV_TURNIER, ExtraKategorie.Simultanturnier,  ClubType.Regionalverband),
	Simultanturnier_Club("Simultanturnier (Club)", Kategorie.CLUBTURNIER, ExtraKategorie.Simultanturnier,  ClubType.Club),
	Club_Jubilaeum("Club-Jubiläumsturnier", Kategorie.CLUBTURNIER, ExtraKategorie.Jubilaeum,  ClubType.Club),
	Club_Jubilaeum_Offen("Offenes Club-Jubiläumsturnier", Kategorie.DBV_TURNIER, ExtraKategorie.Jubilaeum,  ClubType.Club),
	RV_Jubilaeum("Jubiläumsturnier (Regionalverband)", Kategorie.RV_TURNIER, ExtraKategorie.Jubilaeum,  ClubType.Regionalverband),
	RV_Jubilaeum_Offen("Offenes Jubiläumsturnier (Regionalverband)", Kategorie.DBV_TURNIER, ExtraKategorie.Jubilaeum,  ClubType.Regionalverband),
	DBV_Jubilaeum("Jubiläumsturnier (DBV)",Kategorie.DBV_TURNIER, ExtraKategorie.Jubilaeum,  ClubType.DBV),
	Clubmeisterschaft("Meisterschaft (Club)",Kategorie.CLUBTURNIER, ExtraKategorie.Meisterschaft,  ClubType.Club),
	Vergleichsturnier_Staedtekampf("Vergleichsturnier/Städtekampf", Kategorie.CLUBTURNIER, ExtraKategorie.Staedte_Vergleichskampf,  ClubType.Club),
	Reiseturnier("Reiseturnier",Kategorie.REISE, ExtraKategorie.Standard,  ClubType.Club),
	RV_Turnier("RV Turnier", Kategorie.RV_TURNIER, ExtraKategorie.Standard, ClubType.Regionalverband),
	RV_Meisterschaft("Meisterschaft (Regionalverband)", Kategorie.RV_TURNIER,  ExtraKategorie.Meisterschaft, ClubType.Regionalverband),
	Frankfurt_Cup("Frankfurt Cup",Kategorie.INTERNATIONAL, ExtraKategorie.FrankfurtCup,  ClubType.DBV),
	Bundesliga("Bundesliga",Kategorie.NATIONAL, ExtraKategorie.Bundesliga,  ClubType.DBV),
	Aufstiegsrunde("Aufstiegsrunde",Kategorie.NATIONAL, ExtraKategorie.Aufstiegsrunde,  ClubType.DBV),
	Regionalliga("Regionalliga",Kategorie.RV_TURNIER, ExtraKategorie.Regionalliga,  ClubType.Regionalverband),
	Landesliga("Landesliga", Kategorie.RV_TURNIER, ExtraKategorie.Landesliga, ClubType.Regionalverband),
	Pokal_Endrunde("Pokal - Endrunde",Kategorie.NATIONAL, ExtraKategorie.Vereinspokal, ClubType.DBV),
	Pokal_RV_Ebene("Pokal - RV-Ebene",Kategorie.RV_TURNIER, ExtraKategorie.Vereinspokal, ClubType.Regionalverband),
	Pokal_Clubebene("Pokal - Clubebene",Kategorie.CLUBTURNIER, ExtraKategorie.Vereinspokal, ClubType.Club),
	Nationalmannschaft_Quali("Qualif. f. Dt. Nationalmannschaft", Kategorie.NATIONAL, ExtraKategorie.Nationalmannschaft_Quali, ClubType.DBV),
	Kadertraining("Kadertraining Dt. Nationalmannschaft", Kategorie.NATIONAL, ExtraKategorie.Kadertraining, ClubType.DBV),
	GermanBridgeTrophy("German Bridge Trophy", Kategorie.INTERNATIONAL, ExtraKategorie.GermanBridgeTrophy, ClubType.DBV),
	Laenderkampf("Länderkampf",Kategorie.INTERNATIONAL, ExtraKategorie.Laenderkampf,  ClubType.DBV),
	Deutsche_Meisterschaft("Deutsche Meisterschaft",Kategorie.NATIONAL, ExtraKategorie.Meisterschaft,  ClubType.DBV),
	DBV_JHV_Turnier("Hauptversammlungsturnier (DBV)", Kategorie.DBV_TURNIER, ExtraKategorie.Hauptversammlungsturnier, ClubType.DBV),
	RV_JHV_Turnier("Hauptversammlungsturnier (Regionalverband)", Kategorie.RV_TURNIER, ExtraKategorie.Hauptversammlungsturnier, ClubType.Regionalverband),
	Club_JHV_Turnier("Hauptversammlungsturnier (Club)", Kategorie.CLUBTURNIER, ExtraKategorie.Hauptversammlungsturnier, ClubType.Club),
	Neujahrsturnier_DBV("Neujahrsturnier (Club)", Kategorie.DBV_TURNIER, ExtraKategorie.Neujahrsturnier, ClubType.DBV),
	Neujahrsturnier_Club_Offen("Offenes Neujahrsturnier (Club)", Kategorie.DBV_TURNIER, ExtraKategorie.Neujahrsturnier, ClubType.Club),
	Weihnachtsturnier_DBV("Weihnachtsturnier (Club)", Kategorie.DBV_TURNIER, ExtraKategorie.Weihnachtsturnier, ClubType.DBV),
	Weihnachtsturnier_Club_Offen("Offenes Weihnachtsturnier (Club)", Kategorie.DBV_TURNIER, ExtraKategorie.Weihnachtsturnier, ClubType.Club),
	Weihnachtsturnier_Club("Weihnachtsturnier (Club)", Kategorie.CLUBTURNIER, ExtraKategorie.Weihnachtsturnier, ClubType.Club),
	Weihnachtsturnier_RV_Offen("Offenes Weihnachtsturnier (Club)", Kategorie.DBV_TURNIER, ExtraKategorie.Weihnachtsturnier, ClubType.Regionalverband),
	Weihnachtsturnier_RV("Weihnachtsturnier (Club)", Kategorie.RV_TURNIER, ExtraKategorie.Weihnachtsturnier, ClubType.Regionalverband),
	Wyk_Festival("Wyk-Festival-Turnier", Kategorie.DBV_TURNIER, ExtraKategorie.Festival, ClubType.DBV),
	DBV_RV_Turnier_Offen("Offenes Regionalverbandsturnier (Gold MP)", Kategorie.DBV_TURNIER, ExtraKategorie.Standard, ClubType.Regionalverband),
	DBV_Clubturnier_Offen("Offenes Turnier (DBV-Turnier, Gold MP)", Kategorie.DBV_TURNIER, ExtraKategorie.Standard, ClubType.Club),
	Turnier_Offen_Club("Offenes Clubturnier (Bronze MP)", Kategorie.CLUBTURNIER, ExtraKategorie.Offenes_Turnier, ClubType.Club),
	Turnier_Offen_RV("Offenes RV-Turnier (Silberne MP)", Kategorie.RV_TURNIER, ExtraKategorie.Offenes_Turnier, ClubType.Regionalverband),


	Paarregionalliga("Paar-Regionalliga", Kategorie.NATIONAL, ExtraKategorie.Paar_RL, ClubType.DBV),
	Paarbundesliga("Paar-Bundesliga",Kategorie.NATIONAL, ExtraKategorie.Paar_BL, ClubType.DBV),
	Kneipenturnier("Kneipenturnier",Kategorie.DBV_TURNIER, ExtraKategorie.Kneipenturnier, ClubType.Club),	
	Benefizturnier("Benefizturnier",Kategorie.DBV_TURNIER, ExtraKategorie.Benefizturnier, ClubType.Club),
	Cup("Cup",Kategorie.DBV_TURNIER, ExtraKategorie.Cup, ClubType.Club),
	Wertungsturnier_Club("Wertungsturnier (Club)",Kategorie.CLUBTURNIER, ExtraKategorie.Wertungsturnier, ClubType.Club),
	Wertungsturnier_RV("Wertungsturnier (RV)",Kategorie.CLUBTURNIER, ExtraKategorie.Wertungsturnier, ClubType.Regionalverband),;
	
	
	/**
	 * Display label used by toString and by the word search; this field is separate from the final
	 * Enum.name(), which still returns the identifier, such as CC_Clubebene.
	 */
	String name;
	Kategorie kat;
	ExtraKategorie extra;
	ClubType cltype;
	
	PredefinedKategorie(String n, Kategorie k, ExtraKategorie e, ClubType c){
		this.name = n;
		this.kat = k;
		this.extra = e;
		this.cltype = c;
	}
	
	/**
	 * Compares with == against t.getEbene(), against the ClubType that ClubType.getByClubnr
	 * derives from t.getClub(), and against t.getExtraKategorie(). It returns the first constant
	 * matching all three, or null when none does. Example: Ebene CLUBTURNIER, a club number
	 * mapping to ClubType.Club and extra Standard give Clubturnier, while Ebene DBV_TURNIER with
	 * the same other two values gives DBV_Clubturnier_Offen.
	 */
	public static PredefinedKategorie getForTur(UplTurnier t){
		for(PredefinedKategorie pk : PredefinedKategorie.values()){
			if(pk.getKategorie() == t.getEbene()
					&& pk.getClubType() == ClubType.getByClubnr(t.getClub())
					&& pk.getExtraKategorie() == t.getExtraKategorie()){
				return pk;
			}			
		}
		
		return null;
	}
	
	/**
	 * Keeps every constant whose ExtraKategorie is in the list findExtras returns for the
	 * tournament's type, club type and name, and whose ClubType equals the tournament's. Kategorie
	 * is not checked, so one extra category can yield several presets. For example, with a club
	 * number mapping to ClubType.Club and Weihnachtsturnier among the candidates, both
	 * Weihnachtsturnier_Club_Offen and Weihnachtsturnier_Club come back, in that order. No match
	 * gives an empty list, not null.
	 */
	public static List<PredefinedKategorie> findForTur(UplTurnier t){
		
		List<PredefinedKategorie> retlist = new ArrayList<>();
		
		List<IExtraKategorie> extrakats = IExtraKategorie.findExtras(t.getTyp(), ClubType.getByClubnr(t.getClub()), t.getName());

		for(PredefinedKategorie p : PredefinedKategorie.values()){
			if(extrakats.contains(p.getExtraKategorie()) && p.getClubType() == ClubType.getByClubnr(t.getClub())){
				retlist.add(p);
			}			
		} 
		return retlist;
	}
	
	
	/**
	 * Returns the constants whose lowercased label contains every word of s, in the typed order.
	 * Example: "club jub" matches "Club-Jubiläumsturnier" and "Offenes Club-Jubiläumsturnier" but
	 * not "Jubiläumsturnier (Regionalverband)". An empty or blank s matches every constant, and a
	 * null s throws a NullPointerException in toSearchRegex.
	 */
	public static List<PredefinedKategorie> find(String s){
		
		List<PredefinedKategorie> retlist = new ArrayList<>();
		
		for(PredefinedKategorie p : PredefinedKategorie.values()){
			if(p.name.toLowerCase().matches(toSearchRegex(s))){
				retlist.add(p);
			}			
		} 
		return retlist;
	}
	
	/**
	 * Runs the same word search but keeps only constants whose ExtraKategorie also lists a in
	 * getArten(); a constant must pass both tests.
	 */
	public static List<PredefinedKategorie> find(Art a, String s){
		
		List<PredefinedKategorie> retlist = new ArrayList<>();
		
		for(PredefinedKategorie p : PredefinedKategorie.values()){
			if(p.getExtraKategorie().getArten().contains(a) && p.name.toLowerCase().matches(toSearchRegex(s))){
				retlist.add(p);
			}			
		} 
		return retlist;
	}
	
	
	/**
	 * Builds a pattern for String.matches, which must cover the whole label, so .* goes before,
	 * between and after the words, and Pattern.quote keeps characters such as parentheses literal.
	 * Example: "Pokal  Club" is lowercased and split on runs of whitespace into pokal and club,
	 * giving .*\Qpokal\E.*\Qclub\E.*, which matches "pokal - clubebene". The callers lowercase the
	 * label, so the search ignores case.
	 */
	private static String toSearchRegex(String s){
		StringBuilder sb = new StringBuilder(".*");
		for(String part : s.toLowerCase().split("\\s+")){
			// Leading whitespace produces an empty first part; skipping empty parts means blank
			// input leaves just .*.
			if(!part.isEmpty()){
				sb.append(Pattern.quote(part)).append(".*");
			}
		}
		return sb.toString();
	}
	
	public ExtraKategorie getExtraKategorie(){
		return this.extra;
	}
	
	public Kategorie getKategorie(){
		return this.kat;
	}

	public ClubType getClubType(){
		return this.cltype;
	}

	/**
	 * Returns the display label; Enum.name() and valueOf still work with the constant identifier.
	 */
	public String toString(){
		return this.name;
	}
	
}
