/*
 * Builds tournament result rows on top of the base upload result, filled either from an
 * ITurnierRes or by parsing one downloaded text line. After construction, setTeamIfNec and setRnd
 * can rewrite the start number and the round suffix of the identifier.
 */
package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.turnier.upload.ITurnierRes;
import de.fenvarex.turnier.upload.implementation.UplTurnierergebnis;

class PTurnierergebnis extends UplTurnierergebnis {

	PTurnierergebnis(PKlasse pk,ITurnierRes t)
	{
		super(pk);
		Rang=t.getRang();
		Bezeichnung=t.getBezeichnung();
		// getUpDown must contain a ';': the part before it goes to Up and the part after it to
		// Down, or index 1 throws.
		Up=t.getUpDown().split(";")[0];
		Down=t.getUpDown().split(";")[1];
		Spieler=t.getSpieler();
		Kennung=t.getKennung();
		defMP=t.getPunkte();
		defProzent=t.getProzent();
		// The IMP value is cut to an int and stored as text.
		defIMPAway=""+(int)t.getIMPAwayBoards();
		StartNr=t.getStNr();
		Gruppe=t.getGruppe();
		GegnGruppe=t.getGegnGruppe();
	}
	private PTurnierergebnis(PKlasse pk) {
		super(pk);
	}
	
	/**
	 * Moves the row to the team's new start number only when it still carries that team's old one.
	 */
	void setTeamIfNec(PokalTU t)
	{
		if(StartNr==t.getStartnr())
		{
			StartNr=t.newstnr;
		}
	}
	void setRnd(int rnd) {
		// Keeps the first character and appends the round, so "A3" with rnd 5 becomes "A5".
		// One-character identifiers stay unchanged.
		if(Kennung.length()>1)
		{
			Kennung=Kennung.substring(0,1)+rnd;
		}
	}
	static PTurnierergebnis GetByDownload(String cur,PKlasse pk)
	{
		PTurnierergebnis tret=new PTurnierergebnis(pk);
		// The text between the first two quotes is the name. The fields before it are
		// whitespace-split and bef[0] and bef[1] are skipped. aft starts at the closing quote, so
		// its numeric fields begin at index 1.
		String helpstr=cur.substring(cur.indexOf("\"")+1);
		String[] bef= cur.substring(0, cur.indexOf("\"")).split("\\s+");
		String[] aft= helpstr.substring(helpstr.indexOf("\"")).split("\\s+");
		tret.Bezeichnung=helpstr.substring(0, helpstr.indexOf("\"")).replaceAll("\"$", "");
		tret.StartNr = Integer.parseInt(bef[2]);
		tret.Spieler = bef[3];
		tret.Rang = Integer.parseInt(bef[4]);
		tret.Kennung = bef[5];
		tret.Gruppe = Integer.parseInt(bef[6]);
		tret.GegnGruppe = Integer.parseInt(bef[7]);
		tret.Punkte = Integer.parseInt(aft[1]);
		tret.Prozent = Integer.parseInt(aft[2]);		
		tret.IMPAway = Integer.parseInt(aft[3]);	
		tret.Up = aft[4];
		tret.Down = aft[5];		
		return tret;
	}
}
