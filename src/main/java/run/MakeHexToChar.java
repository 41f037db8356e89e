/*
 * Decodes a string of lowercase hex digit pairs into a string with one char per pair, each char
 * holding that pair's byte value. Both digits of a pair are matched one by one against '0'-'9' and
 * 'a'-'f', and the two values are combined by OR.
 */
package run;

public class MakeHexToChar {

	public static String makeChar(String i_str) {
		String temp = new String("");
		// The index steps by two, and the bound length-1 makes an odd trailing digit be ignored,
		// so "4a7" decodes like "4a" and an empty input returns an empty string.
		for (int i=0;i<(i_str.length()-1);i++,i++) {
			// Both parts start at 0, so any character outside 0-9 and a-f, including an uppercase
			// hex letter, adds nothing to the result.
			char mychar0 = 0;
			char myzone0 = 0;
			char mynumb0 = 0;
			// The first char of a pair supplies the high four bits and the second the low four
			// bits.
			char mychar1 = i_str.charAt(i);
			char mychar2 = i_str.charAt(i+1);
			/* Hex letters are expected in lowercase */
			if (mychar2=='a') {
				mynumb0 = 0x0a;
			}
			if (mychar2=='b') {
				mynumb0 = 0x0b;
			}
			if (mychar2=='c') {
				mynumb0 = 0x0c;
			}
			if (mychar2=='d') {
				mynumb0 = 0x0d;
			}
			if (mychar2=='e') {
				mynumb0 = 0x0e;
			}
			if (mychar2=='f') {
				mynumb0 = 0x0f;
			}
			if (mychar2=='0') {
				mynumb0 = 0x00;
			}
			if (mychar2=='1') {
				mynumb0 = 0x01;
			}
			if (mychar2=='2') {
				mynumb0 = 0x02;
			}
			if (mychar2=='3') {
				mynumb0 = 0x03;
			}
			if (mychar2=='4') {
				mynumb0 = 0x04;
			}
			if (mychar2=='5') {
				mynumb0 = 0x05;
			}
			if (mychar2=='6') {
				mynumb0 = 0x06;
			}
			if (mychar2=='7') {
				mynumb0 = 0x07;
			}
			if (mychar2=='8') {
				mynumb0 = 0x08;
			}
			if (mychar2=='9') {
				mynumb0 = 0x09;
			}
			if (mychar1=='a') {
				myzone0 = 0xa0;
			}
			if (mychar1=='b') {
				myzone0 = 0xb0;
			}
			if (mychar1=='c') {
				myzone0 = 0xc0;
			}
			if (mychar1=='d') {
				myzone0 = 0xd0;
			}
			if (mychar1=='e') {
				myzone0 = 0xe0;
			}
			if (mychar1=='f') {
				myzone0 = 0xf0;
			}
			if (mychar1=='0') {
				myzone0 = 0x00;
			}
			if (mychar1=='1') {
				myzone0 = 0x10;
			}
			if (mychar1=='2') {
				myzone0 = 0x20;
			}
			if (mychar1=='3') {
				myzone0 = 0x30;
			}
			if (mychar1=='4') {
				myzone0 = 0x40;
			}
			if (mychar1=='5') {
				myzone0 = 0x50;
			}
			if (mychar1=='6') {
				myzone0 = 0x60;
			}
			if (mychar1=='7') {
				myzone0 = 0x70;
			}
			if (mychar1=='8') {
				myzone0 = 0x80;
			}
			if (mychar1=='9') {
				myzone0 = 0x90;
			}
			// Example: "4a" gives zone 0x40 and number 0x0a, so 0x40 | 0x0a appends the char with
			// value 0x4A.
			mychar0 = (char)(myzone0 | mynumb0);
			temp += mychar0;
		}
		return temp;
	}
}
