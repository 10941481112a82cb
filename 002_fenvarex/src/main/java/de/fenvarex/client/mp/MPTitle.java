/*
 * Defines five master titles, each with an id sent in title queries and a point range given by min
 * and max. Adjacent ranges meet without a gap, e.g. MASTER ends at 299 and SENIORMASTER starts at
 * 300, with LIFEMASTER using a very large upper bound. getReadableString supplies display names.
 */
package de.fenvarex.client.mp;

public enum MPTitle {
    /**
     * 1
     * 
     * 600 mp, 1000000000
     */
    LIFEMASTER(1, 600, 1000000000),
    /**
     * 2
     * 
     * 300 mp, 599
     */
    SENIORMASTER(2, 300, 599),
    /**
     * 3
     * 
     * 150 mp, 299
     */
    MASTER(3, 150, 299),
    /**
     * 4
     * 
     * 50 mp, 149
     */
    JUNIORMASTER(4, 50, 149),
    /**
     * 5
     * 
     * 5 mp, 49
     */
    CLUBMASTER(5, 5, 49);

    private int id, min, max;

    MPTitle(int id, int min, int max) {
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    /**
     * Package-private because the id is only needed for the CPTITLEOWNER command.
     */
    int getID() {
        return id;
    }

    public String getReadableString() {
        switch (this) {
        case LIFEMASTER:
            return "Lifemaster";
        case SENIORMASTER:
            return "Seniormaster";
        case MASTER:
            return "Master";
        case JUNIORMASTER:
            return "Juniormaster";
        case CLUBMASTER:
            return "Clubmaster";
        }
        // Java requires a return after the switch; with all five constants handled it is not
        // reached.
        return "";
    }
}
