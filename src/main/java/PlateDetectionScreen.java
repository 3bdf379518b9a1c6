/*
 * Reads a string of digits from an image by binarizing it, finding the text band and the gaps
 * between characters, cutting the characters out and matching each against templates with a
 * shifted correlation. The constructor records the return screen and shift range and starts a
 * DetectorTask thread; the static getSourceImage and segmentCharacters give that task access. The
 * methods share state through fields and depend on order: binarize fills binaryMap and
 * resultImage, computeColumnBounds needs binaryMap, computeRowBounds needs columnBounds,
 * segmentCharacters needs both bounds and resultImage, and recognizeDigits needs charImages plus
 * the templates from loadTemplates.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlateDetectionScreen extends Form implements CommandListener{
	private Displayable previousScreen;
    private Image sourceImage;
    private Image resultImage;
    /**
     * Up to 30 cropped character images in left-to-right order; unused slots stay null.
     */
    private Image charImages[];
    private Form infoForm;
    /**
     * Parallel to templateNames: indexes 0 to 9 hold the digits, 10 holds '-' and 11 holds '#'.
     */
    private Image[] templateImages;
    private String[] templateNames;
    private Image currentTemplate;
    /**
     * Range of x and y shifts tried by correlate; all zero in fast mode, giving a single unshifted
     * comparison.
     */
    private int minX;
	private int maxX;
    private int minY;
    private int maxY;
    private Date startTime;
	private Date endTime;

	/**
	 * Share of all pixels, darkest levels first, that binarize marks as foreground.
	 */
	private static double threshold=0.3;
	/**
	 * A line whose share of marked pixels is below this value counts as a gap around the band or
	 * between characters.
	 */
	private static double gapRatio=0.1;
	private static boolean simpleOpenMap=false;
    /**
     * Indexed [x][y]; 1 marks a foreground pixel, 0 background.
     */
    private byte[][] binaryMap;
    /**
     * Two row indexes, top and bottom, of the band kept by computeColumnBounds.
     */
    private int[] columnBounds;
    /**
     * Ascending x positions starting at 0 and ending at width-1; each neighbouring pair bounds one
     * candidate character.
     */
    private int[] rowBounds;

    private Command backCommand;
    private Command okCommand;

    public PlateDetectionScreen(Image sourceImage,  String title, Displayable sourceScreen, boolean fastDetect){
        super("Detecting, please wait... ");	    
        this.backCommand= new Command("Back", Command.BACK, 1);
	    this.okCommand=new Command("Ok", Command.OK, 3);

	    this.previousScreen = sourceScreen;
	    this.sourceImage =  sourceImage;
	    
	    startTime = new Date();
	    // With fastDetect false, correlate tries shifts from -10 to 10 in steps of 2 on each axis,
	    // 121 alignments per template instead of one.
	    if (fastDetect==true)
        {	
        	this.minX=0;
            this.maxX=0;
            this.minY=0;
            this.maxY=0;
        }
        else
        {
        	this.minX=-10;
    	    this.maxX=10;
            this.minY=-10;
            this.maxY=10;
        }
	    
	    infoForm = new Form("INFO");
	    infoForm.addCommand(this.okCommand);
	    infoForm.setCommandListener(this);
	    
	    // Started last so the task sees every field set above.
	    new Thread( new DetectorTask( this)).start();
        
    }
    public final void loadTemplates()
    {
    	// loads the templates for the digits 0-9 plus '-' and '#'
    	this.templateImages=new Image[12];
    	this.templateNames=new String[12];
    	try
        {    		
            // Templates come from /train/0.png to /train/9.png plus "-" and "#"; a failed load
            // ends the try and leaves the later slots null.
            for (int i=0; i<=9; i++)
            {    
                this.templateNames[i]=i+".png";
                this.templateImages[i]=Image.createImage("/train/"+i+".png");
            }
            this.templateNames[10]="-.png";
            this.templateNames[11]="#.png";
            this.templateImages[10]=Image.createImage("/train/-.png");
            this.templateImages[11]=Image.createImage("/train/#.png");
        }
        catch(Exception exception){
        
        }

    }
    private static Image scaleImage(Image srcImage, int destWidth, int destHeight) {
    	// nearest-neighbour resize, drawing one clipped pixel at a time
        int srcWidth = srcImage.getWidth();
        int srcHeight = srcImage.getHeight();
        
        Image destImage = Image.createImage(destWidth, destHeight);
        Graphics g = destImage.getGraphics();
        
        for (int y = 0; y < destHeight; y++) {
            for (int x = 0; x < destWidth; x++) {            	  
            	// Clipping to one pixel and offsetting the source puts source pixel
            	// (x*srcWidth/destWidth, y*srcHeight/destHeight) at (x, y); scaling 12 wide to 24,
            	// x=5 maps to source column 2, drawn at 5-2=3.
            	g.setClip(x, y, 1, 1);
            	g.drawImage(srcImage, x - (x * srcWidth / destWidth),  y - (y * srcHeight / destHeight), 
            			Graphics.LEFT | Graphics.TOP);
            }
        }
        
        // Returns an immutable copy of the mutable drawing buffer.
        destImage=Image.createImage(destImage);    
        return destImage;
    }
    
    
    public final void recognizeDigits()
    {
    	StringBuffer plateString=new StringBuffer();
    	plateString.append("");
    	
		// All 30 slots are visited; the title gains one dot per slot as progress, and empty slots
		// are skipped after that update.
		for (int charIndex = 0; charIndex < 30; charIndex++)  
		{
			infoForm.deleteAll();
			String hint="Detecting, please wait";
			for (int k=0;k<charIndex;k++)
				hint=hint+".";
			infoForm.setTitle(hint);
	        J2MEPlateRecognition.display.setCurrent(infoForm);
			if (this.charImages[charIndex]==null)
				continue;
			// Candidates are resized to 24 by 48; correlate reads the candidate with the
			// template's dimensions, so templates must not be larger.
			Image rImage=scaleImage(this.charImages[charIndex], 24, 48);
			int maxCorr =0;  
			// The default index 11, '#', stays when no template scores above 0.
			int digit = 11;
	        for (int i = 0; i < this.templateImages.length; i++)   
	        {
	        	this.currentTemplate = this.templateImages[i];
	        	int[][]grayForm1 = PlateDetectionScreen.toGrayscale(this.currentTemplate);
	        	int[][]grayForm2 = PlateDetectionScreen.toGrayscale(rImage);
	        	// calculate the correlation between the KeyImage and the Candidate Image                        		
	        	int imgCorr = correlate(grayForm1, grayForm2);
	        	// try the next image if the correlation is not larger than the MaxCorrelation
	        	if (imgCorr <= maxCorr)  
	        	{
	        		continue;
	        	}
	            else  
	            {
	            	// Strict greater-than keeps the earliest template on ties.
	            	digit =  i;
	            	maxCorr = imgCorr;
	            }
	        }
	        // The first character of the file name is the symbol, so "7.png" gives '7'.
	        plateString.append(this.templateNames[digit].substring(0, 1));
		}
		// Fewer than five symbols counts as failure.
		if (plateString.toString().length()>=5)
		{
			infoForm.deleteAll();
			infoForm.setTitle("Detect Following Digits");
			infoForm.append(plateString.toString());
			J2MEPlateRecognition.display.setCurrent(infoForm);
			System.out.println("########## "+ plateString.toString());
		}
		else
		{
			infoForm.deleteAll();
			infoForm.setTitle("Detect Failure");
			infoForm.append("Please upload to the server and let the server detect your image.");
			J2MEPlateRecognition.display.setCurrent(infoForm);
		}
    }
   
    public final void binarize(Image image){
    	int width=image.getWidth();
		int height=image.getHeight();	
		int threshold=0;
		
		// grayForm is indexed [x][y] like binaryMap.
		int [][]grayForm=PlateDetectionScreen.toGrayscale(image);
		binaryMap=new byte[width][height]; 
		
		// histogram equalization of the gray levels
		Histogram hist=new Histogram(grayForm);
        double[] histEqualization=hist.getNormalizedHistogram();
        double[] cumulative=new double[histEqualization.length];
        // Running sum of the normalized histogram; mapping each gray level through it, times
        // levels-1 and rounded, spreads the levels out before thresholding.
        cumulative[0]=histEqualization[0];
        for (int i=1; i<histEqualization.length; i++)
        	cumulative[i]=cumulative[i-1]+histEqualization[i];
        int levels=cumulative.length;
        int formWidth=grayForm.length;
        int formHeight=grayForm[0].length;
        int[][]histForm=new int[formWidth][formHeight];
        for (int i=0; i<formWidth; i++)
        	for (int j=0; j<formHeight; j++)
        		histForm[i][j]=(int)((levels-1)*cumulative[grayForm[i][j]]+0.5);

        Histogram hist2=new Histogram(histForm);        
        int[]grayHistogram=hist2.getHistogram();
        
        // take the darkest gray levels until they cover the threshold share of the pixels
        int sum=0;
        // Darkest levels are added while the running count is below the limit, so threshold ends
        // at the last level added; for 100 by 40 pixels the limit is 1200, and if level 10 holds
        // 800 pixels and level 30 holds 600, both are taken, sum 1400, threshold 30.
        int limit=(int)(width*height*PlateDetectionScreen.threshold);
        for (int i=0; i<256; i++)
        {
        	if (grayHistogram[i]!=0 && sum<limit)
        	{
        		sum=sum+grayHistogram[i];
        		threshold=i;
        	}
        }
        double ratio=(double)sum/(width*height);
        // With that example the ratio is 0.35, below 0.8, so threshold becomes 31 and the test
        // below marks every level up to 30.
        if (ratio < PlateDetectionScreen.threshold+0.5)
        	threshold=threshold+1;

        for (int i = 0; i < width; i++){
      	    for (int j = 0; j < height; j++){
      	    	// Marked pixels become 0xFF, so resultImage shows the foreground white on black.
      	    	if (histForm[i][j] < threshold){
      	    		// dark pixels turn white and are marked in the map
      	    		histForm[i][j]=0xFF;
      	    		binaryMap[i][j]=0x1;
      	    	}
      	    	else {
      	    		histForm[i][j]=0x0;
      	    		binaryMap[i][j]=0x0;
      	    	}
      	    } 
        }

        int[] pixels=new int[width*height];
	    for (int i = 0; i < width; i++)
	    	for (int j = 0; j < height; j++)
	    	{   	    	
	    	    // The alpha byte is filled too, but createRGBImage with processAlpha false ignores
	    	    // it.
	    	    pixels[i+j*width]=(histForm[i][j] << 24)|(histForm[i][j] << 16)|(histForm[i][j]<< 8)|histForm[i][j];
		    }
	    resultImage=Image.createRGBImage(pixels, width, height, false);
    }
    /**
     * Scans rows: for each y it takes the share of marked pixels, records transitions between gap
     * rows and text rows, then keeps the widest span. Example: height 40 with gaps in rows 0-9 and
     * 30-39 records 0, 9 and 30, then 39 is appended; spans of 9, 21 and 9 give columnBounds [9,
     * 30].
     */
    public final void computeColumnBounds()
    {
		int width=this.binaryMap.length;
		int height=this.binaryMap[0].length;	
		
		int boundsCount = 0;
		int mapRange[] = new int[height];
		int startNum=-1;
		
		// record where the share of marked pixels per line crosses the gap ratio
		for (int i = 0; i < height; i++)
		{
			int buffer=0;
			for (int j = 0; j < width; j++)
				buffer=buffer+binaryMap[j][i];
			double ratio=(double)buffer/width;
			// startNum is the previous row index while that row was a gap and -1 otherwise, so
			// this branch records the last gap row before text and the next records the first gap
			// row after text, or row 0.
			if ( (startNum!=-1) && (ratio >= PlateDetectionScreen.gapRatio))
			{
				mapRange[boundsCount] = startNum;
				boundsCount++;
			}
			else if ( (startNum==-1) && (ratio<PlateDetectionScreen.gapRatio))
			{
				mapRange[boundsCount] = i;
				boundsCount++;
			}
			if (ratio < PlateDetectionScreen.gapRatio)
				startNum=i;
			else
				startNum=-1;
		}
		// The last row closes the final span.
		mapRange[boundsCount]=height-1;
		columnBounds=new int[2];
		// With no transition the whole height is kept; with one, the span from 0 to it.
		if (boundsCount==0)
		{
			columnBounds[0]=0;
			columnBounds[1]=height-1;
			return;
		}
		else if (boundsCount==1)
		{
			columnBounds[0]=0;
			columnBounds[1]=mapRange[0];
			return;
		}
		// keep the widest band
		int widthCount=mapRange[0];
		int widthMaxIndex=-1;
		for (int i=0;i<boundsCount;i++)
		{
			if ((mapRange[i+1]-mapRange[i])>widthCount)
			{
				widthMaxIndex=i;
				widthCount=mapRange[i+1]-mapRange[i];
			}
		}
		if (widthMaxIndex==-1)
			columnBounds[0]=0;
		else
			columnBounds[0]=mapRange[widthMaxIndex];
		columnBounds[1]=mapRange[widthMaxIndex+1];	
    }
    /**
     * Same gap scan along x, counting only rows inside columnBounds so the share is taken over the
     * band's height; every boundary goes into rowBounds, not just the widest span.
     */
    public final void computeRowBounds()
    {
    	int height = columnBounds[1]-columnBounds[0]+1;
    	int width=this.binaryMap.length;
 
		int boundsCount = 0;
		int mapRange[] = new int[width];
		int startNum=-1;
		
		for (int i = 0; i < width; i++)
		{			
			int buffer=0;
			for (int j = columnBounds[0]; j <=columnBounds[1]; j++)
			{
				buffer=buffer+binaryMap[i][j];		
			}
			double ratio=(double)buffer/height;

			if ( (startNum!=-1) && (ratio >= PlateDetectionScreen.gapRatio))
			{
				mapRange[boundsCount] = startNum;
				boundsCount++;
			}
			else if ( (startNum==-1) && (ratio < PlateDetectionScreen.gapRatio))
			{
				mapRange[boundsCount] = i;
				boundsCount++;
			}
			if (ratio < PlateDetectionScreen.gapRatio)
				startNum=i;
			else
				startNum=-1;
		}
		// Two extra slots hold 0 and width-1 so every slice has both edges.
		rowBounds = new int[boundsCount+2];
		rowBounds[0] = 0;
		for (int i = 0; i < boundsCount; i++)
			rowBounds[i+1] = mapRange[i];			
		rowBounds[boundsCount+1] = width-1;
    }
   
	
	/**
	 * Both commands return to the screen passed to the constructor.
	 */
	public void commandAction(Command command, Displayable displayable){
	    if( command == backCommand){
	        J2MEPlateRecognition.display.setCurrent( previousScreen);
	    }
	    else if(command == okCommand){
	        J2MEPlateRecognition.display.setCurrent( previousScreen);
	    }
	}
	
	// brute force the correlation by shifting the image
    private int correlate( int[][] form1, int[][] form2)
    {  
    	// Returns the highest getCorrCoeff score over all shifts, at least 0; both arrays are read
    	// with the template's size m by n.
    	int m = form1.length;
		int n = form1[0].length;
        
		int maxCorr = 0;
		// try every shift within the configured range in steps of 2
		// and keep the best correlation
		for (int i = this.minX; i <=maxX; i=i+2){
			for (int j = this.minY; j <=maxY; j=j+2){
				
				// obtain the overlapping core area
				int row=m-Math.abs(i);
				int col=n-Math.abs(j);
				
				// Each overlap is m-|i| by n-|j|; a shift of (4, -2) on a 24 by 48 template
				// compares 20 by 46 cells.
				int subForm1[][] = new int[row][col];
			 	int subForm2[][] = new int[row][col];
			 	
			 	// Per axis, a positive shift offsets the template and a negative one offsets the
			 	// candidate.
			 	if (i>=0 && j>=0)
			 	{	for (int k=0;k<row;k++)
			 	  	 for (int l=0;l<col;l++)
			 	  	 {
			 	  		subForm1[k][l]=form1[k+i][l+j];			 	  		 
			 	  		subForm2[k][l]=form2[k][l];
			 	  	 }
			 	}
			 	else if ( i<0 && j<0)
			 	{	for (int k=0;k<row;k++)
				  	 for (int l=0;l<col;l++)
				  	 {				  		 
				  		subForm1[k][l]=form1[k][l];
				  		subForm2[k][l]=form2[k-i][l-j];
				  	 }
			 	}
			 	else if ( i>=0 && j<0)
			 	{
			 		for (int k=0;k<row;k++)
				  	 for (int l=0;l<col;l++)
				  	 {				  		 
				  		subForm1[k][l]=form1[k+i][l];				  		 
				  		subForm2[k][l]=form2[k][l-j];
				  	 }
			 	}
			 	else if ( i<0 && j>=0)
			 	{	for (int k=0;k<row;k++)
				  	 for (int l=0;l<col;l++)
				  	 {				  		 
				  		subForm1[k][l]=form1[k][l+j];				  		 
				  		subForm2[k][l]=form2[k-i][l];
				  	 }    	 	
			 	}

			 	// calculate the normalized correlation coefficient
			 	int corr = getCorrCoeff(subForm1, subForm2);
			 	if (maxCorr < corr)
			 		maxCorr = corr;
			}	
		}
		// Overwritten on every call, so it marks the end of the latest comparison.
		endTime=new Date();

		return maxCorr;
    }
    /**
     * transform the color Image to 8-bit grey level,
     * which ranging from 0..255. Then could be used for
     * template matching.
     */
    private static int[][] toGrayscale(Image image){
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int[] rgbBuffer = new int[imageWidth*imageHeight];
  		image.getRGB(rgbBuffer, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[][] result = new int[imageWidth][imageHeight];
		for (int x = 0; x < imageWidth; ++x){
			for (int y = 0; y < imageHeight; ++y){
				int rgb = rgbBuffer[imageWidth*y+x];
				int r = (rgb>>16)&0xFF;
				int g = (rgb>>8)&0xFF;
				int b = rgb&0xFF;
				// Integer weights per thousand keep the result in 0..255; pure red 255 gives 76.
				int gray = 299*r + 587*g + 114*b;
				gray /=1000; // weighted luminance
				
				result[x][y] = gray;
			}
		}
		return result;
    }

	
	/**
	 * Builds the floor square root bit by bit: each sum equals (root+bitPair)^2 - root^2, so
	 * subtracting it keeps val as the remainder; isqrt(20000) is 141.
	 */
	private static int isqrt(int val) {
		int root = 0;
		int shift = 15;   // Loop will run once for each bit pair.
		int bitPair = 0x8000; 
		// Bit pair starts with second from top.
		while (shift >=0) {
			// Loop for each bit pair in val.
			int sum = (root << 1) + bitPair << shift--;
			if (val >= sum) {
				//check for bit set in current position.
				root += bitPair;
				val -= sum;
			} // end if
			bitPair >>= 1;    //Move down to next bit.
		}   // end while
		return root;
    } // end isqrt
    
    
    /**
     * calculate the correlation coefficient of the 2 forms in
     * integer arithmetic, scaled by 100:
     * <p>
     *             sigma(X*Y) - N*avg(X)*avg(Y)
     *    r = ------------------------------------------------------------
     *         sqrt(sigma(X*X) - N*avg(X)^2) * sqrt(sigma(Y*Y) - N*avg(Y)^2) / 100
     *
     * negative values are returned as 0.
     */
    private int getCorrCoeff( int[][] form1, int[][] form2){
        int r = 0;
        int m = form2.length;
		int n = form2[0].length;

		// In order: sum of X*Y, sum of Y, sum of Y*Y, sum of X and sum of X*X, with X the template
		// and Y the candidate.
		int[] sums=new int[5];			
		for (int i=0;i<m;i++)
		 for (int j=0;j<n;j++)
		 {
			sums[0]=sums[0]+form2[i][j]*form1[i][j];
			sums[1]=sums[1]+form2[i][j];
			sums[2]=sums[2]+form2[i][j]*form2[i][j];
			sums[3]=sums[3]+form1[i][j];
			sums[4]=sums[4]+form1[i][j]*form1[i][j];
		 }
		int sigma=sums[0];
		int denominator1 = form1.length*form1[0].length;
		int denominator2 = form2.length*form2[0].length;
		int avgX=sums[3]/denominator1;
		int avgY=sums[1]/denominator2;
		// Averages are truncated integers. Example: X and Y both {0, 200} give avg 100, xx = yy =
		// isqrt(20000) = 141, numerator 40000 - 20000 = 20000, divisor 141*141/100 = 198, r = 101,
		// about 100 for identical forms.
		int xx = isqrt(sums[4] - denominator1 * avgX * avgX);
		int yy = isqrt(sums[2] - denominator2 * avgY * avgY);
		r = sigma - denominator1 * avgY * avgX;
		denominator1 = yy*xx/100;
		// When either form is flat, or xx*yy is under 100, the divisor is 0 and the score is 0.
		if (denominator1==0)
			r=0;
		else
		{
			r = r/denominator1;
			if (r<0)
				r=0;
		}

		return r; 
    }

	static Image getSourceImage( PlateDetectionScreen detector){ 
		return detector.sourceImage; 
	}
	/**
	 * Cuts each slice between neighbouring rowBounds, over the band starting at columnBounds[0],
	 * out of resultImage and keeps up to 30 that look like characters; without resultImage it only
	 * allocates empty slots.
	 */
	static void segmentCharacters( PlateDetectionScreen detector){
        double ratio = 0.1;
        int count = 0;
        detector.charImages = new Image[30];
        if (detector.resultImage!=null){
        int height = detector.columnBounds[1] - detector.columnBounds[0];       
		for (int i = 0; i < detector.rowBounds.length - 1; i++)
		{
			int width =  detector.rowBounds[i+1] - detector.rowBounds[i];

			int startx = detector.rowBounds[i];
			int starty = detector.columnBounds[0];
			boolean possible=false;
			// A slice needs width at least 6 and marked pixels covering at least 10 percent of its
			// area; a 10 by 21 slice needs 21.
			int minBlack =(int)(width*height*ratio);
			int totalBlack = 0;
			for (int k = 0; k < width ; k++){
				for (int j = 0; j < height; j++){
					if (detector.binaryMap[startx+k][starty+ j]== 1)
						totalBlack++;
				}
			}
 
			if ( width<6 || (totalBlack==0) || totalBlack < minBlack)
				possible = false;
			else{
				possible=true;
			}
			if (possible==true){  
				// Slices past the thirtieth are only reported on the console.
				if (count<30)
				{
				    detector.charImages[count] = Image.createImage(
						detector.resultImage,
						startx, starty, width, height,
						Sprite.TRANS_NONE);
				    count++;
				}
				else
					System.out.println("Too much possible chars > 30");
			}
		}
        }
	}

	

}
