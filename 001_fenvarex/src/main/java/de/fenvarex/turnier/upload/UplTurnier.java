/*
 * Holds one tournament for upload. It keeps the head fields inherited from Turnier plus its own
 * lists of classes and directors, and renders them as CSV or as a one-line upload command. Upload,
 * renew, update and delete each open a ConnectionManager through DBVUploadClient, send this object
 * or one class, collect the returned DBVError values and close the connection. Classes are
 * prepared with preparetoUpload before upload unless the caller opts out. Server IDs can be saved
 * with getSaveIDString and restored with initIDs, with classes matched by number.
 */
package de.fenvarex.turnier.upload;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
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
	/**
	 * getUploadString cuts the tournament name to this many characters.
	 */
	protected static final byte MAX_CHAR_TURNAME = 60;
	protected List<IKlasse> Klassen = new ArrayList<IKlasse>();
	protected List<IDirector> directors = new ArrayList<IDirector>();
	public boolean initialized = false, allowed = true;

	/**
	 * While this stays null, getUploadString appends no password field.
	 */
	private String password = null;

	public UplTurnier() {
		super();
		// New tournaments start at the Public level, which the upload line sends as a byte.
		seclvl = MinTur.Security.Public;
	}

	public String getCSV() {
		// Writes a charset marker and a Turniere section, then one comma-separated row with name,
		// date, type and level in single quotes and an empty '' last field. Each class then
		// appends its own CSV.
		String ret = "#CHARSET\nUTF8" + "\n#Turniere"
				+ "\n" + getID() + "," + getClub() + ",'" + getName()
				+ "','" + getSQLDatum() + "'," + tage + ",'"
				+ getTyp().toString() + "','" + getEbene().ordinal() + "',"
				+ anzKlassen + "," + flag + ",''\n";
		for (IKlasse k : Klassen)
			ret += k.getCSV();
		return ret;
	}

	public String getLink() {
		// An ID of 0 gives an empty string; any other value, even a negative one, gives a link.
		if (ID == 0)
			return "";
		return "https://ergebnisse.bridge-verband.de/?turid=" + ID;
	}

	@Override
	public void setIDForCls(int ClassNr, long id, String complete) {
		IKlasse kl = getClsObjByNr(ClassNr);
		if (kl == null) {
			if (complete == null)
				kl = createKlasse(ClassNr);
			else
				kl = createKlasse(complete);
		}
		kl.setID(id);
	}

	public IKlasse createKlasse(int nr) {
		IKlasse ret = new UplKlasse(this, nr);
		this.addKlasse(ret);
		return ret;
	}

	private IKlasse createKlasse(String download) {
		IKlasse ret = new UplKlasse(this, download);
		this.addKlasse(ret);
		return ret;
	}

	public void addKlasse(IKlasse k) {
		// contains checks the same object by equals, so two different class objects with one
		// number can both end up in the list.
		if (!Klassen.contains(k))
			Klassen.add(k);
	}

	public void setKlassenID(int Klassennummer, long id) {
		// Only the first class with a matching number gets the ID; if none matches, nothing
		// happens.
		for (int i = 0; i < Klassen.size(); i++)
			if (Klassen.get(i).getNr() == Klassennummer) {
				Klassen.get(i).setID(id);
				return;
			}
	}

	public List<IKlasse> getKlassen() {
		// The view is read-only, so changes must go through addKlasse or removeKlasse.
		return Collections.unmodifiableList(Klassen);
	}

	public void removeKlasse(int nr) {
		for (int i = 0; i < Klassen.size(); i++)
			if (Klassen.get(i).getNr() == nr) {
				Klassen.remove(i);
			}
	}

	@Override
	public void setFlag(int f) {
		flag = f;
	}

	@Override
	public int getFlag() {
		return flag;
	}

	public String getUploadString() {
		// Builds a space-separated TUR line from these fields: the ID, or NULL when the ID is not
		// positive; the quoted name after stringify; then club, date, day count, type, level
		// ordinal, class count, flag, live value, security byte, participant-kind ordinal and
		// extra category. For example, a 75-character name is cut to its first 60 characters.
		String ret = "TUR "
				+ (ID > 0 ? ID : "NULL")
				+ " "
				+ "\""
				+ DBVClient.stringify(Name.substring(0, Math.min(Name.length(),
						MAX_CHAR_TURNAME))) + "\" " + Club + " "
				+ getSQLDatum() + " " + tage + " ";
		ret += Typ.toString() + " ";
		ret += Ebene.ordinal() + " " + anzKlassen + " ";
		ret += flag + " " + Live.getIntVal() + " " + seclvl.getByte() + " "
				+ getTeilnehmerArt().ordinal() + " " + extrakategorie.getDBNr();
		if (getPassword() != null)
			ret += " \"" + DBVClient.stringify(getPassword()) + "\"";
		return ret;
	}

	/**
	 * Classes are prepared first when asked, then the whole tournament goes over one fresh
	 * connection, which is closed afterwards.
	 */
	public List<DBVError> upload(boolean withsaveid, boolean prepare) {
		if (prepare)
			prepareToUpload();
		ConnectionManager cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.Upload(cm, this, withsaveid);
		cm.closeConnSafely();
		return ret;
	}

	/**
	 * Both shorter overloads prepare first; only this one lets the caller choose withsaveid.
	 */
	public List<DBVError> upload(boolean withsaveid) {
		return upload(withsaveid, true);
	}

	public List<DBVError> upload() {
		return upload(true, true);
	}

	public void prepareToUpload() {
		for (int i = 0; i < Klassen.size(); i++)
			Klassen.get(i).preparetoUpload();
	}

	public List<DBVError> UploadWithoutPrepare(ConnectionManager cm,
			boolean withSaveID) {
		// A passed-in connection is closed here as well, so the caller cannot reuse it afterwards.
		if (cm == null)
			cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.Upload(cm, this, withSaveID);
		cm.closeConnSafely();
		return ret;
	}

	public IKlasse getClsObjByNr(int nr) {
		// Returns the first class with this number, or null; uploadKlasse, updateKlasse and
		// initIDs use the result directly, so the number must exist.
		for (int i = 0; i < Klassen.size(); i++)
			if (Klassen.get(i).getNr() == nr)
				return Klassen.get(i);
		return null;
	}

	public List<DBVError> uploadKlasse(int Nr, boolean withKlHead) {
		IKlasse k = getClsObjByNr(Nr);
		k.preparetoUpload();
		ConnectionManager cm = DBVUploadClient.connect();
		List<DBVError> ret = DBVUploadClient.UploadClass(cm, k, withKlHead);
		cm.closeConnSafely();
		return ret;
	}

	public DBVError deleteKlasseInDB(int Nr) {
		// A missing class gives NOTEXISTING and a negative ID gives OTHER; an ID of 0 passes both
		// checks.
		if (getClsObjByNr(Nr) == null)
			return new DBVError(DBVError.ErrorType.NOTEXISTING, "Klasse nicht vorhanden");
		if (getClsObjByNr(Nr).getID() < 0)
			return new DBVError(DBVError.ErrorType.OTHER, "Klasse hat keine gültige ID");
		ConnectionManager cm = DBVUploadClient.connect();
		DBVError ret = null;
		try {
			// The class's directors, found by tournament ID and class number, are deleted before
			// the class. A DBVException skips the rest and its error is returned; null means both
			// calls ran.
			DBVUploadClient.DeleteClsDirectors(cm, getID(), Nr);
			DBVUploadClient.DeleteCls(cm, getClsObjByNr(Nr).getID());
		} catch (DBVException e) {
			ret = e.getError();
		}
		cm.closeConnSafely();
		return ret;
	}

	public void initIDs(String sv) {
		// Reads the getSaveIDString format. For example, "T:12;1:34;" sets the tournament ID to 12
		// and class 1 to ID 34. split drops the empty piece after the trailing ';'.
		String[] spl = sv.split(";");
		this.setID(Long.parseLong((spl[0].split(":"))[1]));
		for (int i = 1; i < spl.length; i++) {
			IKlasse k = getClsObjByNr(Integer.parseInt((spl[i].split(":"))[0]));
			k.setID(Long.parseLong((spl[i].split(":"))[1]));
		}
	}

	public String getSaveIDString() {
		// Tournament ID first, then number:ID for each class, every entry ending with ';'.
		String ret = "T:" + ID + ";";
		for (IKlasse k : Klassen) {
			ret += k.getNr() + ":" + k.getID() + ";";
		}
		return ret;
	}

	public DBVError updateHead() {
		DBVError ret = null;
		ConnectionManager cm = DBVUploadClient.connect();
		ret = DBVUploadClient.Update(cm, this);
		cm.closeConnSafely();
		return ret;
	}

	/**
	 * First sends the head. If the server reports the tournament missing, the connection is closed
	 * and a full upload runs instead; that upload prepares whatever prepare says. Otherwise all
	 * directors are replaced and each class is re-sent with its head. A class with a positive ID
	 * is deleted on the server first, and a class already missing there is ignored.
	 */
	public DBVError[] renew(boolean prepare) {
		List<DBVError> ret = new ArrayList<DBVError>();
		ConnectionManager cm = DBVUploadClient.connect();
		try {
			DBVError err = DBVUploadClient.Update(cm, this);
			if (err != null)
				ret.add(err);
		} catch (DBVNotExistingException e) {
			cm.closeConnSafely();
			ret.addAll(upload(true));
			return ret.toArray(new DBVError[0]);
		}
		if (prepare)
			prepareToUpload();

		DBVUploadClient.DeleteDirectors(cm, getID());
		DBVUploadClient.UploadDirectors(cm,
				directors.toArray(new IDirector[0]));
		for (int i = 0; i < Klassen.size(); i++) {
			if (Klassen.get(i).getID() > 0)
				try {
					DBVUploadClient.DeleteCls(cm, Klassen.get(i).getID());
				} catch (DBVNotExistingException e) {
				}
			ret.addAll(DBVUploadClient.UploadClass(cm, Klassen.get(i), true));
		}

		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}

	public DBVError[] renew() {
		return renew(true);
	}

	public void delete() {
		// An ID below 1 throws before any connection is opened.
		if (getID() < 1)
			throw new DBVNotExistingException("Keine gültige ID");
		ConnectionManager cm = DBVUploadClient.connect();
		DBVUploadClient.DeleteTur(cm, getID());
		cm.closeConnSafely();
	}

	public DBVError[] update(boolean withTurHead) {
		List<DBVError> ret = new ArrayList<DBVError>();
		ConnectionManager cm = DBVUploadClient.connect();
		// The head result is added as it comes back, so the array can hold null.
		if (withTurHead)
			ret.add(DBVUploadClient.Update(cm, this));
		for (IKlasse kl : Klassen)
			ret.addAll(kl.Update(cm));
		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}

	public DBVError[] updateKlasse(int klassennr) {
		ConnectionManager cm = DBVUploadClient.connect();
		// The class number must exist, since the lookup result is used directly.
		List<DBVError> ret = getClsObjByNr(klassennr).Update(cm);
		cm.closeConnSafely();
		return ret.toArray(new DBVError[0]);
	}

	public List<IDirector> getDirectors() {
		return Collections.unmodifiableList(directors);
	}

	public IDirector createDirector() {
		// Each call makes a new director bound to this tournament and adds it without a duplicate
		// check.
		IDirector dir = new UplDirector(this);
		directors.add(dir);
		return dir;
	}

	public void addDirector(IDirector d) {
		if (!directors.contains(d))
			directors.add(d);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pw) {
		// Strips backspace, tab, newline, form feed and carriage return, so "ab\tc\n" is stored as
		// "abc"; pw must not be null.
		this.password = pw.replaceAll("[\b\t\n\f\r]", "");
	}
}
