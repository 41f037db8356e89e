package melleRo;

/**
 * Represents the response from the control connection.
 *
 */
public class ControlResponse
{

    /**
     * Public fields, both null until set; this class does no parsing itself.
     */
    public String str = null;
    public String code = null;

}
