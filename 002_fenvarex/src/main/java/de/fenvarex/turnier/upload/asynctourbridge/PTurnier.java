package de.fenvarex.turnier.upload.asynctourbridge;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVError;
import de.fenvarex.turnier.upload.DBVUploadClient;
import de.fenvarex.turnier.upload.IDurchgang;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.UplTurnier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hiermit wird ein Turnier auf den DBV-Server hochgeladen oder erstellt oder
 * geaendert
 * 
 */
public class PTurnier extends UplTurnier {
	
	private static final long serialVersionUID = 1L;
	private boolean newtur = true;
	private int cnt = 0;

	/**
	 * Erstellt eine Upload-Verbindung fuer ein neues Turnier
	 */
	public PTurnier() {

	}

	/**
	 * Erstellt eine Upload-Verbindung zu einem existierenden Turnier zum
	 * Aendern
	 * 
	 * @param id
	 *            der DB-ID des Turniers
	 */
	public PTurnier(long id) {
		// An ID marks an existing tournament, so the upload treats it as a change rather than a
		// new tournament.
		super.setID(id);
		this.newtur = false;
	}

	/**
	 * 
	 * @param nt
	 *            true, wenn das Turnier neu ist
	 */
	public void setNewTur(boolean nt) {
		this.newtur = nt;
	}
	
	void setUploaderName(String s) {
		super.setUploader(s);
	}

	@Override
	public void setIDForCls(int nr, long id, String complete) {
		// nr and id are not used. The class is built entirely from the complete line.
		Klassen.add(PKlasse.getByDownload(complete, this));
	}

	/**
	 * Initialisiert das Turnier aus einem Download
	 * 
	 * @param initarr Der Download
	 */
	public void Initialize(List<String> initarr) {

		String cur = "";
		// Consumes lines from the front of the list until a line starting with "END". That line
		// must exist and stays in the list.
		cur = initarr.get(0);
		ArrayList<CompoundTU> ply = new ArrayList<CompoundTU>();
		ArrayList<PDurchgang> rnd = new ArrayList<PDurchgang>();
		ArrayList<PBoard> dea = new ArrayList<PBoard>();
		ArrayList<PBoardRes> boa = new ArrayList<PBoardRes>();
		ArrayList<PTurnierergebnis> res = new ArrayList<PTurnierergebnis>();
		ArrayList<PStrafpunkte> pen = new ArrayList<PStrafpunkte>();
		ArrayList<PMatch> mtc = new ArrayList<PMatch>();
		ArrayList<PSegment> seg = new ArrayList<PSegment>();
		while (!cur.startsWith("END")) {
			initarr.remove(0);
			switch (cur.split("\\s")[0]) {
			case "CLS":
				Klassen.add(PKlasse.getByDownload(cur, this));
				break;
			case "PLY":

				// The class lookup only finds classes already in Klassen, so CLS lines must come
				// before the lines that refer to them. An unknown ID yields null.
				IKlasse c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				ply.add(CompoundTU.GetByDownload(cur, (PKlasse) c));
				break;
			case "RND":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				rnd.add(PDurchgang.GetByDownload(cur, (PKlasse) c));
				break;
			case "RES":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				res.add(PTurnierergebnis.GetByDownload(cur, (PKlasse) c));
				break;
			case "DEA":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				dea.add(PBoard.GetByDownload(cur, (PKlasse) c));
				break;
			case "BOA":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				boa.add(PBoardRes.GetByDownload(cur, (PKlasse) c));
				break;
			case "MTC":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				mtc.add(PMatch.GetByDownload(cur, (PKlasse) c));
				break;
			case "SEG":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				seg.add(PSegment.GetByDownload(cur, (PKlasse) c));
				break;
			case "PEN":
				c = this.getbyid(Long.parseLong(cur.split("\\s")[1]));
				pen.add(PStrafpunkte.GetByDownload(cur, (PKlasse) c));
				break;
			default:
				// Unrecognised tags are treated as tournament properties.
				super.setPropertyByDownload(cur);
			}

			cur = initarr.get(0);
		}
		// Items are attached by class ID, and by round number where the item has one. Items
		// matching no class or round are not attached anywhere.
		for (int k = 0; k < Klassen.size(); k++) {
			PKlasse kt = (PKlasse) Klassen.get(k);

			for (int p = 0; p < ply.size(); p++) {
				CompoundTU pt = ply.get(p);
				if (pt.getKlassenID() == kt.getID()) {
					kt.addCTU(pt, false);
					ply.remove(p);
					// Steps back after removing so the element shifted into this index is not
					// skipped.
					p--;
				}
			}
			for (int d = 0; d < rnd.size(); d++) {
				if (rnd.get(d).getKlassenID() == kt.getID()) {
					PDurchgang dt = rnd.get(d);
					for (int p = 0; p < pen.size(); p++) {
						PStrafpunkte pt = pen.get(p);
						if (pt.getKlassenID() == kt.getID()
								&& pt.getDurchgang() == dt.getNr()) {
							dt.addStrafe(pt);
							pen.remove(p);
							p--;
						}
					}
					for (int de = 0; de < dea.size(); de++) {
						PBoard det = dea.get(de);
						if (det.getKlassenID() == kt.getID()
								&& det.getRnd() == dt.getNr()) {
							dt.addBoard(det);
							dea.remove(de);
							de--;
						}
					}
					for (int b = 0; b < boa.size(); b++) {
						PBoardRes bt = boa.get(b);
						if (bt.getKlassenID() == kt.getID()
								&& bt.getDurchgang() == dt.getNr()) {
							dt.ergebnisse.add(bt);
							boa.remove(b);
							b--;
						}
					}
					for (int m = 0; m < mtc.size(); m++) {
						PMatch mt = mtc.get(m);
						if (mt.getKlassenID() == kt.getID()
								&& mt.getRnd() == dt.getNr()) {
							dt.addMatch(mt);
							mtc.remove(m);
							m--;
						}
					}
					for (int s = 0; s < seg.size(); s++) {
						PSegment st = seg.get(s);
						if (st.getKlassenID() == kt.getID()
								&& st.getRnd() == dt.getNr()) {
							dt.segmente.add(st);
							seg.remove(s);
							s--;
						}
					}
					// Runs after boards, results, matches and segments of the round are attached.
					dt.InitBoaMtc();
					kt.addDurchgang(dt);
					rnd.remove(d);
					d--;
				}

			}
			// Replaces any earlier result list of the class with the downloaded results only.
			kt.ergebnisse = new ArrayList<PTurnierergebnis>();

			for (int e = 0; e < res.size(); e++) {
				PTurnierergebnis tr = res.get(e);
				if (tr.getKlassenID() == kt.getID()) {
					kt.ergebnisse.add(tr);
					res.remove(e);
					e--;
				}
			}
			kt.SortResults();
			Klassen.set(k, kt);
		}
	}

