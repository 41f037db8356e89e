/*
 * Picks a file extension by inspecting a file's text and returns a File whose name carries that
 * extension. open asks LocalFilesCodeset for the file's encoding, passes it to procScanEztSource,
 * and attaches the returned suffix, replacing any extension already there. procScanEztSource loads
 * every line and tests the first line for fixed markers. It then walks the significant lines
 * through readLine, which uses bypassLn to skip blanks, comments and listing directives and leaves
 * that line's words in the shared word_list. Keyword tests on each such line return on the first
 * match, while verifyBAL tallies assembler-like lines in bal_hits to choose between .bal and .txt
 * when nothing else matched.
 */
package run;

import codeSet.LocalFilesCodeset;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

/**
 Guesses a file's type from its contents and builds a file name with the matching extension.
 */
public class AssignFileType
{   
  // carriage return and line feed characters
  private static char cr='\r';
  /**
   * 012 is an octal literal, so lf holds character code 10.
   */
  private static char lf=012;
    
  /**
   * Loaded by procScanEztSource and read by readLine and bypassLn, so those two work only during a
   * scan.
   */
  private FileServiceLoadArgs fileArgs;
  /**
   * Current line, trimmed and given one trailing space by readLine; a length of 1 therefore marks
   * a blank line or the "*" start sentinel.
   */
  private String ln="";
  private String ln_untrimmed;
  private int lineCursor=0;
  /**
   * Index where the scan loop's next readLine starts; readLine moves it just past the line it
   * returns.
   */
  private int tempCursor=0;
  private String read_id="";
  /**
   * Words of the last line bypassLn parsed; procScanEztSource's keyword tests read it after each
   * readLine.
   */
  private ArrayList <String> word_list;
  /**
   * Number of lines verifyBAL judged to be assembler; more than 5 makes the scan answer .bal.
   */
  private int bal_hits=0;

  public AssignFileType()
  {
     fileArgs=null;
     word_list = new ArrayList<String>();      	
  }
 
  
  /**
   * Only builds the target name. Without an extension the suffix is appended, so report becomes
   * report.cob, and an empty type leaves the name unchanged.
   */
  public File open(Shell shell,File filePath)
  {
    Guilog.out_println("AssignFileType::open:: ENTER");
    Guilog.out_println("AssignFileType::open:: filePath="+filePath.getPath());
    
    String myfile0=Install.inputfileDropExt(filePath.toString());
    String myfile1=Install.inputfileName(filePath.toString());

    boolean typeExists=false;
    // A name that changes when its extension is dropped already has one, so the new suffix must
    // replace it rather than follow it.
    if(!myfile0.equals(myfile1))
    {
        typeExists=true;
    }

    LocalFilesCodeset localCodeset = new LocalFilesCodeset(shell,filePath);  
    String encoding=localCodeset.getFileCredentials().LCL_codeset_name;
    Guilog.out_println("AssignFileType: encoding="+encoding);
    String type = procScanEztSource(shell,filePath,encoding);

    File newFile = new File(filePath.toString()+type);

    if(typeExists)
    {
        newFile = new File(Install.inputPathDropExt(filePath.toString())+type);
    }

    Guilog.out_println("AssignFileType::open:: EXIT");
    return(newFile);
  }


