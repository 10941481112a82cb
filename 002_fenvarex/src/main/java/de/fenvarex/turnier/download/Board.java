/*
 * Holds one board of a round: its deal as four hand strings, vulnerability, dealer, a par table
 * with its par score, and the results played on it. A board is built from a DEA download line,
 * from explicit deal data, or from a first result when no deal is known. Initdeal records whether
 * hands are present and gates the link, distribution, upload string and JSON hand output.
 * GetUploadString writes the same DEA layout that getByDownload reads, and results added through
 * AddBrdRes take on the board's identity.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;

public class      Board implements Serializable,Comparable<Board>{
	private static final long serialVersionUID = 1L;
	public int Durchgang;
	public int Nr;
	public byte Gefahr;
	public byte Teiler;
	public long Klasse;
	public int[][] Par;
	public String Parscore;
	public String DDString;
	public BrdResList Results;
	public boolean Initdeal=false;
	public int ID;
	public String[] Verteilungen;
	/**
	 * Used by getByDownload, which fills the remaining fields.
	 */
	private Board()
	{
		Verteilungen=new String[4];
		for(int i=0;i<4;i++)
			Verteilungen[i]="";
		ID=0;
	}

	/**
	 * True only for a four-row table, as StringToPar produces on success; its fallback has two
	 * rows, and a board built from a result has none.
	 */
	public boolean hasPar()
	{
		if(Par.length == 4)
			return true;
		else
			return false;
	}
	/**
	 * Gibt zurück, ob irgendeine Butlerwertung hier vorliegt
	 * @return ob Butlerwertungen hier vorhanden sind
	 */
	public boolean HasButler()
	{
		// A board counts as having Butler data if any result reports it, or if any result's NSMP
		// value differs from the first result's.
		String firstNsmp = null;
		for(int i=0;i<Results.size();i++)
		{
			if(Results.get(i).hasButler())
				return true;
			if(firstNsmp == null)
				firstNsmp = ((Boardergebnis)Results.get(i)).NSMP;
			if(!firstNsmp.equals(((Boardergebnis)Results.get(i)).NSMP))
				return true;
		}
		return false;
	}
	public boolean HasDateScore(Klasse kt)
	{
		// For non-pair classes the first result decides: no results or a DateScore of "-1" give
		// false. Pair classes decide by the score type's int value, and only 1, 2, 4 and 7 give
		// true.
		if(!kt.getType().isPair())
			if(Results.size() > 0 && !((Boardergebnis)Results.get(0)).DateScore.equals("-1"))
			{
				return true;
			}
			else
				return false;
		else
			switch(kt.getType().getScoreIntVal())
			{
			case 1:
			case 2:
			case 4:
			case 7:
				return true;
			default:
				return false;
			}
	}
	public String getDDSLink()
	{
		// Without hands this returns null; otherwise the four hands, vulnerability, dealer and
		// board number are filled into the link's query parameters.
		if(!Initdeal)return null;
		return String.format("https://dds.cardgame.example/player.html?hands[]=%s&hands[]=%s&hands[]=%s&hands[]=%s&vul=%d&dealer=%d&number=%d",
				Verteilungen[0],Verteilungen[1],Verteilungen[2],Verteilungen[3],Gefahr,
				Teiler,Nr);
	}
	public String GetJSON(ScoringType.Scoreart sc)
	{
		StringBuilder ret=new StringBuilder(
				"{\"ID\":").append(ID) //$NON-NLS-1$
				.append(",\"Nr\":").append(Nr) //$NON-NLS-1$
				.append(",\"Gefahr\":").append(Gefahr) //$NON-NLS-1$
				.append(",\"Teiler\":").append(Teiler) //$NON-NLS-1$
				.append(",\"Parscore\":\"").append(Parscore) //$NON-NLS-1$
				.append("\",\"Par\":["); //$NON-NLS-1$
		// Each row becomes "[" plus "v," per value, and the "]" is inserted before the trailing
		// comma. For Par {{1,2},{3,4}} this gives [[1,2],[3,4], and the final comma is then
		// replaced, giving [[1,2],[3,4]],"Results":.
		for(int[] row:Par)
		{
			ret.append("["); //$NON-NLS-1$
			for(int j:row)
				ret.append(j).append(","); //$NON-NLS-1$
			ret.insert(ret.length()-1, "]"); //$NON-NLS-1$
		}
		// without rows the last character is the opening bracket of "Par"
		ret.replace(ret.length()-1, ret.length(), Par.length==0 ? "[],\"Results\":" : "],\"Results\":") //$NON-NLS-1$ //$NON-NLS-2$
		.append(Results.GetJSON(sc))
		.append(Initdeal ? ",\"Verteilungen\":[" : ","); //$NON-NLS-1$ //$NON-NLS-2$

		if(Initdeal)
			for(String s: Verteilungen)
				ret.append("\"").append(s).append("\","); //$NON-NLS-1$ //$NON-NLS-2$
		// The trailing comma, after the last hand or after Results, is replaced with the closing
		// characters.
		return ret.replace(ret.length()-1, ret.length(), Initdeal ? "]}" : "}").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * Hands are stored in N, O, S, W order, which GetDist, GetUploadString and the link rely on.
	 * Klasse stays 0 until setKlasse is called.
	 */
	public Board(int id,String N,String O,String S,String W,byte Vul,byte deal,byte nr,int[][] par,String parscore,int durch)
	{
		Durchgang=durch;
		Results=new BrdResList(durch,nr);
		Verteilungen=new String[4];
		Verteilungen[0]=N;
		Verteilungen[1]=O;
		Verteilungen[2]=S;
		Verteilungen[3]=W;
		Teiler=deal;
		Gefahr=Vul;
		Nr=nr;
		Par=par;
		Parscore=parscore;
		ID=id;
		Initdeal=true;
	}
	public Board(int durch)
	{
		Verteilungen=new String[4];
		for(int i=0;i<4;i++)
			Verteilungen[i]="";
		ID=0;
		Durchgang=durch;
		Results=new BrdResList(durch);
	}
	/**
	 * Builds a board without hands from its first result and adds that result. Par is empty, so
	 * hasPar is false and the JSON shows "Par":[].
	 */
	public Board(Boardergebnis init)
	{
		Durchgang=init.Durchgang;
		Results=new BrdResList(init.Durchgang,init.Boardnr);
		Verteilungen=new String[4];
		for(int i=0;i<4;i++)
			Verteilungen[i]="";
		ID=init.ID;
		Nr=init.Boardnr;
		Gefahr=init.Gefahr;
		Teiler=init.Teiler;
		DDString="";
		Parscore="";
		Par=new int[0][];
		Results.add(init);
	}
	public boolean AddBrdRes(Boardergebnis e)
	{
		// Stamps the board's id, number, vulnerability and dealer into the result before adding
		// it; the return value is the list's add result.
		e.ID=ID;
		e.Boardnr=Nr;
		e.Gefahr=Gefahr;
		e.Teiler=Teiler;
		return Results.add(e);
	}
	public String GetDist(int pos,int suit)
	{
		String ret="";
		if(Initdeal)
			ret=Verteilungen[pos].split("\\.")[suit].replace("T","10").replace("Z", "10");
		return ret;
	}
	public void SetPar()
	{
		Par=StringToPar(DDString);
	}
	public String GetUploadString()
	{
		// Without hands nothing is uploaded. Otherwise the line holds the DEA header tokens, the
		// four hands, the quoted par score and the DD string.
		if(!this.Initdeal)return "";
		String ret="DEA "+this.Klasse+" "+this.Durchgang+" "+this.ID+" "+this.Nr+" "+this.Gefahr+" "+
				this.Teiler+" ";
		for(String s:Verteilungen)
			ret+=s+" ";
		ret+="\""+this.Parscore+"\" "+this.DDString;
		return ret;
	}

	static Board getByDownload(String cur) {
		Board bret =new Board();
		//DEA 39615774 1 1 1 3 1 A752.92.932.865 KJ98.63.KJ4.A72 T63.AT54.A65.KZ 4.KJ87.T8.QJT943 "1...-fl___;1.P-fl__2;G.2...-fl_;-fl___-fl_+2" 3NT -fl_+1 -fl_+1 3NT -fl_+1
		String[] parts=cur.split("\\s+");
		bret.Klasse=Long.parseLong(parts[1]);
		bret.Durchgang=Integer.parseInt(parts[2]);
		bret.ID=Integer.parseInt(parts[3]);
		bret.Nr=Integer.parseInt(parts[4]);
		bret.Results=new BrdResList(bret.Durchgang,bret.Nr);
		bret.Gefahr=Byte.parseByte(parts[5]);
		bret.Teiler=Byte.parseByte(parts[6]);
		bret.Verteilungen[0]=parts[7];
		bret.Verteilungen[1]=parts[8];
		bret.Verteilungen[2]=parts[9];
		bret.Verteilungen[3]=parts[10];
		bret.Parscore=cur.substring(cur.indexOf("\"")+1, cur.lastIndexOf("\""));
		bret.DDString=cur.substring(cur.lastIndexOf("\"")+1).trim();
		bret.Par=StringToPar(bret.DDString);
		bret.Initdeal=true;
		return bret;
	}
	public static int[][] StringToPar(String Parstr)
	{
		// Expects four ";"-separated rows of five ","-separated integers, e.g. "1,2,3,4,5;..."
		// gives a 4x5 table. A wrong row or column count returns two single-zero rows, which
		// hasPar reports as no par; a non-integer entry throws NumberFormatException.
		int[][] ret=new int[4][5];
		String[] rows=Parstr.split(";");
		if(rows.length != 4)
			return new int[][]{new int[1],new int[1]};
		for(int i=0;i<4;i++)
		{
			String cols[]=rows[i].split(",");
			if(cols.length != 5)
				return new int[][]{new int[1],new int[1]};
			for(int j=0;j<5;j++)
				ret[i][j]=Integer.parseInt(cols[j].trim());
		}
		return ret;
	}
	public long Klasse() {
		return Klasse;
	}
	public void setKlasse(long KlID) {
		Klasse=KlID;

	}

	@Override
	public int compareTo(Board arg0) {
		// Sorts ascending by ID.
		return ID-arg0.ID;
	}
}
