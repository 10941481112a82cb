/*
 * Holds one result entry of a tournament class, with the ranking, score values and group data of a
 * start number, and renders it as a CSV row or a "RES" upload line. Both outputs take scores from
 * string overrides when they are set. Otherwise they scale the stored double values to integers
 * according to the identifier prefix and the class's score type. The identifier must be set before
 * output unless all three overrides are set, since the scaling reads its first letter.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITurnierRes;

public class UplTurnierergebnis implements ITurnierRes {

	@Override
	public String getCSV() {
	    //stnr,ply,Rang,gruppe1,gruppe2,Bezeichnung,MP,IMP,IMPA,Kennung,Up,Down
		return StartNr+",'"+Spieler+"',"+Rang+","+Gruppe+","+GegnGruppe+",'"+
    		(Bezeichnung==null?"":Bezeichnung)+"',"+(defMP==null?getMP(Punkte):defMP)+","+(defProzent==null?getIMP(Prozent):defProzent)+","+getFormatIMPAway()+",'"+
    		Kennung+"','"+Up+"','"+Down+"'\n";
	}

	protected String Rang;
	protected String Bezeichnung;
	protected String Up="0";
	protected String Down="0";
	protected String Spieler;
	protected String Kennung;
	/**
	 * Preformatted values that, when non-null, replace the scaled points, percent and away-IMP
	 * values in both output formats.
	 */
	protected String defMP=null;
	protected String defProzent=null;
	protected String defIMPAway=null;


	protected int StartNr;
	protected int Gruppe;
	protected int GegnGruppe;
	protected double Punkte;
	protected double Prozent;
	protected double IMPAway;
	protected IKlasse parentcl;

	/**
	 * Whole-number scores are stored as doubles and scaled later like any other value.
	 */
	public UplTurnierergebnis(IKlasse cl, int startnr,String rang, String bezeichnung,
			int punkte, int prozent,int impAway) {
		StartNr = startnr;
		Rang = rang;
		Bezeichnung = bezeichnung;
		Punkte = punkte;
		Prozent = prozent;
		IMPAway = impAway;
		parentcl = cl;
	}

	public UplTurnierergebnis(IKlasse cl,String kennung) {
		Kennung = kennung;
		parentcl = cl;
	}

	public UplTurnierergebnis(IKlasse cl) {
		parentcl = cl;
	}

    private String getFormatIMPAway() {
        if (defIMPAway!=null) return defIMPAway;
        // Truncates rather than rounds: with an identifier starting "B", 3.47 becomes "3";
        // otherwise it is first multiplied by ten, giving "34".
        if (Kennung.startsWith("B")) return (int)IMPAway + "";
        else return (int)(IMPAway*10)+"";
    }

    private String getMP(double value) {
        // Identifiers starting with "B" always use one implied decimal, scaled by ten, whatever
        // the score type.
        if (Kennung.startsWith("B")) {
        	return (int)Math.round(value*10)+"";
        } else {
        	switch (parentcl.getScoreart()) {
            case Matchpunkte:
            case Butler:
                case SP25:
                case CrossIMPs:
                case TotalIMPs:
                case TeamIMPs:
                case TeamSP25:
                    // Rounds to one, two or three implied decimals depending on the type: e.g.
                    // 7.25 gives "73" here, "725" under SP20 and "7250" under TeamSP20; an
                    // unlisted score type is truncated without scaling.
                    return (int)Math.round(value * 10) + "";
            case Punkte:
            case normPunkte:
            case Patton:
                return (int)Math.round(value*10)+"";
            case SP20:
                return (int)Math.round(value * 100) + "";
            case TeamSP20:
                return (int)Math.round(value * 1000) + "";
            default:
                return (int)value+"";
            }
        }
    }

    private String getIMP(double value) {
        if (Kennung.startsWith("B")) {
        	// Identifiers starting with "B" keep four implied decimals, e.g. 54.3 becomes
        	// "543000".
        	return (int)Math.round(value*10000)+"";
        } else {
        	switch (parentcl.getScoreart()) {
            case Matchpunkte:
                // Match points keep two implied decimals (54.3 becomes "5430"), the IMP and point
                // types four, and the team and SP types one.
                return (int)Math.round(100*value)+"";
            case Butler:
            case CrossIMPs:
            case TotalIMPs:
            case Punkte:
            case normPunkte:
                return (int)Math.round(10000*value) + "";
            case SP25:
            case SP20:
            case TeamIMPs:
            case TeamSP25:
            case TeamSP20:
            case BaMatch:
            case Patton:
                return (int)Math.round(value*10)+"";
            default:
                return (int)value+"";
            }
        }
    }

    public void setDefPunkte(String dp) {
        defMP = dp;
    }

    public void setDefProzent(String dp) {
        defProzent = dp;
    }

	public void setRang(String rang) {
		Rang = rang;
	}

	public void setSharedRang(String shared) {
		// Appends the given text to the current rank without any cap, unlike setRang(int, int).
		Rang += shared;
	}

	@Override
	public void setBezeichnung(String bezeichnung) {
		Bezeichnung = bezeichnung;
	}

	@Override
	public void setUpDown(String up, String down) {
		Up = up;
		Down = down;
	}

	@Override
	public void setSpieler(String spieler) {
		Spieler = spieler;
	}

	public void setKennung(String kennung) {
		Kennung = kennung;
	}

	@Override
	public void setStNr(int startnr) {
		StartNr = startnr;

	}

	@Override
	public void setGruppe(int gruppe) {
		Gruppe = gruppe;
	}

	@Override
	public void setGegnGruppe(int gegngruppe) {
		GegnGruppe = gegngruppe;
	}

	@Override
	public void setPunkte(double punkte) {
		Punkte = punkte;
	}

	@Override
	public void setProzent(double prozent) {
		Prozent = prozent;
	}

	@Override
	public void setIMPAwayBoards(double impAway) {
		IMPAway = impAway;
	}

    public void setIMPAwayBoards(String impAway) {
        defIMPAway = impAway;
    }

	@Override
    public String getUploadString() {
		//RES <klass-id> <stnr> <spieler> <rang> <kennung> <gruppe> <gegner-gruppe> <bezeichnung> <punkte>
		//      <prozent> <imp-away> <ein> <aus>
        return "RES "+parentcl.getID()+" "+StartNr+" "+Spieler+" "+Rang+" "+Kennung+" "+Gruppe+" "+GegnGruppe+
        		" \""+(Bezeichnung==null?"":Bezeichnung) +"\" "+
        		(defMP==null?getMP(Punkte):defMP)+" "+(defProzent==null?getIMP(Prozent):defProzent)+" "+getFormatIMPAway()+
        		" "+Up+" "+Down;
    }

	@Override
	public void setRang(int rang, int shared) {
		// Appends the shared count as one digit capped at 9, e.g. rank 3 shared by 12 gives "39".
		Rang = rang + (shared>9?"9":String.valueOf(shared));
	}

	@Override
	public String getRang() {
		return Rang;
	}

	@Override
	public String getBezeichnung() {
		return Bezeichnung;
	}

	@Override
	public String getUpDown() {
		// Joins up and down with a semicolon, giving "0;0" by default.
		return Up+";"+Down;
	}

	@Override
	public String getSpieler() {
		return Spieler;
	}

	@Override
	public String getKennung() {
		return Kennung;
	}

	@Override
	public int getStNr() {
		return StartNr;
	}

	@Override
	public int getGruppe() {
		return Gruppe;
	}

	@Override
	public int getGegnGruppe() {
		return GegnGruppe;
	}

	@Override
	public String getPunkte() {
		// Unlike the two output strings, this and getProzent ignore the override strings and
		// always scale the stored value.
		return getMP(Punkte);
	}

	@Override
	public String getProzent() {
		return getIMP(Prozent);
	}

	@Override
	public double getIMPAwayBoards() {
		return IMPAway;
	}

	@Override
	public long getKlasse() {
		return parentcl.getID();
	}

	@Override
	public double getPunkteVal() {
		return Punkte;
	}
	
	@Override
	public double getProzentVal() {
		return Prozent;
	}

	@Override
	public int getKlassenNr() {
		return parentcl.getNr();
	}

}
