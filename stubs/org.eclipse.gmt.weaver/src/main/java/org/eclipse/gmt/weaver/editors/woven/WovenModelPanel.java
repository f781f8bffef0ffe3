/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: the panel
 * of a woven model, whose input is the woven model's Resource.
 */
package org.eclipse.gmt.weaver.editors.woven;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmt.weaver.editors.WeaverModelPanel;

public class WovenModelPanel extends WeaverModelPanel {

	public void setInput(Resource input) {
		viewer.setInput(input);
		updateTitles();
	}
}
