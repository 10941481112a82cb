/*
 * Holds one registration and converts it to and from text. GetUploadString builds an ADDREG
 * command line. Each of the two static parsers reads a different line layout by taking a token or
 * quoted value, storing it, and then stripping it from the front of the remaining string. Team
 * name and flag are written into the supplied participant unit rather than into fields of this
 * class.
 */
package de.fenvarex.turnier.regs;

import de.fenvarex.turnier.ITeilnehmerUnit;
import de.fenvarex.turnier.Teilnehmer;

import java.util.List;
import java.util.regex.Pattern;

public class Anmeldung {
	
	public ITeilnehmerUnit Spieler=null;
	public String Bemerkung, Turname, Beginn, KlBezeichnung;
	public int Gesucht, Clubnr, ID;
	public long TurID, KlID;
	
	public String GetUploadString(boolean newid){
		// newid sends NULL in place of ID. Team name, remark and flag are wrapped in double quotes
		// as they are.
		String ret = "ADDREG "+(newid?"NULL":ID)+" "+KlID+" \""+Spieler.getTeamname()+"\" \""+Bemerkung+"\" \""+Spieler.getFlag()+"\" "+Gesucht+" ";
		List<Teilnehmer> temp=Spieler.getSpieler();
		// Each DBV number is followed by a space, so the result always ends with a space.
		for(Teilnehmer t: temp)
			ret+=t.getDBVNr()+" ";
		return ret;
	}
	
	public void AddSpieler(String cur){
		// The first whitespace token is taken as the DBV number and the rest as the name. For
		// example, "123 A B" gives dbv "123" and name "A B".
		String dbv = cur.split("\\s+")[0];
		String name = cur.replace(dbv+" ","");
		Spieler.addSpieler(name, dbv, true);
	}
	
	/**
	 * Expected layout: TurID KlID ID Clubnr, a quoted tournament name, two begin tokens, Gesucht,
	 * and then quoted team name, flag, remark and class label. An empty value is detected as a
	 * leading "".
	 */
	public static Anmeldung GetByOwnReg(String cur, ITeilnehmerUnit tu){
		Anmeldung an = new Anmeldung();
		an.Spieler=tu;
		an.TurID=Integer.parseInt(cur.split("\\s+")[0]);
		an.KlID=Integer.parseInt(cur.split("\\s+")[1]);
		an.ID=Integer.parseInt(cur.split("\\s+")[2]);
		an.Clubnr=Integer.parseInt(cur.split("\\s+")[3]);
		cur=cur.replace(an.TurID+" "+an.KlID+" "+an.ID+" "+an.Clubnr+" ", "");
		if(cur.startsWith("\"\""))
			an.Turname="";
		else an.Turname=cur.split("\"")[1];
		cur=cur.replaceFirst(Pattern.quote("\""+an.Turname+"\" "), "");
		String[] car = cur.split("\\s+");
		// After the tournament name is removed, the first two tokens form the begin time and the
		// third is Gesucht.
		an.Beginn=car[0]+" "+car[1];
		an.Gesucht=Integer.parseInt(car[2]);
		car=cur.split("\"");
		// car[0] is the text before the first quote, and removing it leaves cur starting at the
		// quoted team name.
		cur=cur.replace(car[0],"");
		if(cur.startsWith("\"\""))
			an.Spieler.setTeamname("");
		else an.Spieler.setTeamname(car[1]);
		cur=cur.replaceFirst(Pattern.quote("\""+an.Spieler.getTeamname()+"\" "),"");
		if(cur.startsWith("\"\""))
			an.Spieler.setFlag("");
		else an.Spieler.setFlag(cur.split("\"")[1]);
		cur=cur.replaceFirst(Pattern.quote("\""+an.Spieler.getFlag()+"\" "),"");
		if(cur.startsWith("\"\""))
			an.Bemerkung="";
		else an.Bemerkung=cur.split("\"")[1];
		cur=cur.replace("\""+an.Bemerkung+"\" ","");
		if(cur.startsWith("\"\""))
			an.KlBezeichnung="";
		else an.KlBezeichnung=cur.split("\"")[1];
		cur=cur.replace("\""+an.KlBezeichnung+"\" ","");
		return an;
	}
	
	/**
	 * Expected layout: PLY ID KlID, quoted team name, flag and remark, and then Gesucht as the
	 * only text left, which parseInt reads.
	 */
	public static Anmeldung GetByDownload(String cur, ITeilnehmerUnit tu){
		Anmeldung an = new Anmeldung();
		an.Spieler=tu;
		an.ID=Integer.parseInt(cur.split("\\s+")[1]);
		an.KlID=Integer.parseInt(cur.split("\\s+")[2]);
		cur=cur.replace("PLY "+an.ID+" "+an.KlID+" ", "");
		if(cur.startsWith("\"\""))
			an.Spieler.setTeamname("");
		else an.Spieler.setTeamname(cur.split("\"")[1]);
		cur=cur.replaceFirst(Pattern.quote("\""+an.Spieler.getTeamname()+"\" "),"");
		if(cur.startsWith("\"\""))
			an.Spieler.setFlag("");
		else an.Spieler.setFlag(cur.split("\"")[1]);
		cur=cur.replaceFirst(Pattern.quote("\""+an.Spieler.getFlag()+"\" "),"");
		if(cur.startsWith("\"\""))
			an.Bemerkung="";
		else an.Bemerkung=cur.split("\"")[1];
		cur=cur.replace("\""+an.Bemerkung+"\" ","");
		an.Gesucht=Integer.parseInt(cur);
		return an;
	}
	
}
