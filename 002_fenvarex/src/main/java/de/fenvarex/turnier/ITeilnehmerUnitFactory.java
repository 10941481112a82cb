package de.fenvarex.turnier;

/**
 * Factory für ITeilnehmerUnit-Objekte
 */
public interface ITeilnehmerUnitFactory {

	/**
	 * Erstellt eine neues <code>ITeilnehmerUnit</code>-Objekt
	 * @return ITeilnehmerUnit
	 */
	public ITeilnehmerUnit create();

}
