/*
 * Holds input and output mask strings, four flags and four integer counters as static fields
 * shared by every instance, plus an error message kept per instance; each new instance resets all
 * of them through initMaskFlags.
 */
package validation;

import miraTro.Guilog;

public class ValMaskFlags
{
 /**
  * These fields are static, so constructing any instance or calling initMaskFlags clears values
  * another instance may still be using.
  */
 public static String i_mask;
 public static String o_mask;
 public static boolean flg1;
 public static boolean flg2;
 public static boolean flg3;
 public static boolean flg4;
 public static int gpr1;
 public static int gpr2;
 public static int gpr3;
 public static int gpr4;

 public String er_msg;

 public ValMaskFlags(){initMaskFlags();};
 
 public void initMaskFlags()
 {
  i_mask = "";
  o_mask = "";
  flg1 = false;
  flg2 = false;
  flg3 = false;
  flg4 = false;
  gpr1 = 0;
  gpr2 = 0;
  gpr3 = 0;
  gpr4 = 0;
  er_msg = null;
 } // initMaskFlags


  /**
   * Writes the field values to Guilog, one per line, between dashed separator lines.
   */
  public void debugMaskFlags()
   {
   Guilog.out_println("------------------------------");
   Guilog.out_println("ValMaskFlags: i_mask="+i_mask);
   Guilog.out_println("ValMaskFlags: o_mask="+o_mask);
   Guilog.out_println("ValMaskFlags:   flg1="+flg1);
   Guilog.out_println("ValMaskFlags:   flg2="+flg2);
   Guilog.out_println("ValMaskFlags:   flg3="+flg3);
   Guilog.out_println("ValMaskFlags:   flg4="+flg4);
   Guilog.out_println("ValMaskFlags:   gpr1="+gpr1);
   Guilog.out_println("ValMaskFlags:   gpr2="+gpr2);
   Guilog.out_println("ValMaskFlags:   gpr3="+gpr3);
   Guilog.out_println("ValMaskFlags: er_msg="+er_msg);
   Guilog.out_println("------------------------------");
  } // debugMaskFlags


} // ValMaskFlags
