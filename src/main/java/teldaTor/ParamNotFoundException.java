/*
 * Exception for an expected name that was not found; each constructor puts the class name in front
 * of its message and can add a file name.
 */
package teldaTor;

/**
 * Thrown when an expected name is not found.
 *
 */
public class ParamNotFoundException extends ParamException{
    public ParamNotFoundException() {
        super("ParamNotFoundException!");
    }
    public ParamNotFoundException(String what) {
        super("ParamNotFoundException: "+what);
    }
    public ParamNotFoundException(String what, String filename) {
        super("ParamNotFoundException: "+"In file "+filename+": "+what);
    }
    
}
