/*
 * Keeps a tournament's rounds sorted by Nr and routes result lists or single results to the
 * matching round by the first letter of their Kennung: D, Z or B. InitButler and CalcRanks then
 * run over the lists of every round.
 */
package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;

public class RndList extends ArrayList<Durchgang>  implements Serializable{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(Durchgang e){
		for (int i=0;i<this.size();i++){
			if (this.get(i).Nr>e.Nr){
				this.add(i,e);
				return true;
			}
		}
		return super.add(e);
	}
	
	String GetJSON(ScoringType.Scoreart sc){
		StringBuilder ret=new StringBuilder();
		ret.append("[");
		for (Durchgang d:this){
			ret.append(d.GetJSON(sc)).append(",");
		}
		if (this.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]").toString();
	}
	
	public boolean InsertResList(ResList liste){
				for (int i=0;i<this.size();i++){
					if (this.get(i).Nr==liste.Rnd){
						Durchgang d= this.get(i);
						// Other letters, such as the final result's "E", change nothing but still
						// return true once the round is found.
						switch (liste.Kennung.toUpperCase().charAt(0)){
						case 'D':
							d.Durchgangsergebnis=liste;break;
						case 'Z':
							d.Zwischenstand=liste;break;
						case 'B':
							d.Durchgangsbutler=liste;break;
						}
						this.set(i, d);
						return true;
						
					}
				}
				return false;
	}
	
	public void InitButler(){
		for (int i=0;i<this.size();i++){
			Durchgang d=this.get(i);
			// Uses each round's own match list. None of a round's lists is checked for null, so
			// all must be set before these loops run.
			d.Durchgangsbutler.InitButler(d.Matches);
			this.set(i, d);
		}
	}
	public void CalcRanks(PlyList p){
		for (int i=0;i<this.size();i++){
			Durchgang d=this.get(i);
			d.Durchgangsbutler.CalcRanks(p);
			d.Durchgangsergebnis.CalcRanks(p);
			d.Zwischenstand.CalcRanks(p);
			this.set(i, d);
		}
	}
	public boolean InsertRes(Turnierergebnis e){
		for (int i=0;i<this.size();i++){
			// The round number is read from the Kennung after its letter, e.g. "D3" gives 3. A
			// Kennung with no digits makes parseInt throw here, as soon as the list is non-empty.
			if (this.get(i).Nr==Integer.parseInt(e.Kennung.substring(1))){
				Durchgang d= this.get(i);
				switch (e.Kennung.toUpperCase().charAt(0)){
				case 'D':
					d.Durchgangsergebnis.add(e);break;
				case 'Z':
					d.Zwischenstand.add(e);break;
				case 'B':
					d.Durchgangsbutler.add(e);break;
				}
				this.set(i, d);
				return true;
				
			}
		}
		return false;
	}
}