	@Override
	public IKlasse createKlasse(int nr) {
		IKlasse ret = new PKlasse(this, nr);
		Klassen.add(ret);
		return ret;
	}

	@Override
	/**
	 * Addiert eine neue Klasse mit Durchgaengen auf das Turnier
	 */
	public void addKlasse(IKlasse k) {
		PKlasse pk = new PKlasse(this, k);
		Klassen.add(pk);
	}

	/**
	 * Fuegt eine beliebige Klasse (mit DBID) zu einer bestehenden Klasse (dann
	 * muss fuer die Durchgaenge angegeben werden, in welchen der bestehenden
	 * Klassen sie hinzugefuegt werden) zusammen
	 * 
	 * @param k
	 *            Die hinzuzufuegende Klasse mit ihren Durchgaengen
	 * @param tonr
	 *            Die Nummer der Klasse
	 * @param info
	 *            Die Info, welche Runden zu welchen Runden der Klasse
	 *            hinzugefuegt werden
	 */
	public void addKlasseToKlasse(IKlasse k, int tonr, PTurnier.RndAddInfo info) {
		// A class without a stored ID gets a temporary negative one: -1 on the first call, -2 on
		// the next, and so on.
		if (k.getID() < 1) {
			k.setID(--this.cnt);
		}
		PKlasse pk = this.getByNr(tonr);
		for (IDurchgang id : k.getDurchgaenge()) {
			// Rounds missing from info get target -1.
			pk.addRnd(id, info.getTargRnd(id.getNr()));
		}
		this.setKlasse(pk);
	}

	/**
	 * Gibt die Klasse mit der angegebenen Nummer zurueck
	 * 
	 * @param nr
	 *            Nummer der Klasse
	 * @return die Klasse; null, wenn keine mit dieser Nummer existiert
	 */
	public PKlasse getByNr(int nr) {
		IKlasse k = super.getClsObjByNr(nr);
		if (k == null)
			return null;
		return (PKlasse) k;
	}

	/**
	 * Replaces the class with the same number. Does nothing if none exists.
	 */
	private void setKlasse(PKlasse p) {
		for (int i = 0; i < Klassen.size(); i++) {
			if (Klassen.get(i).getNr() == p.getNr()) {
				Klassen.set(i, p);
				return;
			}
		}
	}
	
