/*
 * Represents a ranking of title holders tagged with the title it was queried for, so lists for
 * several titles stay distinguishable.
 */
package de.fenvarex.client.mp;

public class MPTitleList extends MPRankList {

	private MPTitle title;
	
	public MPTitleList(MPTitle t){
		this.title = t;
	}
	
	public MPTitle getMPTitle(){
		return title;
	}

}