  /**
   * Returns the extension with its dot, or an empty string for an empty file or a one-line stub.
   * Tests run in a fixed order and the first match wins, so moving a test changes which type wins
   * when a file fits several.
   */
  public String procScanEztSource(Shell shell,File filePath,String encoding)
  {
    boolean fileFound=false;
    boolean jobFound=false;
    boolean parmFound=false;
    boolean macroFound=false;
    String temp;
    int pcount=0;
    ln="";

    boolean trim=false;
    fileArgs=FileService.loadFileArrayListEncode(shell,filePath.toString(),encoding,trim);

    if(fileArgs.lineList.size()==0)
    {
        return("");
    }

    if(fileArgs.lineList.size()==1)
    {
        ln=fileArgs.lineList.get(0);

        // The length check keeps substring from throwing on lines shorter than the 16-column
        // marker.
        if(ln.length()>=16)
        {
           temp=ln.substring(0,16);
           if(temp.equalsIgnoreCase("<dummy!<?>!stub>"))
           {
               return("");
           }
        }
    }

    ln=fileArgs.lineList.get(0);


    if(ln.length()>=16)
    {
        temp=ln.substring(0,16);

        if(temp.equals("MEMBER=menu0.css"))
        {
            return(".drl");
        }

    }

    if(ln.length()>=23)
    {
        temp=ln.substring(0,23);

        if(temp.equals("MEMBER=r001/FJORPT0.htm"))
        {
            return(".rmd");
        }

    }

    // Fourteen columns are trimmed and compared with the marker.
    if(ln.length()>=14)
    {
        // Trimming lets the 13-character forms match as well, e.g. "<DOCTYPE HTML " reduces to
        // "<DOCTYPE HTML", and it also drops leading spaces.
        temp=ln.substring(0,14);
        temp=temp.trim();
        if(temp.equalsIgnoreCase("<DOCTYPE HTML") || temp.equalsIgnoreCase("<!DOCTYPE HTML"))
        {
            return(".html");
        }

    }

    if(ln.length()>=14)
    {
        temp=ln.substring(0,14);
        temp=temp.trim();
        if(temp.equalsIgnoreCase("<?xml version") || temp.equalsIgnoreCase("<?xml version="))
        {
            return(".xml");
        }

    }

    // When maxchar_lrecl exceeds 82, every source-language test is skipped and the file is treated
    // as plain text.
    if (fileArgs.maxchar_lrecl>82)
    {
        return(".txt");
    }

    // Each pass handles one significant line; blank, comment and directive lines never reach the
    // tests below.
    tempCursor=0;
    while(tempCursor<fileArgs.lineList.size())
    {
        read_id="read1";
        // readLine also refills word_list from this same line and moves tempCursor just past it,
        // so the next pass reads the next line.
        ln=readLine(tempCursor);

        if(ln.length()>5)
        {
            temp = ln.substring(0,5);
            // Consecutive lines beginning "PARM " are consumed here, and each is searched for a
            // format word; because ln is trimmed, indented PARM lines match too.
            while(temp.equalsIgnoreCase("PARM "))
            {
                if(tempCursor>fileArgs.lineList.size())
                {
                    temp=" ";
                } else {
                    ArrayList <String> tempList = ParseEztString.parseWords(ln,' ');

                    for(int k=0;k<tempList.size();k++)
                    {
                        temp = tempList.get(k);
                        // Whatever follows format, or if nothing does, the file is typed .rmu.
                        if(temp.equalsIgnoreCase("format"))
                        {
                            if(k<tempList.size()-1)
                            {
                               k++;
                               // Padding to three characters keeps substring(0,3) valid for short
                               // words, e.g. "H" becomes "H  ".
                               temp=tempList.get(k)+"   ";
                               temp=temp.substring(0,3);
                               if(temp.equalsIgnoreCase("htm") || temp.equalsIgnoreCase("CSV"))
                               {
                                   return(".rmu");
                               }
                            }
                            return(".rmu");
                        }


                    }

                    temp=" ";
                    read_id="read3";
                    // Reading the next line also refreshes word_list, so the tests below apply to
                    // the line that ended the PARM run.
                    ln=readLine(tempCursor);
                    if(ln.length()>5)
                    {
                       temp = ln.substring(0,5);
                    } else {
                       temp=" ";
                    }
                }
            }

        }



      if(word_list.size()>=2)
      {
          if(word_list.get(0).equals("IDENTIFICATION") && (word_list.get(1).equals("DIVISION.") || word_list.get(1).equals("DIVISION")))
          {
            return(".cob");
          }
      }

      if(word_list.size()>=2)
      {
          if(word_list.get(0).equals("EXCCL") && word_list.get(1).equals("COBOLBAS"))
              {
              return(".ccg");
              }
          if(word_list.get(0).equals("_COBOLBAS"))
          {
              return(".ccg");
          }
      }



      if(word_list.size()>0)
      {
          String temp1=word_list.get(0);

          String temp2="";
          if(word_list.size()>1)
          {
              temp2=word_list.get(1);
          }

          // MACRO tests go from most to least specific: with a MODE= or VARQ= operand it is .ccl,
          // alone it is .mac, and with any other operand it is .cpy.
          if(temp1.equals("MACRO") && (temp2.startsWith("MODE=")||temp2.startsWith("VARQ=")))
          {
                return(".ccl");
          }

          if(temp1.equals("MACRO") && word_list.size()==1)
          {
               return(".mac");
          }

          if(temp1.equals("MACRO") && word_list.size()>0)
          {
               return(".cpy");
          }

          // Reached only when the first word is not MACRO; the line is scored, not typed, so
          // scanning continues.
          if(word_list.size()>1)
          {
              verifyBAL(temp1,temp2);
          }

      }



      if(word_list.size()>=3)
      {
          if(word_list.get(0).equals("EXEC") && word_list.get(1).equals("SQL")&& word_list.get(2).equals("DECLARE"))
              {
              return(".dcl");
              }
      }






      if((ln.length()>=6))
      {
          temp = ln.substring(0,6);
          // Requires exactly two words on the line, so SSTART with extra operands falls through.
          if (temp.equals("SSTART") && (word_list.size()==2))
          {
              return(".ezx");
          }
      }



      if(word_list.size()>=1)
      {
          // verifyEztClassic returns either .ezc or an empty string; only the former ends the
          // scan.
          if(verifyEztClassic(word_list).equals(".ezc"))
          {
              return(".ezc");
          }

      }


      if(word_list.size()>0)
      {
          String sword=word_list.get(0).toString();
          if((sword.length()>=2))
          {
              if(((sword.charAt(0)=='/'))&&(sword.charAt(1)=='/'))
              {  
                return(".jcl");
              }

          }

          // Since any set flag returns at once, only the current line's first word decides here;
          // FILE is recorded but does not by itself choose a type.
          fileFound = fileFound || sword.equals("FILE");
          jobFound = jobFound || sword.equals("JOB");
          parmFound = parmFound || sword.equals("PARM");
          macroFound = macroFound || (sword.charAt(0))=='%';

          if((jobFound || parmFound || macroFound))
            {
                return(".ezt");
            }
      }


    }

    // Reached only when no line matched; e.g. six lines like "LOOP MVC A,B" give bal_hits 6 and
    // .bal, while five give .txt.
    if(bal_hits>5)
    {
        return(".bal");
    }


    return(".txt");
  }
  

