/*
 * Holds one kind of ranked result (round result, final result, Butler, final Butler or standings)
 * for a round, kept ordered by the numeric Rang string as entries are added. The constructor
 * derives the Kennung that add stamps onto every entry. CalcRanks must run before GetJSON: it
 * drops entries ranked "0", fills the group list bezeichnungen and sets the readable rank labels.
 * GetJSON then emits one sublist per group. InitButler sums the per-segment Butler values of each
 * result from the round's matches.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResList extends ArrayList<Turnierergebnis> implements Serializable
{
	private static final long serialVersionUID = 1L;
	public ResType type;
	public int Rnd;
	public int MaxSeg;
	public String Kennung;
	public List<ErgebnisGruppe> bezeichnungen=new ArrayList<ErgebnisGruppe>();
	
	/**
	 * 
	 * @return Gruppen für dieses Ergebnis
	 */
	public List<ErgebnisGruppe> getBezeichnungen() {
		return this.bezeichnungen;
	}

	public enum ResType
	{
		Durchgangsergebnis,Endergebnis,Butler,EndButler,Zwischenstand
	};
	
	public static class ErgebnisGruppe implements Comparable<ErgebnisGruppe>, Serializable
	{
		private static final long serialVersionUID = 1L;
		public int Gruppe,GegnGruppe;
		public String Bezeichnung;
		
		private ErgebnisGruppe(int grp,int gegngrp,String Bez)
		{
			this.Gruppe=grp;
			this.GegnGruppe=gegngrp;
			this.Bezeichnung=Bez;
		}

		/**
		 * Orders groups by ascending Gruppe number; CalcRanks uses this to sort bezeichnungen.
		 */
		@Override
		public int compareTo(ErgebnisGruppe arg)
		{
			if (arg instanceof ErgebnisGruppe)
			{
				return this.Gruppe-arg.Gruppe;
			}
			else
				return 0;
		}
	}
	
	/**
	 * 
	 * @param ty ResType Endergebnis,Durchgangsergebnis,Butler
	 * @param durchg Durchgang
	 */
	public ResList(ResType ty,int durchg)
	{
		// Kennung is a type letter plus, for per-round types, the round number: a
		// Durchgangsergebnis for round 3 gets "D3", an Endergebnis just "E".
		this.Rnd=durchg;
		this.type=ty;
		switch (ty)
		{
			case Durchgangsergebnis: Kennung="D"+Rnd;break;
			case Endergebnis: Kennung="E"; break;
			case Butler: Kennung="B"+Rnd; break;
			case EndButler: Kennung="B"; break;
			case Zwischenstand: Kennung="Z"+Rnd; break;
		}
	}
	
	String GetJSON(ScoringType.Scoreart sc)
	{
		// Each group is filtered from this list by its Gruppe number and serialized with its own
		// label. Trailing commas are handled as in GetJSON of the match list, so an empty group
		// list yields "[]}".
		StringBuilder ret=new StringBuilder("{\"Rnd\":"+Rnd+",\"MaxSeg\":"+MaxSeg+",\"Kennung\":\""+Kennung+"\",\"Bezeichnungen\":[");
		for (ErgebnisGruppe grp : this.getBezeichnungen())
			ret.append(this.getResListByGruppe(grp.Gruppe).GetinternJSON(grp.Gruppe,grp.GegnGruppe,grp.Bezeichnung,sc)+",");
		if (this.getBezeichnungen().size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]}").toString();
	}

	
	private String GetinternJSON(int Gruppe,int GegnGruppe,String grpname,ScoringType.Scoreart sc)
	{
		StringBuilder ret=new StringBuilder("{\"Gruppe\":"+Gruppe+",\"GegnGruppe\":"+GegnGruppe+",\"Bezeichnung\":\""+DBVClient.escapeJSON(grpname)+"\",\"Ergebnisse\":[");
		for (Turnierergebnis t : this)
			ret.append(t.GetJSON(sc)+",");
		if (this.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]}").toString();
	}
	
	/**
	 * 
	 * @param ml MatchList des Durchgangs
	 */
	public void InitButler(MtcList ml)
	{
		// StartNr/100 gives the team number; for example, start number 1203 belongs to team 12.
		// temp is indexed by the segment's position within the match and sized by the round's
		// largest segment count. Only segments that have Butler data and are usable contribute.
		// The value is taken from whichever of the four seats carries this StartNr.
		this.MaxSeg=ml.getMaxSeg();
		Double[] temp;
		
		for (int i=0;i<this.size();i++)
		{
			Turnierergebnis te=this.get(i);
			Match[] mcs=ml.GetArrayByStNr(te.StartNr/100);
			temp=new Double[this.MaxSeg];
			for (Match m : mcs) // fülle doppeltes Array der Team-Segment-Butler
				for (int se=0;se<m.getSegmente().size();se++){
					Segment seg = m.getSegmente().get(se);
					if ((seg.hasButler(null))&&(seg.isUsable()))
					{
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
			// Slots already filled in an existing SegButler are kept; only null slots receive the
			// computed sums.
			if (te.SegButler!=null) // überschreibe nur fehlende Butler, nicht schon bestehende
			{
				for (int k=0;k<te.SegButler.length;k++)
					if (te.SegButler[k]==null)
						te.SegButler[k]=temp[k];
			}
			else
				te.SegButler=temp;
			this.set(i, te);
		}
	}
	
	private double setseg(Double to, double toset)
	{
		// A null slot takes the value directly. Otherwise the sum goes through BigDecimal.valueOf,
		// so 0.1 plus 0.2 becomes 0.3 rather than a binary rounding result.
		if (to==null)
			return toset;
		else
			return BigDecimal.valueOf(to).add(BigDecimal.valueOf(toset)).doubleValue();
	}
	
	/**
	 * sortiert Ergebnisse nach Rang ein
	 */
	@Override
	public boolean add(Turnierergebnis e)
	{
		e.Kennung=this.Kennung;
		boolean added=false;
		// Rang "99999" is appended without parsing. Any other Rang is inserted before the first
		// entry whose numeric Rang is equal or higher, so a new tie lands ahead of existing ones.
		// The method returns true.
		if (e.Rang.equals("99999"))
			return super.add(e);
		int ra=Integer.parseInt(e.Rang);
		for (int i=0;i<this.size();i++)
			if (Integer.parseInt(this.get(i).Rang)>=ra)
			{
				added=true;
				super.add(i,e);
				break;
			}
		if (!added)
			super.add(e);
		return true;
	}


	/**
	 * 
	 * @param kte Klasse
	 * @return Bezeichnung für das Ergebnis z. B. lesbare Durchgangsnummer
	 */
	public String GetBezeichnung(Klasse kte) {
		switch(type)
		{
			case Durchgangsergebnis: return "Durchgangsergebnis Durchgang "+Rnd;
			case Endergebnis:
				// A nonzero Flag marks an intermediate state, and its absolute value names the
				// round; class Nr 0 appends the class label.
				if (kte.Flag!=0)
					return "Zwischenstand in Durchgang "+Math.abs(kte.Flag);
				return "Endergebnis" + (kte.Nr==0?" ("+kte.Bezeichnung+")":"");
			case Butler: return "Butler Durchgang "+this.Rnd;
			case EndButler: return "Butler";
			case Zwischenstand: return "Zwischenstand nach Durchgang "+this.Rnd;
		}
		return "";
	}

	public ResList getResListByGruppe(int grp)
	{
		// Builds a fresh list of the same type and round, so the re-added entries keep their
		// ordering and Kennung.
		ResList re=new ResList(type,Rnd);
		for (Turnierergebnis t : this)
			if (t.Gruppe==grp)
				re.add(t);
		return re;
	}
	
	public ResList getResListByGruppe(ErgebnisGruppe eg)
	{
		return getResListByGruppe(eg.Gruppe);
	}

	public Turnierergebnis GetByPNr(int Pnr) {
		for (int i=0;i<this.size();i++)
			if (this.get(i).StartNr==Pnr)
				return this.get(i);	
		return null;
	}
	
	private Turnierergebnis parsename(PlyList p, Turnierergebnis t)
	{
		// For Butler lists the start number loses its last two digits before the lookup (1203
		// becomes 12); other lists look up StartNr unchanged.
		TeilnehmerUnit tu=p.GetByStartnr(this.type==ResType.Butler || this.type==ResType.EndButler?Integer.parseInt((t.StartNr+"").substring(0,(t.StartNr+"").length()-2)):t.StartNr);
		if (tu!=null)
			t.Teamname=tu.Teamname;
		return t;
	}

	public void CalcRanks(ScoringType st, PlyList p)
	{
		List<String> temp_bezeichnungen=new ArrayList<String>();
		for (int i=0;i<this.size();i++)
			{
				Turnierergebnis t=this.get(i);
				// Removing an entry shifts the rest down, so i is decremented to revisit the same
				// index.
				if (t.Rang.equals("0"))
				{
					this.remove(i);
					i--;
				}
				else
				{
					if (!containsGruppe(t.Gruppe))
						bezeichnungen.add(new ErgebnisGruppe(t.Gruppe, t.GegnGruppe, t.Bezeichnung));
					if (!temp_bezeichnungen.contains(t.Bezeichnung))
						temp_bezeichnungen.add(t.Bezeichnung);
					t=parsename(p,t);
					// The last digit of Rang is the share and the rest is the rank. For example,
					// "120" gives "12.", while "123" gives "12.-15.".
					int share=Integer.parseInt(t.Rang.substring(t.Rang.length()-1));
					int ra=Integer.parseInt(t.Rang.substring(0,t.Rang.length()-1));
					
					if (share==0)
						t.setFormattedRang(ra + ".");
					else if (share<9)
						t.setFormattedRang(ra + ".-"+(ra+share)+".");
					else
					{
						// Share 9 counts the tie directly: k starts nine entries ahead and
						// advances while Rang stays equal. Ten equal entries at rank 5 give
						// "5.-14.". The following entries get the same label, and the scan resumes
						// at k. Rank 9999 with share 9 gets an empty label.
						if (ra!=9999)
						{
							int k=i+9;
							while ((k<this.size()) && (this.get(k).Rang.equals(t.Rang)))
								k++;
							t.setFormattedRang(ra + ".-"+(ra+k-i-1)+".");
							for (int j=i+1;(j<k+1 && j<this.size());j++)
							{
								Turnierergebnis kte=parsename(p,this.get(j));
								kte.setFormattedRang(ra + ".-"+(ra+k-i-1)+".");
							}
							i=k-1;
						}
						else
							t.setFormattedRang("");
					}
				}
			}
		// Having more distinct labels than numbered groups means the labels carry the grouping.
		// The groups are therefore rebuilt from the sorted labels, and each entry's Gruppe and
		// GegnGruppe become its label's index.
		if (temp_bezeichnungen.size()>bezeichnungen.size())
		{	// Gruppenbezeichnungen aus den Ergebnis-Daten
			Collections.sort(temp_bezeichnungen);
			bezeichnungen.clear();
			for (int t=0;t<temp_bezeichnungen.size();t++)
				bezeichnungen.add(new ErgebnisGruppe(t, t, temp_bezeichnungen.get(t)));
			for (int i=0;i<this.size();i++)
			{	// Gruppe und GegnGruppe auf die index in der Bezeichnungsliste setzen; für verschiedene Paarungen im Butler etc.
				this.get(i).Gruppe=temp_bezeichnungen.indexOf(this.get(i).Bezeichnung);
				this.get(i).GegnGruppe=temp_bezeichnungen.indexOf(this.get(i).Bezeichnung);
			}
		}
		Collections.sort(this.bezeichnungen);
		// For Mitchell pair scoring, exactly two unnamed groups become the two directions.
		// Otherwise an unnamed group is called "Gruppe" plus its 1-based position after sorting.
		if (st.getArt()== ScoringType.Art.MitchellPaar && this.getBezeichnungen().size()==2 && this.getBezeichnungen().get(0).Bezeichnung.equals("") && this.getBezeichnungen().get(1).Bezeichnung.equals(""))
		{	// für Mitchell-Paarturniere
			this.bezeichnungen.get(0).Bezeichnung="Nord-Süd";
			this.bezeichnungen.get(1).Bezeichnung="Ost-West";
		}
		else
		{
			for (int i=0;i<this.bezeichnungen.size();i++)
				if (this.bezeichnungen.get(i).Bezeichnung.isEmpty())
					this.bezeichnungen.get(i).Bezeichnung="Gruppe "+(i+1);
		}
	}
	
	private boolean containsGruppe(int grp)
	{
		for (ErgebnisGruppe eg : this.bezeichnungen)
			if (eg.Gruppe==grp)
				return true;
		return false;
	}
}
