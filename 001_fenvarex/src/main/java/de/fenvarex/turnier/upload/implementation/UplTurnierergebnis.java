/*
 * Holds one result row of a class (the parent IKlasse) and renders it either as a CSV line or as a
 * space-separated "RES" upload command. Scores are kept as doubles and written as scaled integer
 * strings; the scale depends on the parent's score type, or on whether Kennung begins with "B". A
 * non-null defMP, defProzent or defIMPAway string replaces the computed text. Every setter
 * compares the new value with the stored one and, on a change, registers this object with the
 * parent's update list before storing it.
 */
package de.fenvarex.turnier.upload.implementation;

import de.fenvarex.DBVClient;
import de.fenvarex.turnier.upload.IKlasse;
import de.fenvarex.turnier.upload.ITurnierRes;

/**
 * In dieser Klasse wird die Realisierung von
 * {@link ITurnierRes} geleistet
 *
 */
public class UplTurnierergebnis implements ITurnierRes {
   protected String   Bezeichnung;
   /**
    * Up and Down are never empty: setUpDown stores "0" in place of an empty string.
    */
   protected String   Up      = "0";
   protected String   Down    = "0";
   protected String   Spieler;
   protected String   Kennung;
   /**
    * When non-null, these texts are emitted verbatim instead of formatting Punkte, Prozent or
    * IMPAway.
    */
   protected String   defMP  = null;
   protected String   defProzent  = null;
   protected String   defIMPAway  = null;
   protected int      StartNr;
   protected int      Gruppe;
   protected int      GegnGruppe;
   /**
    * Encoded by setRang as 10 * rank + shared count, so 0 means no rank has been set yet.
    */
   protected int      Rang   = 0;
   protected double   Punkte;
   protected double   Prozent;
   protected double   IMPAway;
   protected IKlasse parentcl;

   /**
    * The int scores widen into the double fields, so values passed here carry no fraction.
    */
   public UplTurnierergebnis(IKlasse k, int snr, int rang, String bezeichnung, int punkte, int prozent, int impaway) {
      this.StartNr = snr;
      this.Rang = rang;
      this.Bezeichnung = bezeichnung;
      this.Punkte = punkte;
      this.Prozent = prozent;
      this.IMPAway = impaway;
      this.parentcl = k;
   }

   public UplTurnierergebnis(IKlasse k, String kennung) {
      this.Kennung = kennung;
      this.parentcl = k;
   }

   public UplTurnierergebnis(IKlasse k) {
      this.parentcl = k;
   }

   public String getCSV() {
      // Same fields and formatting as getUploadString, but comma-separated with string fields in
      // single quotes and a trailing newline.
      return StartNr + ",'" + Spieler + "'," + Rang + "," + Gruppe + "," + GegnGruppe + ",'" + (Bezeichnung == null ? "" : Bezeichnung) + "',"
            + (defMP == null ? getMP(Punkte) : defMP) + "," + (defProzent == null ? getIMP(Prozent) : defProzent) + ","
            + getFormatIMPAway() + ",'" + Kennung + "','" + Up + "','" + Down + "'\n";
   }

   private String getFormatIMPAway() {
      if (defIMPAway != null){
         return defIMPAway;
      }
      // Truncates rather than rounds: 2.37 becomes 23 through the times-ten branch, and 2.9 stays
      // 2 when Kennung begins with "B".
      if(Kennung.startsWith("B")){
         return "" + (int) (IMPAway);
      }else{
         return "" + (int) (IMPAway * 10);
      }
   }

