package it.ellavo.dually.panel;

import it.ellavo.dually.MetamodelDuallyzator;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmt.weaver.editors.woven.WovenModelPanel;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The panel of a woven metamodel in the DUALLy editor: it shows the metamodel made ALL by
 * MetamodelDuallyzator, a UML profile after its conversion, filtered by DUALLyViewerFilter.
 */
public class DuallyWovenModelPanel extends WovenModelPanel {

	@Override
	public void setInput(Resource input) {
		MetamodelDuallyzator duallyzator = new MetamodelDuallyzator();
		if ("uml".equals(input.getURI().fileExtension()))
			duallyzator.duallizeUmlInput(input);
		duallyzator.duallizeEcoreInput(input);
		((StructuredViewer) viewer).addFilter(new DUALLyViewerFilter());
		super.setInput(input);
	}
}
