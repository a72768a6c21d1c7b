/*
 * Binds a list of CameraStream clips to ListView rows and picks one of two row layouts based on
 * the class of the hosting activity. The constructor prepares fonts, date formatters that follow
 * the device's locale and time zone, and one corner-mask bitmap that every row shares. getView
 * reuses row views through ClipViewHolder and fills in the title, description, a relative or full
 * timestamp, view and like counts, and the duration. It then starts an asynchronous thumbnail load
 * whose listener swaps the thumbnail with a progress bar. Screen orientation and
 * AccountManager.instance.scaleFactor decide when truncateText shortens text.
 */
package app.devices2;

import app.account.AccountManager;
import app.account.CameraStream;
import app.account.ImageLoaderHolder;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.pelvilor.manythingviewer.Activities.ActivityClipChart;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ClipListAdapter extends BaseAdapter
{
    /**
     * The activity passed to the constructor; getView checks its concrete class to choose the row
     * layout, and its resources supply the orientation and strings.
     */
    public final Context context;
    public Typeface secondsTypeface;
    public Typeface regularTypeface;
    public Typeface titleTypeface;
    /**
     * The caller's list is held by reference, not copied; getCount treats null as empty, but
     * getItem and getView index into it directly.
     */
    public final ArrayList<CameraStream> clips;
    public final LayoutInflater inflater;
    /**
     * These three formatters are built once in the constructor and set to the device's default
     * time zone, so all of them render local time.
     */
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dayFormat;
    public final SimpleDateFormat monthFormat;
    /**
     * Indexed by day of month, 1 to 31; index 0 is never read because the "d" pattern yields at
     * least 1. Days 1, 21 and 31 get "st", 2 and 22 get "nd", 3 and 23 get "rd", and all others,
     * including 11 to 13, get "th".
     */
    public static String[] ordinalSuffixes =
            {
                    "th",
                    "st",
                    "nd",
                    "rd",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "st",
                    "nd",
                    "rd",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "th",
                    "st"
            };
    /**
     * One mask bitmap shared by every row's frameImage; it is built once in the constructor, so
     * its colour reflects the orientation at that moment.
     */
    public final Bitmap placeholderBitmap;

    /**
     * Typefaces come from AppUtils by style: bold for the duration, normal for body text, italic
     * for titles.
     */
    public ClipListAdapter(Activity activity, ArrayList<CameraStream> clips)
    {
        secondsTypeface = AppUtils.getTypefaceForStyle(Typeface.BOLD);
        regularTypeface = AppUtils.getTypefaceForStyle(Typeface.NORMAL);
        titleTypeface = AppUtils.getTypefaceForStyle(Typeface.ITALIC);
        this.clips = clips;
        this.inflater = LayoutInflater.from(activity);
        this.context = activity;

        TimeZone tz = TimeZone.getDefault();
        dayFormat = new SimpleDateFormat("EEE");

        // The time pattern follows the device's 24-hour setting, giving for example 14:05:09 in
        // 24-hour mode or 2:05:09 PM otherwise.
        if (DateFormat.is24HourFormat(activity))
        {
            // 24 hour
            timeFormat = new SimpleDateFormat("HH:mm:ss");
        }
        else
        {
            // 12 hour
            timeFormat = new SimpleDateFormat("h:mm:ss a");
        }

        monthFormat = new SimpleDateFormat("MMM");

        dayFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);
        monthFormat.setTimeZone(tz);

        placeholderBitmap = createPlaceholderBitmap();
    }

    /**
     * Builds a 192x144 overlay that is opaque only at its four corners, so laying it over a
     * thumbnail of the same size gives the thumbnail rounded corners.
     */
    public Bitmap createPlaceholderBitmap()
    {
        final Paint paint = new Paint();
        final RectF rectF = new RectF();

        final Bitmap imageBitmap = Bitmap.createBitmap(192, 144, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(imageBitmap);

        final int orientation = this.context.getResources().getConfiguration().orientation;

        // In portrait the fill is the app's grey colour resource; in any other orientation it is
        // the platform's Color.GRAY.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            canvas.drawColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey));
        }
        else
        {
            canvas.drawColor(Color.GRAY);
        }

        paint.setAntiAlias(true);
        paint.setColor(this.context.getResources().getColor(android.R.color.transparent));
        // With CLEAR mode the paint colour is ignored, and every pixel the shape covers becomes
        // fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The rounded rectangle spans the whole bitmap with a corner radius of 10, so only the
        // small areas outside each corner arc keep the fill colour.
        rectF.set(0, 0, 192, 144);
        canvas.drawRoundRect(rectF, 10, 10, paint);

        return imageBitmap;
    }

    /**
     * Returns the input unchanged if it fits; otherwise it returns the first maxSize characters
     * followed by "...". For example, a 40-character title with maxSize 28 becomes 28 characters
     * plus "...", 31 in total. The input must be non-null.
     */
    public final String truncateText(String input, int maxSize)
    {
        // On screens with a scaleFactor of 349 or less, the caller's limit is replaced by 30, so
        // even a call with 70 cuts at 30 characters.
        if (AccountManager.instance.scaleFactor <= 349)
        {
            maxSize = 30;
        }

        // Check if the length of the text is less than or equal to the maximum size
        if (input.length() <= maxSize)
        {
            return input;
        }

        // Create a StringBuilder to store the truncated text
        StringBuilder truncatedText = new StringBuilder();

        // Loop through each character of the input text
        for (int i = 0; i != maxSize; i++)
        {
            // Only reached when the input is longer than maxSize, so charAt stays in range.
            truncatedText.append(input.charAt(i));
        }

        // Add "..." to the end of the truncated text
        truncatedText.append("...");

        // Return the truncated text as a string
        return truncatedText.toString();
    }

    @Override
    public int getCount()
    {
        // A null backing list reports zero rows rather than failing.
        if (this.clips == null)
        {
            return 0;
        }
        return this.clips.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is simply the row position.
        return position;
    }

    @Override
    public Object getItem(int i)
    {
        return this.clips.get(i);
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @SuppressWarnings("MalformedFormatString")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ClipViewHolder holder;

        CameraStream clip = clips.get(position);
        // New rows inflate the public clip item layout for ActivityCoverFlowStream or the chart
        // item layout for ActivityClipChart. They then look up their views once, cache them in the
        // holder and apply typefaces once.
        if (convertView == null)
        {
            holder = new ClipViewHolder();
            if (context instanceof ActivityCoverFlowStream)
            {
                convertView = this.inflater.inflate(R.layout.layout_public_clip_item, null);
            }
            else if (context instanceof ActivityClipChart)
            {
                convertView = this.inflater.inflate(R.layout.layout_clip_chart_item, null);
            }

            // Each lookup is null-checked before styling, so a layout without that view still gets
            // through this step.
            holder.titleView = convertView.findViewById(R.id.clipTitle);
            if (holder.titleView != null)
            {
                holder.titleView.setTypeface(titleTypeface);
            }
            holder.descriptionView = convertView.findViewById(R.id.clipDescription);
            if (holder.descriptionView != null)
            {
                holder.descriptionView.setTypeface(regularTypeface);
            }
            // The time view id comes from androidx.core's R, not from the app's own R.
            holder.timeView = convertView.findViewById(androidx.core.R.id.time);
            if (holder.timeView != null)
            {
                holder.timeView.setTypeface(regularTypeface);
            }
            holder.viewsView = convertView.findViewById(R.id.views);
            if (holder.viewsView != null)
            {
                holder.viewsView.setTypeface(regularTypeface);
            }

            ImageView likeButton = convertView.findViewById(R.id.likeButton);
            ImageView shareButton = convertView.findViewById(R.id.shareButton);

            holder.likesView = convertView.findViewById(R.id.likes);
            if (holder.likesView != null)
            {
                holder.likesView.setTypeface(regularTypeface);
            }

            holder.secondsView = convertView.findViewById(R.id.secondsText);
            if (holder.secondsView != null)
            {
                holder.secondsView.setTypeface(secondsTypeface);
            }

            holder.thumbImage = convertView.findViewById(R.id.thumbImage);
            holder.progressBar = convertView.findViewById(R.id.progressBar1);
            holder.frameImage = convertView.findViewById(R.id.frameImage);

            holder.titleView.setAllCaps(false);

            convertView.setTag(holder);
        }
        else
        {
            // A recycled row reuses the cached holder. Because of this, every text field below is
            // set on each bind, so no value from the previous clip remains.
            holder = (ClipViewHolder) convertView.getTag();
        }

        String title = clip.title;
        // An empty title, or the literal string "null" in any case, shows the localized "untitled"
        // text instead.
        if (title.isEmpty() || title.equalsIgnoreCase("null"))
        {
            holder.titleView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.untitled));
        }
        else
        {
            int orientation = context.getResources().getConfiguration().orientation;
            // In portrait on screens with a scaleFactor of 600 or less, the title is cut to 28
            // characters plus "...".
            if (orientation == Configuration.ORIENTATION_PORTRAIT && AccountManager.instance.scaleFactor <= 600 )
            {
                holder.titleView.setText(truncateText(title, 28));
            }
            else
            {
                holder.titleView.setText(title);
            }
        }

        String description = clip.description;
        if (description.isEmpty() || description.equalsIgnoreCase("null"))
        {

        }

        // The same portrait and scaleFactor rule applies to the description, with a limit of 70
        // characters.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && AccountManager.instance.scaleFactor <= 600 )
        {
            holder.descriptionView.setText(truncateText(description, 70));
        }
        else
        {
            holder.descriptionView.setText(description);
        }

        Date timestamp = new Date(clip.startTime);

        // The day of month is formatted alone and parsed back to an int to index ordinalSuffixes,
        // so day 22 becomes "22nd" and day 11 becomes "11th".
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        String dateString = sdf.format(timestamp);
        int dateInt = Integer.parseInt(dateString);
        String dateStringAndSuffix = dateInt + ordinalSuffixes[dateInt];
        String monthString = monthFormat.format(timestamp);
        String timeString = timeFormat.format(timestamp);
        String dayString = dayFormat.format(timestamp);

        // The full form is the short weekday, the short month, the ordinal day, the word "at" and
        // the time, joined with spaces. It is used only when the clip is neither today nor
        // yesterday.
        String timeStampLocalised = dayString + " " + monthString + " " + dateStringAndSuffix + " at " + timeString;

        String url = null;
        try
        {
            // The thumbnail URL is built from the clip id alone.
            url = "https://cdn.example/clips/" + clip.clipId + "/thumb.jpg";
        }
        catch (Exception e)
        {
            e.toString();
        }

        // calYesterday is the current moment minus one day. Comparing both YEAR and DAY_OF_YEAR
        // with the clip's calendar matches any time on yesterday's date, including on the first
        // day of a year, because add rolls the year back.
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DAY_OF_YEAR, -1);

        Calendar calClip = Calendar.getInstance();
        calClip.setTime(timestamp);

        // This formatter uses the same pattern choice and zone as timeFormat, so it produces the
        // same time text.
        SimpleDateFormat time = null;
        if (DateFormat.is24HourFormat(context))
        {
            // 24 hour
            time = new SimpleDateFormat("HH:mm:ss");
        }
        else
        {
            // 12 hour
            time = new SimpleDateFormat("h:mm:ss a");
        }
        time.setTimeZone(TimeZone.getDefault());

        // Yesterday is tested first, then today, then the full timestamp; each branch joins the
        // localized day word, the localized "at" text and the time.
        if (calYesterday.get(Calendar.YEAR) == calClip.get(Calendar.YEAR) && calYesterday.get(Calendar.DAY_OF_YEAR) == calClip.get(Calendar.DAY_OF_YEAR))
        {
            String timeAt = time.format(timestamp);

            if (orientation == Configuration.ORIENTATION_PORTRAIT && AccountManager.instance.scaleFactor <= 600 )
            {
                String fullString = context.getString(R.string.yesterday) + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text) + timeAt;
                holder.timeView.setText(truncateText(fullString, 30));
            }
            else
            {
                String fullString = context.getString(R.string.yesterday) + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text) + timeAt;
                holder.timeView.setText(fullString);
            }
        }
        else if (DateUtils.isToday(clip.startTime))
        {
            String timeAt = time.format(timestamp);

            if (orientation == Configuration.ORIENTATION_PORTRAIT && AccountManager.instance.scaleFactor <= 600)
            {

                String fullString = context.getString(R.string.today) + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text) + timeAt;
                holder.timeView.setText(truncateText(fullString, 30));
            }
            else
            {
                String fullString = context.getString(R.string.today) + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text) + timeAt;
                holder.timeView.setText(fullString);
            }
        }
        else
        {
            // The full timestamp is cut to 30 characters in any portrait layout, whatever the
            // scaleFactor, unlike the today and yesterday branches.
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                holder.timeView.setText(truncateText(timeStampLocalised, 30));
            }
            else
            {
                holder.timeView.setText(timeStampLocalised);
            }
        }

        // set views
        if (clip.shared == 1 && clip.allowPelvilor == 0)
        {
            // A clip shared by link but not public shows a label instead of a view count.
            holder.viewsView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.shared_link));
        }
        else
        {
            // The localized template's "%s" is replaced literally with the count, so 42 views put
            // "42" where the placeholder sits.
            holder.viewsView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_views).replace("%s", Integer.toString(clip.views)));
        }

        // set likes
        if (clip.likes > 0)
        {
            // The likes text is only shown when the count is positive, and cleared otherwise.
            holder.likesView.setText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.space_value_likes).replace("%s", Integer.toString(clip.likes)));
        }
        else
        {
            // The text is cleared explicitly so a recycled row does not keep the previous clip's
            // like count.
            holder.likesView.setText("");
        }

        // set clip length
        Long clipLength = clip.endTime - clip.startTime;
        // The duration is printed as minutes and zero-padded remaining seconds, with minutes not
        // capped at 60. For example, 95000 ms gives 1 minute and 95 − 60 = 35 seconds, "1:35", and
        // 3725000 ms gives "62:05".
        String length = String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(clipLength), TimeUnit.MILLISECONDS.toSeconds(clipLength) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(clipLength)));
        holder.secondsView.setText(length);

        // Initialize ImageLoader with image
        if (holder.thumbImage != null)
        {
            // The shared loader shows the nocamera drawable for a null or failed URI, sends the
            // default headers with the download, starts without delay and caches in memory and on
            // disk.
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.showImageForEmptyUri(R.drawable.nocamera);
            options.showImageOnFail(R.drawable.nocamera);
            options.extraForDownloader(ImageLoaderHolder.defaultHeaders());
            options.delayBeforeLoading(0);
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            // The listener captures this row's holder, hides the thumbnail behind the progress bar
            // while loading, and reverses that on completion or failure.
            final ClipViewHolder finalHolder = holder;
            imageLoader.displayImage(url, holder.thumbImage, options.build(), new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    finalHolder.thumbImage.setVisibility(View.GONE);
                    finalHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    finalHolder.thumbImage.setVisibility(View.VISIBLE);
                    finalHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    finalHolder.thumbImage.setVisibility(View.VISIBLE);
                    finalHolder.progressBar.setVisibility(View.GONE);
                }
            });
        }

        // Every row's frame gets the same shared mask bitmap, which rounds the thumbnail corners.
        holder.frameImage.setImageBitmap(this.placeholderBitmap);

        return convertView;
    }

    /**
     * The per-row cache of view lookups, stored in the row view's tag.
     */
    public static class ClipViewHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public TextView timeView;
        public TextView viewsView;
        public TextView likesView;
        public TextView secondsView;
        public ImageView thumbImage;
        public ProgressBar progressBar;
        public ImageView frameImage;
    }
}