   /**
    * Turns a score into a scaled integer string, e.g. SP20 with -12.345 gives abs 1234.5, rounds
    * to 1235, and returns "-1235".
    */
   private String getMP(double val) {
      if (Kennung.startsWith("B")) {
         return "" + (int) (Math.round(val * 10));
      }
      switch (parentcl.getScoreart()) {
      case Matchpunkte:
      case SP25:
      case TeamSP25:
      case BaMatch:
      case TotalIMPs:
      case TeamIMPs:
      case CrossIMPs:
      case Butler:
         // The sign is applied after rounding the absolute value so that halves round away from
         // zero on both sides; Math.round(-1234.5) alone would give -1234.
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 10));
      case SP20:
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 100));
      case TeamSP20:
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 1000));
      case normPunkte:
      case Punkte:
      case Patton:
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 10));
      default:
         // Score types without a case only truncate, with no scaling.
         return "" + (int) (val);
      }
   }

   private String getIMP(double val) {
      if (Kennung.startsWith("B")) {
         // For example 0.5234 becomes "5234".
         return "" + (int) (Math.round(val * 10000));
      }
      switch (parentcl.getScoreart()) {
      case Matchpunkte:
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 100));
      case Punkte:
      case normPunkte:
      case Butler:
      case TotalIMPs:
      case CrossIMPs:
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 10000));
      case SP25:
      case SP20:
      case TeamSP25:
      case TeamSP20:
      case TeamIMPs:
      case BaMatch:
      case Patton:
         return "" + (val<0?-1:1)*(int) (Math.round(Math.abs(val) * 10));
      default:
         return "" + (int) (val);
      }
   }

   public void setDefPunkte(String p) {
      // Throws on a null argument, since equals is called on p.
      if (!p.equals(defMP)) {
         addToUpdateList();
      }
      this.defMP = p;
   }

   public void setDefProzent(String p) {
      if (!p.equals(defProzent)) {
         addToUpdateList();
      }
      this.defProzent = p;
   }

   public void setRangDefinite(int r){
      if (r != Rang) {
         addToUpdateList();
      }
      Rang = r;
   }
   
   public void setBezeichnung(String r) {
      if (!r.equals(Bezeichnung)) {
         addToUpdateList();
      }
      this.Bezeichnung = r;
   }

   public void setUpDown(String u, String d) {
      // Compares against the normalised values, so passing "" while Up is already "0" does not
      // count as a change.
      if (!Up.equals(u.length() == 0 ? "0" : u)
            || !Down.equals(d.length() == 0 ? "0" : d)) {
         addToUpdateList();
      }
      Up = u.length() == 0 ? "0" : u;
      Down = d.length() == 0 ? "0" : d;
   }
   
   public void setUpDown(int[] u, int[] d){
      setUpDown(DBVClient.parseExtendedHex(u), DBVClient.parseExtendedHex(d));
   }

   public void setSpieler(int[] sp) {
      // The array is decoded twice, once to compare and once to store.
      if (!DBVClient.parseExtendedHex(sp).equals(Spieler)) {
         addToUpdateList();
      }
      this.Spieler = DBVClient.parseExtendedHex(sp);
   }
   public void setSpieler(String sp) {
      if (!sp.equals(Spieler)) {
         addToUpdateList();
      }
      this.Spieler = sp;
   }

   public void setKennung(String r) {
      if (!r.equals(Kennung)) {
         addToUpdateList();
      }
      this.Kennung = r;
   }

   public void setStNr(int r) {
      if (r != StartNr) {
         addToUpdateList();
      }
      this.StartNr = r;
   }

   public void setGruppe(int r) {
      if (r != Gruppe) {
         addToUpdateList();
      }
      this.Gruppe = r;
   }

   public void setGegnGruppe(int r) {
      if (r != GegnGruppe) {
         addToUpdateList();
      }
      this.GegnGruppe = r;
   }

   public void setPunkte(double r) {
      if (r != Punkte) {
         addToUpdateList();
      }
      this.Punkte = r;
   }

   public void setProzent(double r) {
      if (r != Prozent) {
         addToUpdateList();
      }
      this.Prozent = r;
   }

   public void setIMPAwayBoards(double r) {
      if (r != IMPAway) {
         addToUpdateList();
      }
      this.IMPAway = r;
   }

   public void setIMPAwayBoards(String r) {
      if (!r.equals(defIMPAway)) {
         addToUpdateList();
      }
      this.defIMPAway = r;
   }

   public String getUploadString() {
      // Rang is written in its encoded form, and Bezeichnung is the only field that is
      // double-quoted.
      return "RES " + parentcl.getID() + " " + StartNr + " " + Spieler + " "
            + Rang + " " + Kennung + " " + Gruppe + " " + GegnGruppe + " \""
            + (Bezeichnung == null ? "" : Bezeichnung) + "\" "
            + (defMP == null ? getMP(Punkte) : defMP) + " "
            + (defProzent == null ? getIMP(Prozent) : defProzent) + " "
            + getFormatIMPAway() + " " + Up + " " + Down;
   }

   public void setRang(int r, int shared) {
      // Caps the shared count at one digit so it cannot spill into the rank: r=3, shared=12 gives
      // 39.
      int sharedDefinite = shared > 9 ? 9 : shared;
      // While Rang is still 0 the object is always registered, even when the new value is also 0.
      if (Rang == 0 || Rang != 10 * r + sharedDefinite) {
         addToUpdateList();
      }
      this.Rang = 10 * r + sharedDefinite;
   }

   public int getRang() {
      return Rang;
   }

   public String getBezeichnung() {
      return Bezeichnung;
   }

   public String getUpDown() {
      return Up + ";" + Down;
   }

   public String getSpieler() {
      return Spieler;
   }

   public String getKennung() {
      return Kennung;
   }

   public int getStNr() {
      return StartNr;
   }

   public int getGruppe() {
      return Gruppe;
   }

   public int getGegnGruppe() {
      return GegnGruppe;
   }

   public String getPunkte() {
      return getMP(Punkte);
   }

   public String getProzent() {
      return getIMP(Prozent);
   }

   public double getIMPAwayBoards() {
      return IMPAway;
   }

   public long getKlassenID() {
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

   /**
    * Without a parent the change is still stored, just not registered anywhere.
    */
   protected void addToUpdateList() {
      if (parentcl != null) {
         parentcl.addUpdateList(this);
      }
   }

   @Override
   public IKlasse getKlasse() {
      return parentcl;
   }
}
