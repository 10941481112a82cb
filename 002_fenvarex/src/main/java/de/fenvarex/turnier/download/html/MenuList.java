/*
 * Builds the navigation menu for a downloaded tournament and maps displayed content back to
 * positions in it. getContent walks each class and its rounds to produce a flat list of MenuItems,
 * nests the per-round items under a Durchgang item when a class has more than one round, and then
 * numbers every item. getSectionedContent splits that list into sections at the class headers,
 * giving a section/group/child layout. The lookup methods take a ShowInfo and search the top-level
 * items plus one level of subitems, so they rely on the two-level shape that getContent builds.
 */
package de.fenvarex.turnier.download.html;

import de.fenvarex.turnier.ScoringType;
import de.fenvarex.turnier.download.DownloadTurnier;
import de.fenvarex.turnier.download.Durchgang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MenuList {
    /**
     * Top-level items in menu order. Only getContent replaces this list, and only the subitems of
     * these items form a second level.
     */
    private List<MenuItem> elements = new ArrayList<>();

    /**
     * Searches the top-level items and their subitems in display order and returns the first item
     * with the id, or null if none has it. Ids are unique once setIDs has run.
     */
    public MenuItem getByID (int id) {
        for (MenuItem m : elements) {
            if (m.getID() == id) return m;
            for (MenuItem sub : m.subitems) {
                if (sub.getID() == id) return sub;
            }
        }
        return null;
    }
    
    public MenuItem get(int i) {
        return elements.get(i);
    }
    
    /**
     * Gets an unmodifiable list of MenuItems for iterating
     *
     * @return the MenuItem list
     */
    public List<MenuItem> getElements() {return Collections.unmodifiableList(elements);}

    /**
     * True when any top-level item or any direct subitem is a MtRes entry.
     */
    private boolean hasRndMtcRes() {
        for (MenuItem m : elements) {
            if (m.getMenuType() == Menus.MtRes) return true;
            if (m.subitems.size() > 0) {
                for (MenuItem s : m.subitems) {
                    if (s.getMenuType() == Menus.MtRes) return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the group number of a row based on this MenuList
     *
     * @param r the element which the group is searched for
     * @return the group number, -1 if none could be found
     */
    public int getGroup(ShowInfo r) {
        // Returns the index of a top-level item, never of a subitem, so a match inside a round
        // group yields that group's index.
        for (int i = 0; i < elements.size(); i++) {
            if (r.sameCategory(elements.get(i).obj) == 1)
                return i;
            // A sameCategory result of 2 counts only when the menu has no MtRes entries. Otherwise
            // the search goes on to the subitems and to later items.
            if (r.sameCategory(elements.get(i).obj) == 2 && !hasRndMtcRes())
                return i;
            if (elements.get(i).subitems != null)
                for (int j = 0; j < elements.get(i).subitems.size(); j++) {
                    MenuItem cur = elements.get(i).subitems.get(j);
                    int cats = r.sameCategory(cur.obj);
                    if (cats > 0)
                        return i;
                }
        }
        return -1;
    }

    /**
     * Returns the subitem's index within its own group, not a global position. Top-level items are
     * never matched, so a ShowInfo for a flat entry gives -1. Together with getGroup, the pair
     * (group, child) locates a nested entry.
     */
    public int getChild(ShowInfo r) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).subitems != null)
                for (int j = 0; j < elements.get(i).subitems.size(); j++) {
                    MenuItem cur = elements.get(i).subitems.get(j);
                    int cats = r.sameCategory(cur.obj);
                    if (cats > 0)
                        return j;
                }
        }
        return -1;
    }

    /**
     * Numbers the items in display order, a parent before its subitems. For [A with subitems B and
     * C, then D] the ids are A=0, B=1, C=2 and D=3.
     */
    void setIDs() {
        int id = 0;
        for (int i = 0; i < elements.size(); i++) {
            MenuItem e = elements.get(i);
            e.id = id++;
            for (int s = 0; s < e.subitems.size(); s++) {
                MenuItem sub = e.subitems.get(s);
                sub.id = id++;
                e.subitems.set(s, sub);
            }
            elements.set(i, e);
        }
    }

    /**
     * With a single element that element is returned. Otherwise element 1 is returned if it acts,
     * and past that check the list must hold at least three elements.
     */
    public MenuItem getDefaultItem() {
        if (elements.size() == 1) return elements.get(0);
        if (elements.get(1).shouldAct()) return elements.get(1);
        if (elements.get(2).getMenuType() != Menus.PlyList) return elements.get(2);
        // Finds the last class header; the item after it is the first entry of the last class. For
        // [TurInfo, Klasse, PlyList, Klasse, EndRes] the last header is at index 3, so EndRes at
        // index 4 is returned.
        int lastclsindx = 1;
        for (int i = lastclsindx; i < elements.size(); i++) {
            if (elements.get(i).getMenuType() == Menus.Klasse) lastclsindx = i;
        }
        if (lastclsindx + 1 < elements.size())
            return elements.get(lastclsindx + 1);
        return elements.get(2);
    }

    /**
     * TurInfo always comes first. For each class the order is its header, its final results, its
     * class-wide views and then its round entries.
     */
    public static MenuList getContent(DownloadTurnier tur) {
        ArrayList<MenuItem> menuContent = new ArrayList<>();
        menuContent.add(new MenuItem(Menus.TurInfo));
        for (int i = 0; i < tur.Klassen.size(); i++) {
            // Class headers are added only when there are several classes; getSectionedContent and
            // iOSMenu.getSection depend on this.
            if (tur.Klassen.size() > 1)
                menuContent.add(new MenuItem(Menus.Klasse, i));
            // A class that has only a player list gets that single entry and nothing else.
            if (tur.Klassen.get(i).onlyPlayer()) {
                menuContent.add(new MenuItem(Menus.PlyList, i));
                continue;
            } else
                menuContent.add(new MenuItem(Menus.EndRes, i));
            if (tur.Klassen.get(i).EndButler.size() > 0) {
                menuContent.add(new MenuItem(tur.Klassen.get(i).hasDateScore() ? Menus.EndButler : Menus.EndPaarwertung, i));
            }
            // A class without rounds stops after its final results.
            if (tur.Klassen.get(i).Durchgaenge.size() == 0) continue;
            if (!tur.Klassen.get(i).IsSingleMtcCls() && (tur.Klassen.get(i).getArt() == ScoringType.Art.Team || tur.Klassen.get(i).getArt() == ScoringType.Art.Liga)) {
                menuContent.add(new MenuItem(Menus.Crosstable, i));
            }
            if (!tur.Klassen.get(i).IsSingleMtcCls() && !tur.Klassen.get(i).getType().isPair())
                menuContent.add(new MenuItem(Menus.CollMtRes, i));
            else if (tur.Klassen.get(i).IsSingleMtcCls()) {
                // A single-match class gets one settlement entry, with both arguments set to 0.
                MenuItem toAdd = new MenuItem(Menus.AbrZttl, i, 0);
                toAdd.obj.setArg1(0);
                toAdd.obj.setArg2(0);
                menuContent.add(toAdd);
            }
            if (!tur.Klassen.get(i).IsSingleMtcCls() && (tur.Klassen.get(i).getArt() == ScoringType.Art.Team || tur.Klassen.get(i).getArt() == ScoringType.Art.Liga))
                menuContent.add(new MenuItem(Menus.TeamHis, i));
            // With exactly one round, the else branch adds flat entries for round 0. Otherwise
            // each round gets its own entries.
            if (tur.Klassen.get(i).AnzDurchgaenge != 1) {
                for (int k = 0; k < tur.Klassen.get(i).Durchgaenge.size(); k++) {
                    Durchgang tkl = tur.Klassen.get(i).Durchgaenge.get(k);
                    List<MenuItem> toAdd = menuContent;
                    // With more than one round, the entries go into a new Durchgang group item.
                    // toAdd then points to that item's subitems, so the code below works the same
                    // for both shapes.
                    if (tur.Klassen.get(i).AnzDurchgaenge > 1) {
                        MenuItem m = new MenuItem(Menus.Durchgang, k, tkl.Nr);
                        m.subitems = new ArrayList<>();
                        menuContent.add(m);
                        toAdd = m.subitems;
                    }
                    // Round results and intermediate standings are left out for PokalKO classes
                    // and whenever they have no labels.
                    if (tkl.Durchgangsergebnis.Bezeichnungen.size() > 0 && tur.Klassen.get(i).getArt() != ScoringType.Art.PokalKO)
                        toAdd.add(new MenuItem(Menus.DuRes, i, k));
                    if (tkl.Zwischenstand.Bezeichnungen.size() > 0 && tur.Klassen.get(i).getArt() != ScoringType.Art.PokalKO)
                        toAdd.add(new MenuItem(Menus.ZwRes, i, k));
                    if (tkl.Durchgangsbutler.Bezeichnungen.size() > 0)
                        toAdd.add(new MenuItem(tkl.hasDateScore(tur.Klassen.get(i)) ? Menus.DuButler : Menus.DuPaarwertung, i, k));
                    // Pair classes get private scores for each round; all other classes get match
                    // results.
                    if (tur.Klassen.get(i).getType().isPair())
                        toAdd.add(new MenuItem(Menus.PrvScore, i, k));
                    else
                        toAdd.add(new MenuItem(Menus.MtRes, i, k));
                    // Distributions are offered only together with board sheets.
                    if (tkl.showBrdZttl()) {
                        toAdd.add(new MenuItem(Menus.Bzttl, i, k));
                        if (tkl.showDists())
                            toAdd.add(new MenuItem(Menus.Dists, i, k));
                    }
                }
            } else {
                // In the single-round case a round result is shown only for pair classes with
                // carry-over.
                if (tur.Klassen.get(i).getType().isPair() && tur.Klassen.get(i).hasCarryOver())
                    menuContent.add(new MenuItem(Menus.DuRes, i, 0));
                if (tur.Klassen.get(i).getType().isPair())
                    menuContent.add(new MenuItem(Menus.PrvScore, i));
                if (tur.Klassen.get(i).Durchgaenge.get(0).showBrdZttl()) {
                    menuContent.add(new MenuItem(Menus.Bzttl, i));
                    if (tur.Klassen.get(i).Durchgaenge.get(0).showDists())
                        menuContent.add(new MenuItem(Menus.Dists, i));
                }
            }
        }
        MenuList ret = new MenuList();
        ret.elements = menuContent;
        // Ids are assigned after the whole list is built, so they follow the final display order.
        ret.setIDs();
        return ret;
    }

    /**
     * Section 0 collects everything before the first class header. That is only the TurInfo entry,
     * or the whole menu when there is a single class. Each Klasse item opens a new section named
     * after its class and is not itself added. Group items keep their subitems as children.
     */
    public static iOSMenu getSectionedContent(DownloadTurnier tur) {
        MenuList ml = getContent(tur);
        iOSMenu ret = new iOSMenu();
        List<MenuItem> cursec = new ArrayList<>();
        ret.menuList.add(cursec);
        ret.sectionNames.add("");
        ret.origin = ml;
        for (MenuItem i : ml.elements) {
            if (i.getMenuType() == Menus.Klasse) {
                ret.sectionNames.add(i.getName(tur));
                cursec = new ArrayList<>();
                ret.menuList.add(cursec);
            } else
                cursec.add(i);
        }
        return ret;
    }

    public static class iOSMenu {
        // section\group\child
        public List<String> sectionNames = new ArrayList<>();
        public List<List<MenuItem>> menuList = new ArrayList<>();
        public MenuList origin;

        private iOSMenu() {}

        /**
         * Relies on getContent adding one header per class in class order, so class k lands in
         * section k + 1. With a single section every entry belongs to section 0.
         */
        public int getSection(ShowInfo si) {
            return (sectionNames.size() == 1 || si.getMenuType() == Menus.TurInfo) ? 0 : (si.getKlasse() + 1);
        }

        /**
         * Works like MenuList.getGroup, but searches only the one section and returns an index
         * into that section's list.
         */
        public int getGroup(ShowInfo si) {
            List<MenuItem> tosearch = menuList.get(getSection(si));
            for (int i = 0; i < tosearch.size(); i++) {
                MenuItem item = tosearch.get(i);
                if (item.getShowInfoObject().sameCategory(si) == 1)
                    return i;
                if (item.getShowInfoObject().sameCategory(si) == 2 && !hasRndMtcRes())
                    return i;
                if (item.subitems != null) {
                    for (int j = 0; j < tosearch.get(i).subitems.size(); j++) {
                        MenuItem cur = tosearch.get(i).subitems.get(j);
                        if (cur.obj.sameCategory(si) > 0)
                            return i;
                    }
                }
            }
            return -1;
        }

        public int getChild(ShowInfo item) {
            List<MenuItem> elements = menuList.get(getSection(item));
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).subitems != null)
                    for (int j = 0; j < elements.get(i).subitems.size(); j++) {
                        MenuItem cur = elements.get(i).subitems.get(j);
                        int cats = item.sameCategory(cur.obj);
                        if (cats > 0)
                            return j;
                    }
            }
            return -1;
        }

        /**
         * Checks only items nested under a group, so a top-level MtRes entry does not count here,
         * unlike in MenuList.hasRndMtcRes.
         */
        private boolean hasRndMtcRes() {
            for (List<MenuItem> section : menuList) {
                for (MenuItem item : section) {
                    for (MenuItem subitem : item.getSubItems()) {
                        if (subitem.getMenuType() == Menus.MtRes) return true;
                    }
                }
            }
            return false;
        }
    }
}
