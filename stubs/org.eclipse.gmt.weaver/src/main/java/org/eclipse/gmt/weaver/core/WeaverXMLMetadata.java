/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: the
 * metadata file beside a weaving model, which names its woven models, as in
 * <weaver><wovenModel name="left" metamodel="/project/left.ecore"/></weaver>.
 */
package org.eclipse.gmt.weaver.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.gmt.weaver.core.data.WovenModelDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeaverXMLMetadata {

	private List<WovenModelDescriptor> wovenModels = new ArrayList<WovenModelDescriptor>();

	/** Reads the metadata file at the given workspace path. */
	public WeaverXMLMetadata(IPath path) throws Exception {
		InputStream in = ResourcesPlugin.getWorkspace().getRoot().getFile(path).getContents();
		try {
			NodeList models = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("wovenModel");
			for (int i = 0; i < models.getLength(); i++) {
				Element model = (Element) models.item(i);
				wovenModels.add(new WovenModelDescriptor(model.getAttribute("name"), model.getAttribute("metamodel")));
			}
		} finally {
			in.close();
		}
	}

	public List<WovenModelDescriptor> getWovenModels() {
		return wovenModels;
	}
}
