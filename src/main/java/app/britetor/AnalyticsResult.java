/*
 * Holds an analysis score and two texts, which createAnalyticsView displays with the score as a
 * percentage.
 */
package app.britetor;

public class AnalyticsResult {
	public int score;
	public String secondaryText;
	public String primaryText;
}
