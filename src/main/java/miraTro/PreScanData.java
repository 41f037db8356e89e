package miraTro;

/**
 * Plain holder for a line count and the longest record length.
 */
public class PreScanData {
    public int lineCnt ;
    public int maxRecLen;
}

/* vim: set shiftwidth=4 tabstop=4 hls is ic wrapscan: */
