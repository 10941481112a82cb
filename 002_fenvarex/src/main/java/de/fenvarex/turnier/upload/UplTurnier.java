/*
 * Models a tournament being prepared for upload: it holds its classes and the tournament-level
 * directors, and turns them into CSV, a one-line upload string or a saved-ID string. Most upload
 * methods open a connection through DBVUploadClient, send the data and close the connection again.
 * initIDs and getSaveIDString round-trip the server IDs of the tournament and its classes, and
 * classes can be created on demand when an ID arrives for an unknown class number.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVError;
import de.fenvarex.MinTur;
import de.fenvarex.turnier.DBVNotExistingException;
import de.fenvarex.turnier.Turnier;
import de.fenvarex.turnier.upload.implementation.UplDirector;
import de.fenvarex.turnier.upload.implementation.UplKlasse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UplTurnier extends Turnier {
	private static final long serialVersionUID = 1L;
	protected List<IKlasse> Klassen = new ArrayList<IKlasse>();
	protected List<IDirector> directors = new ArrayList<IDirector>();
	public boolean initialized = false;
	public boolean allowed = true;
	
	public UplTurnier() {
		this.seclvl = MinTur.Security.Public;
	}
	
	/**
	 * The output starts with charset and section header lines, then one tournament row, then
	 * whatever each class contributes, in list order.
	 */
	public String getCSV() {
		String ret = "#CHARSET\nUTF8\n#Turniere\n";
		ret += getID()+","+this.getClub()+",'"+this.getName()+"','"+this.getSQLDatum()+"',"+this.tage+",'"+this.getTyp().toString()+"','"+this.getEbene().ordinal()+"',"+this.anzKlassen+","+this.flag+",''\n";
		for (IKlasse k : Klassen)
			ret += k.getCSV();
		return ret;
	}
	
	public String getLink() {
		// An ID of 0 yields an empty link.
		if (this.ID==0)
			return "";
		return "https://results.example/?turid="+this.ID;
	}

	@Override
	public void setIDForCls(int nr, long id, String complete) {
		// A class number with no matching class gets a new class, so the ID is never dropped.
		IKlasse kl = this.getClsObjByNr(nr);
		if (kl == null)
			kl = createKlasse(nr);
		kl.setID(id);
	}
	
	public IKlasse createKlasse(int nr) {
		IKlasse ret = new UplKlasse(this, nr);
		this.addKlasse(ret);
		return ret;
	}
	
	public void addKlasse(IKlasse k) {
		// Adding the same class object twice leaves a single entry.
		if (!this.Klassen.contains(k))
			this.Klassen.add(k);
	}
	
	public void setKlassenID(int nr, long id) {
		for (int i = 0; i < this.Klassen.size(); i++)
			if (this.Klassen.get(i).getNr() == nr) {
				this.Klassen.get(i).setID(id);
				return;
			}
	}
	
	public List<IKlasse> getKlassen() {return Collections.unmodifiableList(this.Klassen);}
	
	public void removeKlasse(int nr) {
		for (int i = 0; i < this.Klassen.size(); i++)
			if (this.Klassen.get(i).getNr() == nr)
				this.Klassen.remove(i);
	}
	
	@Override
	public void setFlag(int f) {this.flag = f;}
	
	@Override
	public int getFlag() {return this.flag;}
	
	public String getUploadString() {
		// Fields are separated by spaces; a non-positive ID is sent as the word NULL and the name
		// is wrapped in double quotes.
		String ret = "TUR "+(this.ID>0?this.ID:"NULL")+" \""+this.Name+"\" "+this.Club+" "+getSQLDatum()+" "+tage+" ";
		ret += this.Typ.toString()+" ";
		ret += this.Ebene.ordinal()+" "+anzKlassen+" "+flag+" "+Live.getIntVal()+" "+seclvl.getByte()+" "+getTeilnehmerArt().ordinal()+" "+extrakategorie.getDBNr();
		return ret;
	}
	
	public List<DBVError> upload(boolean uploadself, boolean prepare) {
		if (prepare)
			this.prepareToUpload();
		ConnectionManager cm = DBVUploadClient.connect();
		// The connection is closed after the upload whatever the result, so callers never hold it.
		List<DBVError> ret = DBVUploadClient.Upload(cm, this, uploadself);
		cm.closeConnSafely();
		return ret;
	}
	
	public List<DBVError> upload(boolean uploadself) {return this.upload(uploadself, true);}
	
	public List<DBVError> upload() {return this.upload(true, true);}
	
	public void prepareToUpload() {
		for (int i = 0; i < this.Klassen.size(); i++)
			this.Klassen.get(i).preparetoUpload();
	}
	
	public List<DBVError> UploadWithoutPrepare(ConnectionManager cm, boolean newid) {
		// With no connection passed, a new one is opened; the connection is closed afterwards
		// either way.
		if (cm==null)
			cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.Upload(cm, this, newid);
		cm.closeConnSafely();
		return ret;
	}
	
	public IKlasse getClsObjByNr(int nr) {
		for (int i = 0; i < this.Klassen.size(); i++)
			if (this.Klassen.get(i).getNr() == nr)
				return this.Klassen.get(i);
		return null;
	}

	public List<DBVError> uploadKlasse(int Nr) {
		// The class number must already exist here, because the result is used without a null
		// check.
		IKlasse k = this.getClsObjByNr(Nr);
		k.preparetoUpload();
		ConnectionManager cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.UploadClass(cm, k);
		cm.closeConnSafely();
		return ret;
	}
	
	public void initIDs(String SavedIDs) {
		//T:<id>;<nr1>:<id1>;<nr2>:<id2>;
		String[] spl = SavedIDs.split(";");
		this.setID(Long.parseLong(spl[0].split(":")[1]));
		for (int i = 1; i < spl.length; i++) {
			IKlasse k = this.getClsObjByNr(Integer.parseInt(spl[i].split(":")[0]));
			k.setID(Long.parseLong(spl[i].split(":")[1]));
		}
	}
	
	public String getSaveIDString() {
		//T:<id>;<nr1>:<id1>;<nr2>:<id2>;
		String ret = "T:"+this.ID+";";
		// The result always ends with ";" and can be read back by initIDs.
		for (IKlasse k : Klassen)
			ret += k.getNr() +":"+k.getID()+";";
		return ret;
	}
	
	public DBVError updateHead() {
		DBVError ret = null;
		ConnectionManager cm = DBVUploadClient.connect();
		ret = DBVUploadClient.Update(cm, this);
		cm.closeConnSafely();
		return ret;
	}
	
	public DBVError[] renew(boolean prepare) {
		ArrayList<DBVError> ret = new ArrayList<>();
		ConnectionManager cm = DBVUploadClient.connect();
		try {
			// If the server reports that the tournament does not exist, the rest of the renewal is
			// replaced by a full upload, and its errors are returned instead.
			DBVError err = DBVUploadClient.Update(cm, this);
			if (err != null)
				ret.add(err);
		} catch (DBVNotExistingException e) {
			cm.closeConnSafely();
			ret.addAll(upload(true));
			return ret.toArray(new DBVError[0]);
		}
		if (prepare)
			this.prepareToUpload();
		// Directors are replaced wholesale: all remote directors are deleted, then only the
		// tournament-level ones are sent again.
		DBVUploadClient.DeleteDirectors(cm, this.getID());
		DBVUploadClient.UploadDirectors(cm, this.directors.toArray(new IDirector[0]));
		for (int i = 0; i < Klassen.size(); i++) {
			// A class with a positive ID is deleted remotely before it is uploaded again; a class
			// already missing on the server is simply uploaded.
			if (Klassen.get(i).getID() > 0)
				try {
					DBVUploadClient.DeleteCls(cm, Klassen.get(i).getID());
				} catch (DBVNotExistingException ignored) {}
			ret.addAll(DBVUploadClient.UploadClass(cm, Klassen.get(i)));
		}
		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}
	
	public DBVError[] renew() {return this.renew(true);}
	
	public void delete() {
		ConnectionManager cm = DBVUploadClient.connect();
		DBVUploadClient.DeleteTur(cm, this.getID());
		cm.closeConnSafely();
	}
	
	public DBVError[] update() {
		ArrayList<DBVError> ret = new ArrayList<>();
		ConnectionManager cm = DBVUploadClient.connect();
		for (IKlasse kl : this.Klassen)
			ret.addAll(kl.Update(cm));
		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}

	public List<IDirector> getDirectors() {
		// The list combines the tournament-level directors with those of every class, in class
		// order.
		List<IDirector> temp = new ArrayList<>();
		temp.addAll(directors);
		for (IKlasse k : Klassen)
			temp.addAll(k.getDirectors());
		return Collections.unmodifiableList(temp);
	}

	public IDirector createDirector() {
		IDirector dir = new UplDirector(this);
		// A class number of -1 marks the director as belonging to the tournament rather than to a
		// class.
		dir.setKlNr(-1);
		directors.add(dir);
		return dir;
	}

	public void addDirector(IDirector d) {
		if (!directors.contains(d))
			directors.add(d);
	}
}
