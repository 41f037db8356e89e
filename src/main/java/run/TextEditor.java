/*
 * Shows a file in its own SWT window holding a PelmeLor text component, tied to the file's XMLData
 * entry in the NodeFactory tree. open(String, ...) finds or makes the entry under NodeFactory's
 * lock, or brings a matching open window forward. open(TreeData, ...) then calls openInternal,
 * which builds the window on the display thread and loads the file on the calling thread; after
 * that it flags the entry open and makes temp and backup copies. PelmeLor's close, new, open, save
 * and save-as commands are replaced by jobs on worker threads, which disable the window and hold
 * the editor lock until their finally blocks. Disposal sets _isDisposed, notifies _lockObj and
 * wakes the display.
 */
package run;

import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;

import dialogues.AboutGuiDialog;
import dialogues.YesNoCancelDialog;
import dialogues.YesNoDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.ThreadBailoutException;
import mainShell.WindowListListener;

import menus.ForceActiveJob;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import miraTro.BadFileException;
import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.OpSysInfo;
import miraTro.Pair;
import miraTro.StackTrace;
import miraTro.TreeNode;
import miraTro.TreePath;

import pelmeLor.FileDialogJob;
import pelmeLor.FilePathInfo;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.InstanceLimitException;
import pelmeLor.LocalException;
import pelmeLor.Logger;
import pelmeLor.OpenFile;
import pelmeLor.OpenFileRunnable;
import pelmeLor.RunnableWithResult;
import pelmeLor.SelectionAdapterRExcept;
import pelmeLor.PelmeLor;
import pelmeLor.SysErrDialog;

import subShell.BinaryEditor;
import subShell.OpenEditIface;
import subShell.OpenEditPrg;
import subShell.ShellEditPrg;
import subShell.ToolbarBody;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;
import treeData.XMLData;


/**
 * Simple text editor for files in the project explorer.  The editing itself
 * is provided by the embedded PelmeLor component.
 */

public class TextEditor extends OpenEditIface
{
    /**
     * Name given to both loggers when the constructor builds them, and passed to PelmeLor's
     * getInstanceString; the log lines elsewhere spell out their own prefixes.
     */
    private static final String _classStr = "TextEditor"; 
    /**
     * Display that every widget call is sent to with syncExec. The worker jobs below rely on it
     * being the display that owns _editorShell.
     */
    private Display _display;

    /**
     * Set in openInternal to Display.getCurrent(), which is null when openInternal runs on a
     * worker thread, as it must whenever a file is given.
     */
    private Display _currentDisplay;
    /**
     * Window built by OpenJob inside openInternal. It is null until then, set back to null when
     * the build fails, and disposed by CloseJob.disposeEditor. Its data is this TextEditor, which
     * is how open(String, ...) finds open editors in the main GUI's sub shell array.
     */
    private Shell _editorShell = null;
    /**
     * Horizontal toolbar across the top of the window. The activation listener shows and enables
     * it only while this window is active.
     */
    private ToolBar _toolBar;
    /**
     * Built by composeToolBar from _toolBar and this window's sub shell instance id, and handed
     * out by getToolbarBody.
     */
    private ToolbarBody _toolBarBody;
    
    /**
     * Text component that owns the buffer and its file I/O. Its acquireLock, acquireLockWithWait
     * and releaseLock guard the worker jobs, and its command handlers are the job fields below.
     */
    private PelmeLor _editor;
    /**
     * Both loggers start at the minimum level with instance logging off. openInternal renames them
     * after PelmeLor's instance id once the component exists.
     */
    private Logger _outLog;
    private Logger _errLog;
    /**
     * True once the window is disposed, and main's event loop polls it. OpenJob sets it back to
     * false when it builds a window.
     */
    private boolean _isDisposed;
    /**
     * Tree entry of the open file. While the editor owns it, its isOpenForEdit, itemShell and
     * itemEdited are set, and CloseJob.closeFile clears them. It stays null for an editor started
     * with no file, and the new, open-into and save-as paths replace it.
     */
    private XMLData _xmlData;
    /**
     * Path given to openInternal, null for an empty editor. showDetectedChanges uses it to check
     * whether the file still exists.
     */
    private String _fullPathName;
    /**
     * These five job fields are installed into PelmeLor in openInternal in place of its own close,
     * new, save, open and save-as handlers; each of them only starts a worker thread.
     */
    private Runnable _closeEditorJob;
    private Runnable _createNewFileJob;
    private Runnable _saveToJob;
    private Runnable _saveAsFileJob;
    private Runnable _openFileJob;
    /**
     * Built from the file in openInternal. Its codeset name becomes PelmeLor's charset before the
     * file is read.
     */
    private LocalFilesCodeset _localCodeset;
    /**
     * May be null, which is what the one-argument constructor passes; then disposal notifies no
     * one. A thread waiting on it is woken only after _isDisposed is already true.
     */
    private Object _lockObj;   //object that gets notified by the disposed event
    /**
     * Stays set after use, so each later highliteSearchLines call made through this instance moves
     * to the same line again.
     */
    private StringSearchDescriptor _nssd;     //when non-null, its selected line is highlighted after opening


    /**
     * Builds an editor with no lock object, so nothing is notified when its window is disposed.
     */
    public TextEditor(Display i_display)
    {
        this(i_display, null);
    }
    

    /**
     * Only logging and state are set up here. No widget exists until openInternal runs, so
     * getEditorShell returns null and getFilePath cannot be used before then.
     */
    public TextEditor(Display i_display, Object lockObj)
    {
        this._nssd = null;
        this._display = i_display;
        
        this._lockObj = lockObj;
        
        _outLog = new Logger(Logger.MIN_LOG_LEVEL, _classStr);
        _errLog = new Logger(Logger.MIN_LOG_LEVEL, _classStr);
        
        this._outLog.setInstanceLoggingOff();
        this._errLog.setInstanceLoggingOff();
        
        this._isDisposed = false;
        
        this._outLog.println("::" + _classStr + ":: EXIT");
    } //---------------------------------------------------------- end __constructor ---------------------------------------------------


