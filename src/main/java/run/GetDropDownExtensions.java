package run;

/**
 * Builds the fixed pattern lists for the file-type drop-downs. Every array method makes a new
 * array on each call, so a caller may change what it gets without affecting other callers.
 */
public class GetDropDownExtensions
{

  //============================================================================
  public void GetDropDownExtensions()
  {
  }

  //============================================================================
  private static String[] array0()
  {

    // ii is the next free slot. Each assignment below fills that slot and then moves ii on by one.
    int ii = 0;
    // The length must equal the number of assignments. One extra entry throws
    // ArrayIndexOutOfBoundsException, and one entry too few leaves null in the last slot. Here 23
    // covers indexes 0 to 22.
    String[] extensions = new String[23];
                                                                //Index     Extension        Default list
                                                                //-----     ---------        ------------
    extensions[ii++] = "*.ezt";                                 // 0  *.ezt          */*.ezt
    // Order matters. Positions 0 to 20 hold the same patterns in the same order in every list in
    // this class, so an index in that range names the same extension whichever list it came from.
    extensions[ii++] = "*.ezx";                                 // 1  *.ezx          */*.ezx
    extensions[ii++] = "*.eza";                                 // 2  *.eza          */*.eza
    extensions[ii++] = "*.jcl";                                 // 3  *.jcl          */*.jcl
    extensions[ii++] = "*.cpy";                                 // 4  *.cpy          */*.cpy
    extensions[ii++] = "*.txt";                                 // 5  *.txt          */*.txt
    extensions[ii++] = "*.bin";                                 // 6  *.bin          */*.bin
    extensions[ii++] = "*.rmu";                                 // 7  *.rmu          */*.rmu
    extensions[ii++] = "*.rmd";                                 // 8  *.rmd          */*.rmd
    extensions[ii++] = "*.drl";                                 // 9  *.drl          */*.drl
    // The index column in the trailing comments is plain text. Inserting an entry shifts every
    // later index, so renumber the comments and keep every list in the same order.
    extensions[ii++] = "*.csv";                                 //10  *.csv          */*.csv
    extensions[ii++] = "*.xml";                                 //11  *.xml          */*.xml
    extensions[ii++] = "*.json";                                //12  *.json         */*.json
    extensions[ii++] = "*.htm";                                 //13  *.htm          */*.htm
    extensions[ii++] = "*.html";                                //14  *.html         */*.html
    extensions[ii++] = "*.mac";                                 //15  *.mac          */*.mac
    extensions[ii++] = "*.ccl";                                 //16  *.ccl          */*.ccl
    extensions[ii++] = "*.cob";                                 //17  *.cob          */*.cob
    extensions[ii++] = "*.lst";                                 //18  *.lst          */*.lst
    extensions[ii++] = "*.bal";                                 //19  *.bal          */*.bal
    extensions[ii++] = "*.dcl";                                 //20  *.dcl          */*.dcl
    // *.* sits at 21, directly after the last concrete extension, so the concrete extensions keep
    // indexes 0 to 20.
    extensions[ii++] = "*.*";                                   //21  *.*            */*.*
    // This is the last slot and the only entry written without the "*." prefix. The list below
    // says browsing with it shows all files, as *.* does.
    extensions[ii++] = "<dummies>";                             //22  &<dummies>     */<dummies>

    //Paste Options   Select one of the extensions listed below...
    //-------------   *.ezt  Euvry source files. (Online programs.)
    //                *.ezx  Euvry Extract statements. (EDAX processor input)
    //                *.eza  Engine to Engine calls
    //                *.jcl  Job Control Language
    //                *.cpy  Common Data Structure / Constants
    //                *.txt  Text file with long logical record lengths
    //                *.bin  binary files
    //                *.rmu  RUMBA Scripts
    //                *.rmd  RUMBA Data File
    //                *.drl  Defining Reports Language
    //                *.csv  Comma Seperated Variables
    //                *.xml  Extensible Markup Language
    //                *.json JavaScript Object Notation
    //                *.htm  Hypertext Markup Language
    //                *.html Hypertext Markup Language
    //                *.ccl  Columbus Object Module (Access Method Services)
    //                *.mac  Macro file
    //                *.cob  Cobol program
    //                *.lst  Listing file
    //                *.dcl  AS/400 CL program
    //                *.*    All Files
    //                on Browse both *.* and <dummies> extensions will show all files

    return extensions;
  }

