// Stand-in for the Easytrieve parser: it keeps the source table and an error queue but checks no syntax.
package pelmeLor;

import java.util.ArrayList;
import java.util.List;

public class EztParser
{
    public EztSource psrce = new EztSource();
    public EztErrorQueue errq = new EztErrorQueue();

    /**
     * Takes the lines as the source table and empties the error queue.
     */
    public void parse(List<String> lines)
    {
        psrce.source_table.clear();
        psrce.source_table.addAll(lines);
        errq.clear();
    }

    public static class EztSource
    {
        public ArrayList<String> source_table = new ArrayList<String>();
    }

    /**
     * Messages by severity: 12 error, 04 warning, 00 note. Each is kept as an ErrorLine whose text
     * starts with *error*, *warning* or *mnote*, followed by a comma and the two digit severity.
     */
    public static class EztErrorQueue
    {
        public int error_count12;
        public int error_count04;
        public int error_count00;
        public ArrayList<ErrorLine> errors = new ArrayList<ErrorLine>();

        public void clear()
        {
            error_count12 = 0;
            error_count04 = 0;
            error_count00 = 0;
            errors.clear();
        }
    }
}
