package de.fenvarex.client.mp;

import de.fenvarex.MinClub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Verwaltung einer Auswahllisten-Liste des Matchpunkte-Turniersystems
 *
 *
 */
public class MPTitleListCollection implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum LineType {
        CLUBHEADER, TITLEHEADER, ENTRYLINE
    }

    private MinClub[] clubs;
    private List<List<MPTitleList>> content = new ArrayList<>();

    public MPTitleListCollection(MinClub[] clubArray) {
        clubs = clubArray;    }

    void addList(List<MPTitleList> list) {
        content.add(list);
    }

    public List<MPTitleList> getForIndex(int index) {
        return Collections.unmodifiableList(content.get(index));
    }

    public List<List<MPTitleList>> getContent() {
        return Collections.unmodifiableList(content);
    }

    /**
     * Liefert die Anzahl der verschiedenen Spieleintrag-Listen
     *
     * @return Anzahl der verschiedenen Spieleintrag-Listen
     */
    public int getSize() {
        return content.size();
    }

    /**
     * Liefert die Anzahl der Elemente (Club-Namen + MPTitleList-Namen) in dieser Kollektion
     *
     * @return Anzahl der Elemente (Club-Namen + MPTitleList-Namen)
     */
    public int getHeaderCount() {
        int indx = 0;
        for (List<MPTitleList> ml : content) {
            if (content.size() > 1) {
                ++indx;
            }
            indx += ml.size();
        }
        return indx;
    }

    /**
     * Gibt den Namen des Listenelements an einer Position zurück
     * @param sectionheader Index des Elements, das abgefragt werden soll
     * @return Name des Clubs (wenn sectionheader einem vom Server erhaltenem Club entspricht, ansonsten der lesbare Titel der Eintragsliste, wobei dieselbe Zählweise verwendet wird)
     */
    public String getHeader(int sectionheader) {
        int indx = 0;
        int clubindx = 0;
        for (List<MPTitleList> ml : content) {
            if (indx == sectionheader && content.size() > 1) {
                return clubs[clubindx].Name;
            }
            if (content.size() > 1) {
                ++indx;
                ++clubindx;
            }
            for (MPTitleList m : ml) {
                if (sectionheader == indx) {
                    return m.getMPTitle().getReadableString();
                }
                ++indx;
            }
        }
        return "";
    }

    /**
     * Liefert die Liste von Turnieren, die zu einem Eintrag einer Liste mit kombinierten Club-Namen und Spieleintrag-Listen gehören.
     * @param section Position des gesuchten Eintrags der gemäß getHeader zurückgelieferten Liste mit Club-Namen und Spieleintrag-Titel.
     * @return Liefert null, falls der Index einem Club-Namen entspricht, ansonsten ein Element der Liste.
     */
    public MPTitleList getListForSection(int section) {
        int indx = 0;
        for (List<MPTitleList> ml : content) {
            if (indx == section && content.size() > 1) {
                return null;
            }
            if (content.size() > 1) {
                ++indx;
            }
            for (MPTitleList m : ml) {
                if (section == indx) {
                    return m;
                }
                ++indx;
            }
        }
        return null;
    }

    /**
     * @param index Index entsprechend der Zählweise in getType
     * @return Element der Liste an dieser Stelle
     */
    public MPTitleList getListFromCombinedIndex(int index) {
        int cnt = 0;
        for (int i = 0; i < content.size(); ++i) {
            if (content.size() > 1) {
                ++cnt;
            }
            List<MPTitleList> ml = content.get(i);
            for (MPTitleList m : ml) {
                ++cnt;
                if (cnt + m.getSize() > index) {
                    return m;
                }
                cnt += m.getSize();
            }
        }
        return null;
    }

    /**
     * @param index Index entsprechend der Zählweise in getType
     * @return Club zu der Liste an dieser Stelle
     */
    public MinClub getClubFromCombinedIndex(int index) {
        int cnt = 0;
        for (int i = 0; i < content.size(); ++i) {
            if (content.size() > 1) {
                ++cnt;
            }
            List<MPTitleList> ml = content.get(i);
            for (MPTitleList m : ml) {
                ++cnt;
                if (cnt + m.getSize() > index) {
                    return clubs[i];
                }
                cnt += m.getSize();
            }
        }
        return null;
    }

    public MPRankLine getEntryLineForCombinedIndex(int index) {
        int cnt = 0;
        for (List<MPTitleList> ml : content) {
            if (content.size() > 1) {
                ++cnt;
            }
            for (MPTitleList m : ml) {
                ++cnt;
                if (cnt + m.getSize() > index) {
                    return m.get(index - cnt);
                }
                cnt += m.getSize();
            }
        }
        return null;
    }

    /**
     * Gibt die Anzahl der Elemente in dieser Kollektion an
     *
     * @return Anzahl der gespeicherten Eintragslinien
     */
    public int getEntryCount() {
        int cnt = 0;
        for (List<MPTitleList> ml : content) {
            for (MPTitleList m : ml) {
                cnt += m.getSize();
            }
        }
        return cnt;
    }

    /**
     * Gibt die Anzahl der Elemente in dieser Kollektion an, inklusive der Clubnamen, Turniernamen und Ranglistenbeschreibungen
     *
     * @return Anzahl der gespeicherten Eintragslinien
     */
    public int getEntryHeaderCount() {
        int cnt = 0;
        if (content.size() > 1) {
            cnt = content.size();
        }
        for (List<MPTitleList> ml : content) {
            for (MPTitleList m : ml) {
                cnt += m.getSize() + 1;
            }
        }
        return cnt;
    }


    /**
     * Liefert den Typ (bzw Elementtyp) einer Listenzeile eines ListView, mit denen auch ein ListAdapter arbeitet
     * @param index Index (aus Sicht von ListAdapter) der gesuchten Zeile
     * @return Element-Typ (kann für eine Parsing-Funktion im ListAdapter verwendet werden)
     */
    public LineType getType(int index) {
        int cnt = 0;
        for (List<MPTitleList> ml : content) {
            if (index == cnt && content.size() > 1) {
                return LineType.CLUBHEADER;
            }
            if (content.size() > 1) {
                ++cnt;
            }
            for (MPTitleList m : ml) {
                if (index == cnt) {
                    return LineType.TITLEHEADER;
                }
                cnt += m.getSize() + 1;
                if (cnt > index) { // Index liegt innerhalb der Einträge dieser Liste
                    return LineType.ENTRYLINE;
                }
            }
        }
        return LineType.ENTRYLINE;
    }

    public MinClub[] getClubs() {
        return clubs;
    }
}
