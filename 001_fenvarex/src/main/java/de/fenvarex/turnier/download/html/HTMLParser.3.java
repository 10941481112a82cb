package de.fenvarex.turnier.download.html;
import de.fenvarex.DBVLogable;
import de.fenvarex.UploadableException;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;
import de.fenvarex.turnier.download.Klasse;
import de.fenvarex.turnier.download.Match;
import de.fenvarex.turnier.download.ResList;
import de.fenvarex.turnier.download.Segment;
import de.fenvarex.turnier.download.SmallResPlayer;
import de.fenvarex.turnier.download.Turnierergebnis;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class HTMLParser
{
    private static final DecimalFormat IMPFORMAT = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
    private static volatile int[] $SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart;

    public static HTMLInfo GetButler(final DownloadTurnier t, final int kl)
    {
        try {
            final Klasse kte = t.Klassen.get(kl);
            final boolean isCrossIMPs = !kte.hasDateScore();
            String impu = "";
            String imppbu = "";
            String secimpu = "";
            switch ($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]) {
                case 12:
                    impu = "MP";
                    imppbu = "MP";
                    secimpu = "Prozent";
                    break;
                case 13:
                    impu = "Pkte";
                    imppbu = "Pkte";
                    secimpu = "Pkte/Board";
                    break;
                default:
                    impu = (isCrossIMPs) ? "CrossIMP" : "IMP";
                    imppbu = ((isCrossIMPs) ? "X-IMP" : impu) + "/B";
                    secimpu = impu + "/" + ((isCrossIMPs) ? "\n" : "") + "Board";
                    break;
            }
            String respattern = getFromFile("ButlerResTbl.txt").replace("${Headline}", "Butlerwertung").replace("${fullbutler}", (kte.Durchgaenge.size() > 1) ? "fullbutler" : "").replace("${IMPU}", impu).replace("${SecIMPU}", secimpu);
            final String resbodypattern = getFromFile("ButlerResTr.txt").replace("${IMPU}", impu).replace("${IMPPBU}", imppbu);
            final String resth = getFromFile("ButlerResTh.txt");
            final String restd = getFromFile("ButlerResTd.txt");
            final String detbtn = getFromFile("ButlerSegBtn.txt");
            final String optrpattern = getFromFile("ButlerResMobileDetailTr.txt");
            final String optdpattern = getFromFile("ButlerResMobileDetailTd.txt");
            final StringBuilder bxte = new StringBuilder();
            boolean butlercocls = false;
            for (final Turnierergebnis te : kte.EndButler) {
                BigDecimal pkt = BigDecimal.valueOf(te.getPrim(kte.getScoreart()));
                String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
                rtemp = rtemp.replace("${regscore}", te.GetFormattedRang().equals("") ? "" : "butlerregscore");
                rtemp = rtemp.replace("${PNr}", new StringBuilder().append(te.StartNr).toString());
                rtemp = rtemp.replace("${index}", new StringBuilder().append(te.StartNr).toString());
                final StringBuilder na = new StringBuilder();
                for (final SmallResPlayer srp : te.getNames(kte.Spieler)) {
                    na.append(srp.Name).append(" - </div><div class='nobr'>");
                }
                na.delete(na.length() - 27, na.length());
                rtemp = rtemp.replace("${Namen}", na);
                rtemp = rtemp.replace("${IMP}", te.getPrimValString(kte.getScoreart()));
                rtemp = rtemp.replace("${IMPPB}", te.getSecValString(kte.getScoreart()));
                rtemp = rtemp.replace("${Boards}", HTMLParser.IMPFORMAT.format(te.getIMPAway()));
                StringBuilder tetd = new StringBuilder();
                StringBuilder mobrow = new StringBuilder();
                if (kte.Durchgaenge.size() > 1) {
                    tetd.append(detbtn.replace("${index}", new StringBuilder().append(te.StartNr).toString()));
                    for (final Durchgang d : kte.Durchgaenge) {
                        final int maxseg = d.getMaxSeg();
                        if (d.Durchgangsbutler.isEmpty()) {
                            final Match[] m = d.Matches.GetArrayByStNr(te.StartNr / 100);
                            int is = -1;
                            Double[] segs = new Double[maxseg];
                            for (int mi = 0; mi < m.length; ++mi) {
                                if (mi > 0) {
                                    is -= m[mi - 1].getSegCount();
                                }
                                for (int i = 0; i < maxseg; ++i) {
                                    Segment s = null;
                                    if (m[mi].getSegCount() > i) {
                                        s = (Segment) m[mi].getSegmente().get(i);
                                    }
                                    ++is;
                                    if (s != null && s.hasButler(null)) {
                                        Double tempsegbutler = null;
                                        if (s.H_PNrNS == te.StartNr) {
                                            tempsegbutler = s.H_BNS;
                                        }
                                        if (s.V_PNrNS == te.StartNr) {
                                            tempsegbutler = s.V_BNS;
                                        }
                                        if (s.H_PNrOW == te.StartNr) {
                                            tempsegbutler = s.H_BOW;
                                        }
                                        if (s.V_PNrOW == te.StartNr) {
                                            tempsegbutler = s.V_BOW;
                                        }
                                        if (tempsegbutler != null && segs[is] != null) {
                                            segs[is] = Math.round(segs[is] * 10.0 + tempsegbutler * 10.0) / 10.0;
                                        }
                                        else if (tempsegbutler != null) {
                                            segs[is] = tempsegbutler;
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < maxseg; ++i) {
                                if (segs[i] != null) {
                                    pkt = pkt.subtract(BigDecimal.valueOf(segs[i]));
                                }
                                tetd.append(restd.replace("${IMP}", (segs[i] == null) ? "-" : new StringBuilder().append(segs[i].intValue()).toString()));
                                mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", (segs[i] == null) ? "-" : new StringBuilder().append(segs[i].intValue()).toString()));
                            }
                        }
                        else {
                            final Turnierergebnis ttemp = d.Durchgangsbutler.GetByPNr(te.StartNr);
                            if (ttemp == null) {
                                for (int i = 0; i < maxseg; ++i) {
                                    tetd.append(restd.replace("${IMP}", "-"));
                                    mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", "-"));
                                }
                            }
                            else {
                                pkt = pkt.subtract(BigDecimal.valueOf(ttemp.getPrim(kte.getScoreart())));
                                if (maxseg == 1) {
                                    tetd.append(restd.replace("${IMP}", ttemp.getPrimValString(kte.getScoreart())));
                                    mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", ttemp.getPrimValString(kte.getScoreart())));
                                }
                                else {
                                    for (int i = 0; i < maxseg; ++i) {
                                        tetd.append(restd.replace("${IMP}", (ttemp.SegButler[i] == null) ? "-" : new StringBuilder().append(ttemp.SegButler[i].intValue()).toString()));
                                        mobrow.append(optdpattern.replace("${type}", (d.Nr % 2 != 0) ? "firsub" : "secsub").replace("${IMP}", (ttemp.SegButler[i] == null) ? "-" : new StringBuilder().append(ttemp.SegButler[i].intValue()).toString()));
                                    }
                                }
                            }
                        }
                    }
                    if (mobrow.length() > 0) {
                        mobrow = new StringBuilder(optrpattern.replace("${index}", new StringBuilder().append(te.StartNr).toString()).replace("${Detail}", mobrow).replace("${CO}", HTMLParser.IMPFORMAT.format(pkt.doubleValue())));
                    }
                }
                rtemp = rtemp.replace("${Detail}", tetd).replace("${co}", HTMLParser.IMPFORMAT.format(pkt.doubleValue()));
                if (Math.abs(pkt.doubleValue()) > 0.2) {
                    butlercocls = true;
                }
                bxte.append(rtemp).append(mobrow);
            }
            final StringBuilder tetd = new StringBuilder();
            if (kte.Durchgaenge.size() > 1) {
                for (final Durchgang d : kte.Durchgaenge) {
                    for (int i = 1; i <= d.getMaxSeg(); ++i) {
                        tetd.append(resth.replace("${Name}", new StringBuilder().append(d.Nr).append((d.getMaxSeg() == 1) ? "" : ("." + i)).toString()));
                    }
                }
            }
            final String HTMLString = respattern.replace("${butlertype}", "teambutler").replace("${TR}", bxte).replace("${Heads}", tetd).replace("${COcls}", butlercocls ? "butlerco" : "");
            final HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
            ret.loadjquery = true;
            return ret;
        }
        catch (Exception e) {
            throw new UploadableException(e, DBVLogable.ParseType.MainButler, t.getID(), kl, 0, -1, 0);
        }
    }

    public static HTMLInfo GetButler(final DownloadTurnier t, final int kl, final int durch)
    {
        try {
            final Klasse kte = t.Klassen.get(kl);
            final boolean isCrossIMPs = !kte.hasDateScore();
            final ResList rlist = kte.Durchgaenge.get(durch).Durchgangsbutler;
            String impu = "";
            String imppbu = "";
            String secimpu = "";
            switch ($SWITCH_TABLE$de$fenvarex$turnier$ScoringType$Scoreart()[kte.getScoreart().ordinal()]) {
                case 12:
                    impu = "MP";
                    imppbu = "%";
                    secimpu = "Prozent";
                    break;
                case 13:
                    impu = "Pkte";
                    imppbu = "Pkte";
                    secimpu = "Pkte/Board";
                    break;
                default:
                    impu = (isCrossIMPs) ? "CrossIMP" : "IMP";
                    imppbu = ((isCrossIMPs) ? "X-IMP" : impu) + "/B";
                    secimpu = impu + "/" + ((isCrossIMPs) ? "\n" : "") + "Board";
                    break;
            }
            String respattern = getFromFile("ButlerResTbl.txt").replace("${Headline}", "Butlerwertung Durchgang " + rlist.Rnd).replace("${fullbutler}", (kte.Durchgaenge.size() > 1) ? "fullbutler" : "").replace("${IMPU}", impu).replace("${SecIMPU}", secimpu);
            final String resbodypattern = getFromFile("ButlerResTr.txt").replace("${IMPU}", impu).replace("${IMPPBU}", imppbu);
            final String detpattern = getFromFile("ButlerResTd.txt");
            final String detbtn = getFromFile("ButlerSegBtn.txt");
            final String headpattern = getFromFile("ButlerResTh.txt");
            final String optrpattern = getFromFile("ButlerResMobileDetailTr.txt");
            final String optdpattern = getFromFile("ButlerResMobileDetailTd.txt");
            final StringBuilder bxte = new StringBuilder();
            for (final Turnierergebnis te : rlist) {
                String rtemp = resbodypattern.replace("${Rang}", te.GetFormattedRang());
                rtemp = rtemp.replace("${regscore}", te.GetFormattedRang().equals("") ? "" : "butlerregscore");
                rtemp = rtemp.replace("${co}", "");
                rtemp = rtemp.replace("${PNr}", new StringBuilder().append(te.StartNr).toString());
                rtemp = rtemp.replace("${index}", new StringBuilder().append(te.StartNr).toString());
                final StringBuilder na = new StringBuilder();
                for (final SmallResPlayer srp : te.getNames(kte.Spieler)) {
                    na.append(srp.Name).append(" - </div><div class='nobr'>");
                }
                na.delete(na.length() - 27, na.length());
                rtemp = rtemp.replace("${Namen}", na);
                rtemp = rtemp.replace("${IMP}", te.getPrimValString(kte.getScoreart()));
                rtemp = rtemp.replace("${IMPPB}", te.getSecValString(kte.getScoreart()));
                rtemp = rtemp.replace("${Boards}", (int)te.getIMPAway() + "");
                StringBuilder bres = new StringBuilder(((rlist.MaxSeg > 1) ? detbtn.replace("${index}", new StringBuilder().append(te.StartNr).toString()) : ""));
                StringBuilder mobrow = new StringBuilder();
                for (int i = 0; i < rlist.MaxSeg && rlist.MaxSeg > 1; ++i) {
                    bres.append(detpattern.replace("${IMP}", (te.SegButler[i] == null) ? "-" : new StringBuilder().append(te.SegButler[i]).toString()));
                    mobrow.append(optdpattern.replace("${type}", "firsub").replace("${IMP}", (te.SegButler[i] == null) ? "-" : new StringBuilder().append(te.SegButler[i]).toString()));
                }
                bxte.append(rtemp.replace("${Detail}", bres));
                if (mobrow.length() > 0) {
                    bxte.append(optrpattern.replace("${index}", new StringBuilder().append(te.StartNr).toString()).replace("${Detail}", mobrow).replace("${CO}", ""));
                }
            }
            final StringBuilder thead = new StringBuilder();
            for (int i = 0; i < rlist.MaxSeg && rlist.MaxSeg > 1; ++i) {
                thead.append(headpattern.replace("${Name}", "Seg. " + (i + 1)));
            }
            final String HTMLString = respattern.replace("${butlertype}", "teambutler").replace("${TR}", bxte).replace("${Heads}", thead).replace("${COcls}", "");
            final HTMLInfo ret = new HTMLInfo(HTMLString, t, kte);
            ret.loadjquery = true;
            return ret;
        }
        catch (Exception e) {
            throw new UploadableException(e, DBVLogable.ParseType.Butler, t.getID(), kl, durch, -1, 0);
        }
    }
    
    
    // 25er Skala
    private static int getVP25(final int diff, final int brds) {
        if (brds == 0)
            return 15;
        final int[] entry = getVP25Entry((diff < 0) ? -diff : diff, brds);
        if (diff > 0)
            return entry[1];
        else
            return entry[0];
    }    

    private static int[] getVP25Entry(final int diff, final int brds) {
        final int[] skala = getVP25Skala(brds);
        final int indx = getVP25indx(skala, diff);
        final int vpHigh = 30 - (skala.length - indx);
        final int[] entry = { skala.length - indx, (skala.length - indx > 5) ? vpHigh : 25 };
        return entry;
    }

    private static int[] getVP25Skala(final int brds) {
        // first entry: board count, then the IMP thresholds
        final int[][] vp25 = {
		/*  6*/{     6,   1,    4,   7,    9,  12,  15,  17,   20,  22,   25,   28,   32,   35,   38,   43},
		/*  7*/{     7,   1,    5,   7,   10,  13,  16,  19,   22,  24,   27,   31,   35,   38,   42,   47},
		/*  8*/{     8,   1,    5,   8,   11,  14,  17,  20,   23,  26,   29,   33,   37,   41,   45,   50},
		/*  9*/{     9,   1,    5,   9,   12,  15,  18,  21,   24,  28,   31,   35,   39,   44,   48,   53},
		/* 10*/{    10,   1,    6,   9,   12,  15,  18,  21,   25,  29,   33,   37,   41,   45,   50,   55},
		/* 12*/{    12,   1,    6,   9,   12,  16,  20,  24,   28,  32,   36,   40,   45,   50,   55,   61},
		/* 14*/{    14,   2,    7,  10,   14,  18,  22,  26,   30,  34,   38,   43,   48,   54,   60,   66},
		/* 16*/{    16,   2,    7,  11,   15,  19,  23,  27,   31,  36,   41,   46,   52,   58,   64,   71},
		/* 20*/{    20,   2,    8,  12,   16,  21,  26,  31,   36,  41,   47,   53,   59,   65,   72,   79},
		/* 24*/{    24,   3,    9,  14,   19,  24,  29,  34,   39,  45,   51,   57,   64,   71,   79,   87},
		/* 28*/{    28,   3,   10,  15,   20,  25,  31,  37,   43,  49,   55,   61,   68,   76,   85,   94},
		/* 32*/{    32,   3,   10,  16,   22,  28,  34,  40,   46,  52,   58,   65,   73,   82,   91,  100},
		/* 36*/{    36,   3,   11,  17,   23,  29,  36,  43,   50,  57,   64,   71,   79,   88,   97,  106},
		/* 40*/{    40,   3,   11,  18,   25,  32,  39,  46,   53,  60,   68,   76,   84,   93,  102,  112},
		/* 48*/{    48,   4,   12,  20,   28,  36,  44,  52,   60,  68,   76,   84,   93,  102,  112,  123}};
        for (int b = 0; b < vp25.length; ++b) {
            if (brds <= vp25[b][0]) {
                return vp25[b];
            }
        }
        return vp25[vp25.length - 1];
    }

    private static int getVP25indx(final int[] skala, final int diff)
    {
        for (int index = 1; index < skala.length; ++index) {
            if (diff <= skala[index])
                return index;
        }
        return skala.length;
    }   

    
    // 20er Skala
    private static double getVP20(final int diff, final int brds)
    {
        final int vp = getVP20Entry(Math.abs(diff), brds);
        if (diff > 0)
            return vp / 100.0;
        else
            return (2000 - vp) / 100.0;
    }
    
    private static int getVP20Entry(final int diff, final int boards)
    {
        final double B = 15.0 * Math.sqrt(boards);
        final double TAU = (Math.sqrt(5.0) - 1.0)/2.0;
        final double DENOM = 1.0 - TAU * TAU * TAU;
        List<Integer> V = new ArrayList<Integer>();
        int i = 0, MAX = 2000;
        do
        {
              V.add((int) Math.min(MAX, Math.round(MAX/2 + (MAX/2) * (1.0 - Math.pow(TAU, 3 * i / B)) / DENOM)));
        } while (V.get(i++) < MAX);      
        if (diff >= V.size()) return 2000;
        return V.get(diff);
    }    
}
