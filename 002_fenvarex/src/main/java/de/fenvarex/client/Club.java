/*
 * Builds a club record from downloaded text. GetByDownload reads number, association and name from
 * a header line, and Init then consumes tagged lines to fill contact data, founding date, picture,
 * board members and play times, sorting the last two at the end. getAddresses merges the
 * communication address and every play time's venue into distinct addresses, each remembering its
 * roles and its play-time indexes. One static, replaceable Base64 codec serves every club for
 * picture decoding.
 */
package de.fenvarex.client;

import de.fenvarex.DBVClient;
import de.fenvarex.MinClub;
import de.fenvarex.MinMember;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Club extends MinClub {
	private static final long serialVersionUID = 1L;
	
	public static enum AddrType {
		Spielort,
		Comm_addr,
		Mag_addr,
		Mag_addr_2
	}
	
	public class ClubVorstand extends MinMember implements Comparable<ClubVorstand> {
		/**
		 * Orders ascending by sortid, so Init's sort follows the second number of the VORST lines,
		 * which may be negative.
		 */
		public int compareTo(ClubVorstand mc) {
			return this.sortid - mc.sortid;
		}
		private String bezeichnung = "";
		private String base64pic = null;
		private int sortid;

		public String getBezeichnung() { return bezeichnung; }
		public void setBezeichnung(String b) { bezeichnung = b; }
		/**
		 * Returns false when there is no picture, when decoding yields nothing, or when decoding
		 * throws, so callers can check it before getPicture.
		 */
		public boolean hasPicture() {
			try {
				if(base64pic == null || getPicture().length <= 0) return false;
			}
			catch(Exception e) { return false; }
			return true;
		}
		/**
		 * An empty string means no picture and is stored as null.
		 */
		public void setPicture(String b64) {
			if(b64.equals("")) base64pic = null;
			else base64pic = b64;
		}
		public byte[] getPicture() {
			return base64encoder.decode(base64pic);
		}
	}
	
	/**
	 * Shared by all Club instances. Replacing it changes decoding for every later getPicture call
	 * and PIC line.
	 */
	private static Base64Interface base64encoder = new Base64StdEncoder();
	public static void setBase64Encoder(Base64Interface inter) {
		base64encoder = inter;
	}

	public String Base64Str = "";
	/**
	 * Stays true until a PIC line decodes without an exception.
	 */
	public boolean ImageEmpty = true;
	public byte[] Imagebyte;
	public String Fax = "";
	public String Mail = "";
	public String Web = "";
	public String Bemerkung = "";
	public String Stadt = "";
	public String Telefon = "";
	/**
	 * Created lazily by the first C-prefixed tag in Init, and stays null when no such tag appears.
	 */
	public Adresse Comm_addr = null;
	public Date Gruendung;
	
	public List<ClubVorstand> Vorsitz = new ArrayList<ClubVorstand>();
	
	public List<Spielzeit> Spielzeiten = new ArrayList<Spielzeit>();
	
	/**
	 * The groups are member number, sort id, quoted name, quoted title and picture data, which may
	 * be empty. For VORST 42 -1 "A" "B" "" this gives number 42, sort id -1 and no picture.
	 */
	private static Pattern vorstPattern = Pattern.compile("VORST (\\d+) ([\\-\\d]+) \"([^\"]+)\" \"([^\"]+)\" \"(.*)\"");
	
	/**
	 * Starts with the communication address. Each play time's venue then either joins an equal
	 * address already in the list, adding Spielort and its index, or is appended as a new Spielort
	 * address. Example: a venue equal to Comm_addr at index 0 and another venue at index 1 give
	 * {Comm_addr, Spielort} with [0] and {Spielort} with [1].
	 */
	public ClubAdresse[] getAddresses() {
		List<ClubAdresse> ret = new ArrayList<>();
		if(Comm_addr != null) ret.add(new ClubAdresse(Comm_addr, AddrType.Comm_addr));
		for(int i = 0; i < Spielzeiten.size(); ++i) {
			Spielzeit sp = Spielzeiten.get(i);
			boolean found = false;
			for(int a = 0; a < ret.size(); ++a) {
				if(ret.get(a).equals(sp.adr)) {
					ret.get(a).addrtype.add(AddrType.Spielort);
					found = true;
					ClubAdresse temp = ret.get(a);
					int[] tearr = new int[temp.clinfohelp.length+1];
					for(int k = 0; k < temp.clinfohelp.length; ++k) tearr[k] = temp.clinfohelp[k];
					tearr[tearr.length-1] = i;
					temp.clinfohelp = tearr;
					ret.set(a,temp);
					break;
				}
			}
			if(!found) {
				ClubAdresse ad = new ClubAdresse(sp.adr, AddrType.Spielort);
				ad.clinfohelp = new int[] {i};
				ret.add(ad);
				System.out.println(sp.adr.Strasse + " " + ad.Strasse);
			}
		}
		return ret.toArray(new ClubAdresse[0]);
	}
	
	/**
	 * Splits on double quotes. In the first segment, the second and third whitespace tokens become
	 * Nr and Verband. Stadt takes the last segment, and Name rejoins every segment after the first
	 * with the quotes restored. With only two segments, Name and Stadt get the same text.
	 */
	public static Club GetByDownload(String s) {
		String[] arr1 = s.split("\"");
		String[] arr2 = arr1[0].split("\\s+");
		Club ret = new Club();
		ret.Stadt = arr1[arr1.length-1];
		if(arr1.length != 2) {
			ret.Name = "";
			for (int i = 1; i < arr1.length; ++i) {
				ret.Name += arr1[i] + "\"";
			}
			ret.Name = ret.Name.substring(0,ret.Name.length()-1);
		}
		else ret.Name = arr1[1];
		ret.Nr = Integer.parseInt(arr2[1]);
		ret.Verband = Integer.parseInt(arr2[2]);
		return ret;
	}
	
	public void setGruendung(Date g) {
		Gruendung = g;
	}
	
	/**
	 * Expects yyyy-MM-dd. On a parse error the trace is printed and Gruendung keeps its previous
	 * value.
	 */
	public void setSQLGruendung(String g) {
	    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    try {
			setGruendung(df.parse(g));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty string for an unknown date; otherwise it uses the same form setSQLGruendung
	 * accepts, so values round-trip.
	 */
	public String getSQLGruendung() {
		if(Gruendung == null) return "";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(Gruendung);
	}
	
	public String getReadableGruendung() {
		if(Gruendung == null) return "";
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		return df.format(Gruendung);
	}
	
	public Date getGruendung() {
		return Gruendung;
	}
	
	/**
	 * Consumes and removes lines from the front of initarr until the list is empty or a line
	 * starts with END, which is left in place for the caller. The first whitespace token selects
	 * the field, and the value is read from a fixed offset after the tag. Unrecognised tags are
	 * dropped.
	 */
	public void Init(List<String> initarr) {
		String s;
		while(initarr.size() > 0 && !initarr.get(0).startsWith("END")) {
			s = initarr.get(0);
			String[] arr = s.split("\\s+");
			switch (arr[0]) {
			case "CMT":
				// Skips a bare tag so substring(4) cannot run past the end.
				if(initarr.get(0).length() < 5) break;
				Bemerkung = DBVInfoClient.unstringify(initarr.get(0).substring(4));
				break;
			case "EST":
				setSQLGruendung(s.substring(4));
				break;
			case "FAX":
				Fax = s.substring(4);
				break; 
			case "PIC":
				if(initarr.get(0).length() < 5) break;
				Base64Str = initarr.get(0).substring(4);
				try {
					// A failing decode leaves ImageEmpty true, while Base64Str keeps the raw text.
					Imagebyte = base64encoder.decode(Base64Str);
					ImageEmpty = false;
				}
				catch(Exception e) {
					ImageEmpty = true;
				}
				break;
			case "TEL":
				Telefon = s.substring(4);
				break;
			case "WEB":
				Web = s.substring(4);
				break;
			case "CPOS":
				if(Comm_addr == null) Comm_addr = new Adresse();
				// Uses the second and third tokens as latitude and longitude. A missing token
				// throws ArrayIndexOutOfBoundsException.
				Comm_addr.setPosition(arr[1], arr[2]);
				break;
			case "CSTR":
				if(Comm_addr == null) Comm_addr = new Adresse();
				Comm_addr.Strasse = s.substring(4).trim();
				break;
			case "CTEL":
				if(Comm_addr == null) Comm_addr = new Adresse();
				Comm_addr.Telefon = s.substring(4).trim();
				break;
			case "MAIL":
				Mail = s.substring(5);
				break;
			case "CAUX1":
				if(Comm_addr == null) Comm_addr = new Adresse();
				Comm_addr.AUX1 = s.substring(5).trim();
				break;
			case "CAUX2":
				if(Comm_addr == null) Comm_addr = new Adresse();
				Comm_addr.AUX2 = s.substring(5).trim();
				break;
			case "CCITY":
				if(Comm_addr == null) Comm_addr = new Adresse();
				Comm_addr.Stadt = s.substring(5).trim();
				break;
			case "PTIME":
				try {
					// A play time that fails to parse is printed and skipped without stopping the
					// loop.
					Spielzeiten.add(Spielzeit.GetByDownload(s.substring(7)));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "VORST":
				ClubVorstand m = new ClubVorstand();
				// The line must match vorstPattern; otherwise group throws IllegalStateException
				// and aborts Init.
				Matcher match = vorstPattern.matcher(s);
				match.find();
				m.setDBVNr(Integer.parseInt(match.group(1)));
				m.sortid = Integer.parseInt(match.group(2));
				m.setName(DBVClient.unstringify(match.group(3)));
				m.setBezeichnung(DBVClient.unstringify(match.group(4)));
				m.setPicture(match.group(5));
				Vorsitz.add(m);
				break;
			}
			initarr.remove(0);
		}
		// Sorting here fixes the order whose positions getAddresses later records as indexes.
		Collections.sort(Spielzeiten);
		Collections.sort(Vorsitz);
	}
	
	public String toString() {
		// Needs DBVClient to hold a saved club for Verband, whose name is appended.
		return Nr + " " + Name + " " + DBVClient.getSavedClub(Verband).Name;
	}
	
	/**
	 * Copies every Adresse field except land and bundesland, which keep their defaults. As an
	 * inner class it reads the enclosing club's Spielzeiten, so its indexes stay valid only while
	 * that list is unchanged after getAddresses.
	 */
	public class ClubAdresse extends Adresse {
		private int[] clinfohelp = new int[0];
		private EnumSet<AddrType> addrtype;
		private ClubAdresse(Adresse a, EnumSet<AddrType> at) {
			this.AUX1 = a.AUX1;
			this.AUX2 = a.AUX2;
			this.latitude = a.latitude;
			this.longitude = a.longitude;
			this.Name = a.Name;
			this.PLZ = a.PLZ;
			this.Stadt = a.Stadt;
			this.Strasse = a.Strasse;
			this.Telefon = a.Telefon;
			this.Zusatz = a.Zusatz;
			this.posinit = a.posinit;
			addrtype = at;
		}
		private ClubAdresse(Adresse a, AddrType at) {
			this(a,EnumSet.of(at));
		}
		public EnumSet<AddrType> getAddrTypes() {
			return addrtype;
		}
		public Spielzeit[] getSpielzeiten() {
			Spielzeit[] ret = new Spielzeit[clinfohelp.length];
			for(int i = 0; i < clinfohelp.length; ++i) {
				ret[i] = Spielzeiten.get(clinfohelp[i]);
			}
			return ret;
		}
	}

	/**
	 * Default codec using java.util.Base64. Its decode throws IllegalArgumentException on invalid
	 * input, which hasPicture and Init catch.
	 */
	private static class Base64StdEncoder implements Base64Interface {
		@Override
		public String encodeToString(byte[] arr) {
			return Base64.getEncoder().encodeToString(arr);
		}

		@Override
		public byte[] decode(String b64) {
			return Base64.getDecoder().decode(b64);
		}
	}
}
