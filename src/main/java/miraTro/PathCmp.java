package miraTro;

/**
 * Both branches use case-sensitive String.compareTo, so paths order the same way on every
 * platform.
 */
public class PathCmp {

    /**
     * PathCmp.compare() is like the regular
     * java.lang.String.compareTo() method.
     *
     * @param s1 is the first path name (a String).
     * @param s2 is the second path name (a String).
     * @return integer value as follows:
     *         negative -- s1 < s2
     *         zero     -- s1 == s2
     *         positive -- s1 > s2
     */
    public static int compare(String s1, String s2) {
        if( opSysInfo.getIsWindows() ) {
            return s1.compareTo(s2);
        }

        return s1.compareTo(s2);
    }

    /**
     * True exactly when compare returns zero.
     */
    public static boolean equals(String s1, String s2) {
        if( PathCmp.compare(s1, s2) == 0 ) {
            return true;
        }
        return false;
    }

    private static OpSysInfo opSysInfo = new OpSysInfo();
}

/* vim: set shiftwidth=4 tabstop=4 hls is ic wrapscan: */
