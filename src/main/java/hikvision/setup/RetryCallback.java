package hikvision.setup;

/**
 * On success, waits 3 seconds and calls uninstallApp with the same attempt; any other response
 * goes to handleError with false.
 */
public class RetryCallback implements ResponseHandler {
	public final int attempt;
	public final HikCameraSetup recorder;

	public RetryCallback(HikCameraSetup cameraSetup, int attempt) {
		recorder = cameraSetup;
		this.attempt = attempt;
	}

	@Override
	public void onResponse(String response) {
		boolean verbose = HikCameraSetup.verbose;
		if (HikCameraSetup.isSuccessResponse(recorder, response)) {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				boolean verboseLog = HikCameraSetup.verbose;
				e.toString();
			}
			HikCameraSetup.uninstallApp(recorder, attempt);
			return;
		}
		recorder.handleError(response, false);
	}
}
