/*
 * Brings a shell to the front on the SWT display thread, with a log line before and after the
 * blocking syncExec call. The target is either a shell given directly or the sub-shell reached
 * through an XMLData item. Each constructor sets one of the two and nulls the other. A disposed or
 * absent target is skipped.
 */
package menus;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import treeData.XMLData;

public class ForceActiveJob implements Runnable {
	
	private XMLData _xmlData;
	private Shell _shell;
	
	public ForceActiveJob(XMLData xmlData){
		_xmlData = xmlData;
		_shell = null;
	}
	
	public ForceActiveJob(Shell shell){
		_xmlData = null;
		_shell = shell;
	}

	@Override
	public void run() {
		Guilog.out_println("ForceActiveJob::run:: ENTER");
		MainGui.display.syncExec(
				new Runnable(){
					@Override
					public void run() {
						if (_shell != null){
							if (!_shell.isDisposed()){
								_shell.forceActive();
							}else{
								Guilog.out_println("ForceActiveJob::run:: detected _shell.isDisposed() == true");
							}
						}else{
							if (_xmlData != null){
								if (_xmlData.getItemShell() != null){
									Shell subShell = _xmlData.getItemShell().getSubShell();
									if (subShell != null){
										if (!subShell.isDisposed()){
											subShell.forceActive();
										}
									}
								}
							}
						}
					}
				}		
			);
		
		Guilog.out_println("ForceActiveJob::run:: EXIT");
	}

}
