package de.fenvarex.turnier.download;

import de.fenvarex.turnier.ScoringType;

import java.io.Serializable;
import java.util.ArrayList;

public class RndList extends ArrayList<Durchgang> implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sortiere nach Durchgangsnr
	 */
	@Override
	public boolean add(Durchgang e)
	{
		// Inserts before the first round with a higher Nr, so equal numbers keep insertion order.
		for (int i=0;i<this.size();i++)
		{
			if (this.get(i).Nr > e.Nr)
			{
				this.add(i,e);
				return true;
			}
		}
		return super.add(e);
	}

	/**
	 * 
	 * @param sc 	Scoreart
	 * @return JSON-Array aller Durchgänge
	 */
	String GetJSON(ScoringType.Scoreart sc)
	{
		StringBuilder ret=new StringBuilder("[");
		for (Durchgang d : this)
			ret.append(d.GetJSON(sc)+",");
		if (this.size()==0)
			ret.append(",");
		return ret.replace(ret.length()-1, ret.length(), "]").toString();
	}
	
	/**
	 * trage ein Ergebnis der Liste in den Durchgangs ein
	 * @param liste Ergebnis-Liste; die Kennung bestimmt die Zuordnung (Durchgang, Zwischenstand, Butler)
	 * @return true, wenn der Durchgang mit gesuchter Nummer existiert, false sonst
	 */
	public boolean InsertResList(ResList liste)
	{
		for (int i=0;i<this.size();i++)
			if (this.get(i).Nr==liste.Rnd)
			{
				Durchgang d=this.get(i);
				// Only the first letter counts, case-insensitively. Other letters, such as 'E',
				// change nothing but still return true.
				switch(liste.Kennung.toUpperCase().charAt(0))
				{
					case 'B': d.Durchgangsbutler=liste;break;
					case 'D': d.Durchgangsergebnis=liste;break;
					case 'Z': d.Zwischenstand=liste;break;
				}
				this.set(i,d);
				return true;
			}
		return false;
	}
	
	/**
	 * Initialisiere Butlerdaten für alle Durchgänge
	 */
	public void InitButler()
	{
		// Every round needs a non-null Durchgangsbutler.
		for (int i=0;i<this.size();i++)
		{
			Durchgang d=this.get(i);
			d.Durchgangsbutler.InitButler(d.Matches);
			this.set(i,d);
		}
	}
	
	/**
	 * für alle enthaltenen Ergebnislisten werden die Rangdaten berechnet
	 * @param scoring verwendetes Punktsystem
	 * @param p Spielerliste
	 */
	public void CalcRanks(ScoringType scoring, PlyList p)
	{
		// All three result lists of every round must be non-null.
		for (int i=0;i<this.size();i++)
		{
			Durchgang d=this.get(i);
			d.Durchgangsbutler.CalcRanks(scoring,p);
			d.Durchgangsergebnis.CalcRanks(scoring,p);
			d.Zwischenstand.CalcRanks(scoring,p);
			this.set(i, d);
		}
	}

	/**
	 * fügt ein Ergebnis zum passenden Ergebnis im Durchgang hinzu
	 * @param e Einzelitem
	 * @return true, wenn der Durchgang mit gesuchter Nummer existiert, false sonst
	 */
	public boolean InsertRes(Turnierergebnis e)
	{
		for (int i=0;i<this.size();i++)
			if (this.get(i).Nr==Integer.parseInt(e.Kennung.substring(1)))
			{
				Durchgang d=this.get(i);
				switch(e.Kennung.toUpperCase().charAt(0))
				{
					case 'B': d.Durchgangsbutler.add(e);break;
					case 'D': d.Durchgangsergebnis.add(e);break;
					case 'Z': d.Zwischenstand.add(e);break;
				}
				this.set(i, d);
				return true;
			}
		return false;
	}
}
