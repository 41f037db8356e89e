/*
 * Groups one ColorResource per editor color slot, mostly as foreground and background pairs for
 * areas such as line numbers, search matches, the message and command lines and comment lines.
 * Each field starts as a ColorResource built with no arguments. Color preference classes such as
 * HiLightColorData take a ColorResource and call setResource on it when applied, rather than
 * storing a new object in a field.
 */
package pelmeLor.editorProperties;

import pelmeLor.ColorResource;

/**
 * Fields are public and not final, so any code holding an EditorProperties can replace a resource,
 * and code that kept the earlier object would then keep pointing at that one.
 */
public class EditorColors {
	public ColorResource fg = new ColorResource();
	public ColorResource bg = new ColorResource();
	public ColorResource lineNumFg = new ColorResource();
	public ColorResource lineNumBg = new ColorResource();
	public ColorResource colsFieldFg = new ColorResource();
	public ColorResource colsFieldBg = new ColorResource();
	public ColorResource lineAttribCompFg = new ColorResource();
	public ColorResource lineAttribCompBg = new ColorResource();
	public ColorResource hiLightFg = new ColorResource();
	public ColorResource hiLightBg = new ColorResource();
	public ColorResource searchFoundFg = new ColorResource();
	public ColorResource searchFoundBg = new ColorResource();
	public ColorResource searchAllFoundFg = new ColorResource();
	public ColorResource searchAllFoundBg = new ColorResource();
	public ColorResource insertModeFg = new ColorResource();
	public ColorResource insertModeBg = new ColorResource();
	public ColorResource fileIndFg = new ColorResource();
	public ColorResource fileIndBg = new ColorResource();
	public ColorResource infoLineFg = new ColorResource();
	public ColorResource infoLineBg = new ColorResource();
	public ColorResource msgFg = new ColorResource();
	public ColorResource msgBg = new ColorResource();
	public ColorResource commandFg = new ColorResource();
	public ColorResource commandBg = new ColorResource();
	public ColorResource textAreaFg = new ColorResource();
	public ColorResource textAreaBg = new ColorResource();
	public ColorResource codeBoundaryFg = new ColorResource();
	public ColorResource codeBoundaryBg = new ColorResource();
	public ColorResource cursorPosFg = new ColorResource();
	public ColorResource cursorPosBg = new ColorResource();
	public ColorResource commentLineFg = new ColorResource();
	public ColorResource commentLineBg = new ColorResource();
	public ColorResource lineCommandFg = new ColorResource();
	public ColorResource lineCommandBg = new ColorResource();
}
