/*
 * Holds one segment of a team match: the board range, the IMP strings of both sides, four seats
 * and two pair numbers per side, and optional butler values per pair. getByDownload builds a
 * segment from a whitespace-separated text line, and getUploadString writes a line back. Pair and
 * seat fields link to PlyList: a pair number minus its last two digits is the team's start number,
 * and each seat is a 1-based index into that team's Spieler.
 */
package de.fenvarex.turnier.download;

import java.io.Serializable;
import java.math.BigDecimal;

public class Segment implements Serializable{
	private static final long serialVersionUID = 1L;
	public int Durchgang;
	public int Kampfnr;
	public long Klasse;
	public int Nr;
	public int Board1;
	public int AnzBoards;
	/**
	 * A score in tenths, two such scores joined by ";", or "-1".
	 */
	String HIMP;
	String VIMP;
	
	
	public int H_N;
	public int H_S;
	public int H_O;
	public int H_W;
	public int H_PNrNS;
	public int H_PNrOW;
	
	/**
	 * -1 means no butler value, and hasButler and InitButler read it that way.
	 */
	public double H_BNS=-1;
	public double H_BOW=-1;
	public double V_BNS=-1;
	public double V_BOW=-1;
	
	public int V_N;
	public int V_S;
	public int V_O;
	public int V_W;
	public int V_PNrNS;
	public int V_PNrOW;
	
	public boolean isSplit(){
		if (HIMP.contains(";")||VIMP.contains(";"))
			return true;
		return false;
	}
	public void setDefIMP(String h,String v){
		HIMP=h;
		VIMP=v;
	}
	
	public void setButler(double hn,double ho,double vn,double vo){
		H_BNS=hn;
		H_BOW=ho;
		V_BNS=vn;
		V_BOW=vo;
	}
	
	public boolean containsBoardID(int id){
		// The range is half-open: Board1 9 with AnzBoards 8 covers boards 9 to 16.
		if ((id>=Board1&& id<(Board1+AnzBoards)))
			return true;
		return false;
	}
	
	
	String GetJSON(){
		StringBuilder ret=new StringBuilder("{");
		
		ret.append("\"Nr\":").append(Nr).append(",");
		ret.append("\"HIMP\":\"").append(HIMP).append("\",");
		ret.append("\"VIMP\":\"").append(VIMP).append("\",");
		ret.append("\"H_N\":").append(H_N).append(",");
		ret.append("\"H_S\":").append(H_S).append(",");
		ret.append("\"H_O\":").append(H_O).append(",");
		ret.append("\"H_W\":").append(H_W).append(",");
		ret.append("\"H_PNrNS\":").append(H_PNrNS).append(",");
		ret.append("\"H_PNrOW\":").append(H_PNrOW);
		
		// The butler block is written only when at least one value is set, and its numbers are
		// quoted as strings.
		ret.append((hasButler()?new StringBuilder(",\"H_BNS\":\"").append(H_BNS).append("\",\"H_BOW\":\"").append(H_BOW).append("\",\"V_BNS\":\"").append(V_BNS).append("\",\"V_BOW\":\"").append(V_BOW).append("\"").toString():""));
		
		ret.append(",\"V_N\":").append(V_N).append(",");
		ret.append("\"V_S\":").append(V_S).append(",");
		ret.append("\"V_O\":").append(V_O).append(",");
		ret.append("\"V_W\":").append(V_W).append(",");
		ret.append("\"V_PNrNS\":").append(V_PNrNS).append(",");
		ret.append("\"V_PNrOW\":").append(V_PNrOW).append(",");
		ret.append("\"Board1\":").append(Board1).append(",");
		ret.append("\"AnzBoards\":").append(AnzBoards).append("}");
		return ret.toString();
	}
	
	public boolean isUsable(){
		// A segment is usable when either side's IMP string is anything other than "-1".
		if (!HIMP.equals("-1")||!VIMP.equals("-1"))
			return true;
		else
			return false;
	}
	
