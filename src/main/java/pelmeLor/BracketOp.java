/*
 * Records one opening bracket or quote with its offset in the text and the character that closes
 * it. The static helpers map an opening character to its closer and test a closing bracket against
 * the newest entry of a deque used as a stack.
 */
package pelmeLor;

import java.util.ArrayDeque;

public class BracketOp
{
/*---------------------------------------------------------
    public BracketOp(char oc, int openOff_)
 ---------------------------------------------------------*/
    public BracketOp(char oc, int openOff_)
    {
        openChar = oc;
        openOff  = openOff_;
        closeOff = 0;
        // closeChar is derived from openChar here; if openChar is changed later, setCloseChar must
        // be called again to keep the two in step.
        setCloseChar();
    }

/*---------------------------------------------------------
    public void setCloseChar()
 ---------------------------------------------------------*/
    public void setCloseChar()
    {
        closeChar = getCloseChar(openChar);
    }

/*---------------------------------------------------------
    public static int getCloseChar(int cval)
 ---------------------------------------------------------*/
    public static int getCloseChar(int cval)
    {
        // Returns 0 for any character that is not a bracket or quote and -1 for a closing bracket,
        // so '(' gives ')', '"' gives '"', ']' gives -1 and 'a' gives 0.
        int closeChar = 0;
        switch(cval)
        {
        case '(':
            closeChar = ')';
            break;
        case '[':
            closeChar = ']';
            break;
        case '{':
            closeChar = '}';
            break;
        case '"':
            closeChar = '"';
            break;
        case '\'':
            closeChar = '\'';
            break;
        // the invalid close chars
        case ')':
        case ']':
        case '}':
            closeChar = -1;
            break;
        }
        return closeChar;
    }

/*---------------------------------------------------------
    public static boolean checkBalanced(ArrayDeque<BracketOp> que, int cval)
 ---------------------------------------------------------*/
    public static boolean checkBalanced(ArrayDeque<BracketOp> que, int cval)
    {
        // The tail of the deque is taken as the newest opening entry and is only inspected, not
        // removed; an empty deque returns false.
        BracketOp prevOp = que.peekLast();
        boolean rval = false;
        if ( prevOp != null )
        {
            // Only the three closing brackets can match; any other value, quotes included, returns
            // false, even when the newest entry is that same quote.
            switch(cval)
            {
            case ')':
                if ( prevOp.openChar == '(' )
                {
                    rval = true;
                }
                break;
            case ']':
                if ( prevOp.openChar == '[' )
                {
                    rval = true;
                }
                break;
            case '}':
                if ( prevOp.openChar == '{' )
                {
                    rval = true;
                }
                break;
            }
        }
        return rval;
    }

/*---------------------------------------------------------
    public String toString()
 ---------------------------------------------------------*/
    @Override
    public String toString()
    {
        // The fields are ints, so characters print as code numbers, for example openChar=40 for
        // '('.
        return new StringBuilder("openChar=").append(openChar).append("  ").
               append("closeChar=").append(closeChar).append("  ").
               append("openOff=").append(openOff).toString();
    }

////////////////////////////////////////////////////////////////
//                     MEMBER VARIABLES
////////////////////////////////////////////////////////////////
    /** The open bracket char e.g. '(' */
    public int openChar;
    /** The balancing close bracket char e.g. ')' */
    public int closeChar;
    /** The open bracket char offset in text file */
    public int openOff;
    /** The close bracket char offset in text file */
    public int closeOff;
}
