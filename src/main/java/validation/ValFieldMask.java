/*
 * Validates a picture mask and derives its digit counts, edit length and a replacement output
 * picture. validateMask strips surrounding quotes and rebuilds the class table with the caller's
 * decimal, separator and currency characters. It then runs three passes: one over a leading
 * floating run and the minus signs, one that rejects later floating insert characters, and a main
 * pass. The main pass expands repeat counts such as 9(5), accumulates slot, edit and integer
 * counts, and ORs every character's class into WFLAGX. From WFLAGX it picks a generator: numeric
 * input pictures get a grouped Z picture, edit pictures get a 9/V9 or X picture, and alpha input
 * pictures keep their text. An error ends the call with a code in er_msg; otherwise the results
 * land in static fields of ValMaskFlags.
 */
package validation;

import GarmeZa.EztParams;

/**
 * Checks a picture mask and derives its digit counts and its output picture. The character table
 * is static and only the constructor builds it; validateMask builds it afresh on every call.
 * Results also pass through static fields, so every call shares that state.
 */
public class ValFieldMask {
	
	// character class table for the picture characters
	static int [] wslidetb;
	/**
	 * Class bits, combined per character in wslidetb. Tests take the form X == (X | BIT), which
	 * holds only when every bit of BIT is set in X. WFLAGX doubles as the running OR of all
	 * classes seen in the main pass and is reset to zero there.
	 */
	static int  WFLAGX   = 0000;        // NONE (X'0000')
	static int  WIPICX   = 128;         // IPIC (X'0080')
	static int  WEPICX   = 64;          // EPIC (X'0040')
	static int  WALPHX   = 32;          // ALPHA(X'0020')
	static int  WNUMRX   = 16;          // NUMBR(X'0010')
	static int  WINSRT   = 8;           // INSRT(X'0008')
	static int  WSLOTC   = 0004;        // SLOTC(X'0004')
	static int  WSPECX   = 0002;        // SPECX(X'0002')
	static int  WFLOAT   = 0001;        // FLOAT(X'0001')

	/**
	 * Characters above this code get class 0 at every table lookup, instead of indexing past the
	 * 256-entry arrays.
	 */
	static int  WINT255  =  255;
     
    static int  WBITEST  =  0000;
    /**
     * Turns to 'Y' once a '9' is seen in the main pass; a later 'Z' then fails with error07B.
     */
    static char WNINES  = 'N';           // First flag for "9" <> "Z" check
    /**
     * Compared against 0x01, not '1'. The '1' set at the start of a call never equals 0x01, so a
     * sign is added only after one of the later assignments of 0x01.
     */
    static char WFSIGN  = '1';           // OUTPUT picture starts with "S"
    static char WNSIGN  = '0';           // IF  picture starts with "#"
	/**
	 * Counted only in the first pass, over the characters after the leading run except the last
	 * one; it is subtracted from gpr1 and sets flg4.
	 */
	static int  WSMASK  =     0;         // number of minus ('-') signs 
	/**
	 * One less than the mask length when a leading '#' is skipped; the main pass walks this many
	 * characters and rejects more than 30.
	 */
	static int  BUFDLNI =     0;         // length of input buffer
    /**
     * Start index of the picture proper: 1 after a skipped leading '#', else 0.
     */
    static int  WBUFADRI =    0;
    
    /**
     * Class of each mask character, indexed by its position in i_mask, so RE and R6 address the
     * same character.
     */
    static int [] WAREAX;
    static String WAREAZ = "";          // new output PIC
    static String  WOUTMASK  = "";      // new output PIC

    /**
     * Shared scratch registers. In the main pass R6 and RE index the current character and R1
     * counts the characters left. R2 counts digit slots, RB the edit length and RF the integer
     * digits, while R5 holds the start of a pending repeat count.
     */
    static int R0 = 0000, R1 = 0000, R2 = 0000, R3 = 0000;
    static int R4 = 0000, R5 = 0000, R6 = 0000, R7 = 0000;
    static int R8 = 0000, R9 = 0000, RA = 0000, RB = 0000;
    static int RC = 0000, RD = 0000, RE = 0000, RF = 0000;
    
    static char quote ='\'';
    

