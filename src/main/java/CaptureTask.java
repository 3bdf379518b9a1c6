final class CaptureTask implements Runnable {
    private final CameraForm camera;
      
	CaptureTask(CameraForm camera) {
		this.camera = camera;
	}
      
	//the run method will be called when the thread is started
	public void run() {
		CameraForm.captureSnapshot(camera);
	}
}
