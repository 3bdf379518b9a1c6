final class DetectorTask implements Runnable{
	private final PlateDetectionScreen detector;
    
	DetectorTask(PlateDetectionScreen detector) {
		this.detector=detector;
	}
     
	//the run method will be called when the thread is started
	public void run() {
		detector.binarize(detector.getSourceImage());
		detector.computeColumnBounds();
        detector.computeRowBounds();
        detector.segmentCharacters();
        detector.loadTemplates();
        detector.recognizeDigits();
	}
}
