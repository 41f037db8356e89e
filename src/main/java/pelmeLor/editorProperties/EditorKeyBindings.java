/*
 * Has no members; EditorProperties still creates one and keeps it in its keys field.
 */
package pelmeLor.editorProperties;

public class EditorKeyBindings {
}