  //============================================================================
  public static String[] array1()
  {

    // Same slot counter as in array0.
    int ii = 0;
    // 22 slots for indexes 0 to 21. This is the array0 list without its final <dummies> entry.
    String[] extensions = new String[22];
                                                                //Index     Extension        Default list
                                                                //-----     ---------        ------------
    extensions[ii++] = "*.ezt";                                 // 0  *.ezt          */*.ezt
    extensions[ii++] = "*.ezx";                                 // 1  *.ezx          */*.ezx
    extensions[ii++] = "*.eza";                                 // 2  *.eza          */*.eza
    extensions[ii++] = "*.jcl";                                 // 3  *.jcl          */*.jcl
    extensions[ii++] = "*.cpy";                                 // 4  *.cpy          */*.cpy
    extensions[ii++] = "*.txt";                                 // 5  *.txt          */*.txt
    extensions[ii++] = "*.bin";                                 // 6  *.bin          */*.bin
    extensions[ii++] = "*.rmu";                                 // 7  *.rmu          */*.rmu
    extensions[ii++] = "*.rmd";                                 // 8  *.rmd          */*.rmd
    extensions[ii++] = "*.drl";                                 // 9  *.drl          */*.drl
    extensions[ii++] = "*.csv";                                 //10  *.csv          */*.csv
    extensions[ii++] = "*.xml";                                 //11  *.xml          */*.xml
    extensions[ii++] = "*.json";                                //12  *.json         */*.json
    extensions[ii++] = "*.htm";                                 //13  *.htm          */*.htm
    extensions[ii++] = "*.html";                                //14  *.html         */*.html
    extensions[ii++] = "*.mac";                                 //15  *.mac          */*.mac
    extensions[ii++] = "*.ccl";                                 //16  *.ccl          */*.ccl
    extensions[ii++] = "*.cob";                                 //17  *.cob          */*.cob
    extensions[ii++] = "*.lst";                                 //18  *.lst          */*.lst
    extensions[ii++] = "*.bal";                                 //19  *.bal          */*.bal
    extensions[ii++] = "*.dcl";                                 //20  *.dcl          */*.dcl
    // *.* is the last entry here. No <dummies> slot follows it, so 21 is the highest valid index.
    extensions[ii++] = "*.*";                                   //21  *.*            */*.*



    //Paste Options   Select one of the extensions listed below...
    //-------------   *.ezt  Euvry source files. (Online programs.)
    //                *.ezx  Euvry Extract statements. (EDAX processor input)
    //                *.eza  Engine to Engine calls
    //                *.jcl  Job Control Language
    //                *.cpy  Common Data Structure / Constants
    //                *.txt  Text file with long logical record lengths
    //                *.bin  binary files
    //                *.rmu  RUMBA Scripts
    //                *.rmd  RUMBA Data File
    //                *.drl  Defining Reports Language
    //                *.csv  Comma Seperated Variables
    //                *.xml  Extensible Markup Language
    //                *.json JavaScript Object Notation
    //                *.htm  Hypertext Markup Language
    //                *.html Hypertext Markup Language
    //                *.ccl  Columbus Object Module (Access Method Services)
    //                *.mac  Macro file
    //                *.cob  Cobol program
    //                *.lst  Listing file
    //                *.dcl  AS/400 CL program
    //                *.*    All Files

    return extensions;
  }