  /**
   * A first word INCLUDE, ++INCLUDE, SUPPRESS or SUPPRESS=, or a PARM line with an operand
   * starting with one of the listed options, yields .ezc; anything else, including an empty list,
   * yields an empty string.
   */
  public static String verifyEztClassic(ArrayList <String> word_list)
  {
      if(word_list.size()<1)
      {
          return("");
      }

      boolean may_be_classic=false;
      String sword=word_list.get(0).toString();

      may_be_classic = may_be_classic || sword.equals("INCLUDE");
      may_be_classic = may_be_classic || sword.equals("++INCLUDE");
      may_be_classic = may_be_classic || sword.equals("SUPPRESS");
      may_be_classic = may_be_classic || sword.equals("SUPPRESS=");

      if(may_be_classic)
      {
          return(".ezc");
      }

      if(word_list.size()>1)  // multiple words per line
      {
          boolean classic_found=false;
          if(word_list.get(0).equals("PARM"))
          {
              // Operands are checked by prefix, so SUPPRESS alone also covers SUPPRESS=; e.g. PARM
              // LINESIZ=80 counts as classic.
              for(int pcount=1;pcount<word_list.size();pcount++)
              {
                  classic_found = classic_found  || word_list.get(pcount).startsWith("SUPPRESS");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("SUPPRESS=");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("NARROW=");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("RECFILL=");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("LINESIZ=");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("SCANCOL=");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("TITLECOL=");
                  classic_found = classic_found  || word_list.get(pcount).startsWith("FOOTECOL=");
              }
          }

          if(classic_found==true)
          {
              return(".ezc");
          }

      }


      return("");
  }

