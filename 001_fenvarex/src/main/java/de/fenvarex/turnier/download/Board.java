/*
 * Board of a tournament class, holding its results and, when known, the four hands, vulnerability,
 * dealer and double-dummy par table. Boards come from a DEA download line through getByDownload,
 * from a first result, or empty for a round. GetUploadString writes the same field order that
 * getByDownload reads. GetJSON serialises the board, optionally with results, and AddBrdRes stamps
 * board data onto each result it adds.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;

/**	Ein Board innerhalb einer Turnierklasse.
 * 	Besteht aus den Ergebnissen + ggf den reinen Kartenverteilungen **/
public class Board implements Serializable, Comparable<Board> {
	private static final long serialVersionUID = 1L;
	public long Klasse;
	public int Durchgang;
	public int ID;
	public int Nr;
	public BrdResList Results;
	/** Indikator, ob beim Laden Verteillungen herausgekommen sind **/
	public boolean Initdeal = false;
	/** index0=N, index1=O, index2 = S, index3 = W **/
	public String[] Verteilungen;
	public byte Gefahr;
	public byte Teiler;
	/**
	 * Four rows of five when parsed from DDString. A malformed string yields a 2x1 array and the
	 * empty constructors use zero rows; hasPar reports both as no par.
	 */
	public int[][] Par;
	public String Parscore;
	public String DDString;
	
	private Board() {
		this.Verteilungen = new String[4];
		for (int i=0; i<4; i++)
			this.Verteilungen[i] = "";
		ID = 0;
	}
	public boolean hasPar(){
		if (this.Par.length == 4)
			return true;
		return false;
	}
	/**
	 * True as soon as one result has butler scoring, or when results carry differing NSMP values;
	 * an empty list gives false.
	 */
	public boolean HasButler(){
		String stnsmp = null;
		for (int i = 0; i<this.Results.size(); i++) {
			if (this.Results.get(i).hasButler()){
				return true;
			} else {
				if (stnsmp == null)
					stnsmp = this.Results.get(i).NSMP;
				if (!stnsmp.equals(this.Results.get(i).NSMP))
					return true;
			}
		}
		return false;
	}
	public boolean HasDateScore(Klasse kt){
		// Non-pair types depend on the first result's DateScore, where "-1" means none; pair types
		// depend only on the score value, where 1, 2, 4 and 7 count.
		if (!kt.getType().isPair())
			if (this.Results.size() > 0)
				if (this.Results.get(0).DateScore.equals("-1"))
					return false;
				else
					return true;
			else
				return false;
		else
			switch (kt.getType().getScoreIntVal()){
			case(1):
			case(2):
			case(4):
			case(7):
				return true;
			default:
				return false;
			}
	}
	public String getDDSLink(){
		if (this.Initdeal == false)
			return null;
		return String.format("https://dds.example/player.html?hands[]=%s&hands[]=%s&hands[]=%s&hands[]=%s&vul=%d&dealer=%d&number=%d",
				Verteilungen[0], Verteilungen[1], Verteilungen[2], Verteilungen[3]
				, Gefahr, Teiler, Nr);
	}
	/** Das Board soll in packbarer Weise als Json-String zurückgegeben werden **/
	public String GetJSON(ScoringType.Scoreart sc){
		return GetJSON(sc, true);
	}
	public String GetJSON(ScoringType.Scoreart sc, boolean withResults){
		StringBuilder ret = new StringBuilder("{\"ID\":")
								.append(this.ID)
								.append(",\"Nr\":")
								.append(this.Nr)
								.append(",\"Gefahr\":")
								.append(this.Gefahr)
								.append(",\"Teiler\":")
								.append(this.Teiler);
		
		//Par-Daten
		if (this.hasPar()){
			ret.append(",\"Parscore\":\"")
				.append(this.Parscore)
				.append("\",\"Par\":[");
			for (int[] row : this.Par){
				ret.append("[");
				for (int val :row){
					ret.append(val).append(",");
				}
				// Each row is written as values each followed by a comma, then "]" is inserted
				// before the last comma, so {1,2,3,4,5} becomes "[1,2,3,4,5],". After the loop,
				// the final comma is replaced by the outer "]".
				ret.insert(ret.length()-1, "]");
			}
			ret.replace(ret.length()-1, ret.length(), "]");
		}
		
		//Ergebnisse
		if (withResults){
			ret.append(",\"Results\":")
				.append(this.Results.GetJSON(sc));
		}
		
		//Kartenverteilungen
		ret.append(this.Initdeal?",\"Verteilungen\":[":",");
		if (this.Initdeal){
			for (String verteilung : this.Verteilungen){
				ret.append("\"").append(verteilung).append("\",");
			}
		}
		return ret.replace(ret.length()-1, ret.length(), this.Initdeal?"]}":"}").toString();
	}
	public Board(int id, String N, String O, String S, String W, byte Vul, byte deal, byte nr, int[][] par, String parscore, int durch){
		this.Durchgang = durch;
		this.Results = new BrdResList(durch, nr);
		Verteilungen = new String[4];
		Verteilungen[0] = N;
		Verteilungen[1] = O;
		Verteilungen[2] = S;
		Verteilungen[3] = W;
		Teiler = deal;
		Gefahr = Vul;
		Nr = nr;
		Par = par;
		Parscore = parscore;
		ID = id;
		Initdeal = true;
	}
	public Board(int durch){
		this.Verteilungen = new String[4];
		for (int i=0; i<4; i++)
			this.Verteilungen[i] = "";
		ID = 0;
		this.Durchgang = durch;
		this.Results = new BrdResList(durch);
		this.Par = new int[0][];
	}
	public Board(Boardergebnis init){
		super();
		Durchgang = init.Durchgang;
		Results = new BrdResList(init.Durchgang, init.Boardnr); 
		this.Verteilungen = new String[4];
		for (int i=0; i<4; i++)
			this.Verteilungen[i] = "";
		this.ID = init.ID;
		this.Nr = init.Boardnr;
		this.Gefahr = init.Gefahr;
		this.Teiler = init.Teiler;
		this.DDString = "";
		this.Parscore = "";
		this.Par = new int[0][];
		
		this.Results.add(init);
	}
	/**
	 * The board's ID, number, vulnerability and dealer overwrite the result's own values before it
	 * is added; returns the list's add result.
	 */
	public boolean AddBrdRes(Boardergebnis e) {
		e.ID = this.ID;
		e.Boardnr = this.Nr;
		e.Gefahr = this.Gefahr;
		e.Teiler = this.Teiler;
		return this.Results.add(e);
	}
	
