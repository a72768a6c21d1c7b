package app.account;

/**
 * StatCounter.java holds a count and a total duration
 */
public class StatCounter {

	/**
	 * Both fields start at zero and are changed only by callers.
	 */
	public int count = 0; //the number of times logged
	public long total = 0; //the total of duration for the times logged
    
	/**
	 * Default constructor
	 */
	public StatCounter(){}
	
}
