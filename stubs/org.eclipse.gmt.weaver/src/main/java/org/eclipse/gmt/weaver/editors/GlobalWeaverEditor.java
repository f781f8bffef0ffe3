/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: the
 * editor of a weaving model file (.amw). It reads the metadata file beside it (.prop), loads the
 * woven models it names and lays out a panel for each, with the weaving panel after the first.
 * The panels' classes and the initializer come from the plug-in that contributes the editor,
 * through the extension point org.eclipse.gmt.weaver.editors. An empty weaving model is new.
 */
package org.eclipse.gmt.weaver.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.gmt.weaver.core.WeaverModelManager;
import org.eclipse.gmt.weaver.core.WeaverXMLMetadata;
import org.eclipse.gmt.weaver.core.data.WovenModelDescriptor;
import org.eclipse.gmt.weaver.editors.weaving.GenericWeavingPanel;
import org.eclipse.gmt.weaver.editors.woven.WovenModelPanel;
import org.eclipse.gmt.weaver.extension.init.WeaverInitialize;
import org.eclipse.gmt.weaver.plugin.util.WeaverResourceUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

public class GlobalWeaverEditor extends EditorPart {

	private ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(
			ComposedAdapterFactory.Descriptor.Registry.INSTANCE);

	private WeaverModelManager modelManager;

	private WeaverXMLMetadata xmlFile;

	private List<WeaverModelPanel> weaverModelPanels = new ArrayList<WeaverModelPanel>();

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		adapterFactory.addAdapterFactory(new ResourceItemProviderAdapterFactory());
		adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
	}

	public void createPartControl(Composite parent) {
		try {
			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			xmlFile = new WeaverXMLMetadata(file.getFullPath().removeFileExtension().addFileExtension("prop"));
			EditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack());
			URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
			boolean isNew = file.getLocation().toFile().length() == 0;
			modelManager = new WeaverModelManager(isNew ? domain.getResourceSet().createResource(uri)
					: domain.getResourceSet().getResource(uri, true));

			IConfigurationElement config = null;
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.gmt.weaver.editors"))
				if (getSite().getId().equals(element.getAttribute("id")))
					config = element;

			List<String> classNames = new ArrayList<String>();
			List<String> referenceNames = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<Resource> wovenModels = new ArrayList<Resource>();
			for (WovenModelDescriptor descriptor : xmlFile.getWovenModels()) {
				ResourceSet resourceSet = WeaverResourceUtil.initializeResourceSet(
						WeaverResourceUtil.getFullPath(descriptor.getMetamodelFile()), descriptor.getURI());
				Resource wovenModel = resourceSet.getResources().get(0);
				WeaverResourceUtil.initResource(wovenModel);
				wovenModels.add(wovenModel);
				classNames.add("WModelRef");
				referenceNames.add("wovenModel");
				names.add(descriptor.getName());
			}
			WeaverInitialize initializer = (WeaverInitialize) config.createExecutableExtension("initializer");
			initializer.initWeaverMetamodel(modelManager, domain, file.getFullPath().removeFileExtension().lastSegment(),
					classNames, referenceNames, names, wovenModels, isNew);

			SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
			GenericWeavingPanel weavingPanel = (GenericWeavingPanel) config.createExecutableExtension("weavingPanel");
			for (int i = 0; i < wovenModels.size(); i++) {
				if (i == 1)
					addPanel(weavingPanel, sash).setInput(domain.getResourceSet());
				addPanel((WovenModelPanel) config.createExecutableExtension("wovenModelPanel"), sash).setInput(wovenModels.get(i));
			}
			if (wovenModels.size() < 2)
				addPanel(weavingPanel, sash).setInput(domain.getResourceSet());
		} catch (Exception e) {
			throw new RuntimeException("Cannot open " + getEditorInput().getName() + ": " + e.getMessage(), e);
		}
	}

	private <T extends WeaverModelPanel> T addPanel(T panel, Composite parent) {
		panel.init(this);
		panel.createControl(parent);
		weaverModelPanels.add(panel);
		return panel;
	}

	public WeaverModelManager getModelManager() {
		return modelManager;
	}

	public WeaverXMLMetadata getXmlFile() {
		return xmlFile;
	}

	public List<WeaverModelPanel> getWeaverModelPanels() {
		return weaverModelPanels;
	}

	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	public void dispose() {
		for (WeaverModelPanel panel : weaverModelPanels)
			panel.dispose();
		adapterFactory.dispose();
		super.dispose();
	}

	/**
	 * In this stub, doSave writes nothing, and isDirty below always returns false, so the
	 * workbench never marks the editor as changed or asks to save it on close; edits made in the
	 * weaving panel stay in memory only. The weaver's real editor saves the weaving model to its
	 * file.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		if (!weaverModelPanels.isEmpty())
			weaverModelPanels.get(0).getViewer().getControl().setFocus();
	}
}
