/*
 * Shows one of many dialog layouts in a single DialogFragment, chosen by an integer type stored in
 * the arguments bundle. onCreateView gives the fragment to a helper class picked by type and
 * displays that helper's view. Helpers can write to its public fields such as notified, checkBox,
 * canShowAgain and styleWindow. The optional DialogCallback hears onShown from onStart and
 * onResult with a button code, getting -0xff on a dismissal with no recorded result. show, dismiss
 * and onDismiss catch exceptions from fragment transactions and carry on.
 */
package app.account;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.pelvilor.manythingviewer.R;

import app.dialog.AutoDismissDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.CheckBoxTextDialog;
import app.dialog.DeleteHideDialog;
import app.dialog.DontShowAgainDialog;
import app.dialog.DontShowAgainLinearDialog;
import app.dialog.EditNameDialog;
import app.dialog.FacebookPromptDialog;
import app.dialog.IncorrectSubnetDialog;
import app.dialog.InputDialog;
import app.dialog.LinearConfirmDialog;
import app.dialog.LoadingDialog;
import app.dialog.LoadingTimeoutDialog;
import app.dialog.OkCancelDialog;
import app.dialog.OkCancelDialog2;
import app.dialog.RetestDialog;
import app.dialog.RetestDialog2;
import app.dialog.ShareEditDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.ToastDialog;
import app.dialog.TimedOkCancelDialog;
import app.dialog.TwoButtonRelativeDialog;
import app.dialog.UnshareDialog;
import app.dialog.SettingsCheckDialog;
import app.dialog.YesNoDialog;
import app.dialog.YesNoDialog2;

public class PopupDialogFragment extends DialogFragment
{
	public static PopupDialogFragment create(String title, String text, int type)
	{
		PopupDialogFragment frag = new PopupDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("content", text);
		args.putInt("type", type);

		frag.setArguments(args);
		
		return frag;
	}
	
	/**
	 * The callback is kept only on this instance and not in the arguments bundle, so a fragment
	 * the system recreates from its arguments has no callback.
	 */
	public static PopupDialogFragment createWithCallback(String title, String text, int type, DialogCallback cb)
    {
        PopupDialogFragment frag = new PopupDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", text);
        args.putInt("type", type);

        frag.setArguments(args);
        frag.callback = cb;
        return frag;
    }

	/**
	 * Any exception from super.dismiss, such as committing after the host saved its state, is
	 * caught and ignored.
	 */
	@Override
	public void dismiss()
	{
		try
		{
		    super.dismiss();
		}
		catch(Exception e)
		{
			e.toString();
		}
	}

	/**
	 * onResult gets -0xff from onDismiss when no result was marked as sent. onShown is called from
	 * onStart, so it can fire again each time the fragment restarts.
	 */
	public static interface DialogCallback
	{
		public void onResult(int button);
		public void onShown();
	}

	public View content;
	public LayoutInflater inflater;
	public ViewGroup container;
	public DialogCallback callback;
	public boolean notified = false;
	public CheckBox checkBox;
	public boolean canShowAgain = false;
	public boolean styleWindow = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		this.container = container;

		Bundle args = getArguments();
		final int type = args.getInt("type");
		// Reset before the helper is built because the helper, which receives this fragment, can
		// set it to true; onResume reads it to restyle the window.
		styleWindow = false;

