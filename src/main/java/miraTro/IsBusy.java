package miraTro;

/**
 * Declares no fields or methods, so it carries no state.
 */
public class IsBusy  {
} //end class