	/**
	 * Builds both static arrays anew, which discards entries an earlier call changed for its
	 * decimal, separator or currency character. Characters not listed keep class 0, which the main
	 * pass rejects with error07a. 'A', 'G' and 'X' are alpha slots and '9' a numeric slot. 'Z',
	 * '*', '+' and '-' are floating slots, and '0', 'B', '/', ',', ':' and space are insertions.
	 */
	public ValFieldMask(){
		super();
		WAREAX = new int [256];
		wslidetb = new int [256];
		wslidetb['A'] = (WALPHX + WIPICX + WSLOTC);
		wslidetb['B'] = (WEPICX + WINSRT);
		wslidetb['G'] = (WALPHX + WIPICX + WSLOTC);
		wslidetb['P'] = (WNUMRX + WIPICX        );
		wslidetb['S'] = (WNUMRX + WIPICX        );
		wslidetb['V'] = (WNUMRX + WIPICX + WSPECX);
		wslidetb['X'] = (WALPHX + WIPICX + WSLOTC);
		
		wslidetb[0x30] = (WEPICX + WINSRT       );
		wslidetb[0x39] = (WNUMRX + WIPICX + WSLOTC);
		wslidetb[0x2f] = (WEPICX + WINSRT       );        // '/' INSRT
		wslidetb[0x2c] = (WEPICX + WINSRT + WNUMRX);      // ',' INSRT
		wslidetb[0x40] = (WEPICX + WINSRT + WNUMRX);      // '@' INSRT
		wslidetb['+']  = (WEPICX + WINSRT + WSLOTC + WFLOAT + WNUMRX ); // "+" FLOAT INSRT
		wslidetb['-']  = (WEPICX + WINSRT + WSLOTC + WFLOAT + WNUMRX ); // "-" FLOAT INSRT
		wslidetb['C']  = (WEPICX + WINSRT       + WNUMRX); // 'CR'    INSRT
		wslidetb['D']  = (WEPICX + WINSRT       + WNUMRX); // 'DB'    INSRT
		wslidetb['R']  = (WEPICX + WINSRT       + WNUMRX); // 'CR'    INSRT
		wslidetb['Z']  = (WEPICX + WSLOTC        + WNUMRX + WFLOAT); // "Z" FLOAT
		wslidetb['*']  = (WEPICX + WINSRT + WSLOTC + WNUMRX + WFLOAT);// '*'
		wslidetb[':']  = (WEPICX + WINSRT);      			// ':' INSRT
		wslidetb[0x20] = (WEPICX + WINSRT);      			// ' ' INSRT
	}

