// Stand-in for the Easytrieve parser: it keeps the source table and an error queue and checks one rule
// only, that every quoted literal ends on its line (comments and continued lines excepted).
package pelmeLor;

import java.util.ArrayList;
import java.util.List;

public class EztParser
{
    public EztSource psrce = new EztSource();
    public EztErrorQueue errq = new EztErrorQueue();

    /**
     * Takes the lines as the source table, empties the error queue and queues a severity 12 error,
     * on line ii + 1, for each line ii with an odd number of quotes. A doubled quote inside a
     * literal counts twice, so it keeps the count even. Comment lines (first non-blank '*') and
     * lines that end with a continuation mark ('+' or '-') are not checked.
     */
    public void parse(List<String> lines)
    {
        psrce.source_table.clear();
        psrce.source_table.addAll(lines);
        errq.clear();
        for (int ii = 0; ii < lines.size(); ii++)
        {
            String line = lines.get(ii).strip();
            if (line.startsWith("*") || line.endsWith("+") || line.endsWith("-"))
            {
                continue;
            }
            if (line.chars().filter(c -> c == '\'').count() % 2 != 0)
            {
                errq.errors.add(new ErrorLine("*error*,12 literal not terminated: closing quote missing", ii + 1, ""));
                errq.error_count12++;
            }
        }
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
