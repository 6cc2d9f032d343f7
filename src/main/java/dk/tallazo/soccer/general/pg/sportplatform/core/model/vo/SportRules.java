/*
 * Fixed period counts and lengths for soccer and handball, from which the playing time is derived.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.vo;

public enum SportRules{
 	SOCCER (2, 45, 15),
 	HANDBALL (2, 30, 15);
 	
 	/**
 	 * Enum constants are single shared instances, so the setters change these values for every
 	 * user of that sport.
 	 */
 	private int periods;
 	private int timeLenght;
 	private int pauseLenght;
 	
 	SportRules(int periods, int timeLenght, int pauseLenght){
 		this.periods = periods;
 		this.timeLenght = timeLenght;
 		this.pauseLenght = pauseLenght;
 	}

	public int getPeriods() {
		return periods;
	}

	public void setPeriods(int periods) {
		this.periods = periods;
	}

	public int getTimeLenght() {
		return timeLenght;
	}

	public void setTimeLenght(int timeLenght) {
		this.timeLenght = timeLenght;
	}

	public int getPauseLenght() {
		return pauseLenght;
	}

	public void setPauseLenght(int pauseLenght) {
		this.pauseLenght = pauseLenght;
	}
 	
	/**
	 * Counts playing time only, without pauses: soccer gives 2 * 45 = 90 and handball gives 2 * 30
	 * = 60.
	 */
	public int getFullTimeLength(){
		return periods * timeLenght;
	}
}