		// Must run before content is attached to the dialog window, because Android rejects
		// feature requests after that.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Each helper gets a layout and this fragment and exposes its inflated view. A type with
		// no branch, such as 5 to 8, leaves content as it was, null on a first creation, and that
		// value is returned.
		if(type == 1)
		    content = (new SingleButtonDialog(R.layout.layout_dialog_box_restricted_event,this)).view;
		else if(type == 0)
			content = (new EditNameDialog(R.layout.layout_dialog_box_error,this)).view;
		else if(type == 2)
		    content = (new CheckBoxTextDialog(R.layout.layout_dialog_box_delete_event,this)).view;
		else if(type == 3)
		    content = (new LoadingDialog(R.layout.layout_dialog_box_loading,this)).view;
		else if(type == 4)
		    content = (new AutoDismissDialog(R.layout.layout_dialog_box_toast, this)).view;
		else if(type == 9)
			content = (new OkCancelDialog(R.layout.layout_dialog_box_existing_sub, this)).view;
		else if(type == 10)
		    content = (new DontShowAgainDialog(R.layout.layout_dialog_box_ok, this)).view;
		else if(type == 11)
		    content = (new DontShowAgainLinearDialog(R.layout.layout_dialog_box_retry, this)).view;
		else if(type == 12)
			content = (new TimedOkCancelDialog(R.layout.layout_dialog_box_restart, this)).view;
		else if(type == 13)
			content = (new LoadingTimeoutDialog(R.layout.layout_dialog_box_loading, this)).view;
		else if(type == 14)
			content = (new ShareEditDialog(R.layout.layout_dialog_box_edit_clip, this)).view;
		else if(type == 19)
			content = (new UnshareDialog(R.layout.layout_dialog_box_unshare_clip, this)).view;
		else if(type == 15)
			content = (new SettingsCheckDialog(R.layout.layout_dialog_box_camera_permission, this)).view;
		else if(type == 16)
			content = (new ToastDialog(R.layout.layout_dialog_box_toast, this)).view;
		else if(type == 17)
			content = (new OkCancelDialog2(R.layout.layout_dialog_box_restricted_event, this)).view;
		else if(type == 20)
			content = (new LinearConfirmDialog(R.layout.layout_dialog_box_register_third_party_cam, this)).view;
		else if(type == 21)
			content = (new InputDialog(R.layout.layout_dialog_box_login_third_party_cam, this)).view;
		else if(type == 18)
			content = (new FacebookPromptDialog(R.layout.custom_facebook_live_stream_stats_popup, this)).view;
		else if(type == 22)
			content = (new YesNoDialog(R.layout.layout_dialog_box_yes_no, this)).view;
		else if(type == 29)
			content = (new DeleteHideDialog(R.layout.layout_dialog_box_yes_no, this)).view;
		else if(type == 24)
			content = (new YesNoDialog2(R.layout.layout_dialog_box_yes_no, this)).view;
		else if(type == 25)
			content = (new IncorrectSubnetDialog(R.layout.layout_dialog_box_incorrect_subnet, this)).view;
		else if(type == 23)
			content = (new RetestDialog2(R.layout.layout_dialog_box_retest, this)).view;
		else if(type == 26)
			content = (new RetestDialog(R.layout.layout_dialog_box_goto_videoloft, this)).view;
		else if(type == 27)
			content = (new TwoButtonRelativeDialog(R.layout.layout_dialog_box_onvif_login, this)).view;
		else if(type == 28)
			content = (new ConfirmDialog2(R.layout.layout_dialog_box_onvif_static_ip, this)).view;
		else if(type == 30)
		    content = (new ConfirmDialog(R.layout.layout_dialog_box_enter_camera_tag, this)).view;

		return content;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		try
		{
			// While notified is still false, the callback is told -0xff so a plain dismissal still
			// reaches it.
			if(callback != null && !notified)
				callback.onResult(-0xff);

			// A ticked checkbox stores canShowEventPopUp as false only when canShowAgain is also
			// set, so checkboxes in other dialogs leave that preference alone.
			if(checkBox != null && checkBox.isChecked() && canShowAgain)
			{
			    AccountManager accountManager = AccountManager.instance;
			    accountManager.prefsEditor.putBoolean("canShowEventPopUp", false);
			    accountManager.prefsEditor.commit();
			}

			// The null checks cover a fragment that has lost its manager. Otherwise any fragment
			// tagged "dialog" is removed.
			FragmentTransaction ft = getFragmentManager() != null ? getFragmentManager().beginTransaction() : null;
			Fragment prev = ft != null ? getFragmentManager().findFragmentByTag("dialog") : null;
			if(prev != null)
			{
				ft.remove(prev);
				ft.commit();
			}
		}
		catch(IllegalStateException e)
		{
			e.toString();
		}
		// Committing after the activity saved its state throws IllegalStateException, which is
		// swallowed above; this call sits outside the try so it always runs.
		super.onDismiss(dialog);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// dimAmount 0 with FLAG_DIM_BEHIND keeps the dim flag set but darkens nothing behind the
		// dialog, which is then centered.
		if(styleWindow)
		{
			try
			{
				Window window = getDialog().getWindow();

				WindowManager.LayoutParams p = window.getAttributes();
				p.dimAmount = 0;
				p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(p);
				window.setGravity(Gravity.CENTER);
			}
			catch(Exception e)
			{
				e.toString();
			}
		}
	}

	@Override
	public void onStart()
	{
	    super.onStart();
	    if(callback != null)
	        callback.onShown();
	}
	
	@Override
	public void show(FragmentManager manager, String tag)
	{
	    // Any fragment already holding this tag is removed in its own committed transaction before
	    // super.show adds this one under the same tag. If the host's state is already saved, the
	    // IllegalStateException is swallowed and nothing is shown.
	    try
	    {
            FragmentTransaction ft = manager.beginTransaction();
            Fragment existing = manager.findFragmentByTag(tag);
            if(existing != null)
            {
                ft.remove(existing);
            }
            ft.commit();
    	    
    		super.show(manager, tag);
	    }
	    catch(IllegalStateException e)
	    {
	        e.toString();
	    }
	}
}
