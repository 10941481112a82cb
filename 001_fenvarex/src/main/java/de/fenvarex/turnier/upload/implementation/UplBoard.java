/*
 * Holds one board of a class: round, ID, number, vulnerability, dealer, the four hands, par score
 * and double-dummy string, and the results played on it. The first valid deal puts the board on
 * the class's upload list, and later changes to deal, par or double-dummy data put it on the
 * class's update list. Until a deal is set, both the CSV and the "DEA" upload string are empty.
 * Results are created or attached here and looked up by pair number or by match number and
 * open/closed flag.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.turnier.upload.IBoard;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IKlasse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UplBoard implements IBoard
{

    protected IKlasse parentcl;
    /**
     * Results of this board; createBrdRes and addBrdRes are the only places that add to it.
     */
    protected List<IBoardRes> Results = new ArrayList<IBoardRes>();
    /**
     * False until setDist accepts a deal; it gates both serializers and decides whether a new deal
     * counts as first upload or as update.
     */
    protected boolean Initdeal = false;
    protected String[] Verteilungen =
    {
        "", "", "", ""
    };

    protected byte Gefahr;
    protected byte Teiler;
    protected String Parscore;
    protected String DDString;
    protected int ID;
    protected int Nr;
    protected int Durchgang;

    public UplBoard(IKlasse k, int id, int nr, int durch, byte vul, byte deal)
    {
        ID = id;
        Nr = nr;
        Gefahr = vul;
        Teiler = deal;
        Durchgang = durch;
        parentcl = k;
    }

    @Override
    public String getCSV()
    {
        if (!Initdeal)
        {
            return "";
        }

        // For round 2, ID 5, number 5, vulnerability 1 and dealer 0 the row starts "2,5,5,1,0,'",
        // followed by the four hands, par and DD, each closed by "','", with the last closed by
        // "'\n".
        String ret = Durchgang + ",";
        ret += ID + ",";
        ret += Nr + ",";
        ret += Gefahr + ",";
        ret += Teiler + ",";

        ret += "'";
        for (String s : Verteilungen)
        {
            // German card letters (Dame, Bube, Zehn) to English (Q, J, T)
            ret += s.replace("D", "Q").replace("B", "J").replace("Z", "T") + "','";
        }
        ret += (Parscore == null ? "" : Parscore) + "','";
        ret += (DDString == null ? "" : DDString) + "'\n";

        return ret;
    }

    @Override
    public int getID()
    {
        return ID;
    }

    @Override
    public int getNr()
    {
        return Nr;
    }

    @Override
    public int getRnd()
    {
        return Durchgang;
    }

    @Override
    public void setPar(String s)
    {
        // Like setDD, this calls equals on s, so null is not accepted, and it queues an update
        // even before any deal is set.
        if (!s.equals(Parscore))
        {
            parentcl.addUpdateList(this);
        }
        Parscore = s;
    }

    @Override
    public String getDD()
    {
        return DDString;
    }

    @Override
    public void setDD(String s)
    {
        if (!s.equals(DDString))
        {
            parentcl.addUpdateList(this);
        }
        DDString = s;
    }

    @Override
    public String getPar()
    {
        return Parscore;
    }

    @Override
    public String[] getDists()
    {
        // Returns a copy, so callers cannot alter the stored hands without going through setDist.
        return Verteilungen.clone();
    }

    @Override
    public void setDist(String[] dists)
    {
        // Deals without exactly four hands, or with a first hand shorter than 16 characters, are
        // ignored without any change or notification.
        if (dists.length != 4 || dists[0].length() < 16)
        {
            return;
        }

        if (!Initdeal)
        {
            parentcl.addToUploadListForUpdate(this);
        }
        else if (!Verteilungen[0].equals(dists[0])
                || !Verteilungen[1].equals(dists[1])
                || !Verteilungen[2].equals(dists[2])
                || !Verteilungen[3].equals(dists[3]))
        {
            parentcl.addUpdateList(this);
        }
        // Stores a copy, so later changes to the caller's array do not reach the board.
        Verteilungen = dists.clone();
        Initdeal = true;

    }

    public void addBrdRes(IBoardRes e)
    {
        // A duplicate result is ignored before validation, so re-adding a known result never
        // throws.
        if (this.Results.contains(e))
        {
            return;
        }
        if (e.getBID() != this.ID || e.getDurchgang() != this.Durchgang)
        {
            throw new IllegalArgumentException("Boardnr or Durchgangsnr does not match own Boardnr or Durchgangsnr");
        }

        this.Results.add(e);
    }

    @Override
    public List<IBoardRes> getBoardRes()
    {
        return Collections.unmodifiableList(Results);
    }

    @Override
    public String getUploadString()
    {
        if (!Initdeal)
        {
            return "";
        }

        String ret = "DEA "
                + parentcl.getID() + " "
                + Durchgang + " "
                + ID + " "
                + Nr + " "
                + Gefahr + " "
                + Teiler + " ";

        for (String s : Verteilungen)
        {
            // Uses the same card-letter mapping as getCSV.
            ret += s.replace("D", "Q").replace("B", "J").replace("Z", "T") + " ";
        }
        ret += "\"" + Parscore + "\" " + DDString;

        return ret;
    }

    @Override
    public IBoardRes createBrdRes()
    {
        // Unlike addBrdRes, no duplicate or board check is needed, because the new result takes
        // this board's ID and round.
        IBoardRes ret = new UplBoardergebnis(parentcl, this.ID, this.Nr, this.Durchgang, this.Gefahr, this.Teiler);
        Results.add(ret);
        return ret;
    }

    @Override
    public byte getVul()
    {
        return Gefahr;
    }

    @Override
    public byte getDealer()
    {
        return Teiler;
    }

    @Override
    public boolean isInitDeal()
    {
        return Initdeal;
    }

    @Override
    public long getKlassenID()
    {
        return parentcl.getID();
    }

    @Override
    public int getKlassenNr()
    {
        return parentcl.getNr();
    }

    @Override
    public IKlasse getKlasse()
    {
        return parentcl;
    }

    @Override
    public IBoardRes getByPNrN(int pnrn)
    {
        // Returns the first result with this pair number, or null if none matches.
        for (int i = 0; i < Results.size(); i++)
        {
            if (Results.get(i).getPNrN() == pnrn)
            {
                return Results.get(i);
            }
        }
        return null;
    }

    @Override
    public IBoardRes getByMtcNrOpen(int mtcnr, boolean open)
    {
        for (int i = 0; i < Results.size(); i++)
        {
            // Results whose open flag is null never match, whichever value open has.
            if (Results.get(i).getMtcNr() == mtcnr && Results.get(i).getOpen() != null && Results.get(i).getOpen().booleanValue() == open)
            {
                return Results.get(i);
            }
        }
        return null;
    }

}
