/*
 * A Teilnehmer whose overridden setters report changes to the owning unit ref. When a value really
 * changes, they add ref to its class's update list, not the player itself. ref and its class must
 * be non-null whenever a setter runs. getUplPlNr combines the national and international numbers
 * into one upload token.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;

public class UplTeilnehmer extends Teilnehmer {
	private static final long serialVersionUID = 1L;

	protected IUplTeilnehmerUnit ref = null;
	
    public UplTeilnehmer(IUplTeilnehmerUnit tu) {
    	super();
    	ref = tu;
    }

    public UplTeilnehmer(IUplTeilnehmerUnit tu, String dbv) {
    	super(dbv);
    	ref = tu;	
    }

    public UplTeilnehmer(IUplTeilnehmerUnit tu, String name, String dbv, String cp) {
    	super(name, dbv, cp);
    	ref = tu;
    }

    public UplTeilnehmer(IUplTeilnehmerUnit tu, String name, String dbv, boolean gast) {
    	super(name, dbv, gast);
    	ref = tu;
    }
    
    public UplTeilnehmer(IUplTeilnehmerUnit tu, Teilnehmer parent) {
    	// Copies name, numbers and CP from an existing participant while binding the copy to a new
    	// unit.
    	super(String.valueOf(parent.getName()), parent.getDBVNr(), parent.getInternational_player_nr(), parent.getCP());
    	ref = tu;
    }


	// Wrapper-Setter
    @Override
    public void setName(String s) {
    	if (!s.equals(Name)) ref.getKlasse().addUpdateList(ref);
    	Name = s;
    }

    public void setDBVNr(String s) {
    	// The old values are saved before setPlayerNrStr parses s, so a change to either number
    	// triggers the update.
    	int o_dbv = DBV_Nr;
    	String o_pnr = international_player_nr;
    	setPlayerNrStr(s);
    	if (o_dbv != DBV_Nr || !o_pnr.equals(international_player_nr)) ref.getKlasse().addUpdateList(ref);
    }
    
    /**
     * Example: 1234 with no international number gives "1234", 0 with "X9" gives "#X9", and 1234
     * with "X9" gives "1234#X9". international_player_nr must be non-null.
     */
    public String getUplPlNr() {
    	if ( international_player_nr.isEmpty() ||
				international_player_nr.equals("0")) return String.valueOf(DBV_Nr);
    
    	if ( DBV_Nr == 0 ) return "#" + international_player_nr;	
    	
    	return DBV_Nr + "#" + international_player_nr;
    }

    @Override
    public void setCP(String s) {
    	if (!s.equals(CP)) ref.getKlasse().addUpdateList(ref);
    	CP = s;
    }
    
    @Override
    public void setShowName(boolean b) {
    	// Compares booleans, so the unit is registered only when the flag actually flips.
    	if (b != showName) ref.getKlasse().addUpdateList(ref);
    	showName = b;
    }

}
