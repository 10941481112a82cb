/*
 * Holds a tournament category whose values are filled in one by one through setters rather than
 * fixed at construction. Unlike the enum, it keeps the extra category only as its database number
 * and looks the object up again whenever it is requested.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinClub;
import de.fenvarex.MinTur;

/**
 * Vordefinierte Turnierkategorie mit frei setzbaren Werten; die
 * Extrakategorie wird nur als Nummer gehalten.
 *
 */
class PredefinedKategorieImpl implements IPredefinedKategorie{
	String name;
	MinTur.Kategorie kat;
	int extra;
	MinClub.ClubType cltype;
	MinTur.Art art;
	PredefinedKategorieImpl() {
		kat = null;
		cltype = null;
		art = null;
	}
	@Override
	public IExtraKategorie getExtraKategorie() {
		// Resolves the stored number together with the current level on every call, so the result
		// depends on what setKategorie last set.
		return IExtraKategorie.getFromDB(kat, extra);
	}
	@Override
	public int getExtraKategorieNr() {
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
	public MinTur.Art getArt() {
		return art;
	}
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setKategorie(MinTur.Kategorie kat) {
		this.kat = kat;
	}
	public void setExtrakategorie(IExtraKategorie extra) {
		// Only the database number is kept, so a later getExtraKategorie returns a freshly
		// looked-up object. A null argument throws NullPointerException.
		this.extra = extra.getDBNr();
	}
	public void setExtrakategorie(int extra) {
		this.extra = extra;
	}
	public void setClubType(MinClub.ClubType cltype) {
		this.cltype = cltype;
	}
	public void setArt(MinTur.Art art) {
		this.art = art;
	}
}
