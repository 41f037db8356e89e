/*
 * Checks that a text value is a calendar date written in one of the fixed mask layouts, either
 * SHORT (two-digit year) or LONG (century plus year). The constructor checks the type and mask
 * once through validateArgs and keeps the result, and validate returns that result at once
 * whenever it is not null. Otherwise validate checks the length and separators against the mask,
 * requires the digits to parse as an unsigned integer, splits month, day, century and year by mask
 * position, and checks month and day against the month lengths. isInteger and procDropSign set the
 * integer and integer_sign fields that validate reads right after calling them.
 */
package validation;

import miraTro.Guilog;

import treeData.PrgSecData;

public class ValDateValue extends Validation {

        /**
         * SHORT or LONG, compared without regard to case.
         */
        private String type;
        /**
         * Mask text; after a successful check in validateArgs it holds the table's upper-case
         * spelling, which validate reads position by position.
         */
        private String smask;
        /**
         * Written by isInteger: true only when the sign-stripped digits parse as an int.
         */
        private boolean integer;
        /**
         * Written by procDropSign: the leading '+' or '-', or 'a' when the value has no sign.
         */
        private char   integer_sign;
        private ErrorObj args_eo;

        /**
         * Days per month indexed 1 to 12, slot 0 unused; it is static, so every instance shares it
         * and validate rewrites the February slot on each call.
         */
        private static int[] val_days = new int[13];
        static {
            val_days[ 1] =31;
            val_days[ 2] =28;  // feb (but can be 29 in leapyear)
            val_days[ 3] =31;
            val_days[ 4] =30;
            val_days[ 5] =31;
            val_days[ 6] =30;
            val_days[ 7] =31;
            val_days[ 8] =31;
            val_days[ 9] =30;
            val_days[10] =31;
            val_days[11] =30;
            val_days[12] =31;
        }
        /**
         * Accepted layouts: each orders month, day and year, using YY for a six-digit form or CCYY
         * for an eight-digit form, with no separator or with slash, dash or period.
         */
        private static String[] valid_masks = {
            "MMDDYY",
            "MM/DD/YY",
            "MM-DD-YY",
            "MM.DD.YY",

            "MMDDCCYY",
            "MM/DD/CCYY",
            "MM-DD-CCYY",
            "MM.DD.CCYY",

            "MMYYDD",
            "MM/YY/DD",
            "MM-YY-DD",
            "MM.YY.DD",

            "MMCCYYDD",
            "MM/CCYY/DD",
            "MM-CCYY-DD",
            "MM.CCYY.DD",

            "DDMMYY",
            "DD/MM/YY",
            "DD-MM-YY",
            "DD.MM.YY",

            "DDMMCCYY",
            "DD/MM/CCYY",
            "DD-MM-CCYY",
            "DD.MM.CCYY",

            "DDYYMM",
            "DD/YY/MM",
            "DD-YY-MM",
            "DD.YY.MM",

            "DDCCYYMM",
            "DD/CCYY/MM",
            "DD-CCYY-MM",
            "DD.CCYY.MM",

            "YYMMDD",
            "YY/MM/DD",
            "YY-MM-DD",
            "YY.MM.DD",

            "CCYYMMDD",
            "CCYY/MM/DD",
            "CCYY-MM-DD",
            "CCYY.MM.DD",

            "YYDDMM",
            "YY/DD/MM",
            "YY-DD-MM",
            "YY.DD.MM",

            "CCYYDDMM",
            "CCYY/DD/MM",
            "CCYY-DD-MM",
            "CCYY.DD.MM"
        };
        public ValDateValue(String i_type, String i_mask) {
            type=i_type;
            smask=i_mask;
            integer=false;
            integer_sign='+';
            // Checking here means a bad type or mask is reported by getErrorObj and by every later
            // validate call.
            args_eo =validateArgs();
        }

