/*
 * Lists the built-in countries that ICountry falls back to while no countries have been
 * downloaded, each with a code, a German name and a numeric id. Lookups scan all constants in turn
 * and return None, the empty entry with id -1, when nothing matches.
 */
package de.fenvarex.turnier;

enum Country_initial_enum implements ICountry{
	None("", "", -1),
	Austria("at", "Österreich", 28),
	Belgium("be", "Belgien", 1),
	Bulgaria("bg", "Bulgarien", 2),
	Croatia("hr", "Koratien", 3),
	Denmark("dk", "Dänemark", 4),
	England("gb-eng", "England", 5),
	Estonia("ee", "Estland", 6),
	France("fr", "Frankreich", 7),
	Germany("de", "Deutschland", 8),
	Greece("gr", "Griechenland", 9),
	Hungary("hu", "Ungarn", 10),
	Ireland("ie", "Irland", 11),
	Italy("it", "Italien", 12),
	Luxembourg("lu", "Luxemburg", 13),
	Netherlands("nl", "Niederlande", 14),
	Norway("no", "Norwegen", 15),
	Poland("pl", "Polen", 16),
	Romania("ro", "Rumänien", 17),
	Russia("ru", "Russland", 18),
	Sweden("se", "Schweden", 19),
	Switzerland("ch", "Schweiz", 20),
	Turkey("tr", "Türkei", 21),
	Wales("gb-wls", "Wales", 22),
	Transnational("ebl", "International (EBL)", 23),
	Israel("il", "Israel", 24),
	Canada("ca", "Kanada", 25),
	Czech_Republic("cz", "Tschechien", 26),
	Iceland("is", "Island", 27),
	Monaco("mc", "Monaco", 29),
	Belarus("by", "Weißrussland", 30),
	Slovakia("sk", "Slowakei", 31),
	Ukraine("ua", "Ukraine", 32),
	Latvia("lv", "Lettland", 33),
	Faroe_Island("fo", "Faröer Inseln", 34),
	USA("us", "USA", 35);
	
	String code;
	String name;
	int val;
	private Country_initial_enum(String country_code, String country_name, int _val){
		code = country_code;
		name = country_name;
		val = _val;
	}
	@Override
	public int getNum(){
		return val;
	}
	@Override
	public String getName(){
		return name;
	}
	@Override
	public String getCode(){
		return code;
	}
	/**
	 * Matches on val, not on the ordinal, because ids do not follow declaration order: Austria is
	 * 28, while Belgium, declared after it, is 1.
	 */
	static Country_initial_enum fromNum(int i){
		for (Country_initial_enum cie : values()) {
			if(cie.val == i){
				return cie;
			}
		}
		return None;
	}
	static Country_initial_enum fromCode(String c){
		for (Country_initial_enum cie : values()) {
			// Compares case-insensitively; a null code throws NullPointerException.
			if(cie.code.toLowerCase().equals(c.toLowerCase())){
				return cie;
			}
		}
		return None;
	}
	public boolean equals(ICountry ic1){
		return ICountry.equals(this, ic1);
	}
	@Override
	public boolean isEmpty(){
		if(this == None)
			return true;
		return false;
	}
	@Override
	public String getUplVal(){
		// Uploads the numeric id as text, so Germany gives "8", whereas CountryImpl uploads its
		// code.
		return String.valueOf(val);
	}

}
