/*
 * Keeps ranking lines in server order and assigns place labels after all lines are added;
 * calcPlaces must run after the last add, as the client calls do. Lines are read by index or
 * iterated in order.
 */
package de.fenvarex.client.mp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MPRankList implements Iterable<MPRankLine> {

    private List<MPRankLine> list;

    MPRankList() {
        list = new ArrayList<MPRankLine>();
    }

    void add(MPRankLine l) {
        list.add(l);
    }

    /**
     * Adjacent lines with equal points share a range label: points 50, 40, 40, 30 give "1.",
     * "2.-3.", "2.-3.", "4.". Equal points that are not adjacent get separate places.
     */
    void calcPlaces() {
        for (int i = 0; i < list.size(); i++) {
            int share = 1;
            while (i + share < list.size()
                    && list.get(i + share).getMP() == list.get(i).getMP()) {
                share++;
            }
            if (share == 1) {
                list.get(i).setPlace((i + 1) + ".");
            } else {
                for (int j = 0; j < share; j++) {
                    list.get(i + j).setPlace((i + 1) + ".-" + (i + share) + ".");
                }
                // Jumps past the shared group; the loop's own increment then reaches the next
                // distinct score.
                i += share - 1;
            }
        }
    }

    public int getSize() {
        return list.size();
    }

    public MPRankLine get(int index) {
        return Collections.unmodifiableList(list).get(index);
    }
    
    @Override
    public Iterator<MPRankLine> iterator() {
        return new MyIterator();
    }
    
    /**
     * Reads the live list by index and has no remove support.
     */
    private class MyIterator implements Iterator<MPRankLine>{

    	int indx = 0;
    	
		@Override
		public boolean hasNext() {
			if(indx < list.size()){
				return true;
			}
			return false;
		}

		@Override
		public MPRankLine next() {
			MPRankLine ret = list.get(indx);
			indx++;
			return ret;
		}
    	
    }
}