  //============================================================================
  public static String[] array2()
  {

    // Same slot counter as in array0.
    int ii = 0;
    // 21 slots for indexes 0 to 20. Only concrete extensions appear, with neither *.* nor
    // <dummies>, so every entry names a single file type.
    String[] extensions = new String[21];
                                                                //Index     Extension        Default list
                                                                //-----     ---------        ------------
    extensions[ii++] = "*.ezt";                                 // 0  *.ezt          */*.ezt
    extensions[ii++] = "*.ezx";                                 // 1  *.ezx          */*.ezx
    extensions[ii++] = "*.eza";                                 // 2  *.eza          */*.eza
    extensions[ii++] = "*.jcl";                                 // 3  *.jcl          */*.jcl
    extensions[ii++] = "*.cpy";                                 // 4  *.cpy          */*.cpy
    extensions[ii++] = "*.txt";                                 // 5  *.txt          */*.txt
    extensions[ii++] = "*.bin";                                 // 6  *.bin          */*.bin
    extensions[ii++] = "*.rmu";                                 // 7  *.rmu          */*.rmu
    extensions[ii++] = "*.rmd";                                 // 8  *.rmd          */*.rmd
    extensions[ii++] = "*.drl";                                 // 9  *.drl          */*.drl
    extensions[ii++] = "*.csv";                                 //10  *.csv          */*.csv
    extensions[ii++] = "*.xml";                                 //11  *.xml          */*.xml
    extensions[ii++] = "*.json";                                //12  *.json         */*.json
    extensions[ii++] = "*.htm";                                 //13  *.htm          */*.htm
    extensions[ii++] = "*.html";                                //14  *.html         */*.html
    extensions[ii++] = "*.mac";                                 //15  *.mac          */*.mac
    extensions[ii++] = "*.ccl";                                 //16  *.ccl          */*.ccl
    extensions[ii++] = "*.cob";                                 //17  *.cob          */*.cob
    extensions[ii++] = "*.lst";                                 //18  *.lst          */*.lst
    extensions[ii++] = "*.bal";                                 //19  *.bal          */*.bal
    // *.dcl at 20 is the last entry. Appending another one means raising the length above 21
    // first.
    extensions[ii++] = "*.dcl";                                 //20  *.dcl          */*.dcl

    //Paste Options   Select one of the extensions listed below...
    //-------------   *.ezt  Euvry source files. (Online programs.)
    //                *.ezx  Euvry Extract statements. (EDAX processor input)
    //                *.eza  Engine to Engine calls
    //                *.jcl  Job Control Language
    //                *.cpy  Common Data Structure / Constants
    //                *.txt  Text file with long logical record lengths
    //                *.bin  binary files
    //                *.rmu  RUMBA Scripts
    //                *.rmd  RUMBA Data File
    //                *.drl  Defining Reports Language
    //                *.csv  Comma Seperated Variables
    //                *.xml  Extensible Markup Language
    //                *.json JavaScript Object Notation
    //                *.htm  Hypertext Markup Language
    //                *.html Hypertext Markup Language
    //                *.ccl  Columbus Object Module (Access Method Services)
    //                *.mac  Macro file
    //                *.cob  Cobol program
    //                *.lst  Listing file
    //                *.dcl  AS/400 CL program


    return extensions;
  }

