/*
 * Handles a key press in the edit text: run takes the editor lock off the GUI thread, then runs
 * doit on the GUI thread and waits for it. doit lets shortcut handling claim the key, clears
 * styles and selection, and ends a running search on non-navigation keys. It then refuses edits on
 * protected lines, reroutes HOME, END and TAB itself, and hands any key still allowed to
 * _spfText.processKey. Refusal is signalled by a LocalException caught inside doit, which leaves
 * doit false.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

import run.TroubleWidget;

class VerifyKeyEditTextJob implements Runnable {
	
	VerifyEvent  _vEvent;
    private long startTimeMs;
    private long endTimeMs;
    final PelmeLor editor;
	
	public VerifyKeyEditTextJob( final PelmeLor editor_, VerifyEvent vEvent_ ){
		editor   = editor_;
		_vEvent  = vEvent_;
	}


	public void run(){
		
		final String prefixStr = "PelmeLor::VerifyKeyEditTextJob::run:: ";
		
		PelmeLor theObj      = editor;
		boolean     lockAcquired = false; 
		try {

			// If this throws, lockAcquired stays false and the finally block releases nothing.
			editor.acquireLock(true);
			editor._outLog.println( prefixStr + "editor lock acquired." );
			lockAcquired = true;
			
			/* Run doit() on the GUI thread while the editor lock is held.
			 */
			editor._display.syncExec(
				new Runnable() {
					public void run(){
						VerifyKeyEditTextJob.this.doit(_vEvent);
					}
				}
			);
			
		}
		catch( final BusyException ex ){
		
			_vEvent.doit = false;
			String msg = prefixStr + "The Editor is currently busy with another task.  Please try again.";
			editor._errLog.println( msg );
			TroubleWidget.open( msg );
			return;
		
		}
		catch( RuntimeException ex ){
			// Exceptions thrown by doit on the GUI thread come back through syncExec as runtime
			// exceptions and are reported here.
			_vEvent.doit = false;
			theObj.openRuntimeExceptionDialog( ex );
			if( theObj.getOnRuntimeExceptionJob() != null ){
				theObj.getOnRuntimeExceptionJob().run();
			}
			return;
		}
		finally {
		
			if( lockAcquired ){
				editor.releaseLock();
				editor._outLog.println( prefixStr + "editor lock released." );
			}
			
		}
	}

	
    public void doit( VerifyEvent event0 ){
    	 
 		try {
 			
		 	event0.doit = true;  // overrid this only when necessary.
		 	
 			// The finally block at the end restores the log level on every exit, including the
 			// early return below.
 			editor._outLog.setCurrentLogLevel( Logger.MIN_LOG_LEVEL );
 			editor._outLog.println( "PelmeLor::_editText::verifyKey:: ENTER" );
 			editor._outLog.println( "PelmeLor::_editText::verifyKey:: event0.keyCode=" + event0.keyCode );

 			// A disposed editor returns with doit still true.
 			if( editor.isDisposed() ){
 				editor._errLog.println( "PelmeLor::_editText::verifyKey:: PelmeLor.this.isDisposed==true. EXIT" );
 				return;
 			}

 			try {

 				// The second call, with true, runs only when the first reports a shortcut; if it
 				// also returns true, the key is refused and nothing else happens.
 				boolean handledKey = editor.checkShortCutKey( event0, false );  // Check & handle short cut key.
 				if( handledKey ){
 					if( editor.checkShortCutKey( event0, true  ) ){
 						String msg = "PelmeLor::_editText::verifyKey:: checkShortCutKey handled key"
 	 								+ System.lineSeparator()
 									+ "PelmeLor::_editText::verifyKey:: EXIT";
 						throw new LocalException( msg );
 					}
 				}

 				/* Any key other than CTRL, INSERT, DEL or SHIFT clears the
 				 * highlighting (unless a search is running) and the text selection.
 				 */

 				if(    event0.keyCode != SWT.CTRL
 				    && event0.keyCode != SWT.INSERT
 				    && event0.keyCode != SWT.DEL
 				    && event0.keyCode != SWT.SHIFT
 				  ){
 					if( ! editor._searchReplaceUtil.getRunning() ){
 						editor.clearAllStyles();
 					}
 					editor.resetTextSelection();
 				}
 				else {
 					editor._outLog.println( "event0.keyCode is one of CTRL or INSERT or DEL or SHIFT" );
 					editor._outLog.flush();
 				}


 				// Navigation keys flag the caret move; TAB and END leave the flag as is; other
 				// keys clear it and reset a running search.
 				switch( event0.keyCode ) {

 					case SWT.ARROW_LEFT:
 					case SWT.ARROW_RIGHT:
 					case SWT.ARROW_UP:
 					case SWT.ARROW_DOWN:
 					case SWT.PAGE_DOWN:
 					case SWT.PAGE_UP:
 						editor.setCaretMoveTriggered( true );
 						break;

 					case SWT.TAB:
 					case SWT.END:
 						break;

 					default:
 						editor.setCaretMoveTriggered( false );
 						if( editor._searchReplaceUtil.getRunning() ){
 							editor._searchReplaceDialog.clearSearch( false );
 							editor.initializeSearchRDialog();
 							editor._searchQuickAccess.setInSearch( false );
 							editor._replaceQuickAccess.setInSearch( false );
 						}
 						break;

 				}

// Initialization and setup:

				int     incPixels = 0;
				CInfo   cinfo;
				cinfo = editor.getCInfo();
				cinfo.initialize( editor._editText );

				editor._outLog.println( "SpfImporved::_editText::verifyKey:: _inSelection=" + editor._inSelection );
				cinfo.print();

// Testing if entry is allowed.

				if( cinfo.lineNum == 0 || cinfo.lineNum == cinfo.lcnt-1 ){
					editor._outLog.println( "_editText::verifyKey:: cinfo.linNum ==" + cinfo.lineNum );
					switch( event0.keyCode ) {
						case SWT.BS:    // falls through.
						case SWT.DEL:   // falls through.
						case SWT.INSERT:
							event0.doit = false;
							break;
						default:
							if( editor.isAsciiPrintable( event0.character ) ){
								event0.doit = false;
							}
							break;
					}
				}
				else if( ( cinfo.lineNum == 1 ) && ( cinfo.cOffset == cinfo.start ) ){
					if( event0.keyCode == SWT.BS ){
						event0.doit = false;
					}
				}
				else if( cinfo.lineNum == cinfo.lcnt-2 ){
					// idx is the first newline at or after start; DEL there is refused unless idx
					// equals start, so start 120 with a newline at 125 refuses DEL at 125.
					String str = editor._editText.getText();
					int idx = str.indexOf( editor._newline, cinfo.start );
					if( cinfo.cOffset == idx ){
						if( cinfo.cOffset == cinfo.start ){
							/* Left column, 1st character,. cursor placement
							 * has no effect.  Do nothing.
							 */
						}
						else if( event0.keyCode == SWT.DEL ){
							event0.doit = false;
						}
					}
				}

				// Throwing skips the key handling below and processKey; the catch keeps doit
				// false.
				if( ! event0.doit ){
					/* Entry is not allowed.
					 */
					throw new LocalException( "_editText::verifyKey::  handled key so return nicely." );
				}

				/* Entry is allowed.
				 */
				switch( event0.keyCode ){
					case SWT.DEL:
					case SWT.SHIFT:
					case SWT.ARROW_UP:
					case SWT.ARROW_DOWN:
					case SWT.ARROW_LEFT:
					case SWT.ARROW_RIGHT:
					case SWT.PAGE_UP:
					case SWT.PAGE_DOWN:
					case SWT.INSERT:
					/* These keys leave the selection state unchanged.
					 */
						break;

					// HOME is consumed and moves focus to the command field.
					case SWT.HOME:
						event0.doit = false;
						editor._commandField.setFocus();
						editor._inSelection = false;
						break;

					// END moves the caret here: left to the widget, an END the keypad replays would not.
					case SWT.END:
						event0.doit = false;
						// The binding is looked up with the modifier bits included, so SHIFT+END
						// runs that combination's action.
						editor._editText.invokeAction( editor._editText.getKeyBinding( event0.keyCode | event0.stateMask ) );
						editor._inSelection = false;
						break;

					case SWT.TAB:

						event0.doit = false;
						editor._inSelection = false;
						// SHIFT is tested before CTRL, so SHIFT+CTRL+TAB takes the SHIFT branch;
						// only CTRL+TAB without SHIFT reaches the widget.
						if (  (event0.stateMask & SWT.SHIFT) != 0  ){
							/* -------------------------------------------
							 * SHIFT+TAB
							 * -------------------------------------------
							 */
							if( cinfo.cOffset == cinfo.start ){
								editor._lineNumText.setFocus();
								editor.setLineNumCaretOffset( editor._lineNumText.getOffsetAtLine( cinfo.lineNum ) );
								editor._lineNumText.showSelection();
							}
							else {
								editor.setCaretMoveTriggered( true );
								editor._editText.setFocus();
								editor.setEditCaretOffset( cinfo.start );
								editor._editText.showSelection();
							}
						}
						else if((event0.stateMask & SWT.CTRL) != 0 ){
                            /* -------------------------------------------
                             * CTRL+TAB
                             * -------------------------------------------
                             */
						    event0.doit = true;
						}
						else {
                            /* -------------------------------------------
                             * TAB
                             * -------------------------------------------
                             */
						    if( cinfo.lineNum < cinfo.lcnt-1 ){
								editor._lineNumText.setFocus();
								editor.setLineNumCaretOffset( editor._lineNumText.getOffsetAtLine( cinfo.lineNum+1 ) );
								// Scrolls only when lineNum minus the top index plus one equals
								// _editNumLines: top index 20, 15 lines and lineNum 34 give 15.
								if( (cinfo.lineNum - editor._editText.getTopIndex() + 1) == editor._editNumLines ){
									int topPix = editor._editText.getTopPixel();
									int height = editor._editText.getLineHeight();
									int mod    = topPix%height;
									// An aligned top pixel scrolls by the line height less
									// _editYRemainder, otherwise by a full line height: height 16,
									// top pixel 320 and remainder 4 give 12.
									if( mod == 0 ){
										incPixels = height-editor._editYRemainder;
									}
									else {
										incPixels = height;
									}
									editor.setPixel( editor._editText.getTopPixel()+incPixels );
								}
							}
						}
						break;


					default:	/* Any other key clears the selection state.
								 */
						editor._inSelection = false;
						break;
				}

// Pass added characters to the SPF:

				if( event0.doit ){
					editor._outLog.println( "_editText::verifyKey:: end of method:: event0.doit==" + event0.doit );
					editor._spfText.processKey( event0, cinfo );
				}
			}
			catch( LocalException ex ){
				// Refused and shortcut-handled keys leave through here; it is the normal exit, not
				// an error.
				event0.doit = false;
				editor._outLog.println( ex.getMessage() );
			}
			
			editor._outLog.println( "PelmeLor::_editText::verifyKey:: EXIT" );
			
 		}
 		finally{
 		    editor._outLog.resetCurrentLogLevel();
 		}
    }
}
