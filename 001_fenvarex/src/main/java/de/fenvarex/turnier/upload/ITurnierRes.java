/*
 * Declares one ranking line: rank with a tie count, name, start number, groups, players and
 * up/down movement. Points and percentage are set as doubles. They can be read back as display
 * strings or, through getPunkteVal and getProzentVal, as numbers.
 */
package de.fenvarex.turnier.upload;

public interface ITurnierRes extends IUploadable {

	/**
	 * The place and the tie count are given together.
	 */
	public void setRang(int platz, int geteilt);

	public void setBezeichnung(String bezeichnung);

	/**
	 * Both up and down movement are passed as int arrays.
	 */
	public void setUpDown(int[] an, int[] ab);

	public void setSpieler(int[] person);

	public void setStNr(int nr);

	public void setGruppe(int gruppe);

	public void setGegnGruppe(int gruppe);

	public void setPunkte(double punkte);

	public void setProzent(double prozent);

	public void setIMPAwayBoards(double value);

	public int getRang();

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