  /**
   * Scores a line as assembler when its first word is one of the listed mnemonics, or when it is a
   * label followed by one; e.g. "MVC A,B" and "LOOP MVC A,B" each add one, while "X = Y" adds
   * nothing.
   */
  private void verifyBAL(String temp1, String temp2)
  {

      if( !(temp1.equals("MVC") || temp1.equals("ST") || temp1.equals("STM") || temp1.equals("L") || temp1.equals("LM") ||
              temp1.equals("A")   || temp1.equals("AR")  || temp1.equals("AH")  || temp1.equals("M")    ||
              temp1.equals("MH")  || temp1.equals("MR")  ||temp1.equals("S")    || temp1.equals("SH")    ||
              temp1.equals("SR")  || temp1.equals("B")   ||temp1.equals("CLC")  || temp1.equals("LTR")    ||
              temp1.equals("B")   || temp1.equals("BR")  ||temp1.equals("BER")  || temp1.equals("BE")   ||
              temp1.equals("DC")  || temp1.equals("DS")  || temp1.equals("BAL") || temp1.equals("BALR") ||
              temp1.equals("SVC") || temp1.equals("START") || temp1.equals("RETURN") || temp1.equals("SAVE") || temp1.equals("CSECT") ||
              temp1.equals("DSECT") ))
      {
          if( (temp2.equals("MVC") || temp2.equals("ST") || temp2.equals("STM") || temp2.equals("L")  || temp2.equals("LM") ||
               temp2.equals("A")   || temp2.equals("AR")  || temp2.equals("AH")  || temp2.equals("M")    ||
               temp2.equals("MH")  || temp2.equals("MR")  || temp2.equals("S")    || temp2.equals("SH")    ||
               temp2.equals("SR")  || temp2.equals("B")   || temp2.equals("CLC")  || temp2.equals("LTR")    ||
               temp2.equals("B")   || temp2.equals("BR")  || temp2.equals("BER")  || temp2.equals("BE")   ||
               temp2.equals("DC")  || temp2.equals("DS")  || temp2.equals("BAL")  || temp2.equals("BALR") ||
               temp2.equals("SVC") || temp2.equals("START") || temp2.equals("RETURN") || temp2.equals("SAVE") || temp2.equals("CSECT") ||
               temp2.equals("DSECT")))
          {
              bal_hits++;
          } else {
              return;
          }
      } else {
           bal_hits++;
      }


  }
  


  /**
   * Starting at slot, returns the next line bypassLn does not skip, trimmed, or "*" when none is
   * left. Setting ln to "*" first makes the first loop test pass without parsing, so the slot's
   * line is loaded. On exit word_list holds that line's words and lineCursor is one past it.
   */
  private String readLine(int slot)
  {
    ln="*";
    ln_untrimmed="";
    lineCursor=slot;
    while((lineCursor<fileArgs.lineList.size())&&bypassLn())
    {
        ln_untrimmed = fileArgs.lineList.get(lineCursor);
        ln=ln_untrimmed.trim()+" ";
        lineCursor++;
    }
    // The loop test stops before bypassLn sees the last line, so its words are read here.
    if((lineCursor>=fileArgs.lineList.size())&&bypassLn()) ln="*";
    
    tempCursor=lineCursor;
    return(ln.trim());  
  }



  /**
   * Answers whether a line carries nothing to type by: blank, starting with * or . after trimming,
   * or having CBL, PROCESS, LIST, EJECT, SKIP, SPACE, PUSH or POP in any case as its first or
   * second word. Words are refreshed before these tests except on a one-character line, so callers
   * can read word_list after a false answer.
   */
  private boolean bypassLn()
  {
    if(ln.length()==1)
    {
      return(true);
    }
    

      if(ln_untrimmed.length()>70)// only the first 70 columns are scanned
      {
          word_list = ParseEztString.parseWords(ln_untrimmed.substring(0,70), ' ');
      } else {
          word_list = ParseEztString.parseWords(ln_untrimmed, ' ');
      }

      if(word_list==null) throw new RuntimeException("AssignFileType::bypassLn:: ParseEztString.parseWords() returned word_list == null");
      // A line with only spaces in its first 70 columns but text beyond them yields no words and
      // is skipped.
      if(word_list.size()==0) return(true);
   

    if(ln.charAt(0) == '*')
    {
      return(true);
    }
    
    if(ln.charAt(0) == '.')
    {
      return(true);
    }
    
    String temp1=word_list.get(0);
    temp1=temp1.toUpperCase();

    if(temp1.equalsIgnoreCase("CBL") || temp1.equalsIgnoreCase("PROCESS") || 
            temp1.equalsIgnoreCase("LIST")|| temp1.equalsIgnoreCase("EJECT") || 
            temp1.equalsIgnoreCase("SKIP") || temp1.equalsIgnoreCase("SPACE")||
            temp1.equalsIgnoreCase("PUSH") || temp1.equalsIgnoreCase("POP")
            )
    {
      return(true);
    }
    
    // A single non-directive word is kept, since there is no second word to test.
    if(word_list.size()==1)
    {
        return(false);
    }

    String temp2=word_list.get(1);
    temp2=temp2.toUpperCase();

    if(temp2.equalsIgnoreCase("CBL") || temp2.equalsIgnoreCase("PROCESS") || 
            temp2.equalsIgnoreCase("LIST")|| temp2.equalsIgnoreCase("EJECT") || 
            temp2.equalsIgnoreCase("SKIP") || temp2.equalsIgnoreCase("SPACE")||
            temp2.equalsIgnoreCase("PUSH") || temp2.equalsIgnoreCase("POP")
            )
    {
      return(true);
    }
       
    return(false);
    }

}
