/*
 * Declares one ranking entry: rank with a tie value, label, up/down marks, players, start number,
 * own and opposing group, points, percentage and IMP away boards. Points and percentage are set as
 * doubles and can be read back either as a String or, through the Val getters, as a double.
 */
package de.fenvarex.turnier.upload;

public interface ITurnierRes extends IUploadable{

	public void setRang(int rang, int rangtie);
	public void setBezeichnung(String bez);
	public void setUpDown(String up, String down);
	public void setSpieler(String spieler);
	public void setStNr(int stnr);
	public void setGruppe(int gruppe);
	public void setGegnGruppe(int gegngruppe);	
	public void setPunkte(double punkte);
	public void setProzent(double proz);
	public void setIMPAwayBoards(double impawayboards);
	
	public String getRang();
	public String getBezeichnung();
	public String getUpDown();
	public String getSpieler();
	public String getKennung();
	
	public int getStNr();
	public int getGruppe();
	public int getGegnGruppe();
	public String getPunkte();
	public String getProzent();
	public double getIMPAwayBoards();
	
	public double getPunkteVal();
	public double getProzentVal();
}
