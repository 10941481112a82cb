/*
 * Holds one ranking line: a point count and a name, plus a place label that the owning list fills
 * in later.
 */
package de.fenvarex.client.mp;

public class MPRankLine {

    private int mp;
    private String name;
    private String place;

    MPRankLine(int cp, String n) {
        name = n;
        mp = cp;
    }
    
    static MPRankLine getByString(String s){
    	// "42 Some Club" gives 42 points and name "Some Club"; the name is everything after the
    	// first space, trimmed, and a line without a space throws.
    	return new MPRankLine(Integer.parseInt(s.split("\\s+")[0]), s.substring(s.indexOf(" ")).trim());
    }

    void setPlace(String pl) {
        place = pl;
    }
    
    public int getMP(){
    	return mp;
    }

    public String getName(){
    	return name;
    }
    
    public String getPlace(){
    	return place;
    }
}
