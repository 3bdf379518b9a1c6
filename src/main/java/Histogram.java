/**
 * Counts how many pixels of a row-major gray-level array take each value 0 to 255, dropping values
 * outside that range, and can divide each count by height times width to give fractions.
 */
public final class Histogram {	
	private int binCount = 256;// pixel values 0~255
	private int[] histogram;
    private int pixelCount;
	public Histogram(int[][] img){
		computeHistogram(img);
		 pixelCount=img.length*img[0].length;
	}

	public final int[] getHistogram(){
		return histogram;
	}
	
	private void computeHistogram(int img[][]){
		histogram = new int[binCount];
		int height = img.length;
		int width = img[0].length;
		int pixel;
		for(int y=0; y<height; y++){
		    for(int x=0; x<width; x++){
		    	pixel = img[y][x];	    	
		    	// Out-of-range values are still counted in pixelCount, so the normalized values
		    	// then sum to less than 1.
		    	if(pixel >= 0 && pixel < binCount){
		    		histogram[pixel]++;
		    	}
		    }
		}
	}
	public final double[] getNormalizedHistogram()
	{
		double [] ret=new double[histogram.length];
		for(int i=0;i<histogram.length;i++)
			ret[i]=(double)histogram[i]/pixelCount;
		return ret;
	}		
}
