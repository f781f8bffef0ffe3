/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: the panel
 * of the weaving model, whose tree shows the resource set, the resource as its first item and
 * the root weaving element beneath it.
 */
package org.eclipse.gmt.weaver.editors.weaving;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.gmt.weaver.editors.WeaverModelPanel;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.ToolBar;

public class GenericWeavingPanel extends WeaverModelPanel {

	protected ToolBar actionBar;

	public void setInput(ResourceSet input) {
		((TreeViewer) viewer).setAutoExpandLevel(2);
		viewer.setInput(input);
	}
}