  //============================================================================
  public static String[] array3()
  {

    // Same slot counter as in array0.
    int ii = 0;
    // 44 slots. Indexes 0 to 22 match array4, and 23 to 43 repeat the 21 concrete extensions of 0
    // to 20 in the same order.
    String[] extensions = new String[44];
                                                                //Index     Extension        Default list
                                                                //-----     ---------        ------------
    extensions[ii++] = "*.ezt";                                 // 0  *.ezt          */*.ezt
    extensions[ii++] = "*.ezx";                                 // 1  *.ezx          */*.ezx
    extensions[ii++] = "*.eza";                                 // 2  *.eza          */*.eza
    extensions[ii++] = "*.jcl";                                 // 3  *.jcl          */*.jcl
    extensions[ii++] = "*.cpy";                                 // 4  *.cpy          */*.cpy
    extensions[ii++] = "*.txt";                                 // 5  *.txt          */*.txt
    extensions[ii++] = "*.bin";                                 // 6  *.bin          */*.bin
    extensions[ii++] = "*.rmu";                                 // 7  *.rmu          */*.rmu
    extensions[ii++] = "*.rmd";                                 // 8  *.rmd          */*.rmd
    extensions[ii++] = "*.drl";                                 // 9  *.drl          */*.drl
    extensions[ii++] = "*.csv";                                 //10  *.csv          */*.csv
    extensions[ii++] = "*.xml";                                 //11  *.xml          */*.xml
    extensions[ii++] = "*.json";                                //12  *.json         */*.json
    extensions[ii++] = "*.htm";                                 //13  *.htm          */*.htm
    extensions[ii++] = "*.html";                                //14  *.html         */*.html
    extensions[ii++] = "*.mac";                                 //15  *.mac          */*.mac
    extensions[ii++] = "*.ccl";                                 //16  *.ccl          */*.ccl
    extensions[ii++] = "*.cob";                                 //17  *.cob          */*.cob
    extensions[ii++] = "*.lst";                                 //18  *.lst          */*.lst
    extensions[ii++] = "*.bal";                                 //19  *.bal          */*.bal
    extensions[ii++] = "*.dcl";                                 //20  *.dcl          */*.dcl
    // Index 21, as in array0, array1 and array4.
    extensions[ii++] = "*.*";                                   //21  *.*            */*.*
    // Index 22, as in array0 and array4. The second block must start right after it.
    extensions[ii++] = "<dummies>";                             //22  &<dummies>     */<dummies>
    // The second block starts at 23, so the entry at n + 23 names the same extension as the entry
    // at n. For example, 26 and 3 are both jcl, and 43 and 20 are both dcl. Keep the two blocks in
    // step when inserting or reordering.
    extensions[ii++] = ".ezt";                                  //23  *.ezt          */.ezt
    extensions[ii++] = ".ezx";                                  //24  *.ezx          */.ezx
    extensions[ii++] = ".eza";                                  //25  *.eza          */.eza
    extensions[ii++] = ".jcl";                                  //26  *.jcl          */.jcl
    extensions[ii++] = ".cpy";                                  //27  *.cpy          */.cpy
    extensions[ii++] = ".txt";                                  //28  *.txt          */.txt
    extensions[ii++] = ".bin";                                  //29  *.bin          */.bin
    extensions[ii++] = ".rmu";                                  //30  *.rmu          */.rmu
    extensions[ii++] = ".rmd";                                  //31  *.rmd          */.rmd
    extensions[ii++] = ".drl";                                  //32  *.drl          */.drl
    extensions[ii++] = ".csv";                                  //33  *.csv          */.csv
    extensions[ii++] = ".xml";                                  //34  *.xml          */.xml
    extensions[ii++] = ".json";                                 //35  *.json         */.json
    extensions[ii++] = ".htm";                                  //36  *.htm          */.htm
    extensions[ii++] = ".html";                                 //37  *.html         */.html
    extensions[ii++] = ".mac";                                  //38  *.mac          */.mac
    extensions[ii++] = ".ccl";                                  //39  *.ccl          */.ccl
    extensions[ii++] = ".cob";                                  //40  *.cob          */.cob
    extensions[ii++] = ".lst";                                  //41  *.lst          */.lst
    extensions[ii++] = ".bal";                                  //42  *.bal          */.bal
    // This is the last slot, 43 = 20 + 23. Growing the first block means growing this block and
    // the length by the same count.
    extensions[ii++] = ".dcl";                                  //43  *.dcl          */.dcl

    //Paste Options   Select one of the extensions listed below...
    //-------------   *.ezt  Euvry source files. (Online programs.)
    //                *.ezx  Euvry Extract statements. (EDAX processor input)
    //                *.eza  Engine to Engine calls
    //                *.jcl  Job Control Language
    //                *.cpy  Common Data Structure / Constants
    //                *.txt  Text file with long logical record lengths
    //                *.bin  binary files
    //                *.rmu  RUMBA Scripts
    //                *.rmd  RUMBA Data File
    //                *.drl  Defining Reports Language
    //                *.csv  Comma Seperated Variables
    //                *.xml  Extensible Markup Language
    //                *.json JavaScript Object Notation
    //                *.htm  Hypertext Markup Language
    //                *.html Hypertext Markup Language
    //                *.ccl  Columbus Object Module (Access Method Services)
    //                *.mac  Macro file
    //                *.cob  Cobol program
    //                *.lst  Listing file
    //                *.dcl  AS/400 CL program
    //                *.*    All Files
    //                on Browse both *.* and <dummies> extensions will show all files


    return extensions;
  }

