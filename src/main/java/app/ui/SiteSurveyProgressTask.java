package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;

import java.util.Locale;

/**
 * Counts the shown speed from the last average to the new one, one kbps a step, spreading the
 * steps over the time the last upload took. Runs on the survey's worker thread and sets the text
 * on the UI thread.
 */
public class SiteSurveyProgressTask implements Runnable {
    public final ActivitySiteSurvey survey;
    public final int speedNow;
    public final int lastSpeed;
    public final double totalTime;
    public final int speedDifference;

    public SiteSurveyProgressTask(ActivitySiteSurvey survey, int speedNow, int lastSpeed, double totalTime, int speedDifference) {
        this.survey = survey;
        this.speedNow = speedNow;
        this.lastSpeed = lastSpeed;
        this.totalTime = totalTime;
        this.speedDifference = speedDifference;
    }

    @Override
    public void run() {
        final int direction = speedNow >= lastSpeed ? 1 : -1;
        final long stepMillis = speedDifference > 0 ? (long) (totalTime * 1000 / speedDifference) : 0;
        for (int step = 1; step <= speedDifference && !survey.destroyed; step++) {
            showSpeed(lastSpeed + direction * step);
            try {
                Thread.sleep(stepMillis);
            } catch (InterruptedException e) {
                break;
            }
        }
        showSpeed(speedNow);
    }

    public void showSpeed(final int kbps) {
        survey.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                survey.speedText.setText(String.format(Locale.US, "%d kbps", kbps));
            }
        });
    }
}