	public boolean hasButler() {
		if (H_BNS!=-1||H_BOW!=-1||V_BNS!=-1||V_BOW!=-1)
			return true;
		else
			return false;
	}
	
	public MicroTUnit getNames(int stnr,PlyList pl){
		// stnr needs at least three digits, e.g. 1203 looks up team 12. Returns null when stnr
		// matches none of the four pairs.
		TeilnehmerUnit tu=pl.GetByStartnr(Integer.parseInt(new StringBuilder().append(stnr).toString().substring(0, new StringBuilder(String.valueOf(stnr)).toString().length()-2)));
		if (stnr==this.H_PNrNS){
			return new MicroTUnit(stnr, new String[]{tu.Spieler.get(this.H_N-1).Name,tu.Spieler.get(this.H_S-1).Name},tu.Teamname);
		}
		else if (stnr==this.H_PNrOW){			
			return new MicroTUnit(stnr,new String[]{tu.Spieler.get(this.H_O-1).Name,tu.Spieler.get(this.H_W-1).Name},tu.Teamname);
		}
		else if (stnr==this.V_PNrNS){
			return new MicroTUnit(stnr,new String[]{tu.Spieler.get(this.V_N-1).Name,tu.Spieler.get(this.V_S-1).Name},tu.Teamname);
		}
		else if (stnr==this.V_PNrOW){
			return new MicroTUnit(stnr,new String[]{tu.Spieler.get(this.V_O-1).Name,tu.Spieler.get(this.V_W-1).Name},tu.Teamname);
		}
		else
			return null;
	}
	
	public MicroTUnit[] getAllNames(PlyList pl){
		// The order is H_ NS, H_ OW, V_ NS, then V_ OW.
		return new MicroTUnit[]{this.getNames(this.H_PNrNS, pl),this.getNames(this.H_PNrOW, pl),this.getNames(this.V_PNrNS, pl),this.getNames(this.V_PNrOW, pl)};
	}
	
	static Segment getByDownload(String cur){
		Segment sret=new Segment();
		// Token 0 is never read. Fields are taken by position, so the line needs at least 25
		// tokens.
		String[] stemp=cur.split("\\s+");
		
		sret.Klasse=Long.parseLong(stemp[1]);
		sret.Durchgang=Integer.parseInt(stemp[2]);
		sret.Kampfnr=Integer.parseInt(stemp[3]);
		sret.Nr=Integer.parseInt(stemp[4]);
		sret.HIMP=stemp[5];
		sret.VIMP=stemp[6];
		// Seat numbers are parsed as hex digits, e.g. "a" gives 10.
		sret.H_N=Integer.parseInt(stemp[7],16);
		sret.H_S=Integer.parseInt(stemp[8],16);
		sret.H_O=Integer.parseInt(stemp[9],16);
		sret.H_W=Integer.parseInt(stemp[10],16);
		sret.H_PNrNS=Integer.parseInt(stemp[11]);
		sret.H_PNrOW=Integer.parseInt(stemp[12]);
		sret.V_N=Integer.parseInt(stemp[15],16);
		sret.V_S=Integer.parseInt(stemp[16],16);
		sret.V_O=Integer.parseInt(stemp[17],16);
		sret.V_W=Integer.parseInt(stemp[18],16);
		sret.V_PNrNS=Integer.parseInt(stemp[19]);
		sret.V_PNrOW=Integer.parseInt(stemp[20]);
		
		// Butler values are taken only when all four tokens are present, and each is divided by
		// ten, e.g. "125" becomes 12.5. Otherwise all four stay -1.
		if (!stemp[21].equals("-") &&!stemp[22].equals("-") &&!stemp[13].equals("-") &&!stemp[14].equals("-")){
			sret.H_BNS=(BigDecimal.valueOf(Double.parseDouble(stemp[13])).divide(BigDecimal.valueOf(10))).doubleValue();
			sret.H_BOW=(BigDecimal.valueOf(Double.parseDouble(stemp[14])).divide(BigDecimal.valueOf(10))).doubleValue();
			sret.V_BNS=(BigDecimal.valueOf(Double.parseDouble(stemp[21])).divide(BigDecimal.valueOf(10))).doubleValue();
			sret.V_BOW=(BigDecimal.valueOf(Double.parseDouble(stemp[22])).divide(BigDecimal.valueOf(10))).doubleValue();
		}
		sret.Board1=Integer.parseInt(stemp[23]);
		sret.AnzBoards=Integer.parseInt(stemp[24]);
		return sret;
	}
	