        /**
         * Returns null only when the type is SHORT or LONG, the mask matches a valid_masks entry
         * ignoring case, and the mask's digit count fits the type, 6 for SHORT and 8 for LONG. For
         * example, LONG with MM/DD/YY strips to MMDDYY, length 6, so the inconsistency error is
         * returned.
         */
        public ErrorObj validateArgs() {

            ErrorObj eo=null;
            String wmask;
            boolean good_mask=false;

            // ensure type of date is short or long
            if ((!type.equalsIgnoreCase("short"))&&
                (!type.equalsIgnoreCase("long"))) {
                eo = new ErrorObj("ValDateValue", "001", "012",
                "method  prototype error, arg(0) type is not SHORT or LONG,"
                +"  arg(0)=" + type);
                return eo;
            }

            // ensure format is proper
            for (int i=0; i<valid_masks.length; i++) {
                if (smask.equalsIgnoreCase(valid_masks[i])) {
                    good_mask=true;
                    // Replaces the caller's spelling with the upper-case table entry, because
                    // validate compares mask characters against 'M', 'D', 'C' and 'Y'.
                    smask=valid_masks[i];
                    break;
                }
            }
            if (!good_mask) {
                eo = new ErrorObj("ValDateValue", "001", "012",
                "method  prototype error, date mask is invalid, arg(1)="+smask);
                return eo;
            }
            // ensure yymmdd and type is short or ccyymmdd and long
            wmask=removeInsertChars(smask);
            if (type.equalsIgnoreCase("short")&&(wmask.length()==6)) {
                return eo;
            }
            if (type.equalsIgnoreCase("long")&&(wmask.length()==8)) {
                return eo;
            }
            eo = new ErrorObj("ValDateValue", "001", "012",
                "method  prototype error, "+type+" date and mask "+smask+
                " are inconsistent.");
            return eo;
        }

