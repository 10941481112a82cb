/*
 * Holds a postal address with optional coordinates, plus enums that map German federal states and
 * countries to display names and integer IDs. How two addresses compare depends on state set by
 * setPosition. Once the protected posinit flag is on, equals compares only latitude and longitude
 * and ignores the text fields. Because posinit is protected, a subclass can copy it directly.
 */
package de.fenvarex.client;

import java.io.Serializable;

public class Adresse implements Serializable {
	/**
	 * Deutsche Bundesländer.
	 */
	public static enum Bundesland {
		Hessen,Rheinland_Pfalz,Niedersachsen,
		Baden_Württemberg,Nordrhein_Westfalen,Mecklenburg_Vorpommern,
		Schleswig_Holstein,Bayern,Hamburg,Brandenburg,Bremen,
		Sachsen,Berlin,Thüringen,Sachsen_Anhalt,None,Saarland;
		
		public String getName() {
			switch(this) {
			case Hessen: return "Hessen";
			case Rheinland_Pfalz: return "Rheinland-Pfalz";
			case Niedersachsen: return "Niedersachsen";
			case Baden_Württemberg: return "Baden-Württemberg";
			case Bayern: return "Bayern";
			case Berlin: return "Berlin";
			case Brandenburg: return "Brandenburg";
			case Bremen: return "Bremen";
			case Hamburg: return "Hamburg";
			case Mecklenburg_Vorpommern: return "Mecklenburg-Vorpommern";
			case Nordrhein_Westfalen: return "Nordrhein-Westfalen";
			case Saarland: return "Saarland";
			case Sachsen: return "Sachsen";
			case Sachsen_Anhalt: return "Sachsen-Anhalt";
			case Schleswig_Holstein: return "Schleswig-Holstein";
			case Thüringen: return "Thüringen";
			default: case None: return "Kein";
			}
		}
		
		/**
		 * IDs are the declaration position plus one, so Hessen is 1, None is 16 and Saarland is
		 * 17. Reordering the constants therefore changes every stored ID.
		 */
		public int getID() {
			for(int i = 0; i < values().length; ++i)
				if(values()[i] == this) return i+1;
			return 16;
		}
		
		/**
		 * Inverse of getID. Any id outside 1 to 17 throws ArrayIndexOutOfBoundsException instead
		 * of returning None.
		 */
		public static Bundesland getByID(int id) {
			return values()[id-1];
		}
	}
	/**
	 * Länder. Die IDs folgen teilweise ISO 3166-1 numerisch, der Rest sind eigene Codes.
	 */
	public static enum Land {
		Deutschland,Schweiz,Österreich,Belgien,Niederlande,Dänemark,
		Schweden,Luxemburg,Frankreich,Polen,None,USA,Israel,Tschechien,
		Litauen,Ungarn,China;
		
		public String getName() {
			switch(this) {
				case Deutschland: return "Deutschland";
				case Niederlande: return "Niederlande";
				case Schweiz: return "Schweiz";
				case Österreich: return "Österreich";
				case Belgien: return "Belgien";
				case Dänemark: return "Dänemark";
				case Schweden: return "Schweden";
				case Luxemburg: return "Luxemburg";
				case Frankreich: return "Frankreich";
				case Polen: return "Polen";
				case USA: return "USA";
				case Israel: return "Israel";
				case Tschechien: return "Tschechien";
				case Litauen: return "Litauen";
				case Ungarn: return "Ungarn";
				case China: return "China";
				default: case None: return "Kein";
			}
		}
		
		/**
		 * Each constant has a distinct code, and getByID maps every one of them back, so the two
		 * switches must be edited together.
		 */
		public int getID() {
			switch(this) {
				case Deutschland: return 276;
				case Schweiz: return 756;
				case Österreich: return 40;
				case Belgien: return 56;
				case Niederlande: return 528;
				case Dänemark: return 208;
				case Schweden: return 752;
				case Luxemburg: return 757;
				case Frankreich: return 758;
				case Polen: return 759;
				case USA: return 2;
				case Israel: return 3;
				case Tschechien: return 4;
				case Litauen: return 5;
				case Ungarn: return 760;
				case China: return 761;
				default: case None: return 1;
					
			}
		}
		
		/**
		 * Unknown codes fall back to None, as does 1, so unlike Bundesland.getByID this never
		 * throws.
		 */
		public static Land getByID(int id) {
			switch(id) {
			case 276: return Deutschland;
			case 756: return Schweiz;
			case 40: return Österreich;
			case 56: return Belgien;
			case 528: return Niederlande;
			case 208: return Dänemark;
			case 752: return Schweden;
			case 757: return Luxemburg;
			case 758: return Frankreich;
			case 759: return Polen;
			case 2: return USA;
			case 3: return Israel;
			case 4: return Tschechien;
			case 5: return Litauen;
			case 760: return Ungarn;
			case 761: return China;
			default: case 1: return None;
			}
		}
	}
	
	/**
	 * Text fields start as empty strings because the private equals calls equals on each of them
	 * and would throw on null.
	 */
	public String Stadt = "", Strasse = "", Name = "", Zusatz = "", AUX1 = "", AUX2 = "", Telefon = "", PLZ = "";
    public Land land = Land.Deutschland;
    public Bundesland bundesland = Bundesland.None;
    public double latitude, longitude;
    /**
     * Set only by setPosition. When true, latitude and longitude hold parsed values, and the flag
     * decides how equals compares.
     */
    protected boolean posinit = false;
    
    @Override
    public boolean equals(Object obj) {
		// Delegates to the private overload. Land and bundesland take no part in equality in
		// either case.
		if(obj == null || !(obj instanceof Adresse)) return false;
		return equals((Adresse)obj);
	}
    
    public boolean hasCoordinates() {
    	return posinit;
    }
    
    /**
     * Two addresses with coordinates are equal when both coordinates match exactly, whatever their
     * text. Two without coordinates are equal when all eight text fields match. One with and one
     * without coordinates are never equal.
     */
    private boolean equals(Adresse ad) {
		if(ad == null || ad.posinit != posinit) return false;
		if(posinit) {
			if(latitude != ad.latitude || longitude != ad.longitude) return false;
		}
		else {
			if(Strasse.equals(ad.Strasse) && Stadt.equals(ad.Stadt) && Name.equals(ad.Name) && Zusatz.equals(ad.Zusatz) && AUX1.equals(ad.AUX1)
					&& AUX2.equals(ad.AUX2) && Telefon.equals(ad.Telefon) && PLZ.equals(ad.PLZ)) return true;
			else return false;
		}
		return true;
	}
    
    /**
	 * Stadtname mit vorangestellter PLZ, falls vorhanden
	 */
	public String getCity() {
		// PLZ "12345" and Stadt "Ort" yield "12345 Ort". An empty or null PLZ returns Stadt alone.
		if(PLZ != null && PLZ.length() != 0) return PLZ + " " + Stadt;
		return Stadt;
	}
	
	/**
	 * Both strings must parse. If either fails, both coordinates are reset to 0 and posinit is
	 * cleared, so no half-set position remains. A null argument throws NullPointerException, which
	 * is not caught here.
	 */
	public void setPosition(String lat, String lon) {
		try {
			latitude = Double.parseDouble(lat);
			longitude = Double.parseDouble(lon);
			posinit = true;
		}
		catch (NumberFormatException pe) {
			posinit = false;
			latitude = 0;
			longitude = 0;
		}
	}

}
