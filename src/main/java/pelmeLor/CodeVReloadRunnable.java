package pelmeLor;

import subShell.EditorComp;

/**
 * Reloads the error pane of an editor from its code validator after a check. Runs on the UI
 * thread.
 */
public class CodeVReloadRunnable implements Runnable
{
    private EditorComp _editorComp;

    public CodeVReloadRunnable(EditorComp editorComp)
    {
        _editorComp = editorComp;
    }

    @Override
    public void run()
    {
        if (!_editorComp.isDisposed())
        {
            _editorComp.reloadErrors();
        }
    }
}
