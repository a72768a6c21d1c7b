package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;

/**
 * Shows the survey's progress, a fraction of 0 to 1, on its top progress bar; runs on the UI
 * thread.
 */
public class ProgressUpdateTask implements Runnable {
    public final ActivitySiteSurvey survey;
    public final float progress;

    public ProgressUpdateTask(ActivitySiteSurvey survey, float progress) {
        this.survey = survey;
        this.progress = progress;
    }

    @Override
    public void run() {
        survey.topProgressBar.setProgress(Math.round(progress * 100));
    }
}
