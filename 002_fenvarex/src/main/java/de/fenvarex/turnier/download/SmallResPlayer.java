/*
 * Holds a player's name, up/down flags and a CP value kept as text; getCP reads an empty CP as 0
 * and otherwise parses it as an integer.
 */
package de.fenvarex.turnier.download;

import java.io.Serializable;

public class SmallResPlayer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Name;
	private String CP;
	public boolean Up=false;
	public boolean Down=false;

	public SmallResPlayer(String Name, String CP, boolean Up, boolean Down) {
		this.Name=Name;
		this.CP=CP;
		this.Up=Up;
		this.Down=Down;
	}

	public int getCP() {
		if (CP.equals(""))
			return 0;
		else
			return Integer.parseInt(CP);
	}
}
