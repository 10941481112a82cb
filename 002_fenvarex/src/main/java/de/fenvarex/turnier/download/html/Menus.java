/*
 * Lists the kinds of menu entry and answers, for each kind, which arguments its view needs,
 * whether it is tied to a round, whether it applies only to team classes, which link type number
 * it has and which German label it shows. The header kinds Klasse and Durchgang group other
 * entries and have no view of their own, so they get no link type or label. getByString maps four
 * lowercase keys back to kinds.
 */
package de.fenvarex.turnier.download.html;

public enum Menus {
    Klasse,
    Durchgang,
    DuRes,
    ZwRes,
    DuButler,
    DuPaarwertung,
    EndRes,
    EndButler,
    EndPaarwertung,
    PrvScore,
    CollMtRes,
    MtRes,
    TeamHis,
    AbrZttl,
    Dists,
    Bzttl,
    TurInfo,
    Crosstable,
    PlyList;

    /**
     * Only the header kinds Klasse and Durchgang return false; every other kind opens a view.
     */
    boolean shouldAct() {
        return (this != Menus.Klasse && this != Menus.Durchgang);
    }

    boolean isTeamOnly() {
        switch (this) {
            case CollMtRes:
            case DuButler:
            case DuPaarwertung:
            case EndButler:
            case EndPaarwertung:
            case MtRes:
            case AbrZttl:
            case TeamHis:
            case Crosstable:
                return true;
        }
        return false;
    }

    /**
     * False for views that cover a whole class or the tournament. Every other kind, including the
     * headers, returns true.
     */
    boolean needsRnd() {
        switch (this) {
            case EndRes:
            case EndButler:
            case EndPaarwertung:
            case CollMtRes:
            case TeamHis:
            case TurInfo:
            case Crosstable:
            case PlyList:
                return false;
        }
        return true;
    }

    boolean needsArg1() {
        switch (this) {
            case TeamHis:
            case AbrZttl:
            case PrvScore:
                return true;
            default:
                return false;
        }
    }

    boolean needsArg2() {
        switch (this) {
            case AbrZttl:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Klasse and Durchgang are not listed, so they fall through to -2. TurInfo alone gives -1.
     */
    int getLinkType() {
        switch (this) {
            
            case EndRes: return 0;
            case DuRes:
            case ZwRes: return 1;
            case PrvScore: return 2;
            case Bzttl: return 3;
            case Dists: return 4;
            case DuButler:
            case DuPaarwertung: return 5;
            case Crosstable: return 7;
            case AbrZttl: return 8;
            case CollMtRes: return 9;
            case MtRes: return 10;
            case TeamHis: return 11;
            case PlyList: return 12;
            case EndButler:
            case EndPaarwertung: return 6;
            case TurInfo: return -1;
        }
        return -2;
    }

    /**
     * The header kinds have no label and get the empty string.
     */
    public String getName() {
        switch (this) {
            case Dists: return "Verteilungen";
            case Bzttl: return "Boardzettel";
            case PrvScore: return "Privatscores";
            case EndButler:
            case DuButler: return "Butlerwertung";
            case DuPaarwertung:
            case EndPaarwertung: return "Paarwertung";
            case DuRes: return "Durchgangsergebnis";
            case ZwRes: return "Zwischenstand";
            case CollMtRes:
            case MtRes: return "Kampfergebnisse";
            case EndRes: return "Endergebnis";
            case TurInfo: return "Turnierinformationen";
            case AbrZttl: return "Abrechnungszettel";
            case TeamHis: return "Teamhistory";
            case Crosstable: return "Crosstable";
            case PlyList: return "Teilnehmerliste";
        }
        return "";
    }

    /**
     * Keys are matched exactly and are case-sensitive. An unknown key gives null, and a null
     * argument throws a NullPointerException from the string switch.
     */
    public static Menus getByString(String s) {
        String value = s;
        switch (value) {
            case "prvscore": return PrvScore;
            case "brdzttl": return Bzttl;
            case "teamhist": return TeamHis;
            case "abrzttl": return AbrZttl;
        }
        return null;
    }
}
