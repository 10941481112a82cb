/*
 * Collects one kind of result table for a tournament, kept in rank order by add. Results are
 * loaded first. CalcRanks then runs once: it drops rank "0" rows, gathers the sorted
 * Bezeichnungen, attaches team names and turns raw ranks into labels. GetJSON then emits one block
 * per Bezeichnung. For butler lists, InitButler fills per-segment butler sums from the match list.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResList extends ArrayList<Turnierergebnis> implements Serializable{

	private static final long serialVersionUID = 1L;

	public static enum ResType{Durchgangsergebnis,Endergebnis,Butler,EndButler,Zwischenstand};
	
	public int Rnd;
	public int MaxSeg;
	public String Kennung;
	/**
	 * Set once CalcRanks has run, so later calls return at once and rank labels are converted only
	 * one time.
	 */
	private boolean calced=false;
	public List<String> Bezeichnungen=new ArrayList<String>();
	public ResType type;
	
	
	/**
	 * Kennung is the type letter plus the round, e.g. Butler round 3 gives "B3". The final result
	 * and the end butler carry no round digit.
	 */
	public ResList(ResType ty,int durchg){
		Rnd=durchg;
		type=ty;
		switch (ty){
		case Durchgangsergebnis:
			Kennung="D"+Rnd;break;
		case Endergebnis:
			Kennung="E";break;
		case Butler:
			Kennung="B"+Rnd;break;
		case EndButler:
			Kennung="B"+"";break;
		case Zwischenstand:
			Kennung="Z"+Rnd;break;
		default:
		}
	}
	String GetJSON(ScoringType.Scoreart sc){
		StringBuilder ret=new StringBuilder();
		ret.append("{").append("\"Rnd\":").append(Rnd).append(",");
		ret.append("\"MaxSeg\":").append(MaxSeg).append(",");
		ret.append("\"Kennung\":\"").append(Kennung).append("\",");
		ret.append("\"Bezeichnungen\":").append("[");
		for (String s:Bezeichnungen){
			ret.append(GetByBezeichnung(s).GetinternJSON(s,sc)).append(",");
		}
		if (Bezeichnungen.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]}").toString();
	}
	
	private String GetinternJSON(String Bez,ScoringType.Scoreart sc){
		StringBuilder ret=new StringBuilder();
		ret.append("{").append("\"Bezeichnung\":\"").append(DBVClient.escapeJSON(Bez)).append("\",");
		ret.append("\"Ergebnisse\":").append("[");
		for (Turnierergebnis t: this){
			ret.append(t.GetJSON(sc)).append(",");
		}
		if (this.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]}").toString();
	}
	
	
	public void InitButler(MtcList ml){
		MaxSeg=ml.getMaxSeg();
		for (int i=0;i<this.size();i++){
			Turnierergebnis te=this.get(i);
			// StartNr/100 drops the last two digits to reach the team, e.g. 1203 gives 12.
			Match[] mcs=ml.GetArrayByStNr(te.StartNr/100);
			// Index se is the segment's position in its match, so a pair's butler values from
			// several matches add up per position. Slots without a usable butler segment stay
			// null.
			Double[] temp=new Double[MaxSeg];
			for (Match m:mcs){
				for (int se=0;se<m.getSegmente().size();se++){
					Segment seg=m.getSegmente().get(se);
					if (seg.hasButler()&&seg.isUsable()){
						if (te.StartNr==seg.H_PNrNS)
							temp[se]=setseg(temp[se],seg.H_BNS);
						else if (te.StartNr==seg.H_PNrOW)
							temp[se]=setseg(temp[se],seg.H_BOW);
						else if (te.StartNr==seg.V_PNrNS)
							temp[se]=setseg(temp[se],seg.V_BNS);
						else if (te.StartNr==seg.V_PNrOW)
							temp[se]=setseg(temp[se],seg.V_BOW);
					}
				}
			}
			// Values already present are kept; only null slots take the computed sums.
			if (te.SegButler!=null){
				for (int k=0;k<te.SegButler.length;k++){
					if (te.SegButler[k]==null)
						te.SegButler[k]=temp[k];
				}
			}
			else
				te.SegButler=temp;
			this.set(i,te);
		}
	}
	
	private double setseg(Double to,double toset){
		if (to==null)
			return toset;
		// BigDecimal.valueOf adds the decimal forms, so 0.1 plus 0.2 gives 0.3 rather than
		// 0.30000000000000004.
		return BigDecimal.valueOf(to).add(BigDecimal.valueOf(toset)).doubleValue();
	}
	
	@Override
	public boolean add(Turnierergebnis e){
		e.Kennung=Kennung;
		boolean added=false;
		if (e.Rang.equals("99999"))
			return super.add(e);
		int ra=Integer.parseInt(e.Rang);
		for (int i=0;i<this.size();i++){
			if (Integer.parseInt(this.get(i).Rang)>=ra){
				added=true;
				// add(int, E) is ArrayList's own method and does not re-enter this override.
				this.add(i,e);
				break;
			}
		}
		if (!added)
			super.add(e);
		return true;
	}

	
	public String GetBezeichnung(){
		switch (this.type){
		case Durchgangsergebnis:
			return "Durchgangsergebnis Runde "+Rnd;
		case Endergebnis:
			return "Endergebnis";
		case Butler:
			return "Butler Runde "+Rnd;
		case EndButler:
			return "Butler";
		case Zwischenstand:
			return "Zwischenstand Runde "+Rnd;
		default:
			
		}
		return "";
	}
	public ResList GetByBezeichnung(String bez) {
		ResList re=new ResList(this.type,Rnd);
		for (Turnierergebnis t:this){
			if (t.Bezeichnung.equals(bez))
				re.add(t);
		}
		return re;
	}
	
	public Turnierergebnis GetByPNr(int Pnr){
		for (Turnierergebnis te:this){
			if (te.StartNr==Pnr)
				return te;
		}
		return null;
	}
	
	private Turnierergebnis parsename(PlyList p,Turnierergebnis t){
		// Butler entries carry a pair number, so its last two digits are dropped to reach the
		// team, e.g. 1203 becomes 12; other types use StartNr as it is.
		TeilnehmerUnit tu=p.GetByStartnr((this.type==ResType.Butler||this.type==ResType.EndButler)?Integer.parseInt(new StringBuilder().append(t.StartNr).toString().substring(0, new StringBuilder().append(t.StartNr).toString().length()-2)):t.StartNr);
		t.Teamname=tu.Teamname;
		return t;
	}
	
	public void CalcRanks(PlyList p){
		if (calced)
			return;
		for (int i=0;i<this.size();i++){
			Turnierergebnis t=this.get(i);
			// Rows with rank "0" are removed, and i steps back so the next row is not skipped.
			if (t.Rang.equals("0")){
				this.remove(i);
				i--;
				continue;
			}
			if (!Bezeichnungen.contains(t.Bezeichnung))
				Bezeichnungen.add(t.Bezeichnung);
			t=parsename(p,t);
			// last digit of the raw rank holds the number of shared places, the rest is the rank
			int share=Integer.parseInt(t.Rang.substring(t.Rang.length()-1));
			int ra=Integer.parseInt(t.Rang.substring(0, t.Rang.length()-1));
			if (share==0)
				t.setRang(ra+".");
			else if (share<9){
				t.setRang(ra+".-"+(ra+share)+".");
			}
			else if (ra==9999){
				t.setRang("");
			}
			else{
				if (!t.RangIsset()){
					// For share 9, the end j of the span is found by scanning from i+9 while the
					// raw rank stays the same. Rows i+1 up to j get the same label, and the loop
					// resumes at j.
					int j=i+9;
					while (j<this.size() && this.get(j).Rang.equals(t.Rang))
						j++;	
					t.setRang(ra+".-"+(ra+(j-i-1))+".");
					this.set(i, t);
					for (int k=i+1; k<(j+1)&&k<this.size();k++){
						Turnierergebnis kte=parsename(p,this.get(k));
						kte.setRang(ra+".-"+(ra+(j-i-1))+".");
						this.set(k, kte);
					}
					i=j-1;
					continue;
				}
			}
			this.set(i, t);
		}
		// Sorted alphabetically, which fixes the block order in GetJSON.
		Collections.sort(Bezeichnungen);
		calced=true;
	}
}
