package menus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import mainShell.MainGui;
import run.Install;
import testsupport.AppDriver;

/**
 * Drives the main tree of a running program (started by AppDriver) as a user does: opens folders
 * through File > Open Directory, selects nodes and picks items of the tree's popup menu.
 */
public final class LocalTree {

  private LocalTree() {
  }

  /** File > Open Directory, the folder typed in, Open; waits for the tree to be updated. */
  public static void openDir(Path dir) {
    AppDriver.menu(AppDriver.mainShell(), "File", "Open Directory");
    Shell dlg = AppDriver.waitShell("Open Directory");
    AppDriver.type(dlg, dir.toString());
    AppDriver.press(dlg, "Open");
    AppDriver.jobsDone();
  }

  /** The tree item reached by the node names from the top level (expanding on the way), or null. */
  public static TreeItem item(String... names) {
    return AppDriver.ui(() -> {
      TreeItem[] items = AppDriver.mainTree().getItems();
      TreeItem hit = null;
      for (String name : names) {
        hit = null;
        for (TreeItem i : items) {
          if (i.getText().equals(name)) {
            hit = i;
          }
        }
        if (hit == null) {
          return null;
        }
        items = hit.getItems();
      }
      return hit;
    });
  }

  /** The names of the child nodes of the node reached by names (top level when none). */
  public static List<String> children(String... names) {
    TreeItem parent = names.length == 0 ? null : item(names);
    return AppDriver.ui(() -> {
      List<String> list = new ArrayList<>();
      for (TreeItem i : parent == null ? AppDriver.mainTree().getItems() : parent.getItems()) {
        list.add(i.getText());
      }
      return list;
    });
  }

  /** Selects the nodes and fires the popup menu item reached by the labels, as a right click and pick do. */
  public static void popup(TreeItem[] nodes, String... labels) {
    MenuItem hit = AppDriver.ui(() -> {
      AppDriver.mainTree().setSelection(nodes);
      TreeContextMenu cm = Install.getMainPanelsDirector().getContextMenu();
      cm.setSelectedItem(nodes[0]);
      Menu menu = cm.getMenu();
      MenuItem found = null;
      for (String label : labels) {
        found = null;
        for (MenuItem mi : menu.getItems()) {
          if (mi.getText().replace("&", "").trim().equals(label)) {
            found = mi;
          }
        }
        if (found == null) {
          throw new AssertionError("no popup item " + String.join(" > ", labels));
        }
        menu = found.getMenu();
      }
      return found;
    });
    MainGui.display.asyncExec(() -> hit.notifyListeners(SWT.Selection, new Event()));
  }

  public static void popup(TreeItem node, String... labels) {
    popup(new TreeItem[] {node}, labels);
  }

  /** Whether the popup item is enabled for the node. */
  public static boolean popupEnabled(TreeItem node, String label) {
    return AppDriver.ui(() -> {
      TreeContextMenu cm = Install.getMainPanelsDirector().getContextMenu();
      AppDriver.mainTree().setSelection(node);
      cm.setSelectedItem(node);
      for (MenuItem mi : cm.getMenu().getItems()) {
        if (mi.getText().replace("&", "").trim().equals(label)) {
          return mi.getEnabled();
        }
      }
      return false;
    });
  }

  /** The text on the system clipboard. */
  public static String clipboardText() {
    return AppDriver.ui(() -> {
      Clipboard cb = new Clipboard(MainGui.display);
      try {
        return (String) cb.getContents(TextTransfer.getInstance());
      } finally {
        cb.dispose();
      }
    });
  }

  /** The file list on the system clipboard. */
  public static String[] clipboardFiles() {
    return AppDriver.ui(() -> {
      Clipboard cb = new Clipboard(MainGui.display);
      try {
        return (String[]) cb.getContents(FileTransfer.getInstance());
      } finally {
        cb.dispose();
      }
    });
  }

  /** Puts a file list on the system clipboard, as a desktop file manager's Copy does. */
  public static void putClipboardFiles(String... paths) {
    AppDriver.ui(() -> {
      Clipboard cb = new Clipboard(MainGui.display);
      try {
        cb.setContents(new Object[] {paths}, new org.eclipse.swt.dnd.Transfer[] {FileTransfer.getInstance()});
      } finally {
        cb.dispose();
      }
      return null;
    });
  }

  /** Sets the text of the index-th Combo (in widget order) of shell, as typed. */
  public static void typeCombo(Shell shell, int index, String text) {
    AppDriver.ui(() -> {
      List<org.eclipse.swt.widgets.Combo> combos = new ArrayList<>();
      collect(shell, combos);
      combos.get(index).setText(text);
      return null;
    });
  }

  private static void collect(org.eclipse.swt.widgets.Control c, List<org.eclipse.swt.widgets.Combo> combos) {
    if (c instanceof org.eclipse.swt.widgets.Combo) {
      combos.add((org.eclipse.swt.widgets.Combo) c);
    }
    if (c instanceof org.eclipse.swt.widgets.Composite) {
      for (org.eclipse.swt.widgets.Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
        collect(k, combos);
      }
    }
  }

  /** File > Refresh Tree, waiting for it. */
  public static void refresh() {
    AppDriver.menu(AppDriver.mainShell(), "File", "Refresh Tree");
    AppDriver.jobsDone();
  }

  /** The texts of the Labels and Texts of shell, joined by newlines (what a message dialog says). */
  public static String texts(Shell shell) {
    return AppDriver.ui(() -> {
      StringBuilder sb = new StringBuilder();
      texts(shell, sb);
      return sb.toString();
    });
  }

  private static void texts(org.eclipse.swt.widgets.Control c, StringBuilder sb) {
    if (c instanceof org.eclipse.swt.widgets.Label) {
      sb.append(((org.eclipse.swt.widgets.Label) c).getText()).append('\n');
    } else if (c instanceof org.eclipse.swt.widgets.Text) {
      sb.append(((org.eclipse.swt.widgets.Text) c).getText()).append('\n');
    }
    if (c instanceof org.eclipse.swt.widgets.Composite) {
      for (org.eclipse.swt.widgets.Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
        texts(k, sb);
      }
    }
  }

  /** Fires Selection on the widget later, on the display thread, as a click does (a dialog it opens may block). */
  public static void fire(org.eclipse.swt.widgets.Widget w) {
    MainGui.display.asyncExec(() -> {
      if (!w.isDisposed()) {
        w.notifyListeners(SWT.Selection, new Event());
      }
    });
  }
}
