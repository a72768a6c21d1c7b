/*
 * Builds the app's header bar and handles touches on it. The constructor inflates the layout and
 * looks up each child view. It then sets fonts and hides the right icons, the title and the event
 * button. Finally it attaches the bar to the parent, if there is one, and colours it. The public
 * setters let callers change icons, text, sizes and visibility afterwards. The object is also the
 * touch listener for the back holder and both right holders. A press dims the holder's icon (and
 * text), and a release restores it and runs the action. Callers choose each action by setting
 * backHandler, rightButtonListener or renameListener after construction.
 */
package app.poll;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.camera.setup.CameraListFragment;
import app.camera.setup.CameraPresenter;
import app.camera.setup.DisableEncryptionCallback;
import app.camera.setup.DisableHikConnectCallback;
import app.camera.setup.DismissOnlyCallback;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream$RenameClickListener;
import com.pelvilor.manythingviewer.Activities.DeviceNameEditorListener;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import crashlytics.CrashlyticsHandler;

import app.session.AccountInfo;

import app.service.ServiceLocator;

import shadow.IotShadowManager;

/**
 * Header bar inflated from R.layout.pelvilor_header. Optional views are null-checked because the
 * layout may lack them. The constructor uses titleEdit and backText unchecked, so the layout must
 * provide both.
 */
public class HeaderView implements View.OnTouchListener {
    public Activity activity;
    public RelativeLayout root;
    public EditText titleEdit;

    public ImageView eventIcon;
    public TextView eventText;

    public ImageView rightIcon;
    public ImageView rightIcon2;
    public ImageView backIcon;

    public TextView backText;
    public TextView rightText;

    public LinearLayout backButtonHolder;
    public LinearLayout rightButtonHolder;
    public LinearLayout rightButtonHolder2;
    public LinearLayout eventButtonHolder;
    public LinearLayout bottomLine;

    /**
     * Declares no methods, so onTouch uses a backHandler only after casting it to
     * CrashlyticsHandler.
     */
    public interface BackHandler {

    }
    public BackHandler backHandler;

    /**
     * onAction runs when a touch is released on rightButtonHolder, after the icon and text are
     * restored to full opacity.
     */
    public interface RightButtonListener {
        void onAction();
    }
    public RightButtonListener rightButtonListener;

    /**
     * Declares no methods, so onTouch casts a renameListener to
     * ActivityCoverFlowStream$RenameClickListener before using it.
     */
    public interface RenameListener {

    }
    public RenameListener renameListener;

    public HeaderView(RelativeLayout parent, Activity caller) {
        activity = caller;
        // The layout is inflated with no parent, so nothing is attached yet. The bar only joins
        // the screen through parent.addView below, and only when a parent is given.
        root = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.pelvilor_header, null);
        backButtonHolder = (LinearLayout)root.findViewById(R.id.backButtonHolder);
        rightButtonHolder = (LinearLayout)root.findViewById(R.id.rightButtonHolder);
        rightIcon = (ImageView)root.findViewById(R.id.rightSideImageView);
        rightButtonHolder2 = (LinearLayout)root.findViewById(R.id.rightButtonHolder2);
        rightIcon2 = (ImageView)root.findViewById(R.id.rightSideImageView2);
        backIcon = (ImageView)root.findViewById(R.id.leftSideImageView);
        titleEdit = (EditText)root.findViewById(R.id.centerText);
        backText = (TextView)root.findViewById(R.id.leftSideViewText);
        rightText = (TextView)root.findViewById(R.id.rightSideViewText);
        eventButtonHolder = (LinearLayout)root.findViewById(R.id.eventButtonHolder);
        eventIcon = (ImageView)root.findViewById(R.id.eventImageView);
        eventText = (TextView)root.findViewById(R.id.eventText);
        bottomLine = (LinearLayout)root.findViewById(R.id.header_bottom_line);

        // Only these three holders get touch handling here; eventButtonHolder gets no listener.
        if (backButtonHolder != null) {
            backButtonHolder.setOnTouchListener(this);
        }
        if (rightButtonHolder != null) {
            rightButtonHolder.setOnTouchListener(this);
        }
        if (rightButtonHolder2 != null) {
            rightButtonHolder2.setOnTouchListener(this);
        }

        // Style 0 is used for the back, right and event texts, and style 1 for the title.
        Typeface maggies = AppUtils.getTypefaceForStyle(0);
        Typeface lucida = AppUtils.getTypefaceForStyle(1);

        titleEdit.setTypeface(lucida);
        backText.setTypeface(maggies);
        if (rightText != null)
            rightText.setTypeface(maggies);
        if (eventText != null)
            eventText.setTypeface(maggies);
        // Starts with the right icons, the title and the event button hidden, so callers reveal
        // only what a screen needs.
        setRightIconVisibility(View.GONE);
        if (rightIcon2 != null)
            rightIcon2.setVisibility(View.GONE);
        setTitleVisibility(View.GONE);
        if (eventButtonHolder != null)
            eventButtonHolder.setVisibility(View.GONE);

