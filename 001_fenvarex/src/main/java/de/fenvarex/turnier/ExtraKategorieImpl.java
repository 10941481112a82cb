/*
 * Holds one extra category's data and serves it through IExtraKategorie: the display name, trigger
 * words, database number and the Kategorie, Art and ClubType sets it applies to. Besides getters,
 * it finds trigger words in free text and turns its sets and triggers into compact strings.
 */
package de.fenvarex.turnier;

import de.fenvarex.MinClub.ClubType;
import de.fenvarex.MinTur.Art;
import de.fenvarex.MinTur.Kategorie;

import java.util.EnumSet;

/**
 * 
 *         Enthält die individuellen Implementierungen zu allen verfügbaren
 *         Extrakategorien
 * 
 *
 */
final class ExtraKategorieImpl implements IExtraKategorie {
	private static final long serialVersionUID = 1L;

	protected String plainname;
	protected String triggerword[];
	protected int dbnr;
	protected EnumSet<Kategorie> kategorien;
	protected EnumSet<Art> arten;
	protected EnumSet<ClubType> cltyp;

	@Override
	public String toString() {
		return plainname;
	}

	@Override
	public EnumSet<Kategorie> getKategorien() {
		return kategorien;
	}

	@Override
	public EnumSet<Art> getArten() {
		return arten;
	}

	@Override
	public EnumSet<ClubType> getClubType() {
		return cltyp;
	}

	@Override
	public String getPlainName() {
		return plainname;
	}

	@Override
	public int getDBNr() {
		return dbnr;
	}

	@Override
	public boolean isPossibleInKategorie(Kategorie k) {
		// Membership is decided by the static per-category list, not by the kategorien field.
		return IExtraKategorie.getForKategorie(k).contains(this);
	}

	@Override
	public String matchTrigger(String toMatch) {
		// Only the input is lower-cased and triggers are used as stored, so a trigger with
		// capitals never matches; returns the first hit in array order, or null.
		for (String s : triggerword) {
			if (toMatch.toLowerCase().contains(s))
				return s;
		}
		return null;
	}

	@Override
	public String[] getTriggerword() {
		return triggerword;
	}

	@Override
	public String getKategorienString() {
		// Ordinals are joined with no separator in EnumSet's ordinal order, e.g. {0, 2} gives
		// "02".
		String ret = "";
		for (Kategorie k : kategorien) {
			ret += k.ordinal();
		}
		return ret;
	}

	@Override
	public String getArtenString() {
		String ret = "";
		for (Art a : arten) {
			ret += a.toString();
		}
		return ret;
	}

	@Override
	public String getClubtypeString() {
		String ret = "";
		for (ClubType ct : cltyp) {
			ret += ct.ordinal();
		}
		return ret;
	}

	@Override
	public String getTriggerwordString() {
		// Handled apart because the trailing-comma cut below would otherwise remove the "[".
		if (triggerword.length == 0) {
			return "[]";
		} else {
			String ret = "[";
			for (String s : triggerword) {
				ret += "\"" + s + "\",";
			}
			// Cuts the last comma, e.g. triggers a and b give ["a","b"].
			return ret.substring(0, ret.length() - 1) + "]";
		}
	}

}
