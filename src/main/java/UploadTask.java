final class UploadTask implements Runnable{
	private final UploadForm upload;
    
	UploadTask(UploadForm upload) {
		this.upload=upload;
	}
     
	//the run method will be called when the thread is started
	public void run() {
			upload.getInfoForm().deleteAll();
    		upload.getInfoForm().append("Uploading, please wait... \n");
	        J2MEPlateRecognition.display.setCurrent(upload.getInfoForm());
		    upload.postImage(upload.getImageData(),upload.url);
	}
}
