package teldaTor;

/**
 * May be thrown by methods where NOT finding data guaranteed to work on TeldaTor data structure is EXCEPTIONALLY exceptional,
 * i.e. data MUST be around to get rest of stuff done.  It may be used by idiomits like:
 *     assert<NoData>: This must not happen
 */
public class ParamNotFoundError extends Error{
    /**
     * Extends Error, so it is unchecked and not caught by catch (Exception).
     */
    public ParamNotFoundError(){}
    public ParamNotFoundError(String what){
        super(what);
    }
}