	/**
	 * Fuegt in der Klasse mit dieser Nummer und mit diesem CTU das Team
	 * als ptu hinzu
	 * 
	 * @param tu Das PTU
	 * @param klnr Klassennummer
	 * @param ctunr CTU-Nummer innerhalb der Klasse
	 */
	public void addPTU(PokalTU tu, int klnr, int ctunr) {
		PKlasse p = this.getByNr(klnr);
		p.addPTU(tu, ctunr);
		this.setKlasse(p);
	}
	
	/**
	 * Prueft, ob das Team zu einem Team der Klasse passt
	 * 
	 * @param tu Das zu testende Team
	 * @param klnr Die Pokal-Klassennummer
	 * @return das Ergebnis des Abgleichs in der Klasse
	 */
	public int canAddPTU(PokalTU tu, int klnr) {
		PKlasse p = this.getByNr(klnr);
		return p.checkForTUMatch(tu);
	}

	/**
	 * Setzt, ob in dieser Klasse das Alte entfernt werden soll
	 * 
	 * @param klnr Klassennummer
	 * @param remove auf true, damit entfernt wird
	 */
	public void setShouldRemove(int klnr, boolean remove) {
		PKlasse pk = this.getByNr(klnr);
		pk.setShouldRemove(remove);
		this.setKlasse(pk);
	}
	
	/**
	 * Laedt das Turnier hoch
	 * 
	 * @return die beim Upload aufgetretenen Fehler
	 */
	public List<DBVError> Upload() {
		for (int i = 0; i < Klassen.size(); i++) {
			((PKlasse) Klassen.get(i)).changeInformation(!this.newtur, super.ID);
			Klassen.get(i).preparetoUpload();
		}
		ConnectionManager cm = DBVPokalClient.connect();
		for(IKlasse k : this.Klassen) {
			// Deletes the old class only when it is flagged and has a stored ID. Temporary
			// negative IDs are never deleted.
			if(((PKlasse)k).shouldRemoveOld() && k.getID() > 0)
				DBVUploadClient.DeleteCls(cm, k.getID());
		}
		List<DBVError> ret = DBVUploadClient.Upload(cm, this, this.newtur);
		// The connection is closed only after the upload call returns.
		cm.closeConnSafely();
		return ret;
	}
	
	/**
	 * Fuegt ein CTU zu einer Klasse hinzu
	 * 
	 * @param tu Das CTU
	 * @param klnr Pokal-Klassennummer
	 * @param adjStNr Darf die Teamnummer innerhalb der Klasse verändert werden, wenn sie bereits vergeben ist?
	 */
	public void addCTU(CompoundTU tu, int klnr, boolean adjStNr) {
		PKlasse p = this.getByNr(klnr);
		p.addCTU(tu, adjStNr);
		this.setKlasse(p);
	}
	
	private IKlasse getbyid(long i) {
		Iterator<IKlasse> iterator = this.Klassen.iterator();
		while (iterator.hasNext()) {
			IKlasse k = iterator.next();
			if(k.getID() == i)
				return k;
					
		}
		return null;
	}
	
	/**
	 * Dieses Objekt speichert Informationen darueber, welche Runden zu welchen Runden hinzugefuegt werden sollen
	 */
	public class RndAddInfo {
		
		private List<Integer> rndnr = new ArrayList<Integer>();
		private List<Integer> targetrnd = new ArrayList<Integer>();
		
		/**
		 * Erstellt eine leere Info
		 */
		public RndAddInfo(){
			
		}
		
		/**
		 * Setzt einen Durchgang, der hinzugefuegt werden soll
		 * 
		 * @param rnd Nr
		 * @param targ Nr der neuen bestehenden Runde
		 */
		public RndAddInfo(int rnd, int targ) {
			this.addRnd(rnd, targ);
		}
		
		/**
		 * Setzt einen Durchgang, der hinzugefuegt werden soll
		 * 
		 * @param rnd Nr
		 * @param targ Nr der neuen bestehenden Runde
		 */
		public void addRnd(int rnd, int targ) {
			this.rndnr.add(rnd);
			this.targetrnd.add(targ);
		}
		
		int getTargRnd(int nr) {
			for(int i = 0; i<this.rndnr.size(); i++) {
				if(this.rndnr.get(i) == nr)
					return this.targetrnd.get(i);
			}
			// -1 means no target round was registered for nr.
			return -1;
		}
	}

}
