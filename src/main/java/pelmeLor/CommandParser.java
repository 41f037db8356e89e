package pelmeLor;

import java.util.ArrayList;

public class CommandParser {
  private Logger _outLog;
  
  private AppContext _appContext;
  
  public CommandParser(AppContext appContext) {
    _appContext = appContext;
    
    PelmeLor controller = _appContext.getControl();
    
    _outLog = controller.getOutLog();
  }
  
  // return true if character is a string descriptor
  public boolean testStringDescriptor(char cc) {
    // check if the character matches 'C'/'c', 'T'/'t' or 'X'/'x'
    
    if ((cc == 'c') || (cc == 'C') || (cc == 't') || (cc == 'T') || (cc == 'x') || (cc == 'X')) {
      return true;
    }

    return false;
  }
  /*-------------------------  getArguments  -------------------------------------------*/

  /**
   * Parse the string arguments
   * 
   * @param args      String value for the arguments
   * @param searchStr The search string
   * @param opts      The options
   */
  public void getArguments(String args, ArrayList<SearchStr> searchStr, ArrayList<String> opts) {    
    // Splits args on whitespace. Text in matching double or single quotes becomes one search
    // string, spaces included. NEXT, PREV, ALL, FIRST and LAST (any case) go to opts, and other
    // words become search strings. Example: c'abc' next gives "abc" with desc 'c', and opts
    // ["next"].
    int ii = 0;
    int jj = 0;
    
    int argsLen = args.length();
    if (argsLen < 1) {
      // Empty args leaves both lists unchanged.
      return;
    }

    String strArg = null;
    char strDesc = 0;

    while (jj < argsLen) {
      while ((jj < argsLen) && Character.isWhitespace(args.charAt(jj))) {
        ++jj;
      }

      if (jj == argsLen) {
        break;
      }
      
      char cc = args.charAt(jj);

      if (cc == '"') {
        // check for a second quote
        ii = args.indexOf('\"', jj + 1);
        if (ii > -1) {
          _outLog.println(new StringBuilder("----> found second double quote=").append(jj).toString());
          strArg = args.substring(jj + 1, ii);
          SearchStr tmp = new SearchStr(strArg);
          searchStr.add(tmp);
          jj = ii + 1;
          // A descriptor seen just before the opening quote is attached to this string, then
          // cleared.
          if (strDesc != 0) {
            tmp.desc = strDesc;
            strDesc = 0;
          }
        }
        else {
          // An unclosed quote of either kind ends parsing; the rest of args is ignored.
          break;
        }
      }
      else if (cc == '\'') {
        // check for a second quote
        ii = args.indexOf('\'', jj + 1);
        if (ii > -1) {
          _outLog.println(new StringBuilder("----> found second single quote=").append(jj).toString());
          strArg = args.substring(jj + 1, ii);
          SearchStr tmp = new SearchStr(strArg);
          searchStr.add(tmp);
          jj = ii + 1;
          if (strDesc != 0) {
            tmp.desc = strDesc;
            strDesc = 0;
          }
        }
        else {
          break;
        }
      }
      else {
        _outLog.println(new StringBuilder("----> else cond jj=").append(jj).toString());
        
        // check for a string descriptor
        if (testStringDescriptor(cc)) {
          // check for a quote before or after the string descriptor

          if ((jj + 1) < argsLen) {
            // C, T or X directly before a quote is held for the quoted string that follows.
            if ((args.charAt(jj + 1) == '"') || (args.charAt(jj + 1) == '\'')) {
              strDesc = args.charAt(jj++);
              continue;
            }
          }
          // C, T or X directly after a closing quote applies to the string just added.
          if ((jj - 1) > 0) {
            if ((args.charAt(jj - 1) == '"') || (args.charAt(jj - 1) == '\'')) {
              SearchStr ss = searchStr.get(searchStr.size() - 1);
              ss.desc = args.charAt(jj++);
              strDesc = 0;
              continue;
            }
          }

        }

        // if neither of the previous are true, find a space, then set next element to jj
        // no quotes are provided
        ii = jj;
        // Unquoted words run to the next whitespace, so quotes inside them are kept as text.
        while ((jj < argsLen) && !Character.isWhitespace(args.charAt(jj))) {
          ++jj;
        }

        strArg = args.substring(ii, jj);
        if ((strArg.compareToIgnoreCase("NEXT") == 0)
            || (strArg.compareToIgnoreCase("PREV") == 0)
            || (strArg.compareToIgnoreCase("ALL") == 0)
            || (strArg.compareToIgnoreCase("FIRST") == 0)
            || (strArg.compareToIgnoreCase("LAST") == 0)) {
          opts.add(strArg);
        }
        else {
          searchStr.add(new SearchStr(strArg));
        }
      }
    }
  }
}
