/*
 * Holds one tournament class and its registrations, and converts it to and from a "CLS" text line.
 */
package de.fenvarex.turnier.regs;

import java.util.ArrayList;

/**
 * Beschreibt Eine Turnierklasse
 *
 * 
 */
public class RegKlasse
{

    public int Nr;
    public long ID;
    public long TurID;
    public String Bezeichnung;
    public int MaxPpPU;
    public ArrayList<Anmeldung> Anmeldungen = new ArrayList<Anmeldung>();

    public String GetUploadString(boolean newid)
    {
        return "CLS " + (newid ? "NULL " : ID) + " " + TurID + " \"" + Bezeichnung + "\" " + Nr + " " + MaxPpPU;
    }
    
    /**
     * Reads ID, Nr and MaxPpPU from the second to fourth tokens and takes the name from what is
     * left after the prefix and closing quote are removed. For example, CLS 7 2 4 "Herren A" gives
     * Bezeichnung Herren A. TurID is not read.
     */
    public static RegKlasse GetByDownload(String cur)
    {
        RegKlasse ret = new RegKlasse();
        String[] car = cur.split("\\s+");

        ret.ID = Integer.parseInt(car[1]);
        ret.Nr = Integer.parseInt(car[2]);
        ret.MaxPpPU = Integer.parseInt(car[3]);
        cur = cur.replace("CLS " + ret.ID + " " + ret.Nr + " " + ret.MaxPpPU + " \"", "");
        ret.Bezeichnung = cur.substring(0, cur.length() - 1);
        return (ret);
    }

}
