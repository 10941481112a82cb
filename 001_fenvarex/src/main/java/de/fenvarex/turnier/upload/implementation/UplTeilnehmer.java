/*
 * Participant that reports each real change of name, DBV number, CP or show-name flag to its
 * unit's class through addUpdateList. The owning unit is then queued for upload again.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.Teilnehmer;
import de.fenvarex.turnier.upload.IUplTeilnehmerUnit;

public class UplTeilnehmer extends Teilnehmer {
	private static final long serialVersionUID = 1L;
	protected IUplTeilnehmerUnit ref = null;

	public UplTeilnehmer(IUplTeilnehmerUnit tu) {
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

	@Override
	public void setName(String s) {
		// The new value must not be null, because equals is called on it.
		if (!s.equals(Name))
			ref.getKlasse().addUpdateList(ref);
		Name = s;
	}

	@Override
	public void setDBVNr(String s) {
		// The old number is kept and compared with DBV_Nr as it stands after checkDBVNr has run.
		String cdbv = DBV_Nr;
		DBV_Nr = s;
		checkDBVNr();
		if (!DBV_Nr.equals(cdbv))
			ref.getKlasse().addUpdateList(ref);
	}

	@Override
	public void setCP(String s) {
		if (!s.equals(CP))
			ref.getKlasse().addUpdateList(ref);
		CP = s;
	}

	@Override
	public void setShowName(boolean b) {
		if (b != showName)
			ref.getKlasse().addUpdateList(ref);
		showName = b;
	}
}
