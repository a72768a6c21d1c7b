/*
 * Shows the account's current plan and the subscriptions on offer, and starts purchases through
 * Play billing when AppUtils.getAppStoreType() is 1 or the Amazon store when it is 2.
 * ProductLoadThread refreshes the summary around login() and loads the account levels, after which
 * UpgradesFetchTask fills upgradeIds and accountSkus from the payment server; onProductsQueried
 * pairs those ids with store prices into plansByCameraCount and builds the list. A tap goes
 * through SubscriptionClickListener to startCheckout, and a completed store purchase is saved to
 * preferences and posted to the payment server by PurchaseRequestTask. The dataLoaded and
 * pendingLayout flags let whichever of onCreate and the data load finishes last reveal the list.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AccountPlan;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraSettingsManager;
import app.account.PopupDialogFragment;
import app.account.ProductItem;
import app.device.control.CallbackDispatcher;
import billing.store.ImageLoader;
import media.UserSession;
import callbacks.SetupAction;
import app.stream.AuthTaskRunner;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.ui.PlanCallback;
import app.ui.PurchaseCallback;
import app.util.AppUtils;
import app.util.PurchaseListener;
import app.util.PurchaseManager;
import app.util.PurchaseInfo;
import app.poll.HeaderView;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyPlan extends ActivityPelvilorActivity implements PurchasesUpdatedListener, PurchaseListener.PlanView {

    /**
     * Copied from the subscription's maxDevices by updatePlanDisplay, which puts it into the
     * camera part of the summary; 0 there means unlimited cameras.
     */
    public static int cameraCount = 0;

    /**
     * Upgrade ids from the /upgrades answer, with ids containing 366 left out; onProductsQueried
     * reads each as a camera count and a day count separated by underscores, and onDestroy clears
     * the list.
     */
    public List<String> upgradeIds;

    public Set<String> skuSet;

    /**
     * Holds the current account's lower-cased name plus "_sub"; getSubscriptionView greys out and
     * disables the button of any product whose id is in this list.
     */
    public List<String> accountSkus;

    /**
     * Store product ids made from upgradeIds by buildProductIds; both drop the same 366 ids, so
     * index i here matches index i in upgradeIds, which onProductsQueried relies on.
     */
    public List<String> productIds;

    /**
     * True between onResume and onPause; showQueryError only shows its dialog while this is set.
     */
    public boolean resumed;

    /**
     * Created only for the Amazon store, so onResume uses a non-null value to decide whether to
     * request Amazon user data.
     */
    public PurchaseManager amazonHelper;
    /**
     * startCheckout on Amazon shows a login prompt instead of purchasing unless this is set.
     */
    public boolean amazonLoggedIn = false;

    /**
     * Hand-off for the first display of the list: buildSubscriptionList sets dataLoaded and calls
     * showContent if pendingLayout is set, while onCreate calls showContent if dataLoaded is
     * already set and otherwise sets pendingLayout and shows the spinner.
     */
    public volatile boolean dataLoaded;
    public volatile boolean pendingLayout;
    /**
     * Replaced by a new thread when the user retries from the error dialog, because a Thread can
     * be started only once.
     */
    public ProductLoadThread productLoader;

    /**
     * Play billing only; onDestroy ends the connection and sets this to null.
     */
    public BillingClient billingClient;

    public LinearLayout subscriptionList;
    /**
     * Null in layouts without a second column; every use in this class checks for that.
     */
    public LinearLayout subscriptionList2;
    public ScrollView scrollView;
    public TextView planText;
    public TextView titleText;
    public TextView topText;
    public TextView manageSubscriptionText;
    public TextView restoreText;
    public TextView cloudExplainedText;
    public TextView fetchingText;
    public TextView changingOnText;
    public TextView whatIsCloudText;
    public TextView hintText;

    public ImageView storeBoyImage;

    public ProgressBar progressBar;

    public String providerName;

    /**
     * Looked up only on screens at least 720 wide in landscape, the same condition under which
     * showContent uses it, as does subscriptionListHolder.
     */
    public RelativeLayout bottomLayout;

    public LinearLayout grayHeader;

    public LinearLayout grayHeaderContainer;

    public RelativeLayout subscriptionListHolder;

    /**
     * Keeps changingOnText from being added to grayHeader twice, since a View can have only one
     * parent and showChangingDate runs on every summary refresh that finds a date.
     */
    public boolean headerAdded = false;

    /**
     * The Amazon-store fonts; onCreate loads this one and kindleBodyTypeface from the same asset
     * file.
     */
    public Typeface kindleTypeface;
    public Typeface subscriptionButtonTypeface;
    public Typeface primaryTypeface;
    public Typeface kindleBodyTypeface;

    /**
     * Set by UpgradesFetchTask when the account name is "Free"; hasPaypalSubscription uses it to
     * decide whether a "null" provider counts as PayPal.
     */
    public boolean isFreeAccount;

    public Typeface secondaryTypeface;

    /**
     * Static, so it is shared by every instance; set when a PurchaseRequestTask runs, after which
     * savePurchase starts no new request and startCheckout only shows the updating-account dialog.
     */
    public static volatile boolean purchaseInProgress;

    /**
     * Camera-count keys of plansByCameraCount; because onProductsQueried stores a TreeMap they are
     * ascending, so list position i is the i-th smallest camera count.
     */
    public List subscriptionKeys;

    public ImageLoader cloudSession;

    /**
     * Products grouped by camera count, each group in upgradeIds order.
     */
    public Map<Integer, List<ProductItem>> plansByCameraCount;

    /**
     * Created in updatePlanDisplay; showChangingDate needs it, and yearFormat, to be set before it
     * runs.
     */
    public SimpleDateFormat monthFormat;

    public SimpleDateFormat yearFormat;

    // Ordinal suffix for each day of the month, indexed by the day number
    public static String[] ordinalSuffixes = new String[]{
            "th", "st", "nd", "rd", "th",
            "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th",
            "th", "st", "nd", "rd", "th",
            "th", "th", "th", "th", "th",
            "th", "st"
    };
    /**
     * Milliseconds, read from the EventStartTime extra when the screen opens for an expired alert;
     * 0 means no event, and SubscriptionClickListener then skips its coverage check.
     */
    public long eventStartTime = 0;

    /**
     * Builds the one-line plan summary, sets the header title from the plan type, and when a plan
     * change or boost expiry date is known shows a "changing on" line; ProductLoadThread calls it
     * on the UI thread before and after login().
     */
    public void updatePlanDisplay() {
        String planTextString = "";
        int cameraCount = AccountManager.instance.subscription.maxDevices;
        ActivityMyPlan.cameraCount = cameraCount;
        // For example, maxDevices 3 gives value_cameras with 3 put in and its second placeholder
        // cut out, while 0 gives unlimited_cameras and also switches the title to my_plan_free.
        if (cameraCount == 1) {
            planTextString += AppUtils.getLocalizedString(PelvilorApplication.appContext,R.string._1_camera_value).replace(", %s", "");
        } else if (cameraCount == 0) {
            titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan_free));
            planTextString += AppUtils.getLocalizedString(this, R.string.unlimited_cameras);
        } else {
            planTextString += AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_cameras_value).replace("%1$ld", Integer.toString(ActivityMyPlan.cameraCount)).replace(", %2$s", "");
        }
        planTextString += ", ";

        // maxAge is in milliseconds and is cut to whole hours: 172,800,000 ms is 48 hours and 2
        // days, so it takes the days branch; up to 4 hours shows live streaming only, and 5 to 47
        // hours are shown as hours.
        long appMaxAge = AccountManager.instance.subscription.maxAge / 1000 / 60 / 60;
        long openDays = appMaxAge / 24;
        if (appMaxAge <= 4) {
            planTextString += AppUtils.getLocalizedString(PelvilorApplication.appContext,R.string.live_streaming);
        } else if (appMaxAge < 48) {
            String cloudValue = AppUtils.getLocalizedString(PelvilorApplication.appContext,R.string.value_hours_recording).replace("%llu", Long.toString(appMaxAge));
            planTextString += cloudValue;
        } else {
            // For a trial boost the day count from maxAge is prefixed only when boostMaxAge is at
            // least one whole day, followed by the plain cloud-recording text.
            if (AccountManager.instance.subscription.boostType.equals("trial"))
            {
                long trialValue = AccountManager.instance.subscription.boostMaxAge/24/60/60/1000;
                if(trialValue>0)
                planTextString += Long.toString(openDays);

                planTextString += AppUtils.getLocalizedString(PelvilorApplication.appContext,R.string.cloud_recording);
            }
            else {
                String cloudValue = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.value_days_cloud_recording).replace("%llu", Long.toString(openDays));
                planTextString += cloudValue;
            }
        }
        planText.setText(planTextString);

        String boostType = AccountManager.instance.subscription.boostType;
        String subType = AccountManager.instance.subscription.type;
        int subLevel = AccountManager.instance.subscription.accountLevel;
        int maxSubLevel = 0;

        // maxSubLevel ends as the highest level in boostsByLevel, or 0 when it is empty.
        for (int level : AccountManager.instance.subscription.boostsByLevel.keySet()) {
            if (level > maxSubLevel) {
               maxSubLevel = level;
            }
        }
        // Paid plans or paid boosts keep the my_plan title; the free, trial and beta combinations
        // below get my_plan_free. Missing types arrive as the literal text "null", which is why
        // that string is compared.
        if (subType.equals("paid") || boostType.equals("paid")) {
            if (boostType.equals("paid")) {

                if (subLevel >= maxSubLevel) {
                    titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan));

                } else {
                    titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan));
                }
            }
            if (subType.equals("paid")) {

                if (subLevel >= maxSubLevel) {
                    titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan));
                } else {
                    titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan));
                }
            }
        } else if (subType.equals("betaTrial") && boostType.equals("null")) {
            titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan_free));
        }else if (subType.equals("betaTransition") && boostType.equals("null")) {
            titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan_free));
        } else if (subType.equals("null") && boostType.equals("trial")) {
            titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan_free));
        } else if (subType.equals("free")&& boostType.equals("null")) {
            titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan_free));
        } else if (subType.equals("free")&& boostType.equals("trial")) {
            titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan_free));
        }
        // Any exception in this block keeps the summary already set and only skips the "changing
        // on" line.
        try {
            if (AppUtils.getAppStoreType() == 2) {
                changingOnText.setTypeface(kindleTypeface);
            } else {
                changingOnText.setTypeface(secondaryTypeface);
            }
            changingOnText.setLayoutParams(planText.getLayoutParams());
            changingOnText.setTextColor(Color.WHITE);
            // Larger text and padding are used when scaleFactor is above 6.
            if (AccountManager.instance.scaleFactor > 6.0) {
                changingOnText.setTextSize(23);
                changingOnText.setPadding(0, 27, 0, 0);
            } else {
                changingOnText.setTextSize(17);
                changingOnText.setPadding(0, 18, 0, 0);
            }
            // Every format is set to the device's default zone, so a date formatted here and
            // parsed back in showChangingDate keeps the same calendar day.
            TimeZone tz = TimeZone.getDefault();
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd yyyy");

            SimpleDateFormat dayFormat = new SimpleDateFormat("d");

            inputFormat.setTimeZone(tz);
            dayFormat.setTimeZone(tz);
            monthFormat = new SimpleDateFormat("MMMM");
            monthFormat.setTimeZone(tz);
            yearFormat = new SimpleDateFormat("yyyy");
            yearFormat.setTimeZone(tz);

            String currentBoost = AccountManager.instance.subscription.provider;
            providerName = currentBoost;
            long subscriptionExpires = AccountManager.instance.subscription.boostExpires;

            if (!(currentBoost.isEmpty() && providerName.equals(null) && providerName==null))
            {
                // PayPal reports a pending level change as accountChangeDate, whose part before
                // "T" is the date; it is shown only when accountLevel differs from
                // nextAccountLevel. Other providers use boostExpires in milliseconds, with 0
                // meaning none.
                if(AccountManager.instance.subscription.provider.equals("paypal"))
                {
                    if (AccountManager.instance.subscription.accountLevel!=AccountManager.instance.subscription.nextAccountLevel) {
                        String[] dateBoost = AccountManager.instance.subscription.accountChangeDate.split("T");
                        showChangingDate(dateBoost[0],inputFormat);
                    }
                }
                else if (subscriptionExpires != 0) {
                        Date date1 = new Date(subscriptionExpires);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                        dateFormat.setTimeZone(TimeZone.getDefault());
                        // The expiry instant is formatted as yyyy-MM-dd only so showChangingDate
                        // can parse it back with the same format.
                        showChangingDate(inputFormat.format(date1),inputFormat);
                    }
            }



        } catch (Exception e) {
            // Did not show changing on header
           e.toString();
        }
    }

    /**
     * Parses a yyyy-MM-dd date and shows "changing on" with the month, the day with its ordinal
     * suffix, and the year under the summary; null, empty, "null" or unparseable input shows
     * nothing.
     */
    public final void showChangingDate(String subscriptionDate,SimpleDateFormat inputFormat)
    {
        Date feb1 = null;
        try {
            if (subscriptionDate != null && !subscriptionDate.isEmpty() && !subscriptionDate.equals("null")) {
                feb1 = inputFormat.parse(subscriptionDate);
            }
        } catch (ParseException e1) {
            e1.getMessage();
        }

        if (feb1 != null) {

            // Day of the month, used to pick the ordinal suffix
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d");

            // The day is 1 to 31, which matches indices 1 to 31 of ordinalSuffixes, so index 0 is
            // never read; day 22 gives "22nd" and day 11 gives "11th".
            int day = Integer.parseInt(simpleDateFormat.format(feb1));
            String formattedDate = day + ordinalSuffixes[day];
            formattedDate = monthFormat.format(feb1) + " " + formattedDate + " " + yearFormat.format(feb1);
            String changingString = AppUtils.getLocalizedString(this, R.string.changing_on) + " " + formattedDate;
            changingOnText.setText(changingString);
            if (!headerAdded) {
                headerAdded = true;
                grayHeader.addView(changingOnText);
            }
        }
    }

    /**
     * Hides the loading text and spinner and reveals the list. On wide landscape screens the
     * bottom block is placed below the list holder, otherwise the manage-subscription link goes
     * below the first column.
     */
    public final void showContent() {

        fetchingText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (AccountManager.instance.screenWidth >= 720f && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.addRule(RelativeLayout.BELOW, subscriptionListHolder.getId());
            bottomLayout.setLayoutParams(params);

        } else {
            params.addRule(RelativeLayout.BELOW, subscriptionList.getId());
            manageSubscriptionText.setLayoutParams(params);
        }

        scrollView.setVisibility(View.VISIBLE);
        subscriptionList.setVisibility(View.VISIBLE);
        if (subscriptionList2 != null) {
            subscriptionList2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds both columns from plansByCameraCount, doing nothing until that map is set. Items
     * alternate starting with the first column: with 3 keys, items 0 and 2 go to subscriptionList
     * and item 1 to subscriptionList2, and without a second column all go to the first. Each item
     * is followed by a 30-pixel spacer in the same column.
     */
    public final void buildSubscriptionList() {
        if (plansByCameraCount != null) {

            // Must be refreshed before getSubscriptionView, which looks up each position's key in
            // this list.
            subscriptionKeys = new ArrayList(plansByCameraCount.keySet());
            subscriptionList.removeAllViewsInLayout();
            if (subscriptionList2 != null) {
                subscriptionList2.removeAllViewsInLayout();
            }

            // Alternate items between the two lists when the second one exists
            boolean skip = false;
            for (int i = 0; i < plansByCameraCount.size(); i++) {
                View view = getSubscriptionView(i, null, null);
                LinearLayout list = subscriptionList;
                if (subscriptionList2 != null && skip) {
                    list = subscriptionList2;
                    list.addView(view);
                    skip = false;
                } else {
                    list = subscriptionList;
                    list.addView(view);
                    skip = true;
                }
                if (i<plansByCameraCount.size()) {
                    LinearLayout lineSeperator = new LinearLayout(this);
                    lineSeperator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,30));
                    list.addView(lineSeperator);
                }
            }
            dataLoaded = true;
            if (pendingLayout) {
                showContent();
                pendingLayout = false;
            }
        }
    }

    /**
     * Builds the card for the position-th camera count: a title with the camera count and one row
     * per product showing its days and a price button. With a non-null convertView it reuses the
     * SubscriptionHolder stored as its tag and only rebinds the data.
     */
    public View getSubscriptionView(int position, View convertView, ViewGroup parent) {

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SubscriptionHolder holder = null;

        if (convertView == null) {
            holder = new SubscriptionHolder();
            if (AppUtils.getAppStoreType() == 2) {
                convertView = inflater.inflate(R.layout.layout_subscription_item_kindle, parent, false);
            } else if (AppUtils.getAppStoreType() == 1) {
                convertView = inflater.inflate(R.layout.layout_subscription_item, parent, false);
            }
            holder.cameraText = (TextView) convertView.findViewById(R.id.cameraText);
            if (AppUtils.getAppStoreType() == 2) {
                holder.cameraText.setTypeface(kindleBodyTypeface);
            } else {
                holder.cameraText.setTypeface(primaryTypeface);
            }
            holder.detailHolder = (LinearLayout) convertView.findViewById(R.id.subDetailHolder);

            // The three arrays are sized to the number of products under this card's key, so index
            // j is the j-th product.
            holder.innerItems = new View[plansByCameraCount.get(subscriptionKeys.get(position)).size()];
            holder.cloudTexts = new TextView[plansByCameraCount.get(subscriptionKeys.get(position)).size()];
            holder.buttons = new Button[plansByCameraCount.get(subscriptionKeys.get(position)).size()];
            for (int j = 0; j < plansByCameraCount.get(subscriptionKeys.get(position)).size(); j++) {
                if (AppUtils.getAppStoreType() == 2) {
                    holder.innerItems[j] = inflater.inflate(R.layout.layout_subscription_inner_item_kindle, parent, false);
                } else if (AppUtils.getAppStoreType() == 1) {
                    holder.innerItems[j] = inflater.inflate(R.layout.layout_subscription_inner_item, parent, false);
                }
                holder.cloudTexts[j] = (TextView) holder.innerItems[j].findViewById(R.id.cloudRecordingText);
                if (AppUtils.getAppStoreType() == 2) {
                    holder.cloudTexts[j].setTypeface(kindleTypeface);
                } else {
                    holder.cloudTexts[j].setTypeface(secondaryTypeface);
                }
                holder.buttons[j] = (Button) holder.innerItems[j].findViewById(R.id.subscriptionButton);
                holder.buttons[j].setTextColor(Color.WHITE);
                // The divider inside the last row is hidden so the card does not end with a line.
                if (j == plansByCameraCount.get(subscriptionKeys.get(position)).size()-1)
                    holder.innerItems[j].findViewById(R.id.view).setVisibility(View.GONE);

                holder.detailHolder.addView(holder.innerItems[j]);
            }
            convertView.setTag(holder);

        } else {
            holder = (SubscriptionHolder) convertView.getTag();
        }

        // Runs for both new and reused cards, binding the day text, price and click action of each
        // product.
        for (int k = 0; k < plansByCameraCount.get(subscriptionKeys.get(position)).size(); k++) {
            ProductItem item = plansByCameraCount.get(subscriptionKeys.get(position)).get(k);
            String cloud = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.intvalue_days_cloud_recording);
            // item.days is the day part of the upgrade id as text, so a day count of 30 replaces
            // %d with 30.
            String daysString = cloud.replace("%d", item.days);
            String price = item.price;

            // A product the account already holds gets a grey button with its listener removed, so
            // it cannot be bought again from this screen.
            if (!accountSkus.contains(item.productId)) {
                if (AppUtils.getAppStoreType() == 2) {
                    holder.buttons[k].setBackgroundResource(R.drawable.kindle_orange_button);
                } else if (AppUtils.getAppStoreType() == 1) {
                    holder.buttons[k].setBackgroundResource(R.drawable.pelvilor_blue_button_new_2);
                }
                holder.buttons[k].setOnClickListener(new SubscriptionClickListener(this, item));
            } else {
                holder.buttons[k].setBackgroundResource(R.drawable.pelvilor_button_grey);
                holder.buttons[k].setOnClickListener(null);
            }

            if (AppUtils.getAppStoreType() == 2) {
                holder.cloudTexts[k].setTypeface(kindleBodyTypeface);
            } else {
                holder.cloudTexts[k].setTypeface(primaryTypeface);
            }
            holder.cloudTexts[k].setText(daysString);
            if (AppUtils.getAppStoreType() == 2) {
                holder.buttons[k].setTypeface(kindleBodyTypeface);
            } else {
                holder.buttons[k].setTypeface(subscriptionButtonTypeface);
            }
            holder.buttons[k].setText(price);
        }

        // Key 1 shows the single-camera text, keys above 1 "up to N cameras", and 0 or less the
        // unlimited-cameras text.
        Integer key = (Integer) subscriptionKeys.get(position);
        String cameras = "";
        if (key.equals(1)) {
            cameras = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_camera);
        } else if (key > 1) {
            cameras = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.up_to_value_cameras).replace("%ld", String.valueOf(key));
        } else {
            cameras = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.my_plan_unlimited_cameras_text);
        }

        holder.cameraText.setText(cameras);
        return convertView;
    }

    /**
     * Stores a comma-separated record under purchaseDetails in the remote prefs, with commit
     * writing it synchronously, then posts a purchase of this type on a new thread unless a
     * request is already running; the result goes to a PlanLoadListener for this screen.
     * Concatenating null writes the first and third fields as the text "null".
     */
    public static void savePurchase(ActivityMyPlan plan, PurchaseInfo record, String purchaseType) {
        SharedPreferences.Editor editor = CameraSettingsManager.remotePrefs().edit();
        String purchaseDetails = null + "," + LoginSession.instance.userId + "," + null + ","
                + purchaseType + "," + System.currentTimeMillis();
        editor.putString("purchaseDetails", purchaseDetails);
        editor.commit();
        if (!purchaseInProgress) {
            new Thread(new PurchaseRequestTask(null, null, null, null, purchaseType, new PlanLoadListener(plan))).start();
        }
    }

    /**
     * Logs the checkout start with the product id, then begins a purchase. Play queries sku
     * details for every upgrade product and passes the answer to SetupAction with code 12. Amazon
     * needs a logged-in user with no PayPal, Apple or Google Play plan; PayPal users are asked to
     * confirm a replacement through PurchaseCallback, and the others are told to cancel first.
     */
    public static void startCheckout(ActivityMyPlan plan, ProductItem item) {
        String productId = item.productId;
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        AnalyticsLogger.logEvent("begin_checkout", bundle);
        MetadataUploader tracker = plan.getEventTracker();
        MetadataUploader.EventBuilder builder = plan.getEventTracker().eventBuilder;
        String productIdString = item.productId;
        JSONObject uiEvent = builder.newEvent("ui");
        try {
            JSONObject value = uiEvent.getJSONObject("value");
            value.put("action", "store_select_product");
            value.put("productId", productIdString);
        } catch (JSONException e) {
            e.getMessage();
        }
        tracker.queueEvent(uiEvent, true);

        // While a purchase request is running, the user only sees the updating-account dialog.
        if (!purchaseInProgress)
        {
            try {
                if (AppUtils.getAppStoreType() == 1) {
                    // buildProductIds also overwrites plan.productIds, which onProductsQueried
                    // later reads by index.
                    List productIds = plan.buildProductIds(plan.upgradeIds);
                    List getSkusResponse = new ArrayList(productIds);
                    SkuDetailsParams skuParams = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(getSkusResponse).build();
                    plan.billingClient.querySkuDetailsAsync(skuParams, new SetupAction(plan,12));
                } else if (AppUtils.getAppStoreType() == 2) {
                    if (plan.amazonLoggedIn) {

                        // PayPal is checked first, so a "null" provider on a non-free account is
                        // treated as PayPal before the Apple and Google Play checks.
                        if  (plan.hasPaypalSubscription(plan.isFreeAccount))
                        {
                         AnalyticsLogger.logPopup("plan_existing_paypal_p");
                            plan.showDialogWithListener(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.to_change_your_subscription), AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.continue_stop_subscription_replace), 9, new PurchaseCallback(plan,productId));
                        } else if (plan.hasAppleSubscription())
                        {
                            AnalyticsLogger.logPopup("plan_existing_apple_p");
                            plan.showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.to_change_your_subscription), "Please cancel your Apple subscription before purchasing an Amazon subscription", 10);
                        }else if (AccountManager.instance.subscription.provider.equals("android"))
                        {

                            AnalyticsLogger.logPopup("plan_existing_android_p");
                            plan.showDialog("To change your subscription", "Please cancel your Google Play subscription before purchasing an Amazon subscription", 10);
                        } else {

                            // Amazon reports the outcome to the PurchaseListener registered in
                            // onCreate.
                            PurchasingService.purchase(productId);
                       }
                    }
                    else {
                        plan.showDialog("Login to Amazon", "Please login to Amazon to continue", 10);
                    }

                }
            } catch (Exception e) {
                e.toString();
            }
        }
        else
        {
            AnalyticsLogger.logPopup("plan_updating_account_p");
            plan.showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.updating_your_account), AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.account_updating_please_wait), 0);
        }

    }

    /**
     * Removes the record that savePurchase wrote.
     */
    public static void clearSavedPurchase() {
        SharedPreferences.Editor editor = CameraSettingsManager.remotePrefs().edit();
        editor.remove("purchaseDetails");
        editor.commit();
    }

    /**
     * Play billing's answer to a billing flow. A purchase is saved and sent to the payment server;
     * a cancelled or failed flow leaves the plan as it is.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 is the library's OK code; only a "new" record is saved and sent, and the
        // Purchase objects themselves are not passed on.
        if (billingResult.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
            savePurchase(this, new PurchaseInfo(), "new");
        }
    }

    /**
     * A store purchase was saved while an account update is still running; it is sent once that
     * update ends.
     */
    public void onPurchaseSaved() {
        AnalyticsLogger.logPopup("plan_updating_account_p");
        showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.updating_your_account), AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.account_updating_please_wait), 0);
    }

    /**
     * The views of one card, kept as its tag so a reused card can be rebound without new
     * findViewById calls; index k in each array matches the k-th product of the card's key.
     */
    public class SubscriptionHolder {

        public TextView cameraText;
        public View[] innerItems;
        public Button[] buttons;
        public TextView[] cloudTexts;
        public LinearLayout detailHolder;
    }

    /**
     * The restore-purchases link. The store's answer goes to CallbackDispatcher, which reads the
     * plan screen from outer.
     */
    public abstract class RestoreClickListener implements View.OnClickListener {
        public final ActivityMyPlan outer = ActivityMyPlan.this;
    }

    /**
     * Builds the screen, styles it for the store in use, checks Play services, reads the upgrade
     * reason, then starts the store connection and the data load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate; when true, super still runs but the rest of the setup is
        // skipped.
        boolean skipCreate = lockPortrait();

        super.onCreate(savedInstanceState);

        if (skipCreate) return;

        setContentView(R.layout.activity_my_plan);
        AnalyticsLogger.logPageView("plan_v");
        HeaderView headerView = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        headerView.setTitleVisibility(View.VISIBLE);
        titleText = headerView.titleEdit;
        titleText.setText(AppUtils.getLocalizedString(this, R.string.my_plan));
        // Set Back title value
        if (AppUtils.getAppStoreType() == 2) {
            titleText.setTypeface(kindleTypeface);
            Typeface space = kindleTypeface;
            if (headerView.backText != null) {
                headerView.backText.setTypeface(space);
            }
        }

        grayHeader = (LinearLayout) findViewById(R.id.grayHeader);
        grayHeaderContainer = (LinearLayout) findViewById(R.id.grayHeaderContainer);
        subscriptionList = (LinearLayout) findViewById(R.id.subscriptionlist);
        subscriptionList2 = (LinearLayout) findViewById(R.id.subscriptionlist2);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        planText = (TextView) findViewById(R.id.textPlan);
        topText = (TextView) findViewById(R.id.topText);
        manageSubscriptionText = (TextView) findViewById(R.id.manageSubscription);

        // Only wide landscape layouts have these views.
        if (AccountManager.instance.screenWidth >= 720f && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
            subscriptionListHolder = (RelativeLayout) findViewById(R.id.subscriptionlistholder);
        }
        restoreText = (TextView) findViewById(R.id.restoreSubscription);
        whatIsCloudText = (TextView) findViewById(R.id.whatIsCloudRecording);
        hintText = (TextView) findViewById(R.id.hint);
        cloudExplainedText = (TextView) findViewById(R.id.cloudRecordingExplained);
        storeBoyImage = (ImageView) findViewById(R.id.store_boy);
        ImageView cloudImage = (ImageView) findViewById(R.id.fluffyCloud);

        fetchingText = (TextView) findViewById(R.id.fetchingText);
        progressBar = (ProgressBar) findViewById(R.id.subscriptionProgress);
        manageSubscriptionText.setPaintFlags(manageSubscriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        restoreText.setPaintFlags(restoreText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cloudExplainedText.setPaintFlags(cloudExplainedText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        subscriptionButtonTypeface = AppUtils.getTypefaceForStyle(2);
        primaryTypeface = AppUtils.getTypefaceForStyle(1);
        secondaryTypeface = AppUtils.getTypefaceForStyle(0);

        kindleTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSans/DroidSans.ttf");
        kindleBodyTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSans/DroidSans.ttf");
        subscriptionList.setVisibility(View.VISIBLE);
        if (subscriptionList2 != null) {
            // The second column stays hidden until showContent reveals it.
            subscriptionList2.setVisibility(View.GONE);
        }

        scrollView.setVisibility(View.VISIBLE);
        topText.setTextColor(Color.BLACK);

        if (AppUtils.getAppStoreType() == 2) {
            planText.setTypeface(kindleBodyTypeface);
            topText.setTypeface(kindleTypeface);
            manageSubscriptionText.setTypeface(kindleTypeface);
            restoreText.setTypeface(kindleTypeface);
            whatIsCloudText.setTypeface(kindleTypeface);
            hintText.setTypeface(kindleTypeface);
            cloudExplainedText.setTypeface(kindleTypeface);
            fetchingText.setTypeface(kindleBodyTypeface);
            fetchingText.setTextColor(Color.WHITE);
        } else if (AppUtils.getAppStoreType() == 1) {
            planText.setTypeface(primaryTypeface);
            topText.setTypeface(secondaryTypeface);
            manageSubscriptionText.setTypeface(secondaryTypeface);
            restoreText.setTypeface(secondaryTypeface);
            whatIsCloudText.setTypeface(secondaryTypeface);
            hintText.setTypeface(secondaryTypeface);
            cloudExplainedText.setTypeface(secondaryTypeface);
            fetchingText.setTypeface(primaryTypeface);
        }


        // Created in code and attached to grayHeader only by showChangingDate.
        changingOnText = new TextView(this);



        if (AppUtils.getAppStoreType() == 2) {
            int bodyBackgroundColor = Color.parseColor("#454545");
            headerView.root.setBackgroundColor(bodyBackgroundColor);
            RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
            int mainBackgroundColor= Color.parseColor("#333333");
            background.setBackgroundColor(mainBackgroundColor);

            // API 21 and above, where setStatusBarColor exists.
            if (android.os.Build.VERSION.SDK_INT > 20) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#454545"));
            }

            grayHeader.setBackgroundColor(Color.parseColor("#333333"));
            grayHeaderContainer.setBackgroundColor(Color.parseColor("#333333"));
            topText.setTextColor(Color.parseColor("#999997"));
            int blueTextColor = Color.parseColor("#448ccb");
            manageSubscriptionText.setTextColor(blueTextColor);
            restoreText.setTextColor(blueTextColor);
            whatIsCloudText.setTextColor(Color.parseColor("#999997"));
            hintText.setTextColor(Color.parseColor("#999997"));
            cloudExplainedText.setTextColor(blueTextColor);
            if (storeBoyImage != null) {
                storeBoyImage.setVisibility(View.GONE);
            }
        }

        String keyPart4 = getString(R.string.keyPart4XML);
        AppUtils.dispatchLogEntry("store_opened", getEventTracker(), true);

        boolean checkPlayServices = false;
        if (AppUtils.getAppStoreType() == 1) {
            checkPlayServices = true;
        }

        if (checkPlayServices) {
            int avail = com.google.android.gms.common.GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(this, 12451000);
            // When Play services cannot be used and the library provides an error dialog, it is
            // shown and setup stops here, so no billing client or data load is started; without a
            // dialog, setup carries on.
            if (avail != 0) {

                int errorCode = avail;
                if (com.google.android.gms.common.GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(this, avail)) {
                    errorCode = 18;
                }
                Dialog dialog = com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 0, null);
                if (dialog != null) {
                    dialog.show();
                    return;
                }
            }
        }

        // The intent from an expired alert carries EventStartTime as text; it is parsed as
        // milliseconds for SubscriptionClickListener's coverage check.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("UpgradeReason")) {

                if (getIntent().getExtras().containsKey("AlertId")) {
                    long alertId = Long.parseLong(getIntent().getExtras().getString("AlertId"));
                }
                if (getIntent().getExtras().getString("UpgradeReason").equalsIgnoreCase("alert_expired")) {
                    String startTime = getIntent().getExtras().getString("EventStartTime");
                    if (startTime != null) {
                        this.eventStartTime = Long.parseLong(startTime);
                    }
                }
            }
        }

        // Created for both stores but started here only for Amazon.
        productLoader = new ProductLoadThread();

        if (AppUtils.getAppStoreType() == 1) {
            // enablePendingPurchases must be called before build in the Play billing library;
            // purchase results come back to onPurchasesUpdated on this activity.
            BillingClient client = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient = client;
            PlanPurchaseCallback setupCallback = new PlanPurchaseCallback(this);
            // Connect to the Play billing service, reporting the setup result to the callback
            client.startConnection(setupCallback);
        } else if (AppUtils.getAppStoreType() == 2) {
            amazonHelper = new PurchaseManager(this, new PlanCallback(this));
            PurchaseListener listener = new PurchaseListener(amazonHelper, this);
            PurchasingService.registerListener(this.getApplicationContext(), listener);
            productLoader.start();
        }

        manageSubscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("plan_manage_subscriptions_b");
                if (AppUtils.getAppStoreType() == 1) {
                    String pName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pName)));
                    }
                } else if (AppUtils.getAppStoreType() == 2) {
                    UserSession userSession = amazonHelper.userSession;
                    if (userSession != null) {
                        // Amazon marketplace codes map to the store's country domain; NZ uses the
                        // Australian domain and any unlisted code falls back to .com, as does a
                        // missing user session.
                        String marketplace = (String) userSession.marketplace;
                        if (marketplace != null) {
                            String domain;
                            switch (marketplace) {
                                case "AU":
                                    domain ="com.au";
                                    break;
                                case "BR":
                                    domain="com.br";
                                    break;
                                case "CA":
                                    domain="ca";
                                    break;
                                case "CN":
                                    domain="cn";
                                    break;
                                case "DE":
                                    domain="de";
                                    break;
                                case "ES":
                                    domain="es";
                                    break;
                                case "FR":
                                    domain="fr";
                                    break;
                                case "GB":
                                    domain="co.uk";
                                    break;
                                case "IT":
                                    domain="it";
                                    break;
                                case "JP":
                                    domain="jp";
                                    break;
                                case "NZ":
                                    domain="com.au";
                                    break;
                                default:
                                    domain="com";
                                    break;
                            }
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://www.amazon." + domain + "/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")));
                        }
                    } else {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.amazon.com/gp/mas/your-account/myapps/yoursubscriptions/ref=mas_ya_subs")));
                    }

                }
            }
        });

        cloudExplainedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logButtonClick("plan_cloud_recording_b");
                startActivity(new Intent(ActivityMyPlan.this, ActivityWebScreens.class).putExtra("type", 5));
            }
        });

        restoreText.setOnClickListener(new RestoreClickListener() {
            @Override
            public void onClick(View v) {
                // Play queries details for the upgrade products and passes the answer to
                // CallbackDispatcher with code 10; Amazon asks for user data, which arrives at the
                // registered PurchaseListener.
                AnalyticsLogger.logButtonClick("plan_restore_purchases_b");
                if (AppUtils.getAppStoreType() == 1) {
                    try {

                        List productIds = buildProductIds(upgradeIds);
                        List getSkusResponse = new ArrayList(productIds);
                        SkuDetailsParams skuParams = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(getSkusResponse).build();
                        billingClient.querySkuDetailsAsync(skuParams, new CallbackDispatcher(this, 10));


                    } catch (Exception e) {
                        e.toString();
                    }
                } else if (AppUtils.getAppStoreType() == 2) {
                    PurchasingService.getUserData();
                }
            }
        });
        AnalyticsLogger.logButtonClick("plan_continue_b");
        
        AppUtils.dispatchLogEntry("store_intro_button", getEventTracker(), true);

        if( dataLoaded ) {
            // All data loaded so the list can be shown
            showContent();
        } else {
            // Wait for data to load before showing the list
            pendingLayout = true;
            fetchingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Ends the Play connection; a failure while ending is ignored, and the field is cleared
        // either way.
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception e) {
                e.toString();
            }
        }
        billingClient = null;

        if (productIds != null) {
            productIds.clear();
        }
        if (upgradeIds != null) {
            upgradeIds.clear();
        }
    }

    @Override
    public synchronized void onPause() {

        super.onPause();

        resumed = false;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Refreshes the Amazon user data each time the screen returns to the front.
        if (amazonHelper != null) {
            if (AppUtils.getAppStoreType() == 2) {
                PurchasingService.getUserData();
            }
        }

        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("plan_back_p");
        AppUtils.dispatchLogEntry("store_closed", getEventTracker(), true);
    }

    /**
     * Turns upgrade ids into store product ids by dropping any that contain "366", lower-casing
     * the rest and appending "_sub", so "ABC" becomes "abc_sub". The productIds field is replaced
     * by, and is the same list as, the returned result.
     */
    public final List buildProductIds(List<String> productIds1) {
        productIds = new ArrayList<>();
        for (Object upgradeId : productIds1) {
            String upgradeIdString = (String) upgradeId;
            // Skip the 366 days product
            if (!upgradeIdString.contains("366")) {
                upgradeIdString = upgradeIdString.toLowerCase() + "_sub";
                productIds.add(upgradeIdString);
            }
        }
        Arrays.toString(productIds.toArray());
        return productIds;
    }

    /**
     * True only for the providers "apple" and "apple_group".
     */
    public final boolean hasAppleSubscription() {
        String subType = AccountManager.instance.subscription.provider;

        if (subType.equals("apple") || subType.equals("apple_group")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for "paypal", and for the text "null" when the account is not free.
     */
    public final boolean hasPaypalSubscription(boolean freeAccount) {
        String subType = AccountManager.instance.subscription.provider;
        if (subType.equals("paypal") ) {
            return true;
        } else if (subType.equals("null")&&!freeAccount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Background loader: refreshes the summary, calls login(), refreshes again, then starts the
     * account-levels load, whose result reaches PlanLoadCallback. A failure at any step goes to
     * showQueryError.
     */
    public class ProductLoadThread extends Thread {

        public static final int RESPONSE_OK = 0;

        /**
         * Codes that showQueryError turns into messages; any other value gets the generic message.
         */
        private static final int BILLING_ERROR = 1;
        private static final int NO_PRODUCTS_ERROR = 2;
        private static final int UPGRADES_ERROR = 3;
        private static final int ACCOUNT_ERROR = 4;
        private static final int PLAN_FETCH_ERROR = 5;
        private static final int BILLING_SETUP_ERROR = 6;

        public final ActivityMyPlan plan = ActivityMyPlan.this;

        /**
         * Runs on the main thread once the account levels have loaded: refreshes the summary, then
         * fetches the upgrades on offer, which PurchaseCheckCallback looks up in the store.
         */
        public class PlanLoadCallback implements AccountPlan.PlanCallback {

            public final ProductLoadThread thread = ProductLoadThread.this;

            @Override
            public void loadAccountLevelsComplete(boolean success) {
                // On failure the upgrades are never fetched, so the list stays empty.
                if (!success) {
                    showQueryError(ACCOUNT_ERROR);
                    return;
                }
                runOnUiThread(new PlanRefreshRunnable(this));
                // An AsyncTask has to be executed on the main thread, and this callback runs
                // there.
                new UpgradesFetchTask(new PurchaseCheckCallback(this)).execute();
            }
        }

        /**
         * Pairs each upgrade id with the SkuDetails at the same index and groups them by camera
         * count, relying on upgradeIds, productIds and skuDetailsList having the same order and
         * length. Returns false and changes nothing when the response code is not 0.
         */
        public static boolean onProductsQueried(ProductLoadThread listener, BillingResult response, List skuDetailsList) {
            if (response.getResponseCode() != 0) {
                return false;
            }

            Map<Integer, List<ProductItem>> listItems = new HashMap<>();

            List<ProductItem> list = null;
            int previousNumCameras = 0;
            for (int i = 0; i < listener.getPlan().upgradeIds.size(); i++) {
                String item = listener.getPlan().upgradeIds.get(i);
                String[] vals = item.split("_");

                if (vals.length >= 2) {

                    int numCameras = Integer.parseInt(vals[0]);

                    // A new group starts whenever the camera count differs from the previous id's,
                    // so ids 1_30, 1_90 and 2_30 give {1: [30, 90], 2: [30]}.
                    if (numCameras != previousNumCameras) {
                        previousNumCameras = numCameras;

                        list = new ArrayList<>();
                        listItems.put(previousNumCameras, list);
                    }

                    String numDays = vals[1];
                    String productId = listener.getPlan().productIds.get(i).toString();

                    SkuDetails sku = (SkuDetails) skuDetailsList.get(i);
                    String price = sku.getPrice();

                    list.add(new ProductItem(numDays, price, productId));
                }
            }

            // The TreeMap puts the camera counts in ascending order, which the list then follows.
            listener.getPlan().plansByCameraCount = new TreeMap<>(listItems);
            listener.getPlan().buildSubscriptionList();

            return true;
        }

        /**
         * Logs the popup and, only while the screen is resumed, shows the error with a retry
         * choice; result 0 starts a new ProductLoadThread and shows a type 3 dialog.
         */
        public final void showQueryError(int message) {

            String messageString;

            switch (message) {

                case BILLING_ERROR:
                    messageString = getString(R.string.my_plan_google_query_products_error_text);
                    break;
                case NO_PRODUCTS_ERROR:
                    messageString = getString(R.string.my_plan_no_products_returned_error_text);
                    break;
                case UPGRADES_ERROR:
                    messageString = getString(R.string.my_plan_upgrades_call_failed_text);
                    break;
                case ACCOUNT_ERROR:
                    messageString = getString(R.string.my_plan_account_levels_call_failed_text);
                    break;
                case PLAN_FETCH_ERROR:
                    messageString = getString(R.string.my_plan_something_went_wrong_text);
                    break;
                case BILLING_SETUP_ERROR:
                    messageString = getString(R.string.my_plan_iab_setup_error_text);
                    break;
                default:
                    messageString = getString(R.string.my_plan_something_went_wrong_text);
                    break;
            }

            AnalyticsLogger.logPopup("plan_payment_error_p");
            if (resumed) {
                showDialogWithListener(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.error), messageString, 11, new PopupDialogFragment.DialogCallback() {

                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode == 0) {
                            // Reload the plan data
                            productLoader = new ProductLoadThread();
                            productLoader.start();
                            showDialog("", "", 3);
                        }
                    }

                    @Override
                    public void onShown() {

                    }
                });
            }
        }

        /**
         * Runs off the main thread; each summary refresh is posted with runOnUiThread, one before
         * and one after login().
         */
        @Override
        public void run() {
            try {
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updatePlanDisplay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                AccountManager accountManager = AccountManager.instance;
                accountManager.login();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updatePlanDisplay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    AccountPlan.PlanCallback planCallback = new PlanLoadCallback();
                    AccountPlan subscription = accountManager.subscription;
                    // A failure to launch it shows PLAN_FETCH_ERROR; PlanLoadCallback handles its
                    // result.
                    subscription.new LoadAccountLevelsTask(planCallback).execute(new String[0]);
                } catch (Exception e) {
                    e.toString();
                    showQueryError(PLAN_FETCH_ERROR);
                }
            } catch (Exception e) {
                e.toString();
                showQueryError(PLAN_FETCH_ERROR);
            }
        }

        private ActivityMyPlan getPlan() {
            return ActivityMyPlan.this;
        }
    }

    /**
     * Posts a purchase to the payment server's /purchase endpoint and applies the account info it
     * returns. The Amazon user id and marketplace are sent only when both are given. If the
     * response cannot be read, it waits and then starts an identical task on a new thread.
     */
    public static class PurchaseRequestTask implements Runnable {

        public String amazonUserId;
        public String amazonMarketplace;
        public String purchaseType;

        public String productId;
        public String receiptData;

        public SubscriptionCallback callback;

        public PurchaseRequestTask(String productId, String receiptData,String userId, String marketPlace,
                            String purchaseType, SubscriptionCallback callback ) {

            this.productId = productId;
            this.receiptData = receiptData;
            this.callback = callback;
            this.purchaseType=purchaseType;

            if( userId != null && marketPlace != null )
            {
                // Required amazon params supplied
                this.amazonUserId = userId;
                this.amazonMarketplace = marketPlace;
            }
        }

        @Override
        public void run() {

            String responseString = null;

            try {
                // Marks a request as running; savePurchase and startCheckout check this.
                purchaseInProgress = true;

                String userId = LoginSession.instance.userId;
                String token = AccountManager.instance.authToken;
                String appVersion = AppUtils.getAppVersionString();
                String accountsUrl = AccountManager.instance.paymentServerUrl;
                String country = Locale.getDefault().getCountry();
                // The time is sent in seconds.
                long time = System.currentTimeMillis() / 1000;
                String encodedVersion = URLEncoder.encode(appVersion, "UTF-8");
                double version = 1.2;
                String provider="android";
                if (AppUtils.getAppStoreType() == 2) {
                    provider="amazon";
                } else if (AppUtils.getAppStoreType() == 1) {
                    provider="android";
                }
                // Call to purchase support
                String params = "?uid=" + userId + "&token=" + token + "&app_version=" + encodedVersion + "&version=" + version + "&provider="+provider;
                String purchaseUrl = accountsUrl + "/purchase" + params;

                JSONObject postBody = new JSONObject();
                postBody.put("country", country);
                postBody.put("productId", productId);
                postBody.put("receipt-data", receiptData);

                if( amazonUserId !=null && amazonMarketplace != null)
                {
                    postBody.put("amazonuserid", amazonUserId);
                    postBody.put("amazonmarketplace", amazonMarketplace);
                }
                postBody.put("time", time);
                postBody.put("version", version);
                postBody.put("type", purchaseType);

                postBody.toString(2);

                List<NameValuePair> headers = null;

                // A failed request leaves responseString null, so parsing it below throws and
                // takes the retry path.
                responseString = ApiClient.requestJson(purchaseUrl, headers, "POST", postBody);

            } catch (Exception e) {
                e.toString();
            }

            try {

                // planName is set from the current provider before the response is applied.
                AccountManager.instance.subscription.planName = AccountManager.instance.subscription.provider;

                JSONObject results = new JSONObject(responseString);

                results = (JSONObject) results.get("result");

                // Without accountInfo nothing is updated, no callback is made and no retry
                // happens.
                if( results.has("accountInfo")) {

                    JSONObject accountObject = results.getJSONObject("accountInfo");

                    long requestTime = System.currentTimeMillis();

                    AccountManager.instance.subscription.parseFromJson(accountObject, requestTime);

                    accountObject.toString(2);
                    String plan = accountObject.getString("provider");
                    if (callback != null) {
                        // The callback gets the new account's sku in the same lower-cased name
                        // plus "_sub" form as accountSkus, after login() and tryLogin() have run.
                        String productId = accountObject.getString("name") + "_sub";
                        productId = productId.toLowerCase();
                        AccountManager.instance.login();
                        LoginSession.instance.tryLogin();
                        callback.onSubscribed(productId, plan);
                    }
                }
            } catch (Exception e) {
                e.toString();
                // Retry the purchase request in 20 seconds
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Thread purchaseThread = new Thread(new PurchaseRequestTask(productId, receiptData, amazonUserId,amazonMarketplace,purchaseType,callback));
                purchaseThread.start();
            }
        }
    }

    /**
     * Calls /upgrades on a background thread to fill upgradeIds with the upgrades on offer and
     * accountSkus with the current account, then reports to the callback on the main thread.
     */
    public class UpgradesFetchTask extends AsyncTask<String, Void, Object> {

        public AuthTaskRunner.Callback callback;

        public UpgradesFetchTask(AuthTaskRunner.Callback callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(String... params) {

            boolean error = true;

            try {

                String userId = LoginSession.instance.userId;
                String token = AccountManager.instance.authToken;
                String country = Locale.getDefault().getCountry();

                String accountsUrl = AccountManager.instance.paymentServerUrl;
                double version = 1.2;
                String query = "?uid=" + userId + "&token=" + token + "&country=" + country + "&version=" + version;
                String endPoint = accountsUrl + "/upgrades" + query;

                List<NameValuePair> requestHeaders = null;

                String callResponse = ApiClient.requestBody(endPoint, requestHeaders, "GET", new String());

                JSONObject jsonWholeResult = new JSONObject(callResponse);

                JSONObject jsonResult = (JSONObject) jsonWholeResult.get("result");
                // Both lists are replaced before parsing, so a failure partway leaves them partly
                // filled while the callback receives true.
                upgradeIds = new ArrayList<>();
                accountSkus = new ArrayList<>();
                if (jsonResult.has("upgrades")) {
                    JSONArray upgradesJsonArray = jsonResult.getJSONArray("upgrades");
                    for (int i = 0; i < upgradesJsonArray.length(); i++) {
                        JSONObject result = upgradesJsonArray.getJSONObject(i);
                        String id = result.getString("id");
                        // Skip the 366 days product
                        if (!id.contains("366")) {
                            upgradeIds.add(id);
                        }
                    }

                    upgradeIds.toString();
                }
                if (jsonResult.has("accountInfo")) {
                    JSONObject accountData = jsonResult.getJSONObject("accountInfo");
                    // Also updates the shared provider that hasPaypalSubscription,
                    // hasAppleSubscription and startCheckout read.
                    AccountManager.instance.subscription.provider = accountData.getString("provider");
                    String accountType = accountData.getString("name");
                    isFreeAccount= accountType.equals("Free");
                    String sku = accountType + "_sub";
                    sku = sku.toLowerCase();
                    accountSkus.add(sku);
                }
                error = false;



            } catch (Exception ex) {
                error = true;
            }

            // The result is true for an error, and onPostExecute passes it to callback.onFinished
            // unchanged.
            if( error )
                return true;
            else
                return false;
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean error = (Boolean) result;
            callback.onFinished(error);
        }
    }

    /**
     * Called by PurchaseRequestTask on its worker thread after a successful purchase, with the new
     * account sku and provider.
     */
    public interface SubscriptionCallback {
        void onSubscribed(String productId, String provider);
    }
}
