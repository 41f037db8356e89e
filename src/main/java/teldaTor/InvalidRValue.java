package teldaTor;

/**
 * Thrown when a valid name is found but corresponding intreptation as a right-side value 
 * has failed, i.e. data type name does not hold right-side inretrptation such as int data
 * being found to intreptate a color value. 
 *
 */
public class InvalidRValue extends ParamException{
    /**
     * The message always starts with the fixed prefix; the three-argument form adds the file name
     * and line number.
     */
    public InvalidRValue(String what){
        super("InvalidRValue Excpetion: "+what);
    }
    public InvalidRValue(String what, int ln, String filename){
        super("InvalidRValue Excpetion: "+"In file "+filename+": "+"On line number "+ln+": "+what);
    }
    
}