        if (parent != null) {
            parent.addView(root);
            root.setBackgroundColor(caller.getResources().getColor(R.color.pelvilor_orange));
        }
        int col = caller.getResources().getColor(R.color.pelvilor_dark_grey);
        root.setBackgroundColor(col);
        // The last setBackgroundColor call wins, so the bar ends up in
        // AccountManager.instance.navColour whether or not a parent was given. Color.parseColor
        // throws IllegalArgumentException if that string is not a recognised colour.
        col = Color.parseColor(AccountManager.instance.navColour);
        root.setBackgroundColor(col);

        if(eventIcon != null)
            eventIcon.setImageResource(R.drawable.manythingman_white);
    }

    /**
     * All four flags change together, so a non-editable title can be neither focused nor clicked.
     * When editing is enabled, the caret moves to the end of the text (for "Cam 1", index 5) and
     * the field takes focus.
     */
    public void setTitleEditable(boolean editable) {
        titleEdit.setEnabled(editable);
        titleEdit.setFocusable(editable);
        titleEdit.setClickable(editable);
        titleEdit.setFocusableInTouchMode(editable);
        if (editable) {
            titleEdit.setSelection(titleEdit.getText().length());
            titleEdit.requestFocus();
        }
    }

    public void setBackIcon(int iconResource) {
        if (backIcon != null) {
            backIcon.setImageResource(iconResource);
        }
    }

    public void setBackIconVisibility(int visibilty) {
        if (backIcon != null)
            backIcon.setVisibility(visibilty);
    }

    /**
     * The arguments are in dp and are converted to pixels with the app context's display metrics,
     * truncating each result. For example, 8 dp at density 2.0 gives 16 px. The cast to
     * LinearLayout.LayoutParams requires backIcon's parent to be a LinearLayout.
     */
    public void setBackIconMargins(int left, int top, int right, int bottom) {
        if (backIcon != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) backIcon.getLayoutParams();
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) left, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) top, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) right, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) bottom, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            backIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Width and height are dp values converted to pixels, as in setBackIconMargins. The existing
     * params object is changed in place, and requestLayout makes the new size take effect.
     */
    public void setBackIconSize(int width, int height) {
        if (backIcon != null) {
            ViewGroup.LayoutParams lp = backIcon.getLayoutParams();
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) width, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) height, PelvilorApplication.appContext.getResources().getDisplayMetrics());
            backIcon.requestLayout();
        }
    }

    public void setBackText(String text) {
        if (backText != null) {
            backText.setText(text);
        }
    }

    public void setBackTextVisibility(int visibilty) {
        if (backText != null)
            backText.setVisibility(visibilty);
    }

    public void setRightIcon(int iconResource) {
        if (rightIcon != null)
            rightIcon.setImageResource(iconResource);
    }

    public void setRightTextVisibility(int visibilty) {
        if (rightText != null)
            rightText.setVisibility(visibilty);
    }

    public void setRightIconVisibility(int visibilty) {
        if (rightIcon != null)
            rightIcon.setVisibility(visibilty);
    }

    public void setTitle(String title) {
        if (titleEdit != null)
            titleEdit.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        if (titleEdit != null)
            titleEdit.setVisibility(visibility);
    }

    public void setRightText(String text) {
        if (rightText != null) {
            rightText.setText(text);
        }
    }

    /**
     * Shows the back arrow with the localised "back" text. getDimension already returns pixels, so
     * unlike setBackIconSize no dp conversion is applied; the casts only truncate. Only the left
     * margin is kept, and the other three are set to 0.
     */
    public void showBackButton() {
        setBackTextVisibility(View.VISIBLE);
        setBackIconVisibility(View.VISIBLE);
        setBackIcon(R.drawable.arrowleft_slim);
        setBackText(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.back));
        int width = (int) activity.getResources().getDimension(R.dimen.header_left_icon_width);
        int height = (int) activity.getResources().getDimension(R.dimen.header_left_icon_dimensions);
        int marginLeft = (int) activity.getResources().getDimension(R.dimen.header_left_icon_margin_left);

        if (backIcon != null) {
            backIcon.getLayoutParams().width = width;
            backIcon.getLayoutParams().height = height;
            backIcon.requestLayout();
        }
        if (backIcon != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) backIcon.getLayoutParams();
            layoutParams.setMargins(marginLeft, 0, 0, 0);

            backIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Always returns true, so each event is consumed and the holder keeps receiving the gesture
     * through to ACTION_UP. The action therefore fires on release. ACTION_DOWN only dims the icon
     * and text to alpha 100 out of 255; other actions change nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
        case R.id.backButtonHolder:
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                // backIcon and backText are used without null checks here, so they must exist
                // whenever backButtonHolder does.
                backIcon.setImageAlpha(255);
                backText.setTextColor(Color.argb(255, 255, 255, 255));
                if (backHandler != null) {
                    // backHandler must be a CrashlyticsHandler whose payload is a
                    // CameraListFragment holding a CameraPresenter, or these casts throw.
                    CameraListFragment fragment = (CameraListFragment) ((CrashlyticsHandler) backHandler).payload;
                    CameraPresenter presenter = (CameraPresenter) fragment.presenter;
                    // Check the device warnings before leaving so the user can be asked about encryption / HikConnect
                    for (String warning : ((IotShadowManager) presenter.getHost()).getShadow().findDevice(presenter.device).getWarnings()) {
                        // These flags are only ever set to true here, never cleared. A value set
                        // on an earlier release therefore still counts on later ones.
                        if (warning.contentEquals("encryption_enabled")) {
                            presenter.allSelected = true;
                        }
                        if (warning.contentEquals("hikconnect_enabled")) {
                            presenter.encryptionRequested = true;
                        }
                    }
                    boolean encryptionEnabled = presenter.allSelected;
                    // With neither warning present, the screen simply finishes. The break leaves
                    // the inner switch, and the outer break then ends handling.
                    if (!encryptionEnabled && !presenter.encryptionRequested) {
                        presenter.view.finishAfter(false);
                        break;
                    }
                    // The callbacks are built innermost first because each constructor takes the
                    // next step. encryptionCallback holds hikConnectCallback, which holds
                    // dismissCallback.
                    DismissOnlyCallback dismissCallback = new DismissOnlyCallback(presenter);
                    DisableHikConnectCallback hikConnectCallback = new DisableHikConnectCallback(presenter, dismissCallback);
                    DisableEncryptionCallback encryptionCallback = new DisableEncryptionCallback(presenter, hikConnectCallback);
                    // Encryption takes precedence. If both flags are set, only showStreamsUnusable
                    // runs, with the full chain. If only encryptionRequested is set,
                    // showUnencryptedStreams gets the shorter chain.
                    if (encryptionEnabled) {
                        presenter.view.showStreamsUnusable(encryptionCallback);
                    } else if (presenter.encryptionRequested) {
                        presenter.view.showUnencryptedStreams(hikConnectCallback);
                    }
                } else {
                    // With no backHandler, the release falls back to the activity's normal back
                    // handling.
                    activity.onBackPressed();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                backIcon.setImageAlpha(100);
                backText.setTextColor(Color.argb(100, 255, 255, 255));
                break;
            }
            break;
        case R.id.rightButtonHolder:
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                // rightIcon and rightText are used unchecked, so the layout must supply both along
                // with rightButtonHolder.
                rightIcon.setImageAlpha(255);
                rightText.setTextColor(Color.argb(255, 255, 255, 255));
                if (rightButtonListener != null) {
                    rightButtonListener.onAction();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                rightIcon.setImageAlpha(100);
                rightText.setTextColor(Color.argb(100, 255, 255, 255));
                break;
            }
            break;
        case R.id.rightButtonHolder2:
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                rightIcon2.setImageAlpha(255);
                if (renameListener != null) {
                    // renameListener must be an ActivityCoverFlowStream$RenameClickListener. Its
                    // outer field supplies the activity used below.
                    ActivityCoverFlowStream$RenameClickListener listener = (ActivityCoverFlowStream$RenameClickListener) renameListener;
                    // If the account cannot edit, a dialog is shown on the stream activity and the
                    // rename does not start.
                    if (!((AccountInfo) ServiceLocator.getAccount()).canEdit()) {
                        AppUtils.showDemoAccountDialog(listener.outer);
                        break;
                    }
                    AnalyticsLogger.logButtonClick("device_dtls_rename_camera_b");
                    // Edits the outer activity's own headerView, not necessarily this instance.
                    // The editor listener is given the rename listener so it can handle the
                    // keyboard's action key.
                    listener.outer.headerView.setTitleEditable(true);
                    listener.outer.headerView.titleEdit.setOnEditorActionListener(new DeviceNameEditorListener(listener));
                    Activity streamActivity = listener.outer;
                    // getCurrentFocus should be the title just focused by setTitleEditable.
                    // SHOW_IMPLICIT only requests the keyboard, and the system may decline.
                    InputMethodManager inputMethodManager = (InputMethodManager) streamActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(streamActivity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // This holder has no text view, so only the icon dims.
                rightIcon2.setImageAlpha(100);
                break;
            }
            break;
        }
        return true;
    }
}
