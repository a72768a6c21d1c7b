/*
 * Turns PTZ commands into camera requests. Each command first checks for a full account, queues a
 * "ptz" settings event, then sends requestPtz off the main thread and handles the result on the
 * main thread. Step commands ("ptz_*") grey out the pressed button and share two PtzRequestState
 * flags between the subscribe, response and error callbacks. Start commands ("ptzstart_*") set the
 * moving flag that the mode switch reads. Each subscription goes into threadProvider, so disposing
 * that composite cancels any request still pending.
 */
package app.ptz;

import app.account.CameraDevice;
import app.cache.events.CapturedTask;
import app.device.control.ChannelStatusCallbacks;
import app.playback.callbacks.MultiTask;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.stream.MetadataUploader;
import app.util.AppUtils;

import crashlytics.CrashlyticsHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class PtzPresenter implements PtzCommands
{
	public final CompositeDisposable threadProvider;
	public final CameraDevice requestFactory;
	public final PtzBaseController controller;
	public final MetadataUploader deviceStore;
	/**
	 * True after a start command and false after any step command, stop included.
	 */
	public boolean moving = false;
	/**
	 * Set through attachView. Several paths cast it to PtzControlsView, so it must be one before
	 * commands are sent.
	 */
	public ErrorListener view;

	public PtzPresenter(CompositeDisposable threadProvider, PtzBaseController controller, CameraDevice requestFactory, MetadataUploader deviceStore)
	{
		this.controller = controller;
		this.requestFactory = requestFactory;
		this.threadProvider = threadProvider;
		this.deviceStore = deviceStore;
	}

	@Override
	public void attachView(ErrorListener view)
	{
		this.view = view;
	}

	@Override
	public void moveRight()
	{
		this.sendPtzCommand("ptz_right");
	}

	@Override
	public void zoomOut()
	{
		this.sendPtzCommand("ptz_out");
	}
	@Override
	public void zoomIn()
	{
		this.sendPtzCommand("ptz_in");
	}
	@Override
	public void moveUp()
	{
		this.sendPtzCommand("ptz_up");
	}
	@Override
	public void moveDown()
	{
		this.sendPtzCommand("ptz_down");
	}
	@Override
	public void moveLeft()
	{
		this.sendPtzCommand("ptz_left");
	}

	@Override
	public void startZoomOut()
	{
		this.sendPtzStartCommand("ptzstart_out");
	}
	@Override
	public void startZoomIn()
	{
		this.sendPtzStartCommand("ptzstart_in");
	}
	@Override
	public void startUp()
	{
		this.sendPtzStartCommand("ptzstart_up");
	}
	@Override
	public void startDown()
	{
		this.sendPtzStartCommand("ptzstart_down");
	}
	@Override
	public void startLeft()
	{
		this.sendPtzStartCommand("ptzstart_left");
	}
	@Override
	public void startRight()
	{
		this.sendPtzStartCommand("ptzstart_right");
	}
	@Override
	public void stop()
	{
		// Sent as a step command, which also clears moving, before the icons are reset.
		this.sendPtzCommand("ptz_stop");
		((PtzControlsView)view).resetIcons();
	}

	@Override
	public boolean isMoving()
	{
		return this.moving;
	}
	public final void sendPtzCommand(String action)
	{
        // Accounts that are not full only get the demo-account dialog; nothing is queued or sent.
        if (!((AccountInfo) ServiceLocator.getAccount()).isFullAccount()) {
            AppUtils.showDemoAccountDialog(((PtzControlsView) this.view).host);
        } else {
           MetadataUploader event=this.deviceStore;
           JSONObject object = new JSONObject();
           try {
               object.put("action", action);
           } catch (JSONException e) {
               // a string value under a fixed key is always accepted
           }
           // The settings event is queued before the request, whatever its outcome.
           event.queueEvent(event.eventBuilder.settingsEvent("ptz", object), true);
            // Fresh flags for each command, shared by the subscribe consumer, the response
            // consumer and the error handler of this one request.
            PtzRequestState ptzRequestState = new PtzRequestState();
            PtzPresenter.PtzRequestState ptzRequestState2 = new PtzPresenter.PtzRequestState();
            this.moving = false;
            this.threadProvider.add(this.controller.requestPtz(action, this.requestFactory).toFuture().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new PtzMoveSuccessConsumer(this, action, ptzRequestState, ptzRequestState2)).subscribe(new PtzResponseConsumer(this, ptzRequestState, ptzRequestState2, action), new CapturedTask(this, ptzRequestState, ptzRequestState2, action), Functions.EMPTY_ACTION));
        }
	}

	public final void sendPtzStartCommand(String action)
	{
		if (!((AccountInfo) ServiceLocator.getAccount()).isFullAccount()) {
			AppUtils.showDemoAccountDialog(((PtzControlsView) this.view).host);
		} else {
			MetadataUploader event=this.deviceStore;
			JSONObject object = new JSONObject();
			try {
				object.put("action", action);
			} catch (JSONException e) {
				// a string value under a fixed key is always accepted
			}
			event.queueEvent(event.eventBuilder.settingsEvent("ptz", object), true);
			// Each start method passes a "ptzstart_" action, so from them this is always true.
			this.moving = !action.equals("ptz_stop");
			this.threadProvider.add(this.controller.requestPtz(action, this.requestFactory).toFuture().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new ChannelStatusCallbacks(this, action, 11)).subscribe(new CrashlyticsHandler(this, 11), new MultiTask(this, action, 13), Functions.EMPTY_ACTION));
		}
	}

	/**
	 * A flag shared between the callbacks of one request. It is volatile because those callbacks
	 * can be created and run on different threads. The private constructor means only PtzPresenter
	 * creates them.
	 */
	public class PtzRequestState
	{
		public volatile boolean active = false;

		private PtzRequestState()
		{
		}
	}
}
