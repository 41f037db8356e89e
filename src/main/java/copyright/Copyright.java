package copyright;

public class Copyright {
	public static String transiom = "(c) Copyright Example Software, Inc. 2015, 2020.\nAll rights reserved - Property of Example Software, Inc.";
	/**
	 * The leading newline puts this notice on its own line when appended after another string.
	 */
	public static String ibm      = "\n(c) Copyright Sample Corporation 2015, 2020.\nAll Rights Reserved. Licensed Material - Property of Sample Corporation.";
	public static String eclipse  = "Built on Eclipse\nVersion: 4.6.3\n"
	                + "Build id: 20170314-1500\n"
	                + "(c) Copyright Eclipse contributors and others 2000, 2017.  "
	                + "All rights reserved.";
}
