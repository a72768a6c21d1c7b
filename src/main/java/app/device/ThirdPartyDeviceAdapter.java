/*
 * Backs a list of app.device.CameraDevice entries, drawing one row per entry with a ViewHolder
 * kept in each recycled view's tag. A row is linked to the account devices in
 * AccountManager.instance.devices whose model equals the entry's longSerial. Such a match shows
 * the cloud icon and live thumbnail, and clicking the icon starts a CloudRecordingToggleThread.
 * mode 0 shows install state and progress from retryCount3, while mode 1 shows a switch that
 * writes entry.checked. Listeners are set again on every getView call so that a reused view acts
 * on its current entry.
 */
package app.device;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.ImageLoaderHolder;
import app.account.PopupDialogFragment;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivitySelectUser;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class ThirdPartyDeviceAdapter extends BaseAdapter
{
	public BaseCameraActivity activity;
	/**
	 * May be null, in which case getCount reports 0; getItem and getView index it directly.
	 */
	public ArrayList<app.device.CameraDevice> devices = null;
	public LayoutInflater inflater;

	public int mode = 0;

	public Typeface titleTypeface;
	public Typeface bodyTypeface;

	public ThirdPartyDeviceAdapter(BaseCameraActivity activity, ArrayList<app.device.CameraDevice> devices){
		titleTypeface = AppUtils.getTypefaceForStyle(2);
		bodyTypeface = AppUtils.getTypefaceForStyle(Typeface.NORMAL);
		this.activity = activity;
		this.devices = devices;
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		if (devices == null) return 0;
		return devices.size();
	}
	public Object getItem(int pos) {
		return devices.get(pos);
	}
	public long getItemId(int pos) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	/**
	 * Built new for each image request. An empty or null URI and a failed load both show the
	 * nocamera drawable, and images are cached in memory and on disk.
	 */
	public final DisplayImageOptions buildImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.nocamera);
		builder.showImageOnFail(R.drawable.nocamera);
		builder.extraForDownloader(ImageLoaderHolder.defaultHeaders());
		builder.delayBeforeLoading(0);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		return builder.build();
	}

	public class ViewHolder{
		public TextView manufacturerText;
		public TextView modelText;
		public TextView serialText;
		public TextView statusText;
		public TextView progressText;
		public ImageView thumbnail;
		public ProgressBar progressBar;
		public TextView updateButton;
		public TextView viewButton;
		public LinearLayout viewButtonZone;
		public ImageView cloudIcon;
		public Switch recordingSwitch;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		final app.device.CameraDevice entry = devices.get(position);

		ViewHolder holder = null;

		// A row is inflated only when there is no view to reuse. Its child views are stored as the
		// tag, so later calls skip findViewById.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_3rd_party_device_cloud_element, null);

			holder.manufacturerText = (TextView)convertView.findViewById(R.id.manufacturer);
			holder.modelText = (TextView)convertView.findViewById(R.id.model);
			holder.serialText = (TextView)convertView.findViewById(R.id.serialNumber);

			holder.thumbnail = (ImageView)convertView.findViewById(R.id.devicePicture);

			holder.progressText = (TextView)convertView.findViewById(R.id.progress);
			holder.statusText = (TextView)convertView.findViewById(R.id.tapToInstall);
			holder.updateButton = (TextView) convertView.findViewById(R.id.update);
			holder.viewButton = (TextView) convertView.findViewById(R.id.view);
			holder.viewButtonZone = (LinearLayout) convertView.findViewById(R.id.viewButtonTouchZone);
			holder.cloudIcon = (ImageView)convertView.findViewById(R.id.cloudImageView2);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			holder.recordingSwitch = (Switch) convertView.findViewById(R.id.toggle);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The update button always calls startFirmwareInstall, so the adapter needs activity to be
		// an ActivityIPCameraDiscovery.
		holder.updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityIPCameraDiscovery)activity).startFirmwareInstall(entry);
			}
		});

		final ThirdPartyDeviceAdapter adaptor = this;

		// All account devices are checked on each click, so every device whose model equals this
		// entry's longSerial is toggled.
		holder.cloudIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
					final CameraDevice device = AccountManager.instance.devices.get(i);
					if (device.model.equals(entry.longSerial)) {
						AnalyticsLogger.logButtonClick("device_list_cloud_b");
						
						String deviceId = device.deviceId;
						// deviceId must contain a dot. The part before the first dot is the serial
						// and the rest is the channel, e.g. ABC.2 gives ABC and 2.
						final String serialNumber = deviceId.substring(0, deviceId.indexOf("."));
						final String channel = deviceId.substring(deviceId.indexOf(".") + 1, deviceId.length());

						// audioEnabled serves as the recording state. Turning recording off asks
						// for confirmation and goes ahead only on result 0; turning it on starts
						// at once.
						if (device.audioEnabled) {
							activity.showDialogWithListener(AppUtils.getLocalizedString(activity, R.string.disable_cloud_recording),AppUtils.getLocalizedString(activity,R.string.will_stop_events_recorded), 24,
									new PopupDialogFragment.DialogCallback() {
										@Override
										public void onShown() {

										}

										@Override
										public void onResult(int result) {
											if (result == 0){
												startCloudToggle(adaptor, v, device, serialNumber, channel, false);
											}
										}
									}
							);
						}

						else {
							startCloudToggle(adaptor, v,device, serialNumber, channel, true);
						}
					}
				}
			}
		});

		// Enlarges the cloud icon's touch area within its root view.
		AppUtils.expandTouchArea(holder.cloudIcon.getRootView(), holder.cloudIcon,75);
		// Hidden by default and shown below only for a matched, cloudEligible entry, so a reused
		// view does not keep an earlier row's icon.
		holder.cloudIcon.setVisibility(View.GONE);

		// The entry's icon is shown first, and a matching cloud device then replaces it with its
		// thumbnail.
		ImageLoaderHolder.getImageLoader().displayImage(entry.iconUrl, holder.thumbnail, buildImageOptions());

		for (int i = 0; i < AccountManager.instance.devices.size(); i++){
			CameraDevice cloudDevice = AccountManager.instance.devices.get(i);
			if (cloudDevice.model.equals(entry.longSerial) && entry.cloudEligible){
				holder.cloudIcon.setVisibility(View.VISIBLE);
				String thumbUrl = null;
				// With no stored thumbnail, a capture is requested on a background thread and
				// sessionExpired is set. thumbUrl stays null, so the image loader shows the
				// nocamera placeholder in the meantime.
				if (cloudDevice.lastThumbnail == null || cloudDevice.lastThumbnail.isEmpty()){
					AccountManager.instance.sessionExpired = true;
					new ThumbnailCaptureThread(this, cloudDevice).start();
				}else {
					thumbUrl = (cloudDevice.serverAddress + "/getthumb/" + cloudDevice.deviceId + "/" + cloudDevice.lastThumbnail + "/" + AccountManager.instance.authToken);
				}
				ImageLoaderHolder.getImageLoader().displayImage(thumbUrl, holder.thumbnail,buildImageOptions());
				if (cloudDevice.audioEnabled){
					holder.cloudIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
				}else {
					holder.cloudIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.cloud_grey));
				}
			}
		}

		if(mode==0){
			holder.manufacturerText.setText(entry.manufacturer);
			holder.manufacturerText.setTypeface(titleTypeface);
			holder.modelText.setText(entry.model2);
			if (entry.model2.equals("")&&!entry.name.equals("")){
				holder.modelText.setText(entry.name.trim());
			}
			holder.modelText.setTypeface(titleTypeface);
			holder.serialText.setText(AppUtils.getLocalizedString(activity,R.string.serial_no)+": "+entry.shortSerial);
			holder.serialText.setTypeface(bodyTypeface);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.updateButton.setVisibility(View.GONE);
			holder.progressBar.setMax(100);
			holder.statusText.setTypeface(bodyTypeface);
			holder.viewButton.setTypeface(bodyTypeface);

			boolean atLeastEdison;

			// retryCount3 holds the install state: 0 means not installed, 100 means installed, and
			// any other value is a progress percentage for the bar, whose maximum is 100.
			switch(entry.retryCount3){
				case 0:
					// not installed
					if (entry.selected){
						holder.statusText.setText(AppUtils.getLocalizedString(activity,R.string.tap_to_install));
						holder.statusText.setTextColor(activity.getResources().getColor(R.color.pelvilor_orange));
					}else {
						holder.statusText.setText(AppUtils.getLocalizedString(activity,R.string.unsupported));
						holder.statusText.setTextColor(activity.getResources().getColor(R.color.black));
					}
					holder.statusText.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.viewButton.setVisibility(View.GONE);
					holder.viewButtonZone.setVisibility(View.GONE);
					break;
				case 100:
					// display view button
					holder.statusText.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);

					// Compares the installed firmware with the version in lastSeen, which is
					// app_version from the reply. Example: installed 2.1.5 build7 gives parts 2,
					// 1, 5, and lastSeen 2.1.4-beta gives required 2, 1, 4. lastSeen must hold at
					// least three numeric dot-separated parts before any dash, or parsing throws.
					if (entry.installedVersion != null){
						String[] fwSplit;
						if (entry.installedVersion.contains(" ")){
							fwSplit = entry.installedVersion.split(" ")[0].split("\\.");
						}else {
							fwSplit = entry.installedVersion.split("\\.");
						}

						String[] availSplit = entry.lastSeen.split("-")[0].split("\\.");
						int requiredMajor = Integer.parseInt(availSplit[0]);
						int requiredMinor = Integer.parseInt(availSplit[1]);
						int requiredPoint = Integer.parseInt(availSplit[2]);

						atLeastEdison = AppUtils.isVersionAtLeast(requiredMajor, requiredMinor, requiredPoint, fwSplit);

						// When isVersionAtLeast accepts the installed version, the row offers view
						// and reinstall; otherwise it offers update only and hides view.
						if (atLeastEdison){
							holder.statusText.setText(AppUtils.getLocalizedString(activity,R.string.installed));
							holder.viewButton.setVisibility(View.VISIBLE);
							holder.viewButtonZone.setVisibility(View.VISIBLE);
							holder.updateButton.setVisibility(View.VISIBLE);
							holder.updateButton.setText(AppUtils.getLocalizedString(activity,R.string.reinstall));
						}else {
							holder.statusText.setText(AppUtils.getLocalizedString(activity,R.string.update_available));
							holder.updateButton.setVisibility(View.VISIBLE);
							holder.updateButton.setText(AppUtils.getLocalizedString(activity,R.string.update));
							holder.viewButton.setVisibility(View.GONE);
							holder.viewButtonZone.setVisibility(View.GONE);
						}
					}else {
						// With no known installed version, the row is treated as installed and
						// viewable, with no update button.
						holder.statusText.setText(AppUtils.getLocalizedString(activity,R.string.installed));
						holder.viewButton.setVisibility(View.VISIBLE);
						holder.viewButtonZone.setVisibility(View.VISIBLE);
					}

					holder.statusText.setTextColor(Color.parseColor("#a1ba3a"));
					holder.viewButtonZone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each matched cloud device becomes the activity's current device.
							// Then the user-selection screen (with redirect) and the stream screen
							// are started.
							for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
								CameraDevice device = AccountManager.instance.devices.get(i);
								if (device.model.equals(entry.longSerial)) {
									activity.currentDevice = device;
									Intent intent1 = new Intent(activity, ActivitySelectUser.class);
									activity.startActivityWithRedirect(intent1, true);
									Intent intent2 = new Intent(activity, ActivityCoverFlowStream.class);
									activity.startActivity(intent2);
								}
							}
						}
					});
					break;
				default:
					holder.statusText.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressText.setText(entry.serverName);
					// The bar shows retryCount3 itself, e.g. 40 fills 40 of 100, with serverName
					// as the caption.
					holder.progressBar.setProgress(entry.retryCount3);
					holder.viewButton.setVisibility(View.GONE);
					holder.viewButtonZone.setVisibility(View.GONE);
			}
		}else if(mode==1){
			holder.manufacturerText.setText(entry.deviceName);
			holder.manufacturerText.setTypeface(titleTypeface);
			holder.serialText.setText(AppUtils.getLocalizedString(activity,R.string.serial_no)+" "+entry.shortSerial);
			holder.serialText.setTypeface(bodyTypeface);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.statusText.setTypeface(bodyTypeface);
			holder.viewButton.setVisibility(View.GONE);

			holder.cloudIcon.setVisibility(View.GONE);

			if (entry.cloudEligible){
				holder.recordingSwitch.setVisibility(View.VISIBLE);
				holder.recordingSwitch.setFocusable(false);
				holder.statusText.setVisibility(View.GONE);
			}else {
				holder.recordingSwitch.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(AppUtils.getLocalizedString(activity,R.string.not_installed));
				holder.statusText.setTextColor(Color.BLACK);
			}

			// The listener is removed before setChecked so that restoring this entry's state on a
			// reused switch does not write into the previous entry's checked flag.
			holder.recordingSwitch.setOnCheckedChangeListener(null);
			if (entry.checked){
				holder.recordingSwitch.setChecked(true);
			}else {
				holder.recordingSwitch.setChecked(false);
			}

			holder.recordingSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					entry.checked = isChecked;
				}
			});
		}

		return convertView;
	}

	public static void startCloudToggle(ThirdPartyDeviceAdapter adapter, View v, CameraDevice device, String serial, String channel, boolean enable){
		// Runs the toggle on its own thread; v is the cloud icon that is redrawn when the toggle
		// ends.
		CloudRecordingToggleThread toggle = new CloudRecordingToggleThread(adapter, serial, channel, enable, device,v);
		toggle.start();
	}
}
