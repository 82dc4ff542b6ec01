package test.thresholder;

import org.eclipse.swt.graphics.RGB;

/**
 * Thresholding operator.
 * 
 */
public class ThresholdOperator {
    
    public static final int OPERATOR_MIN = 0;
    
    public static final int OPERATOR_MAX = 1;

    public static final int OPERATOR_INCLUSIVE = 3;
    
    public static final int OPERATOR_EXCLUSIVE = 4;
    
    public static final int MODE_COPY = 0;
    
    public static final int MODE_BW = 1;
	
	/**
	 * Every channel must pass the test; there is no per-channel blend. An unknown operator is
	 * treated as inclusive.
	 */
	private static boolean check(RGB input, RGB min, RGB max, int operator) {
	    
	    switch(operator) {
	    case OPERATOR_INCLUSIVE:
	    default:
	        if(	input.red >= min.red && input.green >= min.green && input.blue >= min.blue &&
	            input.red <= max.red && input.green <= max.green && input.blue <= max.blue)
	            return true;
	        else return false;
	    case OPERATOR_EXCLUSIVE:
	        // Matches pixels that are at or below the minimum on all channels, or at or above the
	        // maximum on all channels; the bounds themselves count as matches.
	        if(	input.red <= min.red && input.green <= min.green && input.blue <= min.blue ||
	            input.red >= max.red && input.green >= max.green && input.blue >= max.blue)
	            return true;
	        else return false;
	    case OPERATOR_MIN:
	        if(	input.red <= min.red && input.green <= min.green && input.blue <= min.blue)
	            return true;
	        else return false;
	    case OPERATOR_MAX:
	        if(	input.red >= max.red && input.green >= max.green && input.blue >= max.blue)
	            return true;
	        else return false;
	    }
	}
	
	/**
	 * Creates a thresholded image from an input image. 
	 * 
	 * @param input Input image
	 * @param min Lower bound of the range
	 * @param max Upper bound of the range
	 * @param operator One of the OPERATOR_ constants
	 * @param mode One of the MODE_ constants
	 * @return Thresholded pixels, one per input pixel
	 */
	
	public static RGB[] createThreshold(RGB[] input, RGB min, RGB max, int operator, int mode) {
	    
	    // Produces one output entry per input pixel in the same order, and an empty input gives an
	    // empty output.
	    RGB[]  output = new RGB[input.length];
	    
	    // These shared white and black instances go into many slots, and copy mode stores the
	    // input objects themselves, so changing one entry changes others.
	    RGB white = new RGB(255, 255, 255);
	    RGB black = new RGB(0, 0, 0);
	    
	    for(int i=0; i<input.length; i++) {
	        if(check(input[i], min, max, operator)) {
	            if(mode == MODE_COPY)
	                output[i] = input[i];
	            else
	                output[i] = white;
	        } else {
	            output[i] = black;
	        }
	    }
	    
	    return output;
	    
	}
	

}