  //============================================================================
  public static String[] array4()
  {

    // Same slot counter as in array0.
    int ii = 0;
    // Same 23 entries in the same order as array0. This one is public, while array0 is private.
    String[] extensions = new String[23];
                                                                //Index     Extension        Default list
                                                                //-----     ---------        ------------
    extensions[ii++] = "*.ezt";                                 // 0  *.ezt          */*.ezt
    extensions[ii++] = "*.ezx";                                 // 1  *.ezx          */*.ezx
    extensions[ii++] = "*.eza";                                 // 2  *.eza          */*.eza
    extensions[ii++] = "*.jcl";                                 // 3  *.jcl          */*.jcl
    extensions[ii++] = "*.cpy";                                 // 4  *.cpy          */*.cpy
    extensions[ii++] = "*.txt";                                 // 5  *.txt          */*.txt
    extensions[ii++] = "*.bin";                                 // 6  *.bin          */*.bin
    extensions[ii++] = "*.rmu";                                 // 7  *.rmu          */*.rmu
    extensions[ii++] = "*.rmd";                                 // 8  *.rmd          */*.rmd
    extensions[ii++] = "*.drl";                                 // 9  *.drl          */*.drl
    extensions[ii++] = "*.csv";                                 //10  *.csv          */*.csv
    extensions[ii++] = "*.xml";                                 //11  *.xml          */*.xml
    extensions[ii++] = "*.json";                                //12  *.json         */*.json
    extensions[ii++] = "*.htm";                                 //13  *.htm          */*.htm
    extensions[ii++] = "*.html";                                //14  *.html         */*.html
    extensions[ii++] = "*.mac";                                 //15  *.mac          */*.mac
    extensions[ii++] = "*.ccl";                                 //16  *.ccl          */*.ccl
    extensions[ii++] = "*.cob";                                 //17  *.cob          */*.cob
    extensions[ii++] = "*.lst";                                 //18  *.lst          */*.lst
    extensions[ii++] = "*.bal";                                 //19  *.bal          */*.bal
    extensions[ii++] = "*.dcl";                                 //20  *.dcl          */*.dcl
    // Index 21, matching array0.
    extensions[ii++] = "*.*";                                   //21  *.*            */*.*
    // Index 22, matching array0. Any change to one of these two lists must be made to the other as
    // well.
    extensions[ii++] = "<dummies>";                             //22  &<dummies>     */<dummies>

    //Paste Options   Select one of the extensions listed below...
    //-------------   *.ezt  Euvry source files. (Online programs.)
    //                *.ezx  Euvry Extract statements. (EDAX processor input)
    //                *.eza  Engine to Engine calls
    //                *.jcl  Job Control Language
    //                *.cpy  Common Data Structure / Constants
    //                *.txt  Text file with long logical record lengths
    //                *.bin  binary files
    //                *.rmu  RUMBA Scripts
    //                *.rmd  RUMBA Data File
    //                *.drl  Defining Reports Language
    //                *.csv  Comma Seperated Variables
    //                *.xml  Extensible Markup Language
    //                *.json JavaScript Object Notation
    //                *.htm  Hypertext Markup Language
    //                *.html Hypertext Markup Language
    //                *.ccl  Columbus Object Module (Access Method Services)
    //                *.mac  Macro file
    //                *.cob  Cobol program
    //                *.lst  Listing file
    //                *.dcl  AS/400 CL program
    //                *.*    All Files
    //                on Browse both *.* and <dummies> extensions will show all files

    return extensions;
  }

}
