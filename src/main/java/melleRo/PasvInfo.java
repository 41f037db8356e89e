/*
 * Plain holder for a host and a port, both kept as strings.
 */
package melleRo;

public class PasvInfo
{
    public String host = null;
    public String port = null;
}