    /**
     * Opens the file behind a tree entry. The entry must be an XMLData; any other type throws a
     * RuntimeException, and so does null, which fails the instanceof test. If the entry is already
     * open for edit, its holder is brought forward instead and nothing is built. Otherwise
     * openInternal builds and loads the window, and the entry is claimed and copied only when that
     * succeeds.
     */
    public void open(TreeData treeDataX, String runFolder, boolean browseMode, boolean commandLineLaunch)
    {
       final String prefixStr = "TextEditor::open(TreeData, ...):: ";
       this._outLog.println("TextEditor::open(TreeData, ...):: ENTER");

       if(treeDataX instanceof XMLData)
       {
           this._xmlData = (XMLData)treeDataX;
       } //---------------------------------------------------------- end if ---------------------------------------------------
       else
       {
           String msg = "TextEditor::open:: treeDataX instanceof XMLData == false; this is a programming bug; cannot open file.";
           throw new RuntimeException(msg);
       } //---------------------------------------------------------- end else ---------------------------------------------------

       if(this._xmlData != null)
       {
           this._fullPathName = this._xmlData.getFullPath();
           // The flag is set further down in this method once a window has loaded the file, so a
           // second request for a file this editor holds lands here.
           if(this._xmlData.getIsOpenForEdit())
           {  //an editor is already open on this file.  get it and bring it to the focus on the screen
               
               this._outLog.println("TextEditor::open(TreeData, ...):: xmlData is open for edit: xmlData.getFullPath()==" + this._xmlData.getFullPath());
               
               OpenEditIface itemShell = this._xmlData.getItemShell();
               
               if(itemShell != null)
               {
                   // Another kind of editor holds the file. The message asks the user to close it,
                   // but the code still goes on to bring that holder forward.
                   if(itemShell instanceof OpenEditPrg)
                   {

                        String msg = "File " + this._xmlData.getPathInTree() +
                                    System.lineSeparator() + System.lineSeparator() + 
                                    "is already opened in text mode.  To edit it with the " +
                                    "simple text editor, please close it and then try again.";

                        TroubleWidget.open(msg);

                   }
                   else if(itemShell instanceof BinaryEditor)
                   {
                        String msg = "File " + this._xmlData.getPathInTree() + 
                                    System.lineSeparator() + System.lineSeparator() + 
                                    "is already opened as a binary file.  To edit it with the " +
                                    "simple text editor, please close it and then try again.";

                        TroubleWidget.open(msg);

                   }
                   
                   // Runs for every non-null holder, including another TextEditor, after any
                   // message has been shown.
                   ForceActiveJob forceActiveJob = new ForceActiveJob(this._xmlData);
                   forceActiveJob.run();
                   
                   // Moves to the descriptor's line in the component stored on the entry. With no
                   // stored component or no descriptor, nothing happens.
                   this.highliteSearchLines(this._xmlData.getEditor());

               } 
               else
               {
                   // An entry that is flagged open but has no holder gets only this message, and
                   // nothing is opened.
                   String msg = "The file is already open for edit by the simple text editor."; 
                   TroubleWidget.open(msg);
               }

              return;
           } //---------------------------------------------------------- end if ---------------------------------------------------
       } //---------------------------------------------------------- end if ---------------------------------------------------
       else
       {
           String msg = "TextEditor::open(TreeData, ...):: treeDataX input is null; this is a programming bug!";
           throw new RuntimeException(msg);
       } //---------------------------------------------------------- end else ---------------------------------------------------
       
       
       // The entry's own path is what gets loaded. When openInternal fails, the entry's flags are
       // left untouched, so the file still counts as not open.
       boolean success = this.openInternal(treeDataX.getFullPath(), runFolder, browseMode, commandLineLaunch);
       if(!success)
       {
           this._errLog.println("TextEditor::open(TreeData, ...):: call to openInternal failed; EXIT");
           return;
       } //---------------------------------------------------------- end if ---------------------------------------------------

              
      try
      {
          // Holding NodeFactory's lock makes the flags, the temp copy and the backup one step with
          // respect to other tree lookups and to CloseJob.run, which cleans up under the same
          // lock.
          synchronized(NodeFactory.getLockObj())
          {
              // These three flags claim the entry for this editor. A later open of the same entry
              // sees getIsOpenForEdit and activates this window instead.
              this._xmlData.setIsOpenForEdit(true);
              this._xmlData.setItemShell(this);
              this._xmlData.setItemEdited(true);

              // The temp copy is made first. createBackupFileFromSource then copies the source to
              // the path from getTempFullPathNodes.
              ShellEditPrg.createTempFileFromOriginal(treeDataX);
              this.createBackupFileFromSource(this._xmlData);
              
              // Stored so that a later open of this entry can highlight in this component, as the
              // already-open branch above does.
              this._xmlData.setEditor(this._editor);
              this.highliteSearchLines(this._xmlData.getEditor());

          } //---------------------------------------------------------- end synchronized (NodeFactory.getLockObj()) ---------------------------------------------------
      } //---------------------------------------------------------- end try ---------------------------------------------------
      catch (FileAlreadyExistsException ex)
      {
          // FileAlreadyExistsException is an IOException, so it has to be caught first. Either
          // failure is only reported: the window stays open, the entry stays claimed, and any
          // steps after the failing call are skipped.
          String emsg = "FileAlreadyExistsException caught." + 
                      System.lineSeparator() + System.lineSeparator() +
                      ex.getMessage();
          Guilog.err_println(emsg);
          Guilog.err_println(StackTrace.toString(ex));
          TroubleWidget.open(emsg);
      } //---------------------------------------------------------- end catch ---------------------------------------------------

      catch (IOException ex)
      {
          String emsg = "An error occurred creating a backup of the orignal file." + 
                  System.lineSeparator() + System.lineSeparator() +
                  ex.getMessage(); 
          Guilog.err_println(emsg);
          Guilog.err_println(StackTrace.toString(ex));
          TroubleWidget.open(emsg);
      } //---------------------------------------------------------- end catch ---------------------------------------------------

      this._outLog.println("TextEditor::open(TreeData, ...):: EXIT");
    } //---------------------------------------------------------- end open ---------------------------------------------------
    
    
    /**
     * Moves the caret to _nssd.selected_line with highlighting, passing 0 as the caret argument.
     * The parameter hides the field of the same name, so the component passed in is used, and it
     * may belong to another editor. A null component or a null descriptor makes this do nothing.
     */
    public void highliteSearchLines(PelmeLor _editor)
    {
        if(_editor == null)
        {
            return;
        } //---------------------------------------------------------- end if ---------------------------------------------------
        
      
        final String prefixStr = "TextEditor" + "highliteSearchLines:: ";

        
        if(_nssd != null)
        {
            boolean highlight = true;
            int caretpos = 0;
            
            // The widget call runs on the display thread while this thread waits. When called from
            // the display thread, syncExec runs the job at once.
            this._display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    _editor.gotoLineNumber(_nssd.selected_line, caretpos, highlight);
                   
                }
            });
            
        } //---------------------------------------------------------- end if ---------------------------------------------------
        
    } //---------------------------------------------------------- end highliteSearchLines ---------------------------------------------------
    
    /**
     * Opens the file; when i_nssd is non-null its selected line is highlighted.
     * @param fileName - name of the file to be loaded
     * @param runFolder
     * @param browseMode  true: put the editor in browse mode 
     *                        false: put the editor into edit mode
     * @param commandLineLaunch
     * @param i_nssd - search descriptor of the line to highlight, or null
     */
    public void open(String fileName, String runFolder, boolean browseMode, boolean commandLineLaunch, StringSearchDescriptor i_nssd)
    {

        // Stored before delegating, so that every highliteSearchLines call along the open path
        // sees it, including the one for an editor that is already open.
        this._nssd = i_nssd;
        this.open(fileName, runFolder, browseMode, commandLineLaunch);
        
    } //---------------------------------------------------------- end open ---------------------------------------------------




    /**
     * Resolves a path to a tree entry and opens it. NodeFactory's lock is held for the whole call,
     * including the window build and the file load in openInternal. With no tree entry, an open
     * TextEditor on the same path is brought forward if there is one; otherwise a detached XMLData
     * is made and opened.
     */
    public void open(String fileName, String runFolder, boolean browseMode, boolean commandLineLaunch)
    {
        final String prefixStr = "::open2:: ";

        this._outLog.println("::open2:: ENTER");
        
        synchronized(NodeFactory.getLockObj())
        {
            TreePath searchPath = new TreePath(fileName);
            // When several entries match the path, only the first is used.
            ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(searchPath);
            // The path has no tree entry, so standalone editors that are already open are checked
            // before a new one is made.
            if(foundList.size() <= 0)
            {

                this._outLog.println("::open2:: foundList.size()==0");
                
                // Collects the TextEditors of the live sub shells. It runs on the display thread
                // because Shell.getData must be called there. Null slots, disposed shells and
                // shells holding other data are skipped.
                class GetData implements Runnable
                {

                    public ArrayList<TextEditor> editorList;
                    
                    @Override
                    public void run()
                    {
                        
                        Shell[] subShellInstance = Install.mainGui.getSubShellInstanceArray();
                        this.editorList = new ArrayList<>(subShellInstance.length);
                        
                        for(Shell elem : subShellInstance)
                        {
                            if(elem != null && !elem.isDisposed() && elem.getData() != null)
                            {
                                if(elem.getData() instanceof TextEditor)
                                {
                                    TextEditor textEditor = (TextEditor)elem.getData();
                                    this.editorList.add(textEditor);
                                } //---------------------------------------------------------- end if ---------------------------------------------------
                            } //---------------------------------------------------------- end if ---------------------------------------------------
                        } //---------------------------------------------------------- end for ---------------------------------------------------
                        
                    }

                };
                
                GetData getData = new GetData();
                MainGui.display.syncExec(getData);
                
                // The first editor whose path matches wins. This instance then returns without
                // building a window, while its own _nssd is applied to the found editor's
                // component.
                for(TextEditor textEditor : getData.editorList)
                {
                    // Windows paths are compared without regard to case and all others exactly.
                    // For example, C:\A.txt matches c:\a.txt only on Windows. An editor opened
                    // with no file has a null path and matches none.
                    if(Install.opSysInfo.getIsWindows())
                    {
                        this._outLog.println("::open2:: isWndows");
                        if(fileName.equalsIgnoreCase(textEditor.getFilePath()))
                        {
                            this._outLog.println("::open2:: Windows " + "getFilePath()==" + textEditor.getFilePath());
                            // The line is highlighted before ForceActiveJob runs, so it is already
                            // marked when the window is raised.
                            this.highliteSearchLines(textEditor._editor);

                            ForceActiveJob forceActiveJob = new ForceActiveJob(textEditor.getEditorShell());
                            forceActiveJob.run();
                            
                            return; //we found the open editor.  bring it to the front and exit
                            
                        } //---------------------------------------------------------- end if ---------------------------------------------------
                        
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                    else
                    {
                        this._outLog.println("::open2:: isLinux");
                        if(fileName.equals(textEditor.getFilePath()))
                        {
                            this._outLog.println("::open2:: Linux " + "getFilePath()==" + textEditor.getFilePath());
                            this.highliteSearchLines(textEditor._editor);
                            
                            ForceActiveJob forceActiveJob = new ForceActiveJob(textEditor.getEditorShell());
                            forceActiveJob.run();
                            
                            return; //we found the open editor.  bring it to the front and exit
                            
                        } //---------------------------------------------------------- end if ---------------------------------------------------
                        
                    } //---------------------------------------------------------- end else ---------------------------------------------------
                    
                } //---------------------------------------------------------- end for ---------------------------------------------------

                this._outLog.println("::open2:: opening file: " + fileName);

                // createXmlData names a temp path next to the file but does not add the entry to
                // the tree.
                XMLData xmlData = createXmlData(fileName);
                // The caller's runFolder is not passed on here. The file opens under
                // Install.runFolder.
                this.open(xmlData, Install.runFolder.getPath(), browseMode, commandLineLaunch);
                
                
            } //---------------------------------------------------------- end if ---------------------------------------------------
            else
            {
                // The found entry may already be open; open(TreeData, ...) handles that case by
                // raising its holder.
                TreeData treeDataX = foundList.get(0).getData();
                this.open(treeDataX, Install.runFolder.getPath(), browseMode, commandLineLaunch);
               
            } //---------------------------------------------------------- end else ---------------------------------------------------
        
        } //---------------------------------------------------------- end synchronized(NodeFactory.getLockObj()) ---------------------------------------------------

        
        this._outLog.println("::open2:: EXIT");
    } //---------------------------------------------------------- end open ---------------------------------------------------

    
    
    /**
     * Builds the window and loads the file, and returns false when either fails. The build runs as
     * OpenJob on the display thread. The load then runs on this thread, which must not be the
     * display thread when a file is given, or a RuntimeException is thrown. With a null fileName,
     * an empty window on the default codeset is built and only focused. A failed load releases the
     * entry and disposes the window before returning false.
     */
    private boolean openInternal(String fileName, String runFolder, boolean browseMode, boolean commandLineLaunch)
    {
        final String prefixStr = "::openInternal:: ";
        this._outLog.println("::openInternal:: ENTER");

        boolean rvalue = true;

        // Set before the build so that PelmeLor's setFullPath receives it.
        this._fullPathName = fileName;
        
        // With no file name there is no file to take a codeset from, and the default codeset is
        // used below.
        if(fileName != null)
        {
            // The codeset is taken from the file here, on the calling thread, before the window
            // exists. LocalFilesCodeset is given the main GUI shell and the file.
            this._localCodeset = new LocalFilesCodeset(Install.mainGui.shell, new File(fileName));

            this._outLog.println("codeset_name==" + this._localCodeset.getFileCredentials().LCL_codeset_name);
            this._outLog.println("codeset_credentials==" + this._localCodeset.getFileCredentials().LCL_codeset_credentials);
        } //---------------------------------------------------------- end if ---------------------------------------------------
        
        this._outLog.println("before call _display.syncExec()");

        this._currentDisplay = Display.getCurrent();
        if(this._currentDisplay == null)
        {
            this._outLog.println("_currentDisplay  == null");
        } //---------------------------------------------------------- end if ---------------------------------------------------
        else
        {
            this._outLog.println("_currentDisplay != null");
        } //---------------------------------------------------------- end else ---------------------------------------------------

        // Runs on the display thread through syncExec. A caught LocalException or
        // InstanceLimitException is recorded with setFailed and the window is disposed, instead of
        // the exception leaving syncExec. The caller reads getFailed afterwards.
        class OpenJob extends RunnableWithResult
        {

            @Override
            public void run()
            {   
                TextEditor.this._outLog.println("::openInternal:: OpenJob:: ENTER");

              try
              {
                  // A disposed display cannot host a shell. The LocalException reaches the catch
                  // below, which marks the job failed.
                  if(TextEditor.this._display.isDisposed())
                  {
                     String msg = "::openInternal:: OpenJob:: _display.isDisposed; EXIT";
                     throw new LocalException(msg);
                  } //---------------------------------------------------------- end if ---------------------------------------------------

                 // Cleared first, so a Shell constructor that throws leaves no earlier shell in
                 // the field.
                 TextEditor.this._editorShell = null;
                 TextEditor.this._editorShell = new Shell(TextEditor.this._display, SWT.SHELL_TRIM);

                 TextEditor.this._isDisposed = false;

                 ImageResource image = new ImageResource(TextEditor.this._display, Install.imagesDir.getPath() + File.separator + "editor_icon_64.bmp");
                 TextEditor.this._editorShell.setImage(image.getResource());

                 // The icon image is released together with the window.
                 TextEditor.this._editorShell.addDisposeListener(new ImageDisposeListener(image));
                 // doWidgetDisposed runs for any disposal of the window: the close box,
                 // CloseJob.disposeEditor, or a failed open below.
                 TextEditor.this._editorShell.addDisposeListener(new DisposeListener()
                 {

                     @Override
                     public void widgetDisposed(DisposeEvent event)
                     {
                         TextEditor.this.doWidgetDisposed();
                     }

                 });

                 // Lets open(String, ...) recognise this window as a TextEditor when it scans the
                 // main GUI's sub shells.
                 TextEditor.this._editorShell.setData(TextEditor.this);

                 try
                 {
                     // Registers the window in the main GUI's sub shell array; the window's place
                     // there is what getInstanceId reports. An InstanceLimitException is turned
                     // into a LocalException carrying only its message, so the LocalException
                     // catch below disposes the window and reports the failure.
                     Install.mainGui.addSubShellInstance(TextEditor.this._editorShell);
                     TextEditor.this._outLog.println("::openInternal:: " +"getInstanceId()==" + TextEditor.this.getInstanceId());
                     
                 } //---------------------------------------------------------- end try ---------------------------------------------------
                 catch (InstanceLimitException ex)
                 {
                     String msg = "The maximum number of open editor instances has been reached." + 
                                 System.lineSeparator() + System.lineSeparator() + 
                                 "You need to close one editor before opening a new one." +
                                 System.lineSeparator() + System.lineSeparator() +
                                 ex.getMessage();

                     throw new LocalException(ex.getMessage());
                 } //---------------------------------------------------------- end catch ---------------------------------------------------

                 // The listener reads _toolBar only when the window is activated. The toolbar is
                 // created further down, before the window is opened.
                 TextEditor.this.addActivatedListener();

                 // An empty editor is titled New File; otherwise the title carries the full path.
                 if(fileName != null)
                 {
                     TextEditor.this._editorShell.setText("Simple Edit: " + fileName);
                 } //---------------------------------------------------------- end if ---------------------------------------------------
                 else
                 {
                     TextEditor.this._editorShell.setText("New File");
                 } //---------------------------------------------------------- end else ---------------------------------------------------

                 Menu menuBar = new Menu(TextEditor.this._editorShell, SWT.BAR);
                 TextEditor.this._editorShell.setMenuBar(menuBar);

                 // composeEditor attaches the editor with FormData, so the layout must be a
                 // FormLayout. It has 3 pixel margins and no spacing between children.
                 FormLayout layout = new FormLayout();
                 layout.marginHeight = 3;
                 layout.marginWidth = 3;
                 layout.spacing = 0;
                 TextEditor.this._editorShell.setLayout(layout);

                 // PelmeLor is given the user's text editor folder and the file editor-prefs
                 // inside it.
                 String prefsDir = Install.userTextEditorNew.toString();
                 String prefsFileName = prefsDir + File.separator + "editor-prefs";
                 TextEditor.this._outLog.println("::openInternal:: Using prefsFileName: " + prefsFileName);


                 boolean isGuiLogViewer = false;
                 boolean isTextEditor = true;
                 boolean ideMode = true;
                 
                 // Created before PelmeLor, so that composeEditor can attach the editor's top edge
                 // to the toolbar's bottom edge.
                 TextEditor.this._toolBar = new ToolBar(TextEditor.this._editorShell, SWT.HORIZONTAL);

                 TextEditor.this._outLog.println("logLevel==" + Logger.getLogLevel());
                 
                 // The component is a child of the window. Of its arguments, only browseMode comes
                 // from the caller; the points, flags and 0.75 are fixed here.
                 TextEditor.this._editor = new PelmeLor(TextEditor.this._editorShell, TextEditor.this._outLog, TextEditor.this._errLog, new Point(-80, 35), new Point(20,5), null, prefsDir, prefsFileName, browseMode,
                            false, false, true, 0.75, true);
                 
                 // The charset from the file's credentials, or the default codeset's when there
                 // is no file, is set before loadFileJob reads the file.
                 TextEditor.this._editor.getAppContext().setCharset(fileName != null ? TextEditor.this._localCodeset.getFileCredentials().LCL_codeset_name : Install.getLocalDefaultCodeset().getLCL_codesetName());

                 // getFilePath reads this path back, and open(String, ...) matches requests
                 // against it.
                 TextEditor.this._editor.setFullPath(TextEditor.this._fullPathName);
                 TextEditor.this._editor.setIDEMode(false);
                 // This is the entry set by open(TreeData, ...), or null when openInternal is
                 // called directly with no file.
                 TextEditor.this._editor.setXMLData(TextEditor.this._xmlData);
                 
                 // Both calls come after addSubShellInstance: composeToolBar needs this window's
                 // instance id, and composeEditor needs _toolBar.
                 TextEditor.this.composeToolBar();
                 TextEditor.this.composeEditor();
                 
                 //---> override closeEditorJob command handler to close gracefully
                 TextEditor.this._closeEditorJob = new CloseEditorJob();
                 // Routes PelmeLor's close command to CloseJob on a worker thread. CloseJob asks
                 // about unsaved changes and restores the temp copies before the window is
                 // disposed.
                 TextEditor.this._editor.setCloseEditorJob(TextEditor.this._closeEditorJob);
                 
                 //---> override the createNewFile command handler
                 TextEditor.this._createNewFileJob = new CreateNewFileJob();
                 // PelmeLor's new command runs CreateNewJob, which swaps the file in this window
                 // after asking about unsaved changes.
                 TextEditor.this._editor.setCreateNewJob(TextEditor.this._createNewFileJob);
                 
                 TextEditor.this._saveToJob = new SaveToJob();
                 // The save command backs up the source on disk before PelmeLor overwrites it.
                 TextEditor.this._editor.setSaveToJob(TextEditor.this._saveToJob);

                 TextEditor.this._openFileJob = new OpenFileJob();
                 // The open command opens the chosen file in a separate TextEditor window.
                 TextEditor.this._editor.setOpenFileJob(TextEditor.this._openFileJob);
                

                 //add SaveAsJob
                 TextEditor.this._saveAsFileJob = new SaveAsFileJob();
                 // Save As writes to a chosen path and then reloads this window from that path.
                 TextEditor.this._editor.setSaveAsJob(TextEditor.this._saveAsFileJob);

                 // The logger ids use the PelmeLor instance id, so they can only be set after
                 // the editor exists. For example, instance 2 logs as TextEditor_instance_2.
                 TextEditor.this._outLog.setLoggerId("TextEditor_instance_" + TextEditor.this._editor.getInstanceId());
                 TextEditor.this._errLog.setLoggerId("TextEditor_instance_" + TextEditor.this._editor.getInstanceId());
                 
                TextEditor.this._editor.setAllowBracketBalanceCheck(true);
                 

                 TextEditor.this._outLog.println("::openInternal:: " + "instantiated PelmeLor instance.");
                 TextEditor.this._outLog.println(TextEditor.this._editor.getInstanceString(_classStr));

                 // Whenever PelmeLor runs this job, it ends in a RuntimeException whose message is
                 // the title from Install.getDlgTitle.
                 TextEditor.this._editor.setOnRuntimeExceptionJob(new RunnableWithResult()
                 {
                 @Override
                 public void run()
                 {
                     throw new RuntimeException(Install.getDlgTitle("TextEditor RuntimeException ... bailing out."));
                 }
                 });


                 // EditorShellListener is an inner class of PelmeLor, so it is created through
                 // this component.
                 TextEditor.this._editorShell.addShellListener(TextEditor.this._editor.new EditorShellListener());

                 // The menu bar gets, in order, File, Edit, Window, a plain Bookmarks item and
                 // Help. PelmeLor fills the File and Edit menus.
                 MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
                 fileItem.setText("&File");
                 Menu fileMenu = new Menu(TextEditor.this._editorShell, SWT.DROP_DOWN);
                 fileItem.setMenu(fileMenu);
                 TextEditor.this._editor.createFileMenuForTextEditor(fileMenu);

                 MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
                 editItem.setText("&Edit");
                 Menu editMenu = new Menu(TextEditor.this._editorShell, SWT.DROP_DOWN);
                 editItem.setMenu(editMenu);
                 TextEditor.this._editor.createEditMenu(editMenu);

                 // Save As starts enabled even for an editor opened with no file.
                 TextEditor.this._editor.setEnabledSaveAsItem(true);
                 
                 
                 final MenuItem _switchEditor = new MenuItem(menuBar, SWT.CASCADE);

                 _switchEditor.setText("&Window");
                 
                 
                 final Menu _switchEditorMenu = new Menu(TextEditor.this._editorShell, SWT.DROP_DOWN);
                 _switchEditor.setMenu(_switchEditorMenu);
                         
                 // The Window menu is empty here; a WindowListListener built with this menu and
                 // this window is attached to it.
                 _switchEditorMenu.addMenuListener(new WindowListListener(_switchEditorMenu, TextEditor.this._editorShell));
                 
                //add bookmarks item
                MenuItem bookMarksItem = new MenuItem(menuBar, SWT.NONE);
                // Bookmarks sits on the bar itself (SWT.NONE, not a cascade), so choosing it opens
                // PelmeLor's bookmark window at once.
                bookMarksItem.setText("Bookmarks");
                bookMarksItem.setEnabled(true);
                bookMarksItem.addSelectionListener(new SelectionAdapterRExcept(TextEditor.this._editor)
                {
                    @Override
                    public void run(SelectionEvent event)
                    {
                        TextEditor.this._editor.openBookmarkWindow();
                    }

                });

                //add help popup item
                TextEditor.this.createHelpMenu(menuBar);

                 // The context menu is attached to PelmeLor's StyledText, not to the window.
                 Menu rightClickMenu = new Menu(TextEditor.this._editor.getStyledText());
                 TextEditor.this._editor.createRightClickMenu(rightClickMenu);
                 TextEditor.this._editor.getStyledText().setMenu(rightClickMenu);

                 // Layout is enabled before pack, so the packed size includes the editor.
                 TextEditor.this._editor.setLayoutDisabled(false);

                 // pack(true) sizes the window to its children's preferred size and discards their
                 // cached sizes.
                 TextEditor.this._editorShell.pack(true);

                 if(TextEditor.this._editor.getVisibleCols())
                 {
                     TextEditor.this._editor.setColumnsCursorOffset(0);
                 } //---------------------------------------------------------- end if ---------------------------------------------------
                 else
                 {
                     TextEditor.this._editor.setLineNumStyle(0);
                 }  //---------------------------------------------------------- end else ---------------------------------------------------

                 TextEditor.this._editor.createFontsDatabase();

                 // Checks the packed window against the screen. adjustForScreenSize returns the
                 // rows and columns to use and whether they changed; only when they changed is the
                 // layout rebuilt and the window packed again. It goes through syncExec although
                 // OpenJob already runs on the display thread, where syncExec runs it at once.
                 class AdjustEditorSize extends RunnableWithResult
                 {
                     @Override
                     public void run()
                     {
                         try
                         {
                             Pair<Point, Boolean> pair = TextEditor.this._editor.adjustForScreenSize(TextEditor.this._editor);
                             Point rowsCols  = pair.first;
                             boolean changed = pair.second.booleanValue();

                             if(changed)
                             {
                                 TextEditor.this._editor.resetInitLayout(rowsCols.x, rowsCols.y);
                                 TextEditor.this._editor.initUserInterface();
                                 TextEditor.this._editor.setLayoutDisabled(false);
                                 TextEditor.this._editorShell.pack(true);
                             } //---------------------------------------------------------- end if ---------------------------------------------------

                         } //---------------------------------------------------------- end try ---------------------------------------------------
                         catch (LocalException ex)
                         {
                             this.setFailed(true);
                             this.setMessage("TextEditor::AdjustEditorSize failed.");
                             this.setThrowable(ex);
                         } //---------------------------------------------------------- end catch ---------------------------------------------------

                     }

                 };

                 AdjustEditorSize adjustEditorSizeJob = new AdjustEditorSize();
                 TextEditor.this._display.syncExec(adjustEditorSizeJob);

                 // A sizing failure is rethrown as a LocalException, so the catch below disposes
                 // the window and marks OpenJob failed.
                 if(adjustEditorSizeJob.getFailed())
                 {
                     throw new LocalException(adjustEditorSizeJob.getMessage(), adjustEditorSizeJob.getThrowable());
                 } //---------------------------------------------------------- end if ---------------------------------------------------

                // Opened only after sizing, so the window first appears at its final size.
                TextEditor.this._editorShell.open();
              } //---------------------------------------------------------- end try ---------------------------------------------------
              catch (InstanceLimitException ex)
              {
                  // Each failure path here marks the job failed, shows the message and disposes
                  // the window. Disposal runs doWidgetDisposed, so _isDisposed becomes true and
                  // main's event loop ends if it is running.
                  this.setFailed(true);

                  String msg = "TextEditor::openLogViewer:: caught InstanceLimitException" + 
                              System.lineSeparator() + System.lineSeparator();

                  TextEditor.this._errLog.println(msg);
                  TroubleWidget.open(msg + ex.getMessage());

                  if(TextEditor.this._editorShell != null)
                  {
                      TextEditor.this._editorShell.dispose();
                      TextEditor.this._editorShell = null;
                  } //---------------------------------------------------------- end if ---------------------------------------------------
              } //---------------------------------------------------------- end catch ---------------------------------------------------
              catch (LocalException ex)
              {
                  this.setFailed(true);

                  String msg = "TextEditor::openLogViewer:: caught LocalException" + 
                              System.lineSeparator() + System.lineSeparator();

                  TextEditor.this._errLog.println(msg);
                  TroubleWidget.open(msg + ex.getMessage());

                  if(TextEditor.this._editorShell != null)
                  {
                      TextEditor.this._editorShell.dispose();
                      TextEditor.this._editorShell = null;
                  } //---------------------------------------------------------- end if ---------------------------------------------------
              } //---------------------------------------------------------- end catch ---------------------------------------------------

              TextEditor.this._outLog.println("::openInternal:: OpenJob:: EXIT");
            }

        };
        
        // This thread blocks until OpenJob has finished on the display thread.
        OpenJob openJob = new OpenJob();
        _display.syncExec(openJob);

        // Returning false here means no file was read; open(TreeData, ...) then leaves the entry
        // unclaimed.
        if(openJob.getFailed())
        {
            this._errLog.println("::openInternal:: openJob.getFailed() == true");
            return false;
        }

        this._outLog.println("before call _display.syncExec() returned");

        if(_editorShell != null)
        {
            this._outLog.println("::openInternal:: _editorShell != null");

            // Loads the file. Unlike OpenJob, it is called with run() on this thread, so the file
            // I/O stays off the display thread; only the closing widget calls go through syncExec.
            RunnableWithResult loadFileJob = new RunnableWithResult()
            {
                @Override
                public void run()
                {
                    PelmeLor _controller = TextEditor.this._editor;
                    boolean lockAcquired = false;
                    String namePart = null;

                    try
                    {
                        // acquireLock does not wait. A GuiBusyException raised in this block only
                        // shows a message, and lockAcquired tells the finally whether there is a
                        // lock to release.
                        _controller.acquireLock();
                        lockAcquired = true;

                        try
                        {
                            OpSysInfo opSysInfo = new OpSysInfo();
                            // The path is split into folder and name and joined again with
                            // File.separator. For dirPath docs and fileName a.txt this gives
                            // docs/a.txt on Linux.
                            FilePathInfo fpi = TextEditor.this._editor.getDirFromPath(fileName);
                            String __selectedFile = fpi.dirPath + File.separator + fpi.fileName;

                            namePart = fpi.fileName;
                            
                            TextEditor.this._errLog.println("::openInternal:: fileName=" + fileName);
                            TextEditor.this._errLog.println("::openInternal:: fpi.dirPath=" + fpi.dirPath);
                            TextEditor.this._errLog.println("::openInternal:: fpi.fileName=" + fpi.fileName);
                            TextEditor.this._errLog.println("::openInternal:: __selectedFile=" + __selectedFile);

                            if(opSysInfo.getIsLinux())
                            {
                                TextEditor.this._outLog.println("TextEditor::runEditor:: detect operating system: isLinux == true");

                                // Example: started in /work with notes/a.txt, dirPath notes does
                                // not begin with the separator, so it becomes /work/notes and the
                                // file opened is /work/notes/a.txt. On other systems the path is
                                // kept as given.
                                if(commandLineLaunch)
                                {
                                    //relative paths from the command line are resolved against the working directory
                                    if(fpi.dirPath.indexOf(File.separator) != 0)
                                    {
                                        String userWorkingDir = System.getProperty("user.dir");
                                        fpi.dirPath = userWorkingDir + File.separator + fpi.dirPath;

                                        TextEditor.this._outLog.println("TextEditor::runEditor::"
                                                + " now dirPath=" + fpi.dirPath);

                                        __selectedFile = fpi.dirPath + File.separator + fpi.fileName;
                                    } //---------------------------------------------------------- end if ---------------------------------------------------
                                } //---------------------------------------------------------- end if ---------------------------------------------------

                            } //---------------------------------------------------------- end if ---------------------------------------------------
                            else if(opSysInfo.getIsWindows())
                            {
                                TextEditor.this._outLog.println("TextEditor::detect operating system: isWindows == true");
                            } //---------------------------------------------------------- end if ---------------------------------------------------

                            // The last used folder becomes the file's folder, and the filter index
                            // points at the last extension filter; with 3 filters the index is 2.
                            _controller.setLastUsedDir(fpi.dirPath);
                            _controller.setLastUsedExt(_controller.getFileFilterExtensions().length-1);
                            // Failures in this block arrive as FileNotFoundException, IOException
                            // or BadFileException. FileNotFoundException is an IOException and so
                            // is caught first. Each one shows a message and marks the job failed.
                            OpenFile of = new OpenFile(TextEditor.this._display, TextEditor.this._editorShell, _controller);
                            of.open(__selectedFile);

                            // A freshly loaded buffer counts as unchanged. The modified flag is
                            // cleared and save is disabled, so showDetectedChanges lets the window
                            // close without asking while the file exists.
                            _controller.setLayoutDisabled(false);
                            _controller.getTextObject().setTextModified(false);
                            _controller.setSaveEnabled(false);

                            _controller.setCodeLimitsToFullRecord();

                        } //---------------------------------------------------------- end try ---------------------------------------------------
                        catch (FileNotFoundException ex)
                        {
                            this.setFailed(true);
                            String msg = "File not found: " + ex.getMessage() +
                                        System.lineSeparator() + System.lineSeparator();
                            TroubleWidget.open(msg + ex.getMessage());
                        } //end catch (FileNotFoundException ex)
                        catch (IOException ex)
                        {
                            this.setFailed(true);
                            String msg = "File I/O Error: " + ex.getMessage() +
                                        System.lineSeparator() + System.lineSeparator();
                            TroubleWidget.open(msg + ex.getMessage());
                        } //end catch (IOException ex)
                        catch (BadFileException ex)
                        {
                            this.setFailed(true);
                            String msg = "An error occurred." +
                                        System.lineSeparator() + System.lineSeparator() +
                                        ex.getMessage() +
                                        System.lineSeparator() + System.lineSeparator() + 
                                        "The file could not be loaded as a text file.";
                            TroubleWidget.open(msg);
                        } //---------------------------------------------------------- end catch ---------------------------------------------------
                        finally
                        {
                            //must set the following on the Swt thread
                            final String sync_namePart = namePart;

                            // Runs after success and failure alike. namePart is reassigned above,
                            // so the anonymous class cannot use it; its final copy can, and that
                            // copy is null if the failure came before the path was split.
                            TextEditor.this._display.syncExec(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The component's monitor is held while the loading state, the
                                    // caret, the focus and the file info are set together.
                                    synchronized(_controller)
                                    {
                                        _controller.setLoadingFile(false);
                                        _controller.setEditCaretOffset(0);
                                        _controller.getLineNumText().setFocus();
                                        _controller.setFocusedText(_controller.getLineNumText());
                                        
                                        _controller.setFileInfo(sync_namePart);
                                    } //---------------------------------------------------------- end synchronized(_controller) ---------------------------------------------------
                                }
                            });

                        } //---------------------------------------------------------- end finally ---------------------------------------------------
                    } //---------------------------------------------------------- end try ---------------------------------------------------
                    catch (GuiBusyException ex)
                    {
                        TroubleWidget.open("TextEditor instance is busy. Could not load file"); 
                    } //---------------------------------------------------------- end catch ---------------------------------------------------
                    finally
                    {
                        if(lockAcquired)
                        {
                            _controller.releaseLock();
                        } //---------------------------------------------------------- end if ---------------------------------------------------
                    } //---------------------------------------------------------- end finally ---------------------------------------------------

                } //---------------------------------------------------------- end run ---------------------------------------------------

            }; //---------------------------------------------------------- end anonymous Runnable ---------------------------------------------------


            // Nothing is loaded for an empty editor; the else branch only focuses it.
            if(fileName != null)
            {

                // Display.getCurrent() is non-null only on a display thread. The load runs on this
                // thread, so a call from the display thread is refused here.
                if(Display.getCurrent() != null)
                {
                    this._outLog.println("Display.getCurrent() != null");
                    String msg = "TextEditor::openInternal() called from GUI thread; this is a bug";
                    throw new RuntimeException(msg);
                } //---------------------------------------------------------- end if ---------------------------------------------------
                else
                {
                    this._outLog.println("Display.getCurrent() == null");
                } //---------------------------------------------------------- end else ---------------------------------------------------

                // The window is disabled on the display thread during the load. getDisabled tells
                // the finally whether to enable it again, and that happens even when the load
                // fails.
                DisableJob disableJob = new DisableJob(_editorShell);
                try
                {
                    _display.syncExec(disableJob);
                    
                    if(disableJob.getFailed())
                    {
                        return false;
                    } //---------------------------------------------------------- end if ---------------------------------------------------

                    loadFileJob.run();

                    // A failed load undoes the open. The temp and backup copies are made by
                    // open(TreeData, ...) only after a success, so only the entry's flags, the sub
                    // shell slot and the window are cleaned up.
                    if(loadFileJob.getFailed())
                    {
                        String msg = "::openInternal:: loadFileJob.getFailed() == true;"; 
                        _errLog.println(msg);
                        
                        CloseJob closeJob = new CloseJob();
                        closeJob.closeFile();

                        // Only a window whose instance id is above -1 is removed from the main
                        // GUI's sub shell array.
                        if(getInstanceId() > -1)
                        {
                            Install.mainGui.removeSubShellInstance(getSubShell());

                        } //---------------------------------------------------------- end if ---------------------------------------------------

                        // Disposal runs doWidgetDisposed, which ends the event loop of the
                        // standalone main.
                        closeJob.disposeEditor();

                        return false;
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end try ---------------------------------------------------
                finally
                {
                    if(disableJob.getDisabled())
                    {
                        _errLog.println("::openInternal:: call EnableJob");
                        EnableJob enableJob = new EnableJob(_editorShell);
                        _display.syncExec(enableJob);
                        
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end finally ---------------------------------------------------

            } //---------------------------------------------------------- end if ---------------------------------------------------
            else
            {
                // With no file, only the caret and focus are set, on the display thread. The guard
                // skips a component that is missing or disposed.
                _display.syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(_editor != null && !_editor.isDisposed())
                        {
                            _editor.setEditCaretOffset(0);
                            _editor.getLineNumText().setFocus();
                            _editor.setFocusedText(_editor.getLineNumText());
                        } //---------------------------------------------------------- end if ---------------------------------------------------
                    }

                });

            } //---------------------------------------------------------- end else ---------------------------------------------------
        } //---------------------------------------------------------- end if ---------------------------------------------------

        
        this._outLog.println("::openInternal:: EXIT");

        return true;
    } //-------------------------------------------------- end openInternal --------------------------------------------------
    
    
    
    /**
     * Makes a tree entry for a path without adding it to the tree. The name part gets a leading
     * dot and a .temp suffix and is appended to the path's base path; for the name notes.txt the
     * temp name is .notes.txt.temp.
     */
    public XMLData createXmlData(String fullPath)
    {
        String prefixStr = "::createXmlData:: ";
        //create an XMLData instance for TextEditor to use   
        XMLData xmlData = new XMLData(fullPath);
        
        //create temporary file name
        TreePath workPath = new TreePath(fullPath);
        TreePath basePath = workPath.getBasePath();
        String namePart = workPath.getName();

        namePart = "." + namePart + ".temp";
        basePath.addLast(namePart);
        String tempFullPath = basePath.toString();

        this._outLog.println("::createXmlData:: temporary path==" + tempFullPath);
        xmlData.setTempFullPath(tempFullPath);

        return xmlData;
        
    } //---------------------------------------------------------- end createXmlData ---------------------------------------------------


    /**
     * Polled by main's event loop. doWidgetDisposed sets it before notifying _lockObj.
     */
    public boolean getIsDisposed()
    {
        return this._isDisposed;
    } //<---------------------------------------------- end getIsDisposed ---------------------------------------------->

    
    
    public void setIsDisposed(boolean value)
    {
        this._isDisposed = value;
    } //<---------------------------------------------- end setIsDisposed ---------------------------------------------->

    
    
    /**
     * Null before openInternal builds the window and after a failed build.
     */
    public Shell getEditorShell()
    {
        return this._editorShell;
    } //---------------------------------------------------------- end getEditorShell ---------------------------------------------------

    
    
    /**
     * The separator sits between the prefix and txt; for txt a.txt on Linux the title is Simple
     * Edit: /a.txt.
     */
    public void setShellTitle(String txt)
    {
        this.getEditorShell().setText("Simple Edit: " + File.separator + txt);
    } //---------------------------------------------------------- end setShellTitle ---------------------------------------------------

    /**
     * Runs the editor as a program of its own. It sets up logging if nothing has, builds the
     * display and the Install statics a full launch would, then opens the first argument, or an
     * empty editor, on a worker thread. The main thread runs the event loop until the window is
     * disposed, keeps dispatching until every worker thread has ended, and then disposes the
     * display.
     */
    public static void main(String[] args)
    {
        // A null lock object is taken to mean the Logger statics are not yet set up, so they are
        // set up here.
        if(Logger.getLockObj() == null)
        {
            String logFilename = "/home/editoruser/.PengiEditor/errlog.txt";
 
            File editorLog = null; 
            editorLog = new File(logFilename);

            BufferedOutputStream bos = null;

            try
            {
                // If the log file cannot be opened, log output goes to System.out instead.
                bos = new BufferedOutputStream(new FileOutputStream(editorLog));
            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (FileNotFoundException ex)
            {
                bos = new BufferedOutputStream(System.out);
            } //---------------------------------------------------------- end catch ---------------------------------------------------

            PrintStream ps = new PrintStream(bos);

            boolean autoFlush = true;
            // With autoFlush, each println is written through at once.
            PrintWriter pw = new PrintWriter(ps, autoFlush);

            boolean doit = true;
            boolean useGuilog = false;

            int logLevel = 5;
            int currLogLevel = 5;

            File editorLogFile = null;

            // Logging is set to level 5 and switched on, with the writer above and no log file.
            Logger.initStaticMembers(logLevel, doit, pw, editorLogFile);

            Logger.setTrimLog(false);
        }
        
        // Created on the main thread, which thereby becomes the display thread that every syncExec
        // in this class targets.
        Display display = new Display();
        TroubleWidget.setDisplay(display);
        CursorShape.buildCursorShape(display);
        // What the full program sets up at start (MainGui.main and its constructor); the install folder stands in for the work folder.
        MainGui.display = display;
        // Install.mainGui has to exist before the default codeset, which is built on its shell,
        // and before any window registers itself as a sub shell.
        Install.mainGui = new MainGui(display);
        Install.initOpSysInfo();
        Install.projectFolder = Install.installDir;
        Install.setRunFolderDir();
        Install.setHistoryDir();
        Install.setUserPreferencesNew();
        Install.setUserTextEditorNew();
        // Used as the charset of an editor opened with no file.
        Install.setLocalDefaultCodeset(new LocalDefaultCodeset(Install.mainGui.shell, "default", null));
        
        // No lock object is given; the main loop polls getIsDisposed instead of waiting.
        final TextEditor textEditor = new TextEditor(display);
        
        // Runs on a worker thread because openInternal refuses the display thread when a file is
        // given.
        final Runnable launchJob = new Runnable()
        {
            @Override
            public void run()
            {

                // Only the first argument is used. commandLineLaunch is true, so on Linux a
                // relative path is resolved against the working folder.
                if(args.length > 0)
                {
                    textEditor.open(args[0], "/home/editoruser/.PengiEditor", false, true);
                } //---------------------------------------------------------- end if ---------------------------------------------------
                else
                {
                    // With no file there is no tree entry or temp copy, so the empty editor is
                    // built directly.
                    textEditor.openInternal(null, "/home/editoruser/.PengiEditor", false, true);
                } //---------------------------------------------------------- end else ---------------------------------------------------
                
            }

        };
        
        // asyncExec delays starting the worker until the loop below is dispatching, so the
        // worker's syncExec calls can be served.
        display.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                Thread thread = Install.threadManager.createThread(launchJob);
                thread.start();
            }

        });
        
        //main loop
        while (!textEditor.getIsDisposed())
        {
            // readAndDispatch returns false when no event is waiting, and the thread then sleeps
            // until one arrives. doWidgetDisposed calls wake, so the flag is checked again without
            // delay.
            if (!display.readAndDispatch())
            {
                display.sleep();
            } //---------------------------------------------------------- end if ---------------------------------------------------
        } //---------------------------------------------------------- end while ---------------------------------------------------
        // The workers' finally blocks (CloseJob, openInternal) still hand their EnableJob to the
        // display, so it keeps dispatching until they have ended, and is disposed after that.
        while (Install.threadManager.getAliveCount() > 0)
        {
            display.readAndDispatch();
        } //---------------------------------------------------------- end while ---------------------------------------------------
        display.dispose();
    } //---------------------------------------------------------- end main ---------------------------------------------------


    /**
     * Must run after the window is registered in the main GUI, or getInstanceId yields no slot.
     * The client area is passed as null.
     */
    public void composeToolBar()
    {
        Rectangle clientArea = null; 

        this._toolBarBody = new ToolbarBody(this._toolBar, clientArea, this.getInstanceId());
        
    } //---------------------------------------------------------- end composeToolBar ---------------------------------------------------

    
    
    /**
     * Stretches the editor from the left edge (0%) to the right edge (100%) and down to the bottom
     * (100%), with its top 3 pixels below the toolbar's bottom edge.
     */
    public void composeEditor()
    {
        final int LEFT_MARGIN = 0;
        final int RIGHT_MARGIN = 0;
        
        final int TOP_OFFSET = 3;

        FormData fdata = new FormData();
        fdata.left = new FormAttachment(0, LEFT_MARGIN);
        fdata.top = new FormAttachment(this._toolBar, TOP_OFFSET, SWT.BOTTOM);
        fdata.right = new FormAttachment(100, RIGHT_MARGIN);
        fdata.bottom = new FormAttachment(100, 0);
        this._editor.setLayoutData(fdata);
    } //---------------------------------------------------------- end composeEditor ---------------------------------------------------


    /**
     * Null until composeToolBar has run.
     */
    @Override
    public ToolbarBody getToolbarBody()
    {
       return this._toolBarBody;
    } //---------------------------------------------------------- end getToolbarBody ------------------------------------------------


    /**
     * Asks the main GUI for this window's slot; the -1 start value is overwritten by whatever
     * getSubShellInstanceId returns. Callers treat a value above -1 as registered.
     */
    @Override
    public int getInstanceId()
    {
        int rval = -1;
        
        rval = Install.mainGui.getSubShellInstanceId(this._editorShell);
        
        return rval;
    } //---------------------------------------------------------- end getInstanceId ---------------------------------------------------


    @Override
    public Shell getSubShell()
    {
        return this._editorShell;
    } //---------------------------------------------------------- end getSubShell ---------------------------------------------------


    @Override
    public String getTempSaveFilename()
    {
        return "";
    } //---------------------------------------------------------- end getTempSaveFilename ---------------------------------------------------


    /**
     * CloseJob.cleanUpTempFiles stops PelmeLor's backup thread directly through the component
     * instead.
     */
    @Override
    public void stopAutoBackup()
    {
        
       //does nothing in the simple editor
        
    } //---------------------------------------------------------- end stopAutoBackup ---------------------------------------------------


    /**
     * On activation the window's toolbar is enabled and shown, and on deactivation it is disabled
     * and hidden. With several editors open, only the focused one shows its toolbar.
     */
    public void addActivatedListener()
    {

        //BEGIN activate toolbar on this instance
        this._editorShell.addShellListener(new ShellAdapter()
        {
            @Override
            public void shellActivated(ShellEvent event)
            {
                final String prefixStr = "TextEditor::shellActivated:: ";

                Install.mainGui.bubbleSubShellContolInstance(getEditorShell());

                TextEditor.this._outLog.println(prefixStr + "ENTER");
                Guilog.out_println(prefixStr + "ENTER");

                TextEditor.this._toolBar.setEnabled(true);
                TextEditor.this._toolBar.setVisible(true);

                TextEditor.this._outLog.println(prefixStr + "EXIT");
                Guilog.out_println(prefixStr + "EXIT");
            }

            @Override
            public void shellDeactivated(ShellEvent event)
            {
                final String prefixStr = "TextEditor::shellDeactivated:: ";

                Guilog.out_println(prefixStr + "ENTER");

                TextEditor.this._toolBar.setEnabled(false);
                TextEditor.this._toolBar.setVisible(false);

                Guilog.out_println(prefixStr + "EXIT");
                Guilog.out_flush();

            }

        });
        //END activate toolbar on this instance
    } //---------------------------------------------------------- end addActivatedListener ---------------------------------------------------


    /**
     * Reads the path from the component, so openInternal must have built the component first. It
     * is null for an editor with no file.
     */
    public String getFilePath()
    {
        return this._editor.getFullPath();
    } //---------------------------------------------------------- end getFilePath ---------------------------------------------------

    
    /**
     * Runs on the display thread from the window's dispose listener. The flag is set before
     * notifying, so a woken waiter sees it true, and wake makes a sleeping event loop return to
     * check it.
     */
    private void doWidgetDisposed()
    {
       final String prefixStr = "TextEditor::doWidgetDisposed:: ";

       this.setIsDisposed(true);

       if(this._lockObj != null)
       {
           // notifyAll may be called only while holding the object's monitor; otherwise Java
           // throws IllegalMonitorStateException.
           synchronized(this._lockObj)
           {
               this._lockObj.notifyAll();
               
           } //---------------------------------------------------------- end synchronized ---------------------------------------------------
           
       } //---------------------------------------------------------- end if ---------------------------------------------------

       this.showNextShell();
       
       this._display.wake();

    } //---------------------------------------------------------- end doWidgetDisposed ---------------------------------------------------

    
    /**
     * Looks for the next sub shell after this one in the main GUI's array, wrapping to slot 0 and
     * checking as many slots as the array holds. For 4 slots and instance id 2 the order is 3, 0,
     * 1, 2; an id of -1 starts at slot 0. The first non-null slot is kept in activeShell.
     */
    private void showNextShell()
    {
        final String prefixStr = "TextEditor::showNextShell:: ";
               
        //find the next existing shell instance after this one
        Shell[] subShellInstance = Install.mainGui.getSubShellInstanceArray();
        int ii = 0;
        int lim = subShellInstance.length;
        ii =this.getInstanceId() + 1;   //restart at 0 if exceed limit
        Shell activeShell = null;
        int newId = 0;


        for(int jj = 0; jj < lim; ++jj)
        {
            // The wrap test comes before indexing, so an id of lim-1 starts at lim and moves to 0
            // without going out of range.
            if(ii == lim)
            {
                ii = 0;

            } //---------------------------------------------------------- end if ---------------------------------------------------

            if(subShellInstance[ii] != null)
            {
                activeShell = subShellInstance[ii];
                newId = ii;
                break;

            } //---------------------------------------------------------- end if ---------------------------------------------------

            ++ii;
        } //---------------------------------------------------------- end for ---------------------------------------------------

        
       if(activeShell == null)
       {
           return;
       } //---------------------------------------------------------- end if ---------------------------------------------------

   } //---------------------------------------------------------- end showNextShell ---------------------------------------------------

    
    
    /**
     * Also searches for the next shell. It skips its own id and wraps without counting that step.
     * Then, on the display thread, it brings the found shell to front with BringToFront.momScreen,
     * or the main GUI shell when none was found or the found one is disposed.
     */
    private void showNextShellOld()
    {
        final String prefixStr = "TextEditor::showNextShell:: ";

        this._outLog.println(prefixStr + "ENTER");
        
        Shell[] subShellInstance = Install.mainGui.getSubShellInstanceArray();

        final int lim = subShellInstance.length; 

        int jj = this.getInstanceId() + 1;   //restart at 0 if exceed limit

        Shell activeShell = null;

        // Example with 3 slots [A, B, null] and id 1: jj 2 is null and advances to 3; jj 3 wraps
        // to 0 and --ii undoes that step; slot 0 holds A, which is chosen.
        for(int ii = 0; ii < lim && activeShell == null; ++ii)
        {
            if(jj == this.getInstanceId())
            {
                ++jj;   //exclude myself
            } //---------------------------------------------------------- end if ---------------------------------------------------
            else if(jj < lim)
            {
                if(subShellInstance[jj] != null)
                {
                    activeShell = subShellInstance[jj];
                    break;
                } //---------------------------------------------------------- end if ---------------------------------------------------
                else
                {
                    ++jj;   //must advance
                } //---------------------------------------------------------- end else ---------------------------------------------------
            } //---------------------------------------------------------- end else if ---------------------------------------------------
            else
            {
                jj = 0;
                --ii;  //wrap around without counting this step
            } //---------------------------------------------------------- end else ---------------------------------------------------
        } //---------------------------------------------------------- end for ---------------------------------------------------


        // Copies for the anonymous Runnable, which can use only effectively final locals.
        final Shell sync_activeShell = activeShell;
        final int  sync_jj = jj;
        
        this._display.syncExec(new Runnable()
        {

            @Override
            public void run()
            {
                if(sync_activeShell != null)
                {
                    if(!sync_activeShell.isDisposed())
                    {
                        TextEditor.this._outLog.println(prefixStr + "found activeShell id=" + sync_jj);
                        TextEditor.this._outLog.println(prefixStr + "  my getInstanceId()=" + TextEditor.this.getInstanceId());
                        
                        BringToFront.momScreen(sync_activeShell, 0);
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                    else
                    {
                        TextEditor.this._outLog.println(prefixStr + "activeShell == null; use mainGui");
                        TextEditor.this._outLog.println(prefixStr + "  my getInstanceId()=" + TextEditor.this.getInstanceId());

                        if(!Install.mainGui.shell.isDisposed())
                        {
                            BringToFront.momScreen(Install.mainGui.shell, 0);
                        } //---------------------------------------------------------- end if ---------------------------------------------------
                    } //---------------------------------------------------------- end else ---------------------------------------------------
                } //---------------------------------------------------------- end if ---------------------------------------------------
                else
                {
                    if(!Install.mainGui.shell.isDisposed())
                    {
                        BringToFront.momScreen(Install.mainGui.shell, 0);
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end else ---------------------------------------------------


            }

        });

    } //---------------------------------------------------------- end showNextShellOld ---------------------------------------------------

    
    
    /**
     * Returns the _xmlData.  The return value may be null.
     * @return
     */
    public XMLData getXmlData()
    {
        // Set by open(TreeData, ...), and replaced by createXmlData in the new, open-into and
        // save-as jobs when the editor moves to another file.
        return _xmlData;
    } //---------------------------------------------------------- end getXmlData ---------------------------------------------------


    /**
     * Only starts CreateNewJob on a worker thread, so the waits for the lock and for dialogs do
     * not hold up the thread that called it.
     */
    private class CreateNewFileJob  implements Runnable
    {
        @Override
        public void run()
        {
            Thread thread = Install.threadManager.createThread(new CreateNewJob());
            thread.start();
        }
        
    } //---------------------------------------------------------- end class CreateNewFileJob ---------------------------------------------------

    
    /**
     * Replaces the file in this window. It disables the window, waits for the editor lock, asks
     * about unsaved changes (which may save) and lets the user pick a file. It then restores and
     * drops the old file's temp copies, releases the old entry, loads the chosen file, and claims
     * its entry with fresh temp and backup copies.
     */
    class CreateNewJob implements Runnable
    {
        @Override
        public void run()
        {
            final String prefixStr = "TextEditor::CreateNewJob::run:: ";
            boolean lockAcquired = false;
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            DisableJob disableJob = new DisableJob(TextEditor.this._editorShell);

            try
            {
                TextEditor.this._display.syncExec(disableJob);

                if(disableJob.getFailed())
                {
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------

                
                TextEditor.this._editor.acquireLockWithWait();
                lockAcquired = true;

                final CloseJob closeJob = new CloseJob();
                
                // A Cancel or a failed save leaves getContinueClose false, and the job ends with
                // the current file kept.
                closeJob.showDetectedChanges();

                if(closeJob.getContinueClose())
                {
                    final FileDialogJob fdJob = new FileDialogJob(TextEditor.this._editorShell, TextEditor.this._editor);
                    TextEditor.this._display.syncExec(fdJob);
                    
                    
                    // When no file is chosen, a message is shown and the job returns; the finally
                    // still re-enables the window and releases the lock.
                    if(fdJob.selectedFile != null)
                    {
                        // Both steps work on _xmlData, so they have to run before createXmlData
                        // below replaces it with the new file's entry.
                        closeJob.cleanUpTempFiles();
                        closeJob.closeFile();
                        
                        OpenFileRunnable job = new OpenFileRunnable(TextEditor.this._editor, false, false);
                        try
                        {
                            job.openFile(fdJob.selectedFile, fdJob.filterIndex);
                            
                            // openFile has changed the component's full path, and createXmlData
                            // uses that path to find or make the new entry.
                            this.createXmlData();
                            
                            TextEditor.this._outLog.println(prefixStr + "_editor.getFullPath()==" + TextEditor.this._editor.getFullPath());
                            
                            TextEditor.this._display.syncExec(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    TextEditor.this._editor.setFileInfo(fdJob.selectedFile);
                                }

                            });

                        } //---------------------------------------------------------- end try ---------------------------------------------------
                        catch (LocalException ex)
                        {
                            TroubleWidget.open("No file was selected");
                        } //---------------------------------------------------------- end catch ---------------------------------------------------

                    }
                    else
                    {
                        TroubleWidget.open("No file was selected");
                        return;
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end if ---------------------------------------------------

            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (ThreadBailoutException ex)
            {
                // A ThreadBailoutException is only logged. Other runtime errors are shown in a
                // SysErrDialog and logged with their stack trace.
                String msg = ex.getMessage() + 
                            System.lineSeparator() + 
                            StackTrace.toString(ex);
                Guilog.out_println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (RuntimeException ex)
            {
                String msg = prefixStr + "Caught RuntimeException;" +
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();


                SysErrDialog dialog = new SysErrDialog(ex);
                dialog.open(msg);

                msg = msg + System.lineSeparator() + 
                            StackTrace.toString(ex);
                TextEditor.this._errLog.println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            finally
            {
                // The nested finally releases the lock even if re-enabling the window throws.
                try
                {
                    if(disableJob.getDisabled())
                    {
                        EnableJob enableJob = new EnableJob(TextEditor.this._editorShell);
                        TextEditor.this._display.syncExec(enableJob);
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end try ---------------------------------------------------
                finally
                {
                    // lockAcquired is still false on the early returns that come before the lock
                    // is taken, so nothing is released that was not acquired.
                    if(lockAcquired)
                    {
                        TextEditor.this._editor.releaseLock();
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end finally ---------------------------------------------------

            } //---------------------------------------------------------- end finally ---------------------------------------------------

            TextEditor.this._outLog.println(prefixStr + "EXIT");
        }
        
        
          /**
           * Finds the entry for the component's current path: it reuses a tree entry, which must
           * be an XMLData, or makes a detached one, and claims it under NodeFactory's lock. The
           * temp and backup copies are then made outside that lock, and their failures are only
           * shown.
           */
          public void createXmlData()
          {
              final String prefixStr = "TextEditor" + "CreateNewJob::createXmlData:: ";

              String fileName = TextEditor.this._editor.getFullPath();

              synchronized(NodeFactory.getLockObj())
              {
                  TreePath searchPath = new TreePath(fileName);
                  ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(searchPath);

                  TreeData treeDataX = null;

                  if(foundList.size() > 0)
                  {
                      TextEditor.this._outLog.println(prefixStr + "Found treeDataX");
                      treeDataX = foundList.get(0).getData();

                      if(!(treeDataX instanceof XMLData))
                      {
                          String msg = prefixStr + "treeDataX instanceof XMLData == false; this is a programming bug; cannot open file.";
                          throw new RuntimeException(msg);
                      } //---------------------------------------------------------- end if ---------------------------------------------------

                      TextEditor.this._xmlData = (XMLData)treeDataX;

                  } //---------------------------------------------------------- end if ---------------------------------------------------
                  else
                  {
                      TextEditor.this._outLog.println(prefixStr + "Did not find treeDataX");
                      TextEditor.this._xmlData = TextEditor.this.createXmlData(fileName);
                  } //---------------------------------------------------------- end else ---------------------------------------------------

                  TextEditor.this._xmlData.setIsOpenForEdit(true);
                  TextEditor.this._xmlData.setItemShell(TextEditor.this);
                  TextEditor.this._xmlData.setItemEdited(true);

              } //---------------------------------------------------------- end synchronized ---------------------------------------------------

              try
              {
                  ShellEditPrg.createTempFileFromOriginal(TextEditor.this._xmlData);
                  TextEditor.this.createBackupFileFromSource(TextEditor.this._xmlData);

              } //---------------------------------------------------------- end try ---------------------------------------------------
              catch (FileAlreadyExistsException ex)
              {
                  String emsg = "FileAlreadyExistsException caught." + 
                              System.lineSeparator() + System.lineSeparator() +
                              ex.getMessage();
                  Guilog.err_println(emsg);
                  Guilog.err_println(StackTrace.toString(ex));
                  TroubleWidget.open(emsg);
              } //---------------------------------------------------------- end catch ---------------------------------------------------
              catch (IOException ex)
              {
                  String emsg = "An error occurred creating a backup of the orignal file." + 
                          System.lineSeparator() + System.lineSeparator() +
                          ex.getMessage(); 
                  Guilog.err_println(emsg);
                  Guilog.err_println(StackTrace.toString(ex));
                  TroubleWidget.open(emsg);
              } //---------------------------------------------------------- end catch ---------------------------------------------------

          } //---------------------------------------------------------- end createXmlData ---------------------------------------------------
        
    } //---------------------------------------------------------- end class CreateNewJob ---------------------------------------------------


    /**
     * The save handler only starts SaveJob on a worker thread.
     */
    private class SaveToJob  implements Runnable
    {
        @Override
        public void run()
        {
            // Disables the window, waits for the editor lock, copies the current file to its temp
            // path and then has PelmeLor save the buffer, so the temp path holds the contents from
            // before the save.
            class SaveJob implements Runnable
            {
                @Override
                public void run()
                {
                    final String prefixStr = "TextEditor::SaveToJob::run::SaveJob::run:: ";
                    boolean lockAcquired = false;
                    TextEditor.this._outLog.println(prefixStr + "ENTER");

                    DisableJob disableJob = new DisableJob(TextEditor.this._editorShell);

                    try
                    {
                        TextEditor.this._display.syncExec(disableJob);

                        if(disableJob.getFailed())
                        {
                            return;
                        } //---------------------------------------------------------- end if ---------------------------------------------------

                        TextEditor.this._editor.acquireLockWithWait();
                        lockAcquired = true;

                        try
                        {
                            TextEditor.this.createBackupFileFromSource(TextEditor.this._xmlData);
                        } //---------------------------------------------------------- end try ---------------------------------------------------
                        catch (IOException ex)
                        {
                            // A failed backup is shown but does not stop the save.
                            String msg = "An error occurred during backup of the source file:\n" + ex.getMessage();
                            TextEditor.this._errLog.println(prefixStr + msg);
                            TroubleWidget.open(TextEditor.this._editorShell, msg);
                        } //---------------------------------------------------------- end catch ---------------------------------------------------

                        TextEditor.this._editor.saveToFile();
                        
                    } //---------------------------------------------------------- end try ---------------------------------------------------
                    catch (LocalException ex)
                    {
                        // A LocalException from saveToFile is only logged.
                        TextEditor.this._errLog.println(prefixStr + ex.getMessage());

                    } //---------------------------------------------------------- end catch ---------------------------------------------------
                    catch (ThreadBailoutException ex)
                    {
                        String msg = ex.getMessage() + 
                                    System.lineSeparator() + 
                                    StackTrace.toString(ex);
                        Guilog.out_println(msg);
                    } //---------------------------------------------------------- end catch ---------------------------------------------------
                    catch (RuntimeException ex)
                    {
                        String msg = prefixStr + "Caught RuntimeException;" +
                                    System.lineSeparator() + System.lineSeparator() +
                                    ex.getMessage();


                        SysErrDialog dialog = new SysErrDialog(ex);
                        dialog.open(msg);

                        msg = msg + System.lineSeparator() + 
                                    StackTrace.toString(ex);
                        TextEditor.this._errLog.println(msg);
                    } //---------------------------------------------------------- end catch ---------------------------------------------------
                    finally
                    {
                        try
                        {
                            if(disableJob.getDisabled())
                            {
                                EnableJob enableJob = new EnableJob(TextEditor.this._editorShell);
                                TextEditor.this._display.syncExec(enableJob);
                            } //---------------------------------------------------------- end if ---------------------------------------------------

                        } //---------------------------------------------------------- end try ---------------------------------------------------
                        finally
                        {
                            if(lockAcquired)
                            {
                                TextEditor.this._editor.releaseLock();
                            } //---------------------------------------------------------- end if ---------------------------------------------------
                        } //---------------------------------------------------------- end finally ---------------------------------------------------

                    } //---------------------------------------------------------- end finally ---------------------------------------------------

                    TextEditor.this._outLog.println(prefixStr + "EXIT");
                 }

            };

            
            Thread thread = Install.threadManager.createThread(new SaveJob());
            thread.start();
            
        }
        
    } //---------------------------------------------------------- end class SaveToJob ---------------------------------------------------
    
    
    /**
     * The open handler only starts OpenJob on a worker thread.
     */
    private class OpenFileJob implements Runnable
    {
        @Override
        public void run()
        {
            Thread thread = Install.threadManager.createThread(new OpenJob());
            thread.start();
        }
        
    } //---------------------------------------------------------- end class OpenFileJob ---------------------------------------------------

    

    /**
     * Opens a chosen file in a new TextEditor, while this window keeps its own file. The new
     * editor's open runs on this worker thread while this window is disabled and its lock is held,
     * so both are restored only after the new window is built and loaded.
     */
    class OpenJob implements Runnable
    {
        @Override
        public void run()
        {
            final String prefixStr = "TextEditor::OpenFileJob::run:: ";
            boolean lockAcquired = false;
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            DisableJob disableJob = new DisableJob(TextEditor.this._editorShell);

            try
            {
                TextEditor.this._display.syncExec(disableJob);

                if(disableJob.getFailed())
                {
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------

                TextEditor.this._editor.acquireLockWithWait();
                lockAcquired = true;

                final FileDialogJob fdJob = new FileDialogJob(TextEditor.this._editorShell, TextEditor.this._editor);
                TextEditor.this._display.syncExec(fdJob);


                if(fdJob.selectedFile != null)
                {
                    //the selected file is opened in a new editor instance
                    TextEditor textEditor = new TextEditor(TextEditor.this._display);
                    // The new editor has no search descriptor and no lock object.
                    // commandLineLaunch is false, so no working-folder resolution takes place.
                    textEditor.open(fdJob.selectedFile, null, false, false);
                }
                else
                {
                    TroubleWidget.open("No file was selected");
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------

            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (ThreadBailoutException ex)
            {
                String msg = ex.getMessage() + 
                            System.lineSeparator() + 
                            StackTrace.toString(ex);
                Guilog.out_println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (RuntimeException ex)
            {
                String msg = prefixStr + "Caught RuntimeException;" +
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();


                SysErrDialog dialog = new SysErrDialog(ex);
                dialog.open(msg);

                msg = msg + System.lineSeparator() + 
                            StackTrace.toString(ex);
                TextEditor.this._errLog.println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            finally
            {
                try
                {
                    if(disableJob.getDisabled())
                    {
                        EnableJob enableJob = new EnableJob(TextEditor.this._editorShell);
                        TextEditor.this._display.syncExec(enableJob);
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end try ---------------------------------------------------
                finally
                {
                    if(lockAcquired)
                    {
                        TextEditor.this._editor.releaseLock();
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end finally ---------------------------------------------------

            } //---------------------------------------------------------- end finally ---------------------------------------------------

            TextEditor.this._outLog.println(prefixStr + "EXIT");
        }

        
        /**
         * Claims the entry for the component's current path in the same way as
         * CreateNewJob.createXmlData. SaveAsJob calls it after moving the editor to the new path.
         */
        public void createXmlData()
        {
            final String prefixStr = "TextEditor" + "OpenFileJob::createXmlData:: ";

            String fileName = TextEditor.this._editor.getFullPath();

            synchronized(NodeFactory.getLockObj())
            {
                TreePath searchPath = new TreePath(fileName);
                ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(searchPath);

                TreeData treeDataX = null;

                if(foundList.size() > 0)
                {
                    TextEditor.this._outLog.println(prefixStr + "Found treeDataX");
                    treeDataX = foundList.get(0).getData();

                    if(!(treeDataX instanceof XMLData))
                    {
                        String msg = prefixStr + "treeDataX instanceof XMLData == false; this is a programming bug; cannot open file.";
                        throw new RuntimeException(msg);
                    } //---------------------------------------------------------- end if ---------------------------------------------------

                    TextEditor.this._xmlData = (XMLData)treeDataX;

                } //---------------------------------------------------------- end if ---------------------------------------------------
                else
                {
                    TextEditor.this._outLog.println(prefixStr + "Did not find treeDataX");
                    TextEditor.this._xmlData = TextEditor.this.createXmlData(fileName);
                } //---------------------------------------------------------- end else ---------------------------------------------------

                TextEditor.this._xmlData.setIsOpenForEdit(true);
                TextEditor.this._xmlData.setItemShell(TextEditor.this);
                TextEditor.this._xmlData.setItemEdited(true);

            } //---------------------------------------------------------- end synchronized ---------------------------------------------------


            try
            {
                ShellEditPrg.createTempFileFromOriginal(TextEditor.this._xmlData);
                TextEditor.this.createBackupFileFromSource(TextEditor.this._xmlData);

            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (FileAlreadyExistsException ex)
            {
                String emsg = "FileAlreadyExistsException caught." + 
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();
                Guilog.err_println(emsg);
                Guilog.err_println(StackTrace.toString(ex));
                TroubleWidget.open(emsg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (IOException ex)
            {
                String emsg = "An error occurred creating a backup of the orignal file." + 
                        System.lineSeparator() + System.lineSeparator() +
                        ex.getMessage(); 
                Guilog.err_println(emsg);
                Guilog.err_println(StackTrace.toString(ex));
                TroubleWidget.open(emsg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------

        } //---------------------------------------------------------- end createXmlData ---------------------------------------------------

    }; //---------------------------------------------------------- end class OpenJob ---------------------------------------------------
 
 
    /**
     * Replaces the file in this window the way CreateNewJob does: it asks about changes, lets the
     * user pick a file, cleans up the old entry and loads the new file.
     */
    class OpenJob00_unused implements Runnable
    {
        @Override
        public void run()
        {
            final String prefixStr = "TextEditor::OpenFileJob::run:: ";
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            DisableJob disableJob = new DisableJob(TextEditor.this._editorShell);

            try
            {
                TextEditor.this._display.syncExec(disableJob);

                if(disableJob.getFailed())
                {
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------


                TextEditor.this._editor.acquireLockWithWait();

                final CloseJob closeJob = new CloseJob();

                closeJob.showDetectedChanges();

                if(closeJob.getContinueClose())
                {
                    final FileDialogJob fdJob = new FileDialogJob(TextEditor.this._editorShell, TextEditor.this._editor);
                    TextEditor.this._display.syncExec(fdJob);


                    if(fdJob.selectedFile != null)
                    {
                        closeJob.cleanUpTempFiles();
                        closeJob.closeFile();

                        OpenFileRunnable job = new OpenFileRunnable(TextEditor.this._editor, false, false);
                        try
                        {
                            job.openFile(fdJob.selectedFile, fdJob.filterIndex);

                            this.createXmlData();

                            TextEditor.this._outLog.println(prefixStr + "_editor.getFullPath()==" + TextEditor.this._editor.getFullPath());

                            TextEditor.this._display.syncExec(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    TextEditor.this._editor.setFileInfo(fdJob.selectedFile);
                                }

                            });

                        } //---------------------------------------------------------- end try ---------------------------------------------------
                        catch (LocalException ex)
                        {
                            TroubleWidget.open("No file was selected");
                        } //---------------------------------------------------------- end catch ---------------------------------------------------

                    }
                    else
                    {
                        TroubleWidget.open("No file was selected");
                        return;
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end if ---------------------------------------------------

            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (ThreadBailoutException ex)
            {
                String msg = ex.getMessage() + 
                            System.lineSeparator() + 
                            StackTrace.toString(ex);
                Guilog.out_println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (RuntimeException ex)
            {
                String msg = prefixStr + "Caught RuntimeException;" +
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();


                SysErrDialog dialog = new SysErrDialog(ex);
                dialog.open(msg);

                msg = msg + System.lineSeparator() + 
                            StackTrace.toString(ex);
                TextEditor.this._errLog.println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            finally
            {
                try
                {
                    if(disableJob.getDisabled())
                    {
                        EnableJob enableJob = new EnableJob(TextEditor.this._editorShell);
                        TextEditor.this._display.syncExec(enableJob);
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end try ---------------------------------------------------
                finally
                {
                    TextEditor.this._editor.releaseLock();
                } //---------------------------------------------------------- end finally ---------------------------------------------------

            } //---------------------------------------------------------- end finally ---------------------------------------------------

            TextEditor.this._outLog.println(prefixStr + "EXIT");
        }

        
        /**
         * Same lookup, claim and copies as OpenJob.createXmlData.
         */
        private void createXmlData()
        {
            final String prefixStr = "TextEditor" + "OpenFileJob::createXmlData:: ";

            String fileName = TextEditor.this._editor.getFullPath();

            synchronized(NodeFactory.getLockObj())
            {
                TreePath searchPath = new TreePath(fileName);
                ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(searchPath);

                TreeData treeDataX = null;

                if(foundList.size() > 0)
                {
                    TextEditor.this._outLog.println(prefixStr + "Found treeDataX");
                    treeDataX = foundList.get(0).getData();

                    if(!(treeDataX instanceof XMLData))
                    {
                        String msg = prefixStr + "treeDataX instanceof XMLData == false; this is a programming bug; cannot open file.";
                        throw new RuntimeException(msg);
                    } //---------------------------------------------------------- end if ---------------------------------------------------

                    TextEditor.this._xmlData = (XMLData)treeDataX;

                } //---------------------------------------------------------- end if ---------------------------------------------------
                else
                {
                    TextEditor.this._outLog.println(prefixStr + "Did not find treeDataX");
                    TextEditor.this._xmlData = TextEditor.this.createXmlData(fileName);
                } //---------------------------------------------------------- end else ---------------------------------------------------

                TextEditor.this._xmlData.setIsOpenForEdit(true);
                TextEditor.this._xmlData.setItemShell(TextEditor.this);
                TextEditor.this._xmlData.setItemEdited(true);

            } //---------------------------------------------------------- end synchronized ---------------------------------------------------


            try
            {
                ShellEditPrg.createTempFileFromOriginal(TextEditor.this._xmlData);
                TextEditor.this.createBackupFileFromSource(TextEditor.this._xmlData);

            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (FileAlreadyExistsException ex)
            {
                String emsg = "FileAlreadyExistsException caught." + 
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();
                Guilog.err_println(emsg);
                Guilog.err_println(StackTrace.toString(ex));
                TroubleWidget.open(emsg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (IOException ex)
            {
                String emsg = "An error occurred creating a backup of the orignal file." + 
                        System.lineSeparator() + System.lineSeparator() +
                        ex.getMessage(); 
                Guilog.err_println(emsg);
                Guilog.err_println(StackTrace.toString(ex));
                TroubleWidget.open(emsg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------

        } //---------------------------------------------------------- end createXmlData ---------------------------------------------------

    }; //---------------------------------------------------------- end class OpenJob00_unused ---------------------------------------------------
 
 
    
    /**
     * Writes the buffer to a chosen path and moves this window to it. After a backup of the
     * current source, the user picks a path and confirms overwriting an existing file, and
     * PelmeLor saves there. The main tree is then refreshed, the old entry is cleaned up and
     * released, and the saved file is reloaded and claimed as this window's entry. Logging runs at
     * the maximum level for the whole job.
     */
    class SaveAsJob implements Runnable
    {
        @Override
        public void run()
        {
            final String prefixStr = "TextEditor::SaveAsJob::run:: ";
            boolean lockAcquired = false;

            DisableJob disableJob = new DisableJob(TextEditor.this._editorShell);

            try
            {
                // Raised for this job only; resetCurrentLogLevel in the finally puts it back
                // however the job ends.
                TextEditor.this._outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
                TextEditor.this._outLog.println(prefixStr + "ENTER");

                TextEditor.this._display.syncExec(disableJob);

                if(disableJob.getFailed())
                {
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------

                TextEditor.this._editor.acquireLockWithWait();
                
                
                try
                {
                    // Set as soon as acquireLockWithWait has returned, so the finally releases the
                    // lock even if the backup throws.
                    lockAcquired = true;
                    TextEditor.this.createBackupFileFromSource(TextEditor.this._xmlData);
                } //---------------------------------------------------------- end try ---------------------------------------------------
                catch (IOException ex)
                {
                    String msg = "An error occurred during backup of the source file:\n" + ex.getMessage();
                    TextEditor.this._errLog.println(prefixStr + msg);
                    TroubleWidget.open(TextEditor.this._editorShell, msg);
                } //---------------------------------------------------------- end catch ---------------------------------------------------

                // Only its cleanup helpers are used; its run and its dialog are not.
                final CloseJob closeJob = new CloseJob();

                final FileDialogJob fdJob = new FileDialogJob(TextEditor.this._editorShell, TextEditor.this._editor);
                TextEditor.this._display.syncExec(fdJob);

                if(fdJob.selectedFile == null)
                {
                    TroubleWidget.open("No file was selected");
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------

                
                //check file for existence
                File sFile = new File(fdJob.selectedFile);
                
                // Declining the overwrite returns before anything is saved; the finally re-enables
                // the window and releases the lock.
                if(sFile.exists())
                {
                    String msg = "Do you want to overwrite the following file: " +
                                  System.lineSeparator() + System.lineSeparator() + 
                                  fdJob.selectedFile;
                    String title = "File Exists";
                    
                    YesNoDialog ynDialog = new YesNoDialog(TextEditor.this._display, TextEditor.this._editorShell, "File Exists", msg);
                    ynDialog.open();
                    
                    boolean overWrite = ynDialog.getHitYes();
                    
                    if(!overWrite)
                    {
                        return;
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                    
                } //---------------------------------------------------------- end if ---------------------------------------------------

                // Passed as false because existence was already confirmed with the dialog above.
                boolean checkExistance = false;

                TextEditor.this._editor.saveToFile(fdJob.selectedFile, checkExistance);
                
                // The instance name is RefreshInstance_45, the string and the number joined. The
                // refresh runs against the main files panel's data tree and is opened with this
                // window.
                RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_" + 45);
                
                refresh.open(TextEditor.this._editorShell);

                // When the refresh has marked the tree modified, the panel sends its project
                // folder modified event and the flag is cleared.
                if(Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified())
                {
                    Install.mainFilesPanel.sendProjectFolderModifiedEvent();
                    
                    Install.mainFilesPanel.setTreeModified(false);

                } //---------------------------------------------------------- end if ---------------------------------------------------

                // The old entry is released and its temp files cleaned before the editor moves to
                // the new path.
                closeJob.cleanUpTempFiles();
                closeJob.closeFile();

                OpenFileRunnable job = new OpenFileRunnable(TextEditor.this._editor, false, false);

                try
                {
                    // The tree was just refreshed, so createXmlData may now find a tree entry for
                    // the saved file; otherwise it makes a detached one.
                    job.openFile(fdJob.selectedFile, fdJob.filterIndex);
                    
                    OpenJob openJob = new OpenJob();
                    openJob.createXmlData();


                    TextEditor.this._outLog.println(prefixStr + "_editor.getFullPath()==" + TextEditor.this._editor.getFullPath());

                    TextEditor.this._display.syncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TextEditor.this._editor.setFileInfo(fdJob.selectedFile);
                        }
                    });
                } //---------------------------------------------------------- end try ---------------------------------------------------
                catch (LocalException ex)
                {
                    TroubleWidget.open("No file was selected");
                } //---------------------------------------------------------- end catch ---------------------------------------------------
            

            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (LocalException ex)
            {
                TextEditor.this._errLog.println(prefixStr + ex.getMessage());

            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (ThreadBailoutException ex)
            {
                String msg = ex.getMessage() + 
                            System.lineSeparator() + 
                            StackTrace.toString(ex);
                Guilog.out_println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (RuntimeException ex)
            {
                String msg = prefixStr + "Caught RuntimeException;" +
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();


                SysErrDialog dialog = new SysErrDialog(ex);
                dialog.open(msg);

                msg = msg + System.lineSeparator() + 
                            StackTrace.toString(ex);
                TextEditor.this._errLog.println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            finally
            {
                TextEditor.this._outLog.resetCurrentLogLevel();
                
                
                try
                {
                    if(disableJob.getDisabled())
                    {
                        EnableJob enableJob = new EnableJob(TextEditor.this._editorShell);
                        TextEditor.this._display.syncExec(enableJob);
                    } //---------------------------------------------------------- end if ---------------------------------------------------

                } //---------------------------------------------------------- end try ---------------------------------------------------
                finally
                {
                    if(lockAcquired)
                    {
                        TextEditor.this._editor.releaseLock();
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                } //---------------------------------------------------------- end finally ---------------------------------------------------

            } //---------------------------------------------------------- end finally ---------------------------------------------------

            TextEditor.this._outLog.println(prefixStr + "EXIT");
        }
    }; //---------------------------------------------------------- end class SaveAsJob ---------------------------------------------------
    
    
    /**
     * The save-as handler only starts SaveAsJob on a worker thread.
     */
    private class SaveAsFileJob  implements Runnable
    {
        @Override
        public void run()
        {
            Thread thread = Install.threadManager.createThread(new SaveAsJob());
            thread.start();
            
        }
        
    } //---------------------------------------------------------- end class SaveAsFileJob ---------------------------------------------------
    
    
    /**
     * The close handler only starts CloseJob on a worker thread, where its dialogs and waits do
     * not hold up the caller.
     */
    private class CloseEditorJob  implements Runnable
    {

        @Override
        public void run()
        {
            Thread thread = Install.threadManager.createThread(new CloseJob());
            thread.start();
            
        }
        
    } //---------------------------------------------------------- end class CloseEditorJob ---------------------------------------------------

    
    
    /**
     * Closes the editor, asking the user about unsaved changes first.
     */
    class CloseJob implements Runnable
    {
        /**
         * Outcome of showDetectedChanges: true when the caller may go on closing or replacing the
         * file.
         */
        private boolean _continueClose;
        /**
         * True when the user chose Yes, which makes showDetectedChanges save before it returns.
         */
        private boolean _doSave;


        /**
         * Decides whether the current file may be let go. A modified buffer asks Yes/No/Cancel, an
         * unmodified buffer whose file is gone asks the same with other text, and otherwise
         * closing goes on. Yes saves first, and a failed save clears the outcome again.
         */
        public void showDetectedChanges()
        {
            final String prefixStr = "TextEditor::CloseJob::showDetectedChanges:: ";
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            this._doSave = false;
            this.setContinueClose(false);

            FileSystem fileSys = FileSystems.getDefault();
            // An editor opened with no file has no path, and the existence check below is skipped.
            Path fullPath = TextEditor.this._fullPathName == null ? null : fileSys.getPath(TextEditor.this._fullPathName);


            // The modified check comes first, so a modified buffer whose file was deleted gets the
            // unsaved-changes question.
            if(TextEditor.this._editor.getTextObject().getTextModified())  //was modified, open a modal, are you sure dialogue
            {
                TextEditor.this._outLog.println(prefixStr + "getTextModified() == true");

                String msg = "You have unsaved changes in the CURRENT document." + 
                            System.lineSeparator() + System.lineSeparator() + 
                            "Do you want to save your changes before closing the file?";

                final String confirmMsg = "Any changes to " + 
                            System.lineSeparator() + System.lineSeparator() + TextEditor.this._fullPathName + System.lineSeparator() + System.lineSeparator() +
                            "will be lost. Please confirm to close the file without saving changes.";
                boolean useConfirm = true;


                YesNoCancelDialog ynDialog = new YesNoCancelDialog(TextEditor.this._editorShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL,
                       "Simple Editor Close Dialog", msg, useConfirm, confirmMsg);


                ynDialog.open();

                // Reset before the answer is read, so a dialog closed with none of the three
                // choices counts as Cancel.
                this.setContinueClose(false);

                if(ynDialog.getYes())
                {
                    TextEditor.this._outLog.println(prefixStr + "Yes Selected; Save work and close.");
                    this.setContinueClose(true);
                    this._doSave = true;
                } //---------------------------------------------------------- end if ---------------------------------------------------
                else if(ynDialog.getNo())
                {
                    TextEditor.this._outLog.println(prefixStr + "No Selected; Do not save work and close.");
                    this.setContinueClose(true);
                } //---------------------------------------------------------- end else ---------------------------------------------------
                else if(ynDialog.getCancel())
                {
                    TextEditor.this._outLog.println(prefixStr + "Cancel Selected; do nothing");
                    this.setContinueClose(false);
                } //---------------------------------------------------------- end else ---------------------------------------------------
                
            } //---------------------------------------------------------- end if ---------------------------------------------------
            else if(fullPath != null && !Files.exists(fullPath))  //does not exist
            {
                TextEditor.this._outLog.println(prefixStr + "File.exists(fullPath) == false");

                String msg = "The original file no longer exists on the device." + 
                            System.lineSeparator() + System.lineSeparator() +
                            "Do you want to save the buffer to the original file?";

                final String confirmMsg = "Any changes to " + 
                            System.lineSeparator() + System.lineSeparator() + TextEditor.this._fullPathName + System.lineSeparator() + System.lineSeparator() +
                            "will be lost. The original file will be restored." +
                            System.lineSeparator() + System.lineSeparator() + 
                            "Please confirm to close the editor without saving changes.";

                boolean useConfirm = true;

                YesNoCancelDialog ynDialog = new YesNoCancelDialog(TextEditor.this._editorShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL,
                       "Simple Editor Close Dialog", msg, useConfirm, confirmMsg);


                ynDialog.open();

                this.setContinueClose(false);

                if(ynDialog.getYes())
                {
                    TextEditor.this._outLog.println(prefixStr + "Yes Selected; Save work and close.");
                    this.setContinueClose(true);
                    this._doSave = true;
                } //---------------------------------------------------------- end if ---------------------------------------------------
                else if(ynDialog.getNo())
                {
                    TextEditor.this._outLog.println(prefixStr + "No Selected; Do not save work and close.");
                    this.setContinueClose(true);
                } //---------------------------------------------------------- end else ---------------------------------------------------
                else if(ynDialog.getCancel())
                {
                    TextEditor.this._outLog.println(prefixStr + "Cancel Selected; do nothing");
                    this.setContinueClose(false);
                } //---------------------------------------------------------- end else ---------------------------------------------------

            } //---------------------------------------------------------- end else ---------------------------------------------------
            else  //no modifications from the last save made to the buffer, close file and dispose
            {
                this.setContinueClose(true);
                
            } //---------------------------------------------------------- end else ---------------------------------------------------


            // A failed save shows a message and clears _continueClose, so the caller does not
            // close.
            if(this._doSave)
            {
                TextEditor.this._outLog.println(prefixStr + "ENTER");
                
                try
                {
                    // The status text is shown before and after the save through PelmeLor's
                    // syncExec variant, since this runs on a worker thread.
                    TextEditor.this._editor.setMessage_syncExec("Saving file ...");
                    TextEditor.this._editor.saveToFile();
                    TextEditor.this._editor.setMessage_syncExec("Saving file ... done.");
                } //---------------------------------------------------------- end try ---------------------------------------------------
                catch (LocalException ex)
                {
                    TroubleWidget.open(TextEditor.this._editorShell, ex.getMessage());
                    this.setContinueClose(false);
                } //---------------------------------------------------------- end catch ---------------------------------------------------
            } //---------------------------------------------------------- end if ---------------------------------------------------

            TextEditor.this._outLog.println(prefixStr + "EXIT");            
        }

        
        /**
         * Stops PelmeLor's auto backup before any temp file is touched. For an entry, it then
         * recreates the original from the temp copy, removes that temp copy and deletes the
         * backup, in that order. The first failure stops the remaining steps and is shown;
         * NoSuchFileException is an IOException and so is caught first.
         */
        public void cleanUpTempFiles()
        {
            final String prefixStr = "TextEditor::CloseJob::cleanUpTempFiles:: ";
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            TextEditor.this._editor.stopAutoBackup(TextEditor.this._editor.getAutoBackupThread(),TextEditor.this._editor.getAutoBackupStop());

            FileSystem fileSys = FileSystems.getDefault();


            if(TextEditor.this._xmlData != null)
            {
                TextEditor.this._outLog.println(prefixStr + "_xmlData != null");

                try
                {
                    Path fullPathTemp = fileSys.getPath(TextEditor.this._xmlData.getFullPath());

                    ShellEditPrg.createOriginalFileFromTemp(TextEditor.this._xmlData);

                    ShellEditPrg.removeOriginalFileFromTemp(TextEditor.this._xmlData);

                    TextEditor.removeBackupFile(TextEditor.this._xmlData);

                } //---------------------------------------------------------- end try ---------------------------------------------------
                catch (NoSuchFileException ex)
                {
                    String msg = "TextEditor::CloseJob::cleanUpTempFiles:: NoSuchFileException caught: " + ex.getMessage();
                    Guilog.err_println(msg);
                    TroubleWidget.open(msg);
                } //---------------------------------------------------------- end catch ---------------------------------------------------
                catch (IOException ex)
                {
                    String msg = "TextEditor::CloseJob::cleanUpTempFiles:: IOException caught: " + ex.getMessage();
                    Guilog.err_println(msg);
                    TroubleWidget.open(msg);
                } //---------------------------------------------------------- end catch ---------------------------------------------------


            } //---------------------------------------------------------- end if ---------------------------------------------------
            else
            {
                TextEditor.this._outLog.println(prefixStr + "_xmlData == null");
            } //---------------------------------------------------------- end else ---------------------------------------------------


            TextEditor.this._outLog.println(prefixStr + "EXIT");
        }

        
        /**
         * Clears the entry's claim under NodeFactory's lock. _xmlData still points at the entry
         * afterwards, so a later open of it builds a new editor.
         */
        public void closeFile()
        {
            final String prefixStr = "TextEditor::CloseJob::closeFile:: ";
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            if(TextEditor.this._xmlData != null)
            {

                synchronized(NodeFactory.getLockObj())
                {
                    TextEditor.this._outLog.println(prefixStr + "resetting xmlData");
                    TextEditor.this._xmlData.setIsOpenForEdit(false);
                    TextEditor.this._xmlData.setItemEdited(false);
                    TextEditor.this._xmlData.setItemShell(null);
                } //---------------------------------------------------------- end synchronized ---------------------------------------------------

            } //---------------------------------------------------------- end if ---------------------------------------------------
            else
            {
                TextEditor.this._outLog.println(prefixStr + "_xmlData == null");
            } //---------------------------------------------------------- end else ---------------------------------------------------


            TextEditor.this._outLog.println(prefixStr + "EXIT");
        }

        
        /**
         * Disposal happens on the display thread while this thread waits. It fires the dispose
         * listener and so doWidgetDisposed.
         */
        public void disposeEditor()
        {
            TextEditor.this._display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    TextEditor.this._editorShell.dispose();
                }
            });
        }

        
        public boolean getContinueClose()
        {
            return this._continueClose;
        } //<---------------------------------------------- end getContinueClose ---------------------------------------------->


        
        public void setContinueClose(boolean value)
        {
            this._continueClose = value;
        } //<---------------------------------------------- end setContinueClose ---------------------------------------------->


        
        /**
         * Full close: it disables the window and asks about changes. If closing may go on, it
         * cleans up and releases the entry under NodeFactory's lock, removes the window from the
         * main GUI's sub shell array and disposes it. The editor lock is not taken here.
         */
        @Override
        public void run()
        {
            final String prefixStr = "TextEditor::CloseJob::run:: ";
            TextEditor.this._outLog.println(prefixStr + "ENTER");

            DisableJob disableJob = new DisableJob(TextEditor.this._editorShell);
            
            try
            {
                TextEditor.this._display.syncExec(disableJob);

                if(disableJob.getFailed())
                {
                    return;
                } //---------------------------------------------------------- end if ---------------------------------------------------

                this.showDetectedChanges();
                
                if(this.getContinueClose())
                {
                    // open(String, ...) makes the temp copies under NodeFactory's lock after the
                    // window shows, so a close that comes early waits for them here.
                    synchronized(NodeFactory.getLockObj())
                    {
                        this.cleanUpTempFiles();
                        this.closeFile();
                    } //---------------------------------------------------------- end synchronized ---------------------------------------------------
                    
                    // Only a window whose id is above -1 holds a slot to remove.
                    if(TextEditor.this.getInstanceId() > -1)
                    {
                        Install.mainGui.removeSubShellInstance(TextEditor.this._editorShell);
                        
                    } //---------------------------------------------------------- end if ---------------------------------------------------
                    
                    this.disposeEditor();
                } //---------------------------------------------------------- end if ---------------------------------------------------
            } //---------------------------------------------------------- end try ---------------------------------------------------
            catch (ThreadBailoutException ex)
            {
                String msg = ex.getMessage() + 
                            System.lineSeparator() + 
                            StackTrace.toString(ex);
                Guilog.out_println(msg);

                // The return still runs the finally, which re-enables a disabled window.
                return;
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            catch (RuntimeException ex)
            {
                String msg = prefixStr + "Caught RuntimeException;" +
                            System.lineSeparator() + System.lineSeparator() +
                            ex.getMessage();


                SysErrDialog dialog = new SysErrDialog(ex);
                dialog.open(msg);

                msg = msg + System.lineSeparator() + 
                            StackTrace.toString(ex);
                TextEditor.this._errLog.println(msg);
            } //---------------------------------------------------------- end catch ---------------------------------------------------
            finally
            {
                // Also runs after a cancelled close, so the window is usable again.
                if(disableJob.getDisabled())
                {
                    EnableJob enableJob = new EnableJob(TextEditor.this._editorShell);
                    TextEditor.this._display.syncExec(enableJob);
                } //---------------------------------------------------------- end if ---------------------------------------------------

                TextEditor.this._outLog.println(prefixStr + "EXIT");
            } //---------------------------------------------------------- end finally ---------------------------------------------------

        }
        
    } //---------------------------------------------------------- end class CloseJob ---------------------------------------------------


    //copies the source file to the temporary backup path
    public void createBackupFileFromSource(TreeData treeDataX) throws IOException
    {
        // Copies getFullPath to the path from getTempFullPathNodes and replaces any file already
        // there. A missing source makes Files.copy throw NoSuchFileException, an IOException that
        // the callers handle.
        final String prefixStr = "TextEditor::createBackupFileFromSource:: ";
        this._outLog.println(prefixStr + "ENTER");

        this._outLog.println(prefixStr + "treeDataX.getFullPath()==" + treeDataX.getFullPath());

        FileSystem fileSys = FileSystems.getDefault();
        
        Path srcX =fileSys.getPath(treeDataX.getFullPath());
        TreePath tTempTreePath = new TreePath(treeDataX.getFullPath());
        
        TreePath tempPath = treeDataX.getTempFullPathNodes();
        
        Path dstX = fileSys.getPath(tempPath.toString());
        
        this._outLog.println(prefixStr + "srcX==" + srcX);
        this._outLog.println(prefixStr + "dstX==" + dstX);

        Files.copy(srcX, dstX, StandardCopyOption.REPLACE_EXISTING);

        this._outLog.println(prefixStr + "EXIT");    
    } //---------------------------------------------------------- end createBackupFileFromSource ---------------------------------------------------
    
    
    
    //deletes the temporary backup file
    public static void removeBackupFile(TreeData treeDataX) throws IOException
    {   
        // Static, so it logs through Guilog rather than an instance logger. Files.delete throws
        // NoSuchFileException when the backup is already gone.
        final String prefixStr = "TextEditor::removeBackupFile:: ";
        Guilog.out_println(prefixStr + "ENTER");

        Guilog.out_println(prefixStr + "treeDataX.getFullPath()==" + treeDataX.getFullPath());

        FileSystem fileSys = FileSystems.getDefault();
        
        TreePath tTempTreePath = new TreePath(treeDataX.getFullPath());

        TreePath tempPath = treeDataX.getTempFullPathNodes();
      
        Path srcX = fileSys.getPath(tempPath.toString());

        Files.delete(srcX);
                
        Guilog.out_println(prefixStr + "EXIT");    
    } //---------------------------------------------------------- end removeBackupFile ---------------------------------------------------

    /**
     * Builds the Help menu from entries 1 to 3 of helpStrings: help contents, an internet search
     * page opened in the system browser through Program.launch, and the about dialog.
     */
    private void createHelpMenu(Menu menuBar)
    {
        MenuItem helpItem = new MenuItem(menuBar, SWT.CASCADE);

        helpItem.setText("&Help");

        Menu helpMenu = new Menu(this._editorShell, SWT.DROP_DOWN);
        helpItem.setMenu(helpMenu);

        
        String[] helpStrings = new String[]
        {
            "Welcome",
            "Help Contents",
            "Search Internet",
            "About IBM Migration Utility Explorer",
            
        };
        

        //Page Help topic
        MenuItem helpContentItem = new MenuItem(helpMenu, SWT.PUSH);
        helpContentItem.setText(helpStrings[1]);
        
        helpContentItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                MainGui.openHelpShell(_editorShell);

            }

       });

        
        MenuItem internetItem = new MenuItem(helpMenu, SWT.PUSH);
        internetItem.setText(helpStrings[2] + "\tCtrl+I");

        internetItem.setAccelerator(SWT.CTRL | 'i');
        
        internetItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                Program.launch("https://www.google.com");

            }

       });


        //Help => About item
        MenuItem aboutGuiItem = new MenuItem(helpMenu, SWT.PUSH);
        aboutGuiItem.setText(helpStrings[3]);

        aboutGuiItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // Application modal, so the application's other windows take no input until the
                // dialog closes.
                AboutGuiDialog aboutGui = new AboutGuiDialog(TextEditor.this._editorShell,
                                      SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
                aboutGui.open();

            }

        });
        
        
    }
    
    
} //---------------------------------------------------------- end class TextEditor ---------------------------------------------------
