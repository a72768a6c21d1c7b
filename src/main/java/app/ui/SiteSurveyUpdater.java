/*
 * Runnable that switches the site survey screen from its measuring view to its results view, fills
 * in three camera estimates and saves the results.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;
import com.pelvilor.manythingviewer.R;

public class SiteSurveyUpdater implements Runnable {
    public final ActivitySiteSurvey survey;
    public SiteSurveyUpdater(ActivitySiteSurvey activity) {this.survey = activity;}
    @Override
    public void run() {
        survey.topText.setText(AppUtils.getLocalizedString(survey, R.string.available_upload_speed));
        // The top progress bar is set to full once the results are shown.
        survey.topProgressBar.setProgress(100);
        survey.infoText.setVisibility(View.INVISIBLE);
        survey.progressBar.setVisibility(View.INVISIBLE);
        survey.skipButton.setVisibility(View.INVISIBLE);
        survey.resultBoxHolder.setVisibility(View.VISIBLE);
        survey.continueButton.setVisibility(View.VISIBLE);
        // Two estimates come from the low and the high frame rate values on the survey. The 4K
        // figure is half of the high one, cut down to a whole number, so 5 cameras at the high
        // rate gives 2.
        int cameras = survey.estimateMaxCameras(survey.lowFramerate);
        int cameras30fps = survey.estimateMaxCameras(survey.highFramerate);
        int cameras4k = (int)(cameras30fps * 0.5);
        survey.results4kFramerateValue.setText(Integer.toString(cameras4k));
        survey.resultsHighFramerateValue.setText(Integer.toString(cameras30fps));
        survey.resultsLowFramerateValue.setText(Integer.toString(cameras));
        // Saving happens after the result fields are filled.
        ActivitySiteSurvey.saveSurveyResults(survey);
    }
}