	/**
	 * Works on shared static state, so the table, registers and ValMaskFlags results belong to the
	 * latest call. i_fun selects variants by exact string: anything but APIC clears the initial
	 * sign flag and skips a leading '#'. APICI calls and '#' pictures get no generated numeric
	 * picture, and APICE keeps the input text as the edit-picture output. The same i_mflags object
	 * is returned; a set er_msg means failure.
	 */
	public static ValMaskFlags validateMask(String i_fun, String i_mask, EztParams i_ezparams, ValMaskFlags i_mflags) { 
		String method_name = "ValidationEmask";		
		
		if (0 == i_mask.length()) {
			i_mflags.er_msg = "error01a";
			return i_mflags;
		}

		// A quoted mask loses its first and last character, whatever the last one is.
		if (i_mask.charAt(0) == quote && i_mask.length() > 1) {
			i_mask = i_mask.substring(1, i_mask.length() - 1);
		}
		i_mflags.initMaskFlags();

		// Run only for its effect on the static arrays; the instance itself is discarded.
		new ValFieldMask();                     // table from its defaults
		// decimal point, separator and currency sign of the current parameters
		wslidetb[i_ezparams.DECICHR] = (WEPICX + WINSRT + WSPECX + WNUMRX);
		if (i_ezparams.DECICHR == ',') {
			// With ',' as decimal character, '@' also becomes a decimal character.
			wslidetb[0x40] = (WEPICX + WINSRT + WSPECX + WNUMRX);
		}
		wslidetb[i_ezparams.DECIFLT] = (WEPICX + WINSRT + WNUMRX);
		wslidetb[i_ezparams.MONEYCHR] = (WEPICX + WINSRT + WSLOTC + WFLOAT + WNUMRX);
    
		// Resets the per-call state, so a '9' or minus count from an earlier mask cannot leak into
		// this one.
		ValFieldMask.WNINES   = 'N';           // First flag for "9" <> "Z" check
		ValFieldMask.WFSIGN   = '1';                 
		ValFieldMask.WNSIGN   = '0';
		ValFieldMask.WSMASK   =   0;
		R6 = 0000;
		WBUFADRI = 0000;
    
		//---------- START check for "DR" ------------
		if (i_mask.length() > 1) {        // picture ends with "DR"
		    R1 = i_mask.length() - 2;
		    // e.g. '99DR' stops here with error4 before any other check.
		    if (i_mask.charAt(R1) == 'D' && i_mask.charAt(R1+1)=='R') {
				i_mflags.er_msg = "error4";
				return i_mflags;
			}
		}
		//---------- END check for "DR" ------------

		BUFDLNI = i_mask.length();
		if (!i_fun.equals("APIC")) {
			ValFieldMask.WFSIGN = 0x00;
			// A leading '#' shortens the walked length by one, moves the start to index 1 and
			// later suppresses the generated numeric picture.
			if (i_mask.charAt(R6) == '#') {
				R1 = i_mask.length() - 1;
				BUFDLNI = R1;
				R6 += 1;
				WBUFADRI = R6;
				ValFieldMask.WNSIGN = 0x01;
			}
		}

		char LFLOATC = '0';
		int LFLOATI = 0x0030;
		int LFLOATN = 0;
	    boolean i_detec1a  = false;
	    boolean i_detecx3  = false;
	    boolean i_detecy3  = false;
	    boolean i_detect3  = false;
    
	    boolean i_picloop  = false;
	    boolean i_piclop0  = false;
	    boolean i_piclop1  = false;
	    boolean i_piclop2  = false;
	    boolean i_piclop3  = false;
	    boolean i_picexit  = false;
    
	    boolean i_gend000  = false;
	    boolean i_genalf0  = false;
	    boolean i_gend001  = false;
	    boolean i_genipic  = false;
    
	    boolean i_repf000  = true;
    
	    int WSVINTGR = 0000;
	    int WSVEDITL = 0000;
	    int WSVDECPT = 0000;

	    LFLOATN = 0;

	    RF = BUFDLNI;
	    // First pass: i_detec1a starts true only if the first picture character has WFLOAT, as for
	    // 'Z', '*', '+', '-' and the currency character.
	    LFLOATC = i_mask.charAt(R6);            // LFLOATC is start value
	    LFLOATI = (LFLOATC > WINT255) ? 0 : wslidetb[LFLOATC];
	    i_detec1a = true;
	    WBITEST = LFLOATI;
	    if (WBITEST != (WBITEST | WFLOAT)) i_detec1a = false;
	    boolean loop_end = false;
	    // Consumes the run of the leading character, counting it in LFLOATN, and steps over '.',
	    // ',', '@', 'B', '/' and space without counting. At the first other character it counts
	    // '-' signs from there up to, but not including, the last character, then stops. e.g.
	    // 'ZZ,ZZ9.99-' gives LFLOATN 4 and WSMASK 0.
	    while (loop_end == false) {
	        if (RF == 0) loop_end = true;
	        if (loop_end==false) {
	            if (LFLOATC == i_mask.charAt(R6) ) {
                    if (i_detec1a == true) {
	                    LFLOATN = LFLOATN +1 ;
	                    R6 += 1;
	                    RF -= 1;
	                    i_detec1a = true;
	                    loop_end = false;
	                    continue;
                    }
	            }
	            // Because the flag is set here, a first character without WFLOAT that repeats
	            // after being stepped over is still counted; e.g. 'BB9' gives LFLOATN 1.
	            i_detec1a = true;
	            if (i_mask.charAt(R6) == 0x2E ) {
	                   R6 += 1;
	                   RF -= 1;
	                   loop_end = false;
	                   continue;
	            }
	            if (i_mask.charAt(R6) == 0x2C ) {
	                   R6 += 1;
	                   RF -= 1;
	                   loop_end = false;
	                   continue;
	            }
	            if (i_mask.charAt(R6) == 0x40 ) {
	                   R6 += 1;
	                   RF -= 1;
	                   loop_end = false;
	                   continue;
	            }
	            if (i_mask.charAt(R6) == 0x42 ) {
	                   R6 += 1;
	                   RF -= 1;
	                   loop_end = false;
	                   continue;
	            }
	            if (i_mask.charAt(R6) == 0x2F ) {
	                   R6 += 1;
	                   RF -= 1;
	                   loop_end = false;
	                   continue;
	            }
                if (i_mask.charAt(R6) == 0x20 ) {
                	R6 += 1;
    		        RF -= 1;
    		        loop_end = false;
    		        continue;
	            }
	            // With at most one character left the minus count is skipped; a trailing '-' never
	            // adds to WSMASK.
	            int j = RF - 1;
	            if (j <= 0) {
	            	i_detecy3 = true;
	            	loop_end = true;
	                continue;
	            }
	            int j2 = R6;
	            for (int i = 0; i < j; i++) {
	            	if ( i_mask.charAt(j2) == '-' ) {
	        			WSMASK += 1;
	        		}
	            	j2 += 1;
	            }
	            loop_end = true;
	            i_detecy3 = true;
	            continue;
	        }
	    }
    
	    i_detect3  = true;
	    // Second pass from the first character after the run. A character other than '-' whose
	    // class has both WFLOAT and WINSRT, such as '+', '*' or the currency character, fails with
	    // error4a. 'Z', lacking WINSRT, may follow.
	    if (i_detecy3) {
	        i_detecy3 = false;
	        while (RF>0) {
	            RF -= 1;
	            if (i_mask.charAt(R6) == 0x2D ) {
	            } else {
	                LFLOATI = (i_mask.charAt(R6) > WINT255) ? 0 : wslidetb[i_mask.charAt(R6)];
	                WBITEST = LFLOATI;
	                if (WBITEST == ( LFLOATI | (WFLOAT + WINSRT) )) {
						i_mflags.er_msg = "error4a";
						return i_mflags;
	                }
	            }
	            R6 += 1;
	        }
	    }
    
	    if (i_detect3) {
	        i_picloop = true;
	        i_piclop0 = false;
	        i_piclop1 = false;
	        i_piclop2 = false;
	        i_piclop3 = false;
	        i_picexit = false;
	        if ( i_picloop) {
	            i_picloop = false;
	            // Rewinds to the picture start, since the first two passes moved R6 forward.
	            R6 = WBUFADRI;
	            R1 = BUFDLNI;
	            // The limit applies to the written mask, not the expanded count: '9(40)' is five
	            // characters and passes here.
	            if (R1 > 30) {
	                i_mflags.er_msg = "error04b";                 
					return i_mflags;
	            }
	            int  jx = 0;
	            WFLAGX = 0000;
	            while (jx<i_mask.length()) {
	            	// The whole mask is classified, including a skipped '#', so WAREAX positions
	            	// match i_mask indices.
	            	WAREAX[jx] = (i_mask.charAt(jx) > WINT255) ? 0 : wslidetb[i_mask.charAt(jx)];
	            	jx++;
	            }

	            R2 = 0000;                            // PreProc
	            // A negative RF after the pass means no decimal character was seen.
	            RF = -1;                              // PreProc
	            R5 = 0000;                            // PreProc
	            RB = 0000;                            // PreProc
	            RE = WBUFADRI;                        // PreProc
	            R1 = BUFDLNI;
	            i_piclop0 = true;
	        }

		    boolean loop_continue = false;
		    // Each step handles one character: '(' opens a repeat count for the slot before it,
		    // digits inside are checked, ')' applies the count, and anything else is classified.
		    // e.g. '9(5)V99' yields R2 7, RF 5 and RB 7.
		    while (loop_continue == false) {
		        if (1 > R1) break;                 // break if R1 < 1
		        i_piclop1 = true;
		        if (i_mask.charAt(R6) == '(') {
		            i_piclop1 = false;
		            // A nested '(' fails with error04c, a '(' before any slot with error04d.
		            if (R5 == 0) {
		            }
		            else {
		                i_mflags.er_msg = "error04c";                
						return i_mflags;
		            }
		            if (R2 > 0) {
		            }
		            else {
		                i_mflags.er_msg = "error04d";                
						return i_mflags;
		            }
		            // The slot before '(' was already counted once; it is taken back here and
		            // re-added n times at ')'.
		            R2 -= 1;
		            RB -= 1;
		            R5 = R6 + 1;
		            RE -= 1;
		            // The character before '(' must be a slot; e.g. '9B(3)' fails with eror04e.
		            WBITEST = WAREAX[RE];
		            if (WBITEST == (WBITEST | WSLOTC) ) {
		            }
		            else {
		                i_mflags.er_msg = "eror04e";                 
						return i_mflags;
		            }
		            RE += 1;
		            i_picexit = true;
		        }
		        if (i_piclop1 == true) {
		            i_piclop1 = false;
		            if (R5 == 0) {        // no open bracket pending
		                i_piclop3 = true;
		            } else {
		                // Swaps R5 and R6 so that R6 points at the first digit and R5 becomes the
		                // digit count, then R6 returns to the ')'. '()' fails with error04f and a
		                // count of 0 with error04g.
		                if (i_mask.charAt(R6) == ')') {
		                    int i = R5;
	                        R5 = R6;
	                        R6 = i;
		                    R5 -= R6;
		                    if (R5 >= 1) {
		                    }
		                    else {
		                        i_mflags.er_msg = "error04f";                 
								return i_mflags;
		                    }
		                    String word = i_mask.substring(R6, R6+R5);
		                    R6 += R5;
		                    R5 = Integer.valueOf(word);
		                    if (R5 >= 1) {
		                    }
		                    else {
		                        i_mflags.er_msg = "error04g";                 
								return i_mflags;
		                    }
		                    R2 += R5;
		                    RB += R5;
		                    R5 = 0000;
		                    i_picexit = true;
		                }
		                else {
		                    i_piclop2 = true;
		                }
		            }
		        }

		        if (i_piclop2==true) { 
		            i_piclop2 = false;
		            // Only '0' to '9' pass inside brackets, so Integer.valueOf at ')' receives
		            // digits only.
		            if (i_mask.charAt(R6) > 0x39 || i_mask.charAt(R6) < 0x30) {
		                i_mflags.er_msg = "error04h";                 
						return i_mflags;
		            }
		            i_picexit = true;
		        }
		        if (i_piclop3==true) {  
		            i_piclop3 = false;
		            // R2 counts digit slots only; RB, the edit length, also counts insertions. 'S'
		            // and 'V' add to neither.
		            WBITEST = WAREAX[RE];
		            if (WBITEST == ( WBITEST | WSLOTC)) {
		                R2 += 1;
		            }
		            WBITEST = WAREAX[RE];
		            if (WBITEST == (WBITEST | WSLOTC) ) {
		                RB += 1;
		            }else {
		                if (WBITEST == (WBITEST | WINSRT) ) {
		                    RB += 1;
		                }
		            }
		            WBITEST = WAREAX[RE];
		            // The decimal character sets RF to the slots seen so far. The test puts WSPECX
		            // on the left, so error06a fires only when WFLAGX has no bit besides WSPECX:
		            // 'V99' fails, '9V9' passes.
		            if (WBITEST == (WBITEST | WSPECX) ) {
		                WBITEST = WSPECX;
		                if (WBITEST == (WBITEST | WFLAGX) ) {
		                    i_mflags.er_msg = "error06a";                 
							return i_mflags;
		                }
		                RF = R2;
		            }
		            boolean i_picnov1 = false;
		            WBITEST = WAREAX[RE];
		            // Unclassified characters, such as 'Q', fail with error07a.
		            if (WBITEST == 0x00 ) {
		                i_mflags.er_msg = "error07a";                 
						return i_mflags;
		            }
		            WFLAGX = WFLAGX | WAREAX[RE];
		            i_picexit = true;
		            // A 'Z' after any '9' fails with error07B, the message carrying its index in
		            // i_mask.
		            if (i_mask.charAt(R6) == '9' ) {
		                WNINES = 'Y';
		            }
		            else {
		                if (i_mask.charAt(R6) == 'Z' ) {
		                    if (WNINES == 'Y' ) {
		                        i_mflags.er_msg = "error07B("+R6+")";        
								return i_mflags;
		                    }
		                }
		            }
		        }
		        RE += 1;    R6 += 1;    R1 -= 1;
		    }
		    if (R5 != 0) {                         // bracket left open
		        i_mflags.er_msg = "error04c";
				return i_mflags;
		    }
	    	WOUTMASK = i_mask;    // default output picture
	    	if (i_picexit) {
	    		i_picexit = false;
			    if (R1 < 1) {                // error-check after the LOOP
			        i_piclop0 = false;
			        R6 = WBUFADRI;
			        // Without a decimal character, all slots are integer digits.
			        if (RF < 0) RF = R2;

			        WBITEST = WFLAGX;
			        // Having both numeric and alpha classes, e.g. '9X', fails with error08a.
			        if (WBITEST != (WBITEST | (WNUMRX+WALPHX)) ) {
			        }
			        else {
			            i_mflags.er_msg = "error08a";                          
						return i_mflags;
			        }
            
			        WSVINTGR = RF;
			        WSVEDITL = RB;
			        WSVDECPT = 0;

			        i_genipic = false;
			        i_gend000 = false;
            
			        WBITEST = WFLAGX;
			        // Any edit character makes this an edit picture; otherwise an alpha picture
			        // keeps its text and a numeric one gets a generated picture.
			        if (WBITEST == (WBITEST | WEPICX)) {
			            i_genipic = true;
			        }
			        else {
			            WBITEST = WFLAGX;
			            if (WBITEST == (WBITEST | WALPHX)) {
			                i_repf000 = true;
			            }               
			            else {
			                // A leading 'S' makes the generated picture end in '-'.
			                if (i_mask.charAt(R6) == 'S') {
			                    ValFieldMask.WFSIGN = 0x01;
			                }
			                i_gend000 = true;
			            }
			        }
			    }
			    // Builds a zero-suppressed picture. Integer digits go out as up to two single 'Z's
			    // followed by groups of DECIFLT plus 'ZZZ'. Without decimals the last position
			    // turns into '9'; otherwise DECICHR and 9(n) follow. With DECIFLT ',' and DECICHR
			    // '.', 'S9(7)V99' gives 'Z,ZZZ,ZZZ.9(2)-' with RB 13.
			    if ( i_gend000) {
			        if (R2 <= 31) {
			        }
			        else {
			            i_mflags.er_msg = "error09a";                  
						return i_mflags;
			        }
	        
			        WAREAZ = "";
			        R0 = 0000;
			        R1 = RF;
			        R2 = (R2-RF);
			        WSVDECPT = R2;

			        i_repf000 = true;
			        if (i_fun.equals("APICI") ) {
			        }
			        else {
			            if (ValFieldMask.WNSIGN == 0x01) {
			            }
			            else {
			                RB = 0000;
			                // More than 18 integer digits put all but 14 in a leading Z(n); e.g.
			                // 20 digits give 'Z(6)' and leave 14 for grouping.
			                if (R1 > 18) {         // are more than 18?

			                    R1 -= 14;        // collect 1st 14
			                    RB += R1;        // add to edit loc
			                    WAREAZ = "Z(";
			                    WAREAZ += Integer.toString(R1)+")";
			                    R1 = 14;
			                }

			                R0 = R1;
			                R1 = (R0/3);     // number of recurring 3's
			                R0 = R0-(R1*3);  // set for up to 2 trail
			                while (R0 != 0) {
			                    WAREAZ = WAREAZ+"Z";
			                    RB += 1;
			                    R0 -= 1;
			                }
		                
			                if (R1 != 0) {
			                    // Without leading Zs, the first group has no separator in front;
			                    // e.g. 6 integer digits and no decimals give 'ZZZ,ZZ9'.
			                    if (WAREAZ.length()==0) {     // has format been written?
			                        WAREAZ = "ZZZ";
			                        RB += 3;
			                        R1 -= 1;
			                    }
			                    while (R1 != 0) {
			                        WAREAZ = WAREAZ+i_ezparams.DECIFLT;
			                        WAREAZ = WAREAZ+"ZZZ";
			                        RB += 4;
			                        R1 -= 1;
			                    }
			                }
		                
			                if (R2 == 0) {
			                    // The last integer position always shows a digit: 'Z,ZZZ' becomes
			                    // 'Z,ZZ9'.
			                    if (WAREAZ.length() > 0) WAREAZ = WAREAZ.substring(0,WAREAZ.length()-1) + "9";
			                }           
			                else {
			                    WAREAZ = WAREAZ+i_ezparams.DECICHR;
			                    WAREAZ = WAREAZ+"9(";
			                    // The decimal character and 9(n) add n + 1 to the edit length.
			                    RB = RB+R2+1;
			                    WAREAZ += Integer.toString(R2)+")";
			                }
			                WSVEDITL = RB;
			                if (ValFieldMask.WFSIGN == 0x01) {
			                    WAREAZ = WAREAZ+"-";    
			                    RB += 1;
			                    WSVEDITL = RB;
			                    i_repf000 = true;
			                }
			    	    }
			        }
		            // For APICI or a '#' picture WAREAZ is still empty here, and the stored o_mask
		            // falls back to i_mask.
		            WOUTMASK = WAREAZ;
			    }
	    	}
	    	// An edit picture needs at least one slot. Unless the leading floating run holds all
	    	// of them, a mask ending in '*' fails with error04j.
	    	if (i_genipic) {
	    		i_genipic = false;
	    		if (R2 >= 1) {
	    		}   
	    		else {
	    			i_mflags.er_msg = "error04i";                     
					return i_mflags;
	    		}
	    		if (R2 == LFLOATN) {
	    		}
	    		else {

	    			if (WOUTMASK.charAt(WOUTMASK.length()-1) == 0x2A ) {  
	    				i_mflags.er_msg = "error04j";           
						return i_mflags;
	    			}
	    		}
	    		WAREAZ = "";
	    		WBITEST = WFLAGX;
	    		i_genalf0 = true;
	    		i_gend001 = false;
	    		if (WBITEST == (WBITEST | WALPHX)) {
	    		}   
	    		else {
	    			i_genalf0 = false;
	    			i_gend001 = true;
	    			// A picture starting with the currency character keeps its own text as output.
	    			// That sign, and a '+' or '-' right after it, are taken off both the slot and
	    			// integer counts before the decimals are derived.
	    			if (i_ezparams.MONEYCHR == (i_mask.charAt(R6)) ) {
	    				i_gend001 = false;
	    				R2 -= 1;
	    				RF -= 1;
	    				if (R6+1 < i_mask.length() && (i_mask.charAt(R6+1) == '+' ||
	    						i_mask.charAt(R6+1) == '-')) {
	    					R2 -= 1;
	    					RF -= 1;
	    				}
	    				R2 = R2 - RF;
	    				WSVDECPT = R2;
					    WSVINTGR = RF;
				    }
	    		}
	    		// Derives a 9(n)V9(n) picture, with an 'S' prefix when signed. A sign or currency
	    		// character right after the first character comes off both counts, and a single
	    		// trailing '+' or '-' comes off the slots and sets the sign unless i_fun is APIC.
	    		// e.g. 'ZZ,ZZ9.99-' goes from 8 slots to 7 with RF 5, giving 'S9(5)V9(2)'.
	    		if (i_gend001) {
	    			i_gend001 = false;
	    			WOUTMASK = i_mask;
	    			if (R6+1 >= i_mask.length()) {
	    			}
	    			else {
	    				if (i_mask.charAt(R6+1) == '+' ||
	    						i_mask.charAt(R6+1) == '-' ) {
	    					R2 -= 1;
	    					RF -= 1;
	    				}
	    				if (i_ezparams.MONEYCHR == (i_mask.charAt(R6+1)) ) {
	    					R2 -= 1;
	    					RF -= 1; 
	    				}
	    			}
	    			if (i_mask.length() <= 1) {
	    			}
	    			else {

	    				// A doubled trailing sign such as '--' is not taken off and sets no sign.
	    				R6 = i_mask.length() - 1;            // last of buff
	    				if (i_mask.charAt(R6) == 0x2B ) {     // buf end has +
	    					R6 -= 1;                         // chk prior +
	    					if (i_mask.charAt(R6) == 0x2B ) {
	    					}
	    					else {
	    						R2 -= 1;
	    						if (!i_fun.equals("APIC")) {
	    							ValFieldMask.WFSIGN = 0x01;  
	    						}
	    					}
	    				}
	    				else {
	    					if (i_mask.charAt(R6) == 0x2D ) {  // buffer ends with -
	    						R6 -= 1;
	    						if (i_mask.charAt(R6) == 0x2D ) {
	    						}
	    						else {
	    							R2 -= 1;
	    							if (!i_fun.equals("APIC")) {  
	    								ValFieldMask.WFSIGN = 0x01;  
	    							}
	    						}
	    					}
	    				}
	    				R6 = 0;
		    		
	    				// Once signs are taken off, RF can exceed the remaining slots; capping it
	    				// keeps the decimal count R2 - RF from going negative.
	    				if (R2 >= RF) {
	    				}   
	    				else {
	    					RF = R2;
	    				}
	    				// No slot left, or more than 31, fails with error04k.
	    				if (R2 != 0 && R2 <= 31) {
	    				}   
	    				else {
	    					i_mflags.er_msg = "error04k";                   
							return i_mflags;
	    				}
              
		    			if (ValFieldMask.WFSIGN == 0x01) {
		    				WAREAZ = "S";
		    			}
			    	
		    			R2 = R2 - RF;
		    			WSVINTGR = RF;
		    			WSVDECPT = R2;

	                
		    			if (RF != 0) {
		    				WAREAZ += "9";
		    				WAREAZ += "(";
		    				WAREAZ += Integer.toString(RF);
		    				WAREAZ += ")";
		    			}
		    			if (R2 != 0) {
		    				WAREAZ += "V9";
		    				WAREAZ += "(";
		    				WAREAZ += Integer.toString(R2);
		    				WAREAZ += ")";
		    			}
		    			// For APICE the input mask stays the output picture, though the counts are
		    			// still set.
		    			if (!i_fun.equals("APICE")) {
		    				WOUTMASK = WAREAZ;
		    				i_repf000 = true;
		    			}
	    			}
	    		}             // Gend001
		    
		    		// Alpha edit picture: the output is X(n) over the slot count, so insertions
		    		// count only in the edit length; e.g. 'XBXX' gives 'X(3)' with edit length 4.
		    		if (i_genalf0){
		    			i_genalf0 = false;
		    	    	WSVINTGR = RF;                               // output ALPHA
		    	        i_repf000 = true;
		    	        if (!i_fun.equals("APICE")) {
		    	        	if (R2 != 0) {
		    	        		WAREAZ += "X";
		    	        		WAREAZ += "(";
		    	        		WAREAZ += Integer.toString(R2);
		    	        		WAREAZ += ")";
		    	        	}
		    	        	WOUTMASK = WAREAZ;
		    		  }
		    		}         // Genalf0
	    	}                 // genipic
	    }                     // i_detect3
    
  // i_repf000 starts true and nothing clears it, so every call that passes the checks stores its
  // results in ValMaskFlags' static fields; only er_msg lives in the returned object.
  if (i_repf000){
    ValMaskFlags.i_mask = i_mask;
    ValMaskFlags.o_mask = WOUTMASK;
    if (WOUTMASK.equals("") ) {
    	ValMaskFlags.o_mask = i_mask;
    }
    // The digit count minus counted minus signs, doubled when the mask starts with 'G'. e.g.
    // 'ZZ,ZZ9.99-' gives gpr1 7, gpr2 2 and gpr3 10.
    ValMaskFlags.gpr1   = WSVINTGR + WSVDECPT - ValFieldMask.WSMASK;
    if (i_mask.charAt(0) == 'G') {
    	 ValMaskFlags.gpr1 *= 2;
    }
    ValMaskFlags.gpr2   = WSVDECPT;
    ValMaskFlags.gpr3   = WSVEDITL;
    
    WBITEST = WFLAGX;
    // flg1 is false once any alpha character occurred and flg2 is false for edit pictures. flg3 is
    // always false, and flg4 marks masks whose minus signs were counted in WSMASK.
    ValMaskFlags.flg1 = true;
    if (WBITEST == (WBITEST | WALPHX) )  ValMaskFlags.flg1 = false;
    WBITEST = WFLAGX;
    ValMaskFlags.flg2 = true;
    if (WBITEST == (WBITEST | WEPICX) )  ValMaskFlags.flg2 = false;
    ValMaskFlags.flg3 = false;
    ValMaskFlags.flg4 = false;
    if (ValFieldMask.WSMASK != 0 )    ValMaskFlags.flg4 =true;
  }

  return i_mflags; 
  }
}
