/*
 * Stand-in for the UML2 editor plug-in (org.eclipse.uml2.uml.editor), which no registry serves.
 * It only gives the plug-in instance whose bundle holds icons/full/obj16/UMLModelFile.gif.
 */
package org.eclipse.uml2.uml.editor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UMLEditorPlugin extends AbstractUIPlugin {

	private static UMLEditorPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public static UMLEditorPlugin getPlugin() {
		return plugin;
	}
}