        public ErrorObj getErrorObj() {
            return args_eo;
        }
        /**
         * Returns null for a valid date, else an ErrorObj; prgSecData and the three flags are not
         * used.
         */
        public ErrorObj validate(
            String istring, PrgSecData prgSecData,
            boolean keyLis, boolean modLis, boolean focLis) {
            Guilog.out_println("ValDateValue: entered istring="+istring);

            // return error if arguments build time is in error
            if (args_eo!=null) return args_eo;

            ErrorObj eo=null;
            String wstring;
            String wmask;
            Integer date_cc, date_yy;

            // ensure string length is proper
            if (istring.length()!=smask.length()) {
                eo=new ErrorObj("ValDateValue", "003", "012",
                      "date does not match "+smask+" format.");
                return eo;
            }

            // ensure other (non-mask) data match
            // ie. if dash in mask and in string they must match
            wmask=removeInsertChars(smask);
            // Only masks with separators need this; each separator position in the input must hold
            // the same character as the mask, so dashes fail against a slash mask.
            if (wmask.length()!=smask.length()) {
                for (int i=0; i<smask.length(); i++) {
                    if ((smask.charAt(i)=='/')||
                        (smask.charAt(i)=='-')||
                        (smask.charAt(i)=='.')) {
                        if (istring.charAt(i)!=smask.charAt(i)) {
                                eo=new ErrorObj("ValDateValue", "003", "012",
                                      "date does not match "+smask+" format.");
                                return eo;
                        }
                    }
                }
            }

            // unless slash, dash or period, must be numeric
            wstring=removeInsertChars(istring);
            // isInteger trims, records any leading sign and turns signs into zeros; requiring
            // integer_sign 'a' rejects signed input, and the length check rejects input that
            // trimming shortened.
            wstring=isInteger(wstring);
            if ((integer)&&(integer_sign=='a')&&(wstring.length()==wmask.length())) ;
            else {
                    eo = new ErrorObj("ValDateValue", "002", "012","value must be numeric.");
                    return eo;
            }

            String mm="";
            String dd="";
            String yy="";
            String cc="";
            // Each field collects, in order, the input characters at the positions where the mask
            // holds its letter; a SHORT mask has no C, so cc stays empty until set below.
            for (int i=0; i<istring.length(); i++) {
                if (smask.charAt(i)=='M') mm+=istring.charAt(i);
                if (smask.charAt(i)=='D') dd+=istring.charAt(i);
                if (smask.charAt(i)=='C') cc+=istring.charAt(i);
                if (smask.charAt(i)=='Y') yy+=istring.charAt(i);
            }
            // The century is chosen by string comparison of the two year digits: 71 to 99 give 19,
            // while 00 to 70 give 20, so 70 means 2070.
            if (type.equalsIgnoreCase("short")) {
                cc="20";
                if (yy.compareTo("70")>0) cc="19";
            }
            String ccyy=cc+yy;
            ccyy+=mm;
            ccyy+=dd;
            date_cc=Integer.valueOf(cc);
            date_yy=Integer.valueOf(yy);
            Integer date_mm=Integer.valueOf(mm);
            Integer date_dd=Integer.valueOf(dd);

            // leapyear contains rule concerning 4th and 400th, etc
            int ccyyyy=date_cc.intValue()*100+date_yy.intValue();
            // Each line rounds the year down to a multiple of 4, 100 or 400 by integer division;
            // equality with the year means it divides evenly. For 1900, leap and leap1 equal 1900
            // but leap4 is 1600, so February keeps 28 days; for 2000, leap4 equals 2000 and
            // February gets 29.
            int leap=        ccyyyy/   4;  leap=leap   *   4;
            int leap1=       ccyyyy/ 100;  leap1=leap1 * 100;
            int leap4=       ccyyyy/ 400;  leap4=leap4 * 400;

            // Reset first because the array is shared and an earlier call may have left 29.
            val_days[2]=28;
            if (((leap==ccyyyy)&&(leap1!=ccyyyy))||(leap4==ccyyyy))
                val_days[2]=29;

            // ensure month is between 1 and 12
            if ((date_mm.intValue()<1)||
                (date_mm.intValue()>12)) {
                            eo=new ErrorObj("ValDateValue", "004", "012",
                                  "invalid month value="+mm);
                            return eo;
            }
            // ensure days is between 1 and value of days for month
            if ((date_dd.intValue()>val_days[date_mm.intValue()])||
                (date_dd.intValue()<1)) {
                            eo=new ErrorObj("ValDateValue", "005", "012",
                                  "invalid days value="+dd);
                            return eo;
            }

            return eo;
        }
        // remove dash, period and slash
        public String removeInsertChars(String istring) {
            // Strips every slash, dash and period anywhere in the string.
            String wstring=istring;
            wstring=wstring.replace("/","");
            wstring=wstring.replace("-","");
            wstring=wstring.replace(".","");
            return wstring;
        }

        /**
         * Check if string is number (Integer).
         * Sets integer to true only if it contains a valid number.
         * @param input String to evaluate
         * @return trimmed input <code>String</code>; when it begins with
         * '+' or '-', those signs are replaced by '0'.
         */
        public String isInteger(String input) {
            // Reset so that empty or non-numeric input leaves integer false.
            integer=false;
            input=input.trim();
            if (input.length()>0) {
                input=procDropSign(input);
                try {
                    Integer.parseInt(input);
                    integer=true;
                } catch (NumberFormatException nfe) {;}
            }
            return input;
        }
        /**
         * Replaces '+' and '-' with '0' when the input String begins with
         * a sign and records that sign in integer_sign ('a' when unsigned).
         * @param s String to process
         * @return String with the signs replaced by '0'
         */
        public String procDropSign (String s) {
            // Only the first character decides the sign, but once it is a sign, every plus and
            // minus in the string becomes 0.
            char c1=s.charAt(0);
            if (c1=='+'||c1=='-') {
                s=s.replace('-','0');
                s=s.replace('+','0');
                integer_sign=c1;
            } else integer_sign='a';
            return s;
        }

  public String toString() { return null;}
}