	public boolean NamesComplete(){
		// True only when all eight seats are above zero.
		if (this.H_N>0&&this.H_S>0&&this.H_O>0&&this.H_W>0&&this.V_N>0&&this.V_S>0&&this.V_O>0&&this.V_W>0)
			return true;
		return false;
	}
	
	public double getHomeIMPNum(boolean forhome){
		if (HIMP.contains(";"))
			return (Double.parseDouble(HIMP.split(";")[(forhome?0:1)])/10);
		else
			return Double.parseDouble(HIMP)/10;
	}
	
	public double getVisitIMPNum(boolean forhome){
		if (VIMP.contains(";"))
			return (Double.parseDouble(VIMP.split(";")[(forhome?0:1)])/10);
		else
			return (Double.parseDouble(VIMP))/10;
	}
	
	
	public String GetHomeIMP(boolean forhome,boolean wrap){
		// Integer division drops the tenths. With "125;80", forhome and no wrap, the result is "12
		// (8)"; with wrap it is "<div>12</div><div>(8)</div>".
		if (HIMP.contains(";"))
			return new StringBuilder().append((wrap?"<div>":"")).append(Integer.parseInt(HIMP.split(";")[(forhome?0:1)])/10).append((wrap?"</div><div>(":" (")).append(Integer.parseInt(HIMP.split(";")[(forhome?1:0)])/10).append((wrap?")</div>":")")).toString();
		else
			return new StringBuilder().append(Integer.parseInt(HIMP)/10).toString();
	}
	
	public String GetVisitIMP(boolean forhome,boolean wrap){
		if (VIMP.contains(";"))
			return new StringBuilder().append((wrap?"<div>":"")).append(Integer.parseInt(VIMP.split(";")[(forhome?0:1)])/10).append((wrap?"</div><div>(":" (")).append(Integer.parseInt(VIMP.split(";")[(forhome?1:0)])/10).append((wrap?")</div>":")")).toString();
		else
			return new StringBuilder().append(Integer.parseInt(VIMP)/10).toString();
	}
	public long Klasse() {
		return Klasse;
	}
	
	public void setKlasse(long KlID){
		Klasse=KlID;
	}
	
	public String getUploadString(){
		StringBuilder ret=new StringBuilder();
		ret.append("SEG ").append(this.Klasse).append(" ");
		ret.append(this.Durchgang).append(" ").append(this.Kampfnr).append(" ").append(this.Nr).append(" ");
		ret.append(this.HIMP).append(" ").append(this.VIMP).append(" ");
		// Each pair's two seats are written in decimal with no separator, e.g. 1 and 2 become
		// "12". Butler values are written as stored doubles, -1.0 when absent.
		ret.append(this.H_N).append(this.H_S).append(" ").append(this.H_O).append(this.H_W).append(" ").append(this.H_PNrNS).append(" ").append(this.H_PNrOW).append(" ");
		ret.append(this.H_BNS).append(" ").append(this.H_BOW).append(" ");
		ret.append(this.V_N).append(this.V_S).append(" ").append(this.V_O).append(this.V_W).append(" ").append(this.V_PNrNS).append(" ").append(this.V_PNrOW).append(" ");
		ret.append(this.V_BNS).append(" ").append(this.V_BOW).append(" ");
		
		ret.append(this.Board1).append(" ").append(this.AnzBoards);
		
		return ret.toString();
		
	}
}
