package it.ellavo.dually.editors;

import org.eclipse.gmt.weaver.editors.GlobalWeaverEditor;

/**
 * The Class DuallyGlobalWeaverEditor.
 *
 * Represents the DUALLy editor
 */
public class DuallyGlobalWeaverEditor extends GlobalWeaverEditor {

}