	public String GetDist(int pos, int suit) {
		String ret = "";
		if (this.Initdeal)
			ret = this.Verteilungen[pos].split("\\.", -1)[suit].replace("T", "10").replace("Z", "10");
		return ret;
	}
	public void SetPar(){
		this.Par = Board.StringToPar(this.DDString);
	}
	public String GetUploadString(){
		if (this.Initdeal == false)
			return "";
		String ret = new StringBuilder("DEA ").append(this.Klasse).append(" ").append(this.Durchgang).append(" ").append(this.ID).append(" ").append(this.Nr).append(" ")
				.append(this.Gefahr).append(" ").append(this.Teiler).append(" ").toString();
		for (String verteilung : this.Verteilungen){
			ret = new StringBuilder(ret).append(verteilung).append(" ").toString();
		}
		ret = new StringBuilder(ret).append("\"").append(this.Parscore).append("\" ").append(this.DDString).toString();
		return ret;
	}
	/**
	 * Reads "DEA class round id number vul dealer N O S W "parscore" dd", the format
	 * GetUploadString writes; each hand must be a single token. The par score is everything
	 * between the first and last double quote, and the double-dummy string is everything after the
	 * last one.
	 */
	static Board getByDownload(final String cur){
		Board bret = new Board();
		String stemp[] = cur.split("\\s+");
		bret.Klasse = Long.parseLong(stemp[1]);
		bret.Durchgang = Integer.parseInt(stemp[2]);
		bret.ID = Integer.parseInt(stemp[3]);
		bret.Nr = Integer.parseInt(stemp[4]);
		bret.Results = new BrdResList(bret.Durchgang, bret.Nr);
		bret.Gefahr = Byte.parseByte(stemp[5]);
		bret.Teiler = Byte.parseByte(stemp[6]);
		bret.Verteilungen[0] = stemp[7];
		bret.Verteilungen[1] = stemp[8];
		bret.Verteilungen[2] = stemp[9];
		bret.Verteilungen[3] = stemp[10];
		bret.Parscore = cur.substring(cur.indexOf("\"")+1, cur.lastIndexOf("\""));
		bret.DDString = cur.substring(cur.lastIndexOf("\"")+1).trim();
		bret.Par = StringToPar(bret.DDString);
		bret.Initdeal = true;
		return bret;
	}
	/**
	 * Expects four semicolon-separated groups of five comma-separated integers, e.g.
	 * "1,2,3,4,5;...". Any other shape returns the 2x1 array, and a non-numeric value throws
	 * NumberFormatException.
	 */
	public static int[][] StringToPar(String Parstr){
		int[][] ret = new int[4][5];
		String[] tem = Parstr.split(";"), te2;
		if (tem.length != 4)
			return new int[][]{new int[1], new int[1]};
		
		for (int i=0; i<4; i++){
			te2 = tem[i].split(",");
			if (te2.length != 5)
				return new int[][]{new int[1], new int[1]};
			for (int j=0; j<5; j++)
				ret[i][j] = Integer.parseInt(te2[j].trim());
		}
		return ret;
		
	}
	/**
	 * Takes over only deal and par data; ID, number, class and results stay unchanged.
	 */
	void update(Board b){
		this.Verteilungen[0] = b.Verteilungen[0];
		this.Verteilungen[1] = b.Verteilungen[1];
		this.Verteilungen[2] = b.Verteilungen[2];
		this.Verteilungen[3] = b.Verteilungen[3];
		this.Parscore = b.Parscore;
		this.DDString = b.DDString;
		this.Par = b.Par;
		this.Initdeal = b.Initdeal;
	}
	public long Klasse(){
		return Klasse;
	}
	public void setKlasse(long KlID){
		Klasse = KlID;
	}
	@Override
	public int compareTo(Board arg0) {
		// Orders boards by ascending ID.
		return ID - arg0.ID;
	}
}
