/*
 * Four club-point colour levels with fixed internal numbers 0 to 3, which getID and getByID
 * translate both ways; these numbers are sent in server commands.
 */
package de.fenvarex.client.mp;

public enum CPCategory {
	Weiss, Bronze, Silber, Gold;

	/**
	 * Nur für intern.
	 */
	public int getID() {
		switch (this) {
		case Weiss:
			return 0;
		case Bronze:
			return 1;
		case Silber:
			return 2;
		case Gold:
			return 3;
		default:
			return 0;
		}
	}

	public static CPCategory getByID(int catID) {
		switch (catID) {
		case 0:
			return Weiss;
		case 1:
			return Bronze;
		case 2:
			return Silber;
		case 3:
			return Gold;
		// Any number outside 0 to 3 yields null, which the entry parser then stores as the
		// category.
		default:
			return null;
		}
	}
}
