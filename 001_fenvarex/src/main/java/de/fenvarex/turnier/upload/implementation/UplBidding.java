/*
 * Holds the bidding and the four seat remarks for one board played at one table, and serializes
 * them as a CSV row or a "BID" upload command. It either reads round, board ID and pair number
 * from a parent board result or, when built without one, from values given to the constructor.
 * Every setter compares the new value with the stored one and, on a change, tells the parent
 * result to refresh its bid/play data; without a parent that notification does nothing.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.upload.IBidding;
import de.fenvarex.turnier.upload.IBoardRes;
import de.fenvarex.turnier.upload.IKlasse;

public class UplBidding implements IBidding
{

    /**
     * Owning class; its ID and number are read on every upload and key lookup.
     */
    protected IKlasse parentcl;
    /**
     * Stays null for the manual constructor, which makes the getters below return the manual_*
     * fields instead.
     */
    protected IBoardRes parentres = null;
    protected int manual_durchgang;
    protected int manual_boardid;
    protected int manual_pnrn;
    protected int counter;
    protected String bemerkungW;
    protected String bemerkungN;
    protected String bemerkungO;
    protected String bemerkungS;

    /**
     * Four bid entries, joined with ';' by getBids and split again by setBids.
     */
    protected String[] bids = new String[4];

    public UplBidding(IKlasse kl, IBoardRes bres)
    {
        parentres = bres;
        parentcl = kl;
    }

    /**
     * Builds a bidding not tied to a board result, so no change is ever propagated.
     */
    public UplBidding(IKlasse kl, int du, int bID, int pnrn)
    {
        this.manual_durchgang = du;
        this.manual_boardid = bID;
        this.manual_pnrn = pnrn;
        this.parentcl = kl;
    }

    @Override
    public String getCSV()
    {
        // Null remarks are written as empty quoted fields; unlike getUploadString the text is not
        // passed through DBVClient.stringify.
        return getDurchgang() + ","
                + getBoardID() + ","
                + getPNrN() + ","
                + getCounter() + ","
                + "\"" + getBids() + "\"" + ","
                + "\"" + (bemerkungW == null ? "" : bemerkungW) + "\"" + ","
                + "\"" + (bemerkungN == null ? "" : bemerkungN) + "\"" + ","
                + "\"" + (bemerkungO == null ? "" : bemerkungO) + "\"" + ","
                + "\"" + (bemerkungS == null ? "" : bemerkungS) + "\"\n";

    }

    @Override
    public String getUploadString()
    {
        // Same fields as getCSV, space separated and prefixed with the class ID, with each remark
        // escaped via DBVClient.stringify.
        return "BID "
                + getKlassenID() + " "
                + getDurchgang() + " "
                + getBoardID() + " "
                + getPNrN() + " "
                + getCounter() + " \""
                + getBids() + "\" \""
                + DBVClient.stringify(bemerkungW == null ? "" : bemerkungW) + "\" \""
                + DBVClient.stringify(bemerkungN == null ? "" : bemerkungN) + "\" \""
                + DBVClient.stringify(bemerkungO == null ? "" : bemerkungO) + "\" \""
                + DBVClient.stringify(bemerkungS == null ? "" : bemerkungS) + "\"";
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
    public int getDurchgang()
    {
        if (parentres == null)
        {
            return manual_durchgang;
        }
        return parentres.getDurchgang();
    }

    @Override
    public int getBoardID()
    {
        if (parentres == null)
        {
            return manual_boardid;
        }
        return parentres.getBID();

    }

    @Override
    public int getPNrN()
    {
        if (parentres == null)
        {
            return manual_pnrn;
        }
        return parentres.getPNrN();
    }

    @Override
    public void setCounter(int c)
    {
        // The refresh fires before the assignment, so the parent sees the notification while the
        // old value is still stored.
        if (counter != c)
        {
            refreshBidPlay();
        }
        counter = c;
    }

    @Override
    public int getCounter()
    {
        return counter;
    }

    @Override
    public void setBids(String s)
    {
        // Before the first call the array holds nulls, which String.join renders as
        // "null;null;null;null", so the first call always refreshes.
        if (!String.join(";", this.bids).equals(s))
        {
            refreshBidPlay();
        }

        // split drops trailing empty pieces: "1C;P" gives two entries, and the loop below fills
        // positions 2 and 3 with "", so getBids returns "1C;P;;". ";;;" yields an empty array, so
        // all four become "-".
        String[] bids = s.split(";");
        this.bids = new String[4];

        for (int i = 0; i < 4 && i < bids.length; i++)
        {
            this.bids[i] = bids[i];
        }

        // leading unset positions become "-", trailing unset positions become empty
        if (this.bids[0] == null)
        {
            for (int i = 0; i < this.bids.length && this.bids[i] == null; i++)
            {
                this.bids[i] = "-";
            }

        }

        if (this.bids[this.bids.length - 1] == null)
        {
            for (int i = this.bids.length - 1; i >= 0 && this.bids[i] == null; i--)
            {
                this.bids[i] = "";
            }

            // When the leading pass has filled every slot, the last slot is no longer null and
            // this branch is skipped.
            return;
        }

    }

    @Override
    public String getBids()
    {
        return String.join(";", bids);
    }

    @Override
    public void setBemerkungW(String s)
    {
        // s must not be null, since equals is called on it; the same holds for the other three
        // remark setters.
        if (!s.equals(bemerkungW))
        {
            refreshBidPlay();
        }
        bemerkungW = s;
    }

    @Override
    public void setBemerkungN(String s)
    {
        if (!s.equals(bemerkungN))
        {
            refreshBidPlay();
        }
        bemerkungN = s;
    }

    @Override
    public void setBemerkungO(String s)
    {
        if (!s.equals(bemerkungO))
        {
            refreshBidPlay();
        }
        bemerkungO = s;
    }

    @Override
    public void setBemerkungS(String s)
    {
        if (!s.equals(bemerkungS))
        {
            refreshBidPlay();
        }
        bemerkungS = s;
    }

    @Override
    public String getBemerkungW()
    {
        return bemerkungW;
    }

    @Override
    public String getBemerkungN()
    {
        return bemerkungN;
    }

    @Override
    public String getBemerkungO()
    {
        return bemerkungO;
    }

    @Override
    public String getBemerkungS()
    {
        return bemerkungS;
    }

    private void refreshBidPlay()
    {
        if (parentres != null)
        {
            parentres.refreshBidPlay();
        }
    }

}
