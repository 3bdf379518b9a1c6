final class DetectorTask implements Runnable{
	private final PlateDetectionScreen detector;
    
	DetectorTask(PlateDetectionScreen detector) {
		this.detector=detector;
	}
     
	//the run method will be called when the thread is started
	public void run() {
		detector.binarize(PlateDetectionScreen.getSourceImage(detector));
		detector.computeColumnBounds();
        detector.computeRowBounds();
        PlateDetectionScreen.segmentCharacters(detector);
        detector.loadTemplates();
        detector.recognizeDigits();
	}
}
