/*
 * Scan state that collects each visited SWT item's data into one ArrayList. getNextObjectType
 * returns that same list, so every child state adds to it and a scan gives pre-order: items A
 * (children A1, A2) and B give [A, A1, A2, B].
 */
package swtUtil;

import java.util.ArrayList;

import org.eclipse.swt.widgets.TreeItem;

public class TreeUtilState<__Tp> extends TreeUtilStateBase<ArrayList<__Tp>> 
{
	public TreeUtilState(TreeItem[] tItems, int lim) {
		super(tItems, lim, new ArrayList<__Tp>());
	}
	public TreeUtilState(TreeItem[] tItems, int startId_, int[] loopCnt_, int[] loopLim_, ArrayList<__Tp> objT) {
		super(tItems, startId_, loopCnt_, loopLim_, objT);
	}
	public TreeUtilStateBase<ArrayList<__Tp>> createNew(TreeItem[] tItems, int startId_, int[] loopCnt_, int[] loopLim_, ArrayList<__Tp> objT) {
		return new TreeUtilState<__Tp>(tItems, startId_, loopCnt_, loopLim_, objT);
	}
	public void operate(TreeItem elem) {
		objectType.add((__Tp) elem.getData());
		// Advancing is what moves the scan on; a leaf costs two steps, this one and the pop back,
		// so 64 steps cover 32 leaves.
		++itemStartId;
	}
	public void postOperate(TreeItem elem) {
	}
	public ArrayList<__Tp> getNextObjectType() {
		return objectType;
	}
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("result=");
		sb.append(objectType);
		sb.append(System.lineSeparator());
		return sb.toString();
	}
}
