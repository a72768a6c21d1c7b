/*
 * Shows a still image, from the file path passed as the ImagePathKey extra, in a zoomable
 * SubsamplingScaleImageView. The header's download icon copies that file into the public Pictures
 * directory. After a successful copy the file goes to the media scanner and a success dialog
 * appears; any failure shows an error dialog instead.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AnalyticsLogger;
import app.io.IoUtils;
import app.poll.HeaderView;
import app.ui.BaseCameraActivity;

import com.pelvilor.manythingviewer.R;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityImageViewer extends BaseCameraActivity {
    public static final int DEFAULT_VALUE = 0;

    public View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logButtonClick("hires_still_download_b");

            Bundle extras = getIntent().getExtras();
            String stringExtra = extras.getString("ImagePathKey");
            // The target is named after the current channel, so a channel named Garden gives
            // Pictures/Garden.jpg. A second download from the same channel replaces the earlier
            // file, because FileOutputStream truncates by default.
            String file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator
                    + currentChannel.name
                    + ".jpg";

            File in = new File(stringExtra);
            File out = new File(file);

            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;

            boolean success = false;
            try {
                inputStream = new FileInputStream(in);
                outputStream = new FileOutputStream(out);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the file.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                // Reached only when every chunk was written; any exception above leaves success
                // false, and the user sees the error dialog.
                success = true;
            } catch (FileNotFoundException e) {
                e.toString();
            } catch (IOException e) {
                e.toString();
            } finally {
                // Both streams are closed whether or not the copy worked, including when only the
                // input stream opened.
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }

            if (success) {
                // The scan broadcast makes the new file visible to gallery apps.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(file));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                showDialog(getString(R.string.success), getString(R.string.download_completed), 4);
            } else {
                showDialog(getString(R.string.error), getString(R.string.error), 4);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        AnalyticsLogger.logPageView("hires_still_v");

        HeaderView header = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        header.setBackIconVisibility(View.VISIBLE);
        header.rightIcon.setImageResource(R.drawable.circle_download);
        header.rightIcon.setOnClickListener(downloadClickListener);
        header.setTitleVisibility(View.VISIBLE);
        // Tints the download icon opaque white.
        header.rightIcon.setColorFilter(Color.argb(255, 255, 255, 255));
        header.titleEdit.setText(getString(R.string.superzoom));

        SubsamplingScaleImageView superZoomView = (SubsamplingScaleImageView) findViewById(R.id.SubsamplingScaleImageView);
        Bundle extras = getIntent().getExtras();
        superZoomView.setImage(ImageSource.uri(extras.getString("ImagePathKey")));
    }
}
