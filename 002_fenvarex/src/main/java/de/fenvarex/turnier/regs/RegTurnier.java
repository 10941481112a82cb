/*
 * Holds one tournament with its classes and their registrations. Initialize consumes keyword lines
 * from the front of a shared list, fills the fields, collects PLY registrations, and then attaches
 * each one to the class with matching ID. The rest of the list is returned so that callers can
 * parse the next tournament from it.
 */
package de.fenvarex.turnier.regs;

import de.fenvarex.turnier.ITeilnehmerUnitFactory;

import java.util.ArrayList;

/**
 * Beschreibt ein Turnier, für das online Anmeldungen vorliegen
 *
 * 
 */
public class RegTurnier
{
    public long ID;

    public String Name;

    public int Club;
    public String Beginn;

    public int Created_By;
    public String Modus;
    public String Bemerkung;
    public ArrayList<RegKlasse> Klassen = new ArrayList<RegKlasse>();
    public String OwnReg = "";

    /**
     * Gibt den String zurueck, mit dem dieses Objekt an den Server übertragen werden kann
     *
     * @return Den String aus dem der Server das Objekt wiederherstellen kann
     */
    public String GetUploadString(boolean newid)
    {
        // Name, Bemerkung and Modus are wrapped in quotes, and a new tournament sends "NULL " in
        // place of its ID.
        return "TUR " + (newid ? "NULL " : ID) + " \"" + Name + "\" " + Club + " " + Beginn + " \"" + Bemerkung + "\" \"" + Modus + "\"";
    }

    public ArrayList<String> Initialize(ArrayList<String> initarr, ITeilnehmerUnitFactory fac)
    {
        ArrayList<Anmeldung> ply;
        Anmeldung an;
        String cur;
        boolean IDSet;
        cur = "";
        cur = initarr.get(0);

        ply = new ArrayList<Anmeldung>();
        IDSet = false;
        // Stops at an END line, or at a second REG line once this tournament's ID is set, because
        // that line starts the next tournament and must stay in the list.
        while (!((cur.startsWith("END")) || (initarr.size() <= 0) || (IDSet && (cur.startsWith("REG")))))
        {
            // The line is removed before it is processed, so a PLY case finds its player lines at
            // the front. Unknown keywords are dropped silently.
            initarr.remove(0);
            switch (cur.split("\\s+")[0])
            {
                case "REG":
                    ID = Integer.parseInt(cur.split("\\s+")[1]);
                    IDSet = true;
                    break;
                case "NAME":
                    // substring skips the keyword, so "NAME Open" gives "Open".
                    Name = cur.substring(4).trim();
                    break;
                case "CLUB":
                    Club = Integer.parseInt(cur.substring(4).trim());
                    break;

                case "START":
                    Beginn = cur.substring(5).trim();
                    break;
                case "USER":
                    Created_By = Integer.parseInt(cur.substring(4).trim());
                    break;
                case "OWNR":
                    OwnReg = cur.substring(4).trim();
                    break;
                case "MODE":
                    Modus = cur.substring(4).trim();
                    break;
                case "CMT":
                    Bemerkung = cur.substring(3).trim();
                    break;
                case "CLS":
                    Klassen.add(RegKlasse.GetByDownload(cur));
                    break;
                case "PLY":
                    an = Anmeldung.GetByDownload(cur, fac.create());
                    for (int i = 0; i < 8; i++)
                    {
                        an.AddSpieler(initarr.get(0));
                        initarr.remove(0);
                    }
                    ply.add(an);
                    break;
            }
            // This relies on the END line still being in the list after every block.
            cur = initarr.get(0);
        }
        // Matching happens after the loop, so CLS lines may come before or after the PLY lines. A
        // registration whose KlID matches no class is dropped.
        while (ply.size() > 0)
        {
            an = ply.get(0);
            int cls = 0;
            while (cls < Klassen.size())
            {
                if (Klassen.get(cls).ID == an.KlID)
                {
                    break;
                }
                cls++;
            }
            if (cls < Klassen.size())
            {
                Klassen.get(cls).Anmeldungen.add(an);
            }
            ply.remove(0);
        }
        return (initarr);
    }

}
