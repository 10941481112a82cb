package de.fenvarex.turnier.download.html;

import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.DTeilnehmer;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.TeilnehmerUnit;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressWarnings("nls")
public final class HTMLParser
{
  public static class DBVLoadException extends DBVException
  {
    private static final long serialVersionUID = 1L;

    public DBVLoadException(Exception basis)
    {
      super(basis);
    }

    public DBVLoadException(Exception basis, String message)
    {
      super(basis, message);
    }

    public DBVLoadException(String message)
    {
      super(message);
    }

    @Override public DBVError.ErrorType getErrorType()
    {
      return DBVError.ErrorType.LOADERROR;
    }
  }

  private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));

  private static String escapeHtml(String s)
  {
    if (s == null)
      return s;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static HTMLInfo getPlayerList(DownloadTurnier t, int kl)
  {

    Klasse kte = t.Klassen.get(kl);
    String metapattern = getFromFile("PlyListMeta.txt");
    String rowpattern = getFromFile("PlyListLine.txt");
    StringBuilder ret = new StringBuilder();
    for (TeilnehmerUnit ply : kte.Spieler)
    {
      String temp = rowpattern;

      temp = temp.replace("${Nr}", new StringBuilder().append(ply.Startnr).toString());
      temp = temp.replace("${Name}", ply.Teamname.isEmpty() ? "&nbsp;" : escapeHtml(ply.Teamname)); //$NON-NLS-1$
      StringBuilder namen = new StringBuilder("<div class='teamplname'>");
      int cnt = 0;
      for (DTeilnehmer p : ply.Spieler)
        if (p != null && !p.isEmpty())
        {
          namen.append(escapeHtml(p.getName())).append(cnt % 2 == 0 ? ", " : "</div><div class='teamplname'>");
          cnt++;
        }
      if (cnt % 2 != 0)
      {
        namen.delete(namen.length() - 2, namen.length());
        namen.append("</div>");
      }
      else
        namen.delete(namen.length() - 24, namen.length());
      temp = temp.replace("${names}", namen);
      ret.append(temp);
    }
    HTMLInfo ret2 = new HTMLInfo(t, t.Klassen.get(kl));
    ret2.html = metapattern.replace("${team}", (kte.getType().isPair() ? "" : "teamplylist")).replace("${rows}", ret);
    return ret2;
  }

  public static HTMLInfo getLiveView(DownloadTurnier t, int kl)
  {
    Klasse kte = t.Klassen.get(kl);
    String metapattern = getFromFile("LiveTableTeamMeta.txt").replace("${multigroup}", kte.Endergebnis.getBezeichnungen().size() > 1 ? "multigroupres" : "");
    String ret = "";
    for (ResList.ErgebnisGruppe b : t.Klassen.get(kl).Endergebnis.getBezeichnungen())
      ret += GetLiveTblCont(t, kl, kte.Endergebnis.getResListByGruppe(b),
          t.Klassen.get(kl).Endergebnis.getBezeichnungen().size() > 1 ? b.Bezeichnung : "");
    HTMLInfo ret2 = new HTMLInfo(t, kte);
    ret2.html = metapattern.replace("${Content}", ret);

    return ret2;
  }

  public static String GetLiveTblCont(DownloadTurnier t, int kl, ResList re, String head)
  {
    Klasse kte = t.Klassen.get(kl);
    String impu = kte.getType().withBAM() ? "Pkte" : "IMP";
    String trpattern = getFromFile("LiveTableTeamRow.txt").replace("${spu}", getMainTeamScoreUnit(kte)).replace("${impu}", impu);
    String tblpattern = getFromFile("LiveTableTeam.txt").replace("${spu}", getMainTeamScoreUnit(kte)).replace("${impu}", impu);

    String ret = "";
    for (Turnierergebnis trer : re)
    {
      TeilnehmerUnit tu = kte.Spieler.GetByStartnr(trer.StartNr);

      String temp = trpattern.replace("${Rang}", trer.GetFormattedRang());
      temp = temp.replace("${TNr}", new StringBuilder().append(trer.StartNr).toString());
      temp = temp.replace("${TName}", escapeHtml(tu.Teamname));
      temp = temp.replace("${country}", tu.Land > -1 ? new StringBuilder().append("country country").append(tu.Land).toString() : "");
      temp = temp.replace("${impu}", impu);
      temp = temp.replace("${sumimp}", getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway()));
      int curduidx = kte.GetRndIndxByNr(Math.abs(kte.Flag));
      Match[] curmtcs = ((Durchgang) kte.Durchgaenge.get(curduidx)).Matches.GetArrayByStNr(tu.Startnr);

      if (kte.hasFinalRunde() && Math.abs(kte.Flag) == kte.AnzDurchgaenge && curmtcs.length == 1 && curmtcs[0].Flag == 1)
        /* Nach dem Ende der letzten Runde keine SW/LL oder SP anzeigen */
        temp = temp.replace("${sumsp}", "").replace("${cursp}", "");
      else
      {
        temp = temp.replace("${sumsp}", kte.getScoreart() == ScoringType.Scoreart.TeamIMPs ? getDiff(kte.getScoreart(), trer.getSec(kte.getScoreart()), trer.getIMPAway())
            : trer.getPrimValString(kte.getScoreart()));
      }

      if (curmtcs.length == 1)
      {
        boolean ishome = curmtcs[0].HNr == tu.Startnr;
        temp = temp.replace("${cursp}", ishome ? curmtcs[0].getHomeSPString(kte.getScoreart()) : curmtcs[0].getVisitSPString(kte.getScoreart()));
        double impdiff = (curmtcs[0].GetHomeIMPNum(ishome) - curmtcs[0].GetVisitIMPNum(ishome)) * (ishome ? 1 : -1);

        if (impdiff == -0.0)
          impdiff = 0.0;
        temp = temp.replace("${curimp}", new StringBuilder().append(impdiff > 0.0 ? "+" : "").append(IMPFORMAT.format(impdiff)).toString());
        temp = temp.replace("${mtc}", new StringBuilder().append(curmtcs[0].indx).toString());
        temp = temp.replace("${seg}", new StringBuilder().append(curmtcs[0].getSegWithHighestBoardIDPlayed(kte.Durchgaenge.get(curduidx))).toString());
        if (impdiff > 0.0)
          temp = temp.replace("${curresplusminus}", "curresplus");
        else if (impdiff < 0.0)
          temp = temp.replace("${curresplusminus}", "curresminus");
        else
          temp = temp.replace("${curresplusminus}", "");

      }
      else if (curmtcs.length > 1)
      {
        BigDecimal spsum = BigDecimal.valueOf(0);
        String[] imps = new String[curmtcs.length];
        boolean allplus = true, allminus = true;
        for (int i = 0; i < curmtcs.length; i++)
        {
          spsum = spsum.add(BigDecimal.valueOf(curmtcs[i].HNr == tu.Startnr ? curmtcs[i].getHomeSP(kte.getScoreart()) : curmtcs[i].getVisitSP(kte.getScoreart())));
          double impdiff = curmtcs[i].HNr == tu.Startnr ? curmtcs[i].GetHomeIMPNum(true) - curmtcs[i].GetVisitIMPNum(true) : curmtcs[i].GetVisitIMPNum(false)
              - curmtcs[i].GetHomeIMPNum(false);
          imps[i] = new StringBuilder().append(impdiff > 0.0 ? "+" : "").append(IMPFORMAT.format(impdiff)).toString();
          if (impdiff < 0)
            allplus = false;
          if (impdiff > 0)
            allminus = false;

        }
        temp = temp.replace("${cursp}", kte.getScoreart().formatSP(spsum.doubleValue()));
        temp = temp.replace("${curimp}", imps.length > 2 ? new StringBuilder("(").append(imps[0]).append(")").toString() : String.join(" / ", imps)); //$NON-NLS-1$ //$NON-NLS-2$
        temp = temp.replace("${mtc}", new StringBuilder().append(curmtcs[0].indx).toString()).replace("${seg}", //$NON-NLS-1$ //$NON-NLS-2$
            new StringBuilder().append(curmtcs[0].getSegWithHighestBoardIDPlayed(kte.Durchgaenge.get(curduidx))).toString());
        if (allplus && !allminus)
          temp = temp.replace("${curresplusminus}", "curresplus");
        else if (allminus && !allplus)
          temp = temp.replace("${curresplusminus}", "curresminus");
        else
          temp = temp.replace("${curresplusminus}", "");

      }
      else
      {
        temp = temp.replace("${cursp}", "");
        temp = temp.replace("${curimp}", "");
        temp = temp.replace("${mtc}", "-1");
        temp = temp.replace("${seg}", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
        temp = temp.replace("${curresplusminus}", "");
      }

      temp = temp.replace("${kl}", new StringBuilder().append(kl).toString()).replace("${du}", new StringBuilder().append(curduidx).toString())
          .replace("${stnr}", new StringBuilder().append(tu.Startnr).toString());

      ret += temp;
    }

    ret = tblpattern.replace("${Content}", ret).replace("${Head}", escapeHtml(head));

    return ret;

  }

  public interface FileHandler
  {
    String GetFile(String fname);
  }

}
