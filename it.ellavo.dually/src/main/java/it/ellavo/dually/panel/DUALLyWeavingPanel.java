/*
 * Extends the generic weaving panel with a toolbar, built in createTitleBar, that holds collapse,
 * expand and search buttons for the weaving tree plus three buttons running transformations whose
 * configs come from TransformationsManager. Before each transformation runs, the input resource of
 * every DuallyWovenModelPanel in the editor is handed to TransformationsManager. After the run,
 * the weaving model's folder is refreshed and the outcome is reported in a dialog. The panel
 * creates its toolbar images itself and releases them in dispose. When input is set, an empty
 * weaving root name is filled in from the resource's file name.
 */
package it.ellavo.dually.panel;

import it.ellavo.dually.plugin.WeaverDuallyExtensionPlugin;
import it.ellavo.dually.transformation.TransformationConfig;
import it.ellavo.dually.transformation.TransformationsManager;
import it.ellavo.dually.util.Util;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.gmt.weaver.core.WeaverModelManager;
import org.eclipse.gmt.weaver.editors.GlobalWeaverEditor;
import org.eclipse.gmt.weaver.editors.weaving.GenericWeavingPanel;
import org.eclipse.gmt.weaver.plugin.WeaverPlugin;
import org.eclipse.gmt.weaver.plugin.util.WeaverResourceUtil;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.m2m.atl.drivers.emf4atl.ASMEMFModel;
import org.eclipse.m2m.atl.engine.vm.nativelib.ASMModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Class DUALLyWeavingPanel.
 * Defines a weaving panels specialization for DUALLy
 */
public class DUALLyWeavingPanel extends GenericWeavingPanel{
	
	/** The generate right 2 left image. */
	private Image generateRight2LeftImage;
	
	/** The generate left 2 right image. */
	private Image generateLeft2RightImage;
	
	/** The generate as pmappings image. */
	private Image generateASPmappingsImage;
	
	/** The expand all image. */
	private Image expandAllImage;
	
	/** The collapse all image. */
	private Image collapseAllImage;
	
	/** The search element image. */
	private Image searchElementImage;
	
	/* (non-Javadoc)
	 * @see org.eclipse.gmt.weaver.editors.weaving.GenericWeavingPanel#init(org.eclipse.gmt.weaver.editors.GlobalWeaverEditor)
	 */
	public void init(GlobalWeaverEditor editor)
	{		
		// The transformation and search actions reach the model manager, XML file, shell and model
		// panels through this stored editor.
		globalEditor = editor;
	}
	
	
	/**
	 * Adds nothing to the context menu, and the base implementation is not called.
	 */
	@Override
	public void populateMenuAboutToShow(IMenuManager parentMenu) {
		
	}
	
	

	/**
	 * Sets the button to collapse the weaved tree
	 */
	private void setCollapseAllButton() {
		
		// Index 0 puts each new item at the front of the toolbar. createTitleBar adds collapse,
		// expand, search, right-to-left, left-to-right and then ASP mappings, so from the left the
		// bar reads ASP mappings, left-to-right, right-to-left, search, expand, collapse.
		ToolItem ti = new ToolItem(actionBar, SWT.PUSH, 0);
		
		// The image is kept in a field so dispose can release it. The plugin's getImage result is
		// cast to URL.
		collapseAllImage = ImageDescriptor.createFromURL(
				(URL)WeaverDuallyExtensionPlugin.getPlugin().getImage("icons/collapseAll.gif")).createImage();
		ti.setImage(collapseAllImage);
		ti.setSelection(false);
		ti.setToolTipText(WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_panel_action_collapse"));
		
		ti.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The viewer is checked when the button is clicked, not when it is built, and the
				// cast assumes a TreeViewer.
				if (viewer != null)
					((TreeViewer)viewer).collapseAll();
			}
		});
		
	}

	/**
	 * Sets the button to exapand the weaved tree
	 */
	private void setExpandAllButton() {
		
		ToolItem ti = new ToolItem(actionBar, SWT.PUSH, 0);
		
		expandAllImage = ImageDescriptor.createFromURL(
				(URL)WeaverDuallyExtensionPlugin.getPlugin().getImage("icons/expandAll.gif")).createImage();
		ti.setImage(expandAllImage);
		ti.setSelection(false);
		ti.setToolTipText(WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_panel_action_expand"));
		
		ti.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if (viewer != null)
					((TreeViewer)viewer).expandAll();
			}
		});
		
	}
	
	/**
	 * Sets the button to search an element in the weaved tree
	 */
	private void setSearchElementButton() {
		
		ToolItem ti = new ToolItem(actionBar, SWT.PUSH, 0);
		
		searchElementImage = ImageDescriptor.createFromURL(
				(URL)WeaverDuallyExtensionPlugin.getPlugin().getImage("icons/search.gif")).createImage();
		ti.setImage(searchElementImage);
		ti.setSelection(false);
		ti.setToolTipText(WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_panel_action_search_element"));
		
		ti.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if (viewer != null){
					// The dialog starts with empty text and has no validator, so an empty query is
					// accepted. That query matches every named element, because indexOf("") is 0.
					InputDialog msgDialog = new InputDialog(viewer.getControl().getShell(), 
							WeaverPlugin.getPlugin().getString("_UI_search_element_title"), 
							WeaverPlugin.getPlugin().getString("_UI_search_element_caption"), "", null);
					if (msgDialog.open() == Window.OK){
						boolean found = false;
						List list = new ArrayList();
						// Only the first resource of the viewer's input is searched, and that
						// input must be a ResourceSet or the cast fails.
						EList<Resource> resources =  ((ResourceSet)DUALLyWeavingPanel.this.getViewer().getInput()).getResources();
						Iterator i =  resources.get(0).getAllContents();
						
						while (i.hasNext()){
							Object obj = i.next();
							if (obj instanceof EObject){
								//check the occurrence of search string in any of this elements name
								EStructuralFeature feature = ((EObject)obj).eClass().getEStructuralFeature("name");
								if (feature != null){
									Object name = (((EObject)obj).eGet(feature));
									if (name != null && name instanceof String){
										// Matching is a case-insensitive substring test: the query
										// "port" matches "InPort".
										found = ((String)name).toLowerCase().indexOf(msgDialog.getValue().toLowerCase()) >= 0;
										if (found){
											list.add(obj);
											// Each match replaces the selection, so only the last
											// match stays selected, while list collects every
											// match.
											DUALLyWeavingPanel.this.getViewer().setSelection(new StructuredSelection(obj));
										}
									}
								}
							}	
						}
						// list is used only for this count, and the not-found dialog appears only
						// when nothing matched.
						if (list.size() == 0){
							MessageDialog aDialog = new MessageDialog(
									viewer.getControl().getShell(), WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_element_not_found"), null,
									WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_element_not_found"),
									MessageDialog.NONE, new String[] { WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_confirm_button")}, 0);
							aDialog.open();
						}
					}
				}
			}
		});
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.gmt.weaver.editors.weaving.GenericWeavingPanel#createTitleBar()
	 */
	@Override
	protected void createTitleBar() 
	{
		// The title label is built once and kept, but a new action bar and its buttons are created
		// on every call.
		if (titleLabel == null) 
		{
			titleLabel = new CLabel(control, SWT.SHADOW_NONE);
			titleLabel.setAlignment(SWT.LEFT);
			titleLabel.setBackground(null, null);
			this.updateTitles();
			control.setTopLeft(titleLabel);
			titleLabel.addMouseListener(mouseListener);
		}
		actionBar = new ToolBar(control, SWT.FLAT | SWT.WRAP);
		setCollapseAllButton();
		setExpandAllButton();
		setSearchElementButton();
		
		// Each button gets its config from TransformationsManager when the bar is built and keeps
		// it in its listener.
		setGenerateRight2LeftButton(TransformationsManager.getRight2LeftTransformation());
		setGenerateLeft2RightButton(TransformationsManager.getLeft2RightTransformation());
		setGenerateASPmappingsButton(TransformationsManager.getASPmappingsTransformation());

		control.setTopCenter(actionBar);
		
	}
	
	/**
	 * Sets the generate left 2 right button
	 *
	 * @param tc the tc
	 */
	private void setGenerateLeft2RightButton(TransformationConfig tc) {

		ToolItem ti = new ToolItem(actionBar, SWT.PUSH, 0);
		
		generateLeft2RightImage = ImageDescriptor.createFromURL(
				(URL)WeaverDuallyExtensionPlugin.getPlugin().getImage("icons/left2right.gif")).createImage();
		ti.setImage(generateLeft2RightImage);
		ti.setSelection(false);
		ti.setToolTipText(WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_panel_action_generateLeft2Right"));
		
		ti.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The left-to-right and right-to-left buttons share executeTransformation; only
				// the config passed in tells them apart.
				if (viewer != null)
					DUALLyWeavingPanel.this.executeTransformation(tc);
			}
		});
	}
	
	/**
	 * Sets the generate right 2 left button
	 *
	 * @param tc the tc
	 */
	private void setGenerateRight2LeftButton(TransformationConfig tc) {
		ToolItem ti = new ToolItem(actionBar, SWT.PUSH, 0);
		
		generateRight2LeftImage = ImageDescriptor.createFromURL(
				(URL)WeaverDuallyExtensionPlugin.getPlugin().getImage("icons/right2left.gif")).createImage();
		ti.setImage(generateRight2LeftImage);
		ti.setSelection(false);
		ti.setToolTipText(WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_panel_action_generateRight2Left"));
		
		ti.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if (viewer != null)
					DUALLyWeavingPanel.this.executeTransformation(tc);
			}
		});
	}

	/**
	 * Sets the generate as pmappings button
	 *
	 * @param tc the tc
	 */
	private void setGenerateASPmappingsButton(TransformationConfig tc) {

		ToolItem ti = new ToolItem(actionBar, SWT.PUSH, 0);
		
		generateASPmappingsImage = ImageDescriptor.createFromURL(
				(URL)WeaverDuallyExtensionPlugin.getPlugin().getImage("icons/generateASPmappings.gif")).createImage();
		ti.setImage(generateASPmappingsImage);
		ti.setSelection(false);
		ti.setToolTipText(WeaverDuallyExtensionPlugin.getPlugin().getString("_UI_panel_action_generateASPmappings"));

		ti.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The ASP button takes its own path, which builds no models map and saves no new
				// model.
				if (viewer != null)
					DUALLyWeavingPanel.this.executeASPmappingsGenerator(tc);
			}
		});
	}
	

	/**
	 * Executes a generic transformation
	 *
	 * @param tc the current transformation
	 */
	private void executeTransformation(TransformationConfig tc){
		
		try {	
			WeaverModelManager modelManager = globalEditor.getModelManager();
			Map models = TransformationsManager.setModelsMap(null, modelManager, false, false, null, null);
			storeMetamodelsToTransformationsManager();		
			// The transformation output is saved as a new model, and the success message shows
			// that model's extent URI.
			ASMModel out = TransformationsManager.executeTransfo(models, modelManager,globalEditor.getXmlFile(), tc);			
			ASMModel saved = TransformationsManager.saveNewModel(tc, out, modelManager, globalEditor.getXmlFile());
		    WeaverResourceUtil.refreshResourceFolder(modelManager.getWeavingModel());
		    // The cast assumes saveNewModel returns an EMF-backed model; a failed cast is caught
		    // below like any other error.
		    MessageDialog.openInformation(globalEditor.getEditorSite().getShell(), 
				tc.description, "New model transformation created:" + ((ASMEMFModel)saved).getExtent().getURI().toString());
		} 
		catch (Exception e) {
			// Any exception skips the folder refresh, is printed, and is shown with its message in
			// an error dialog.
			e.printStackTrace();
			MessageDialog.openError(globalEditor.getEditorSite().getShell(), tc.description, "The transformation failed: " + e.getMessage());
		}
	}
	
	
	/**
	 * Runs the ASP mappings transformation with an empty models map and reports completion, or
	 * the error, in a dialog.
	 */
	private void executeASPmappingsGenerator(TransformationConfig tc){
		
		try {	
			WeaverModelManager modelManager = globalEditor.getModelManager();
			storeMetamodelsToTransformationsManager();		
			// A new empty HashMap is passed as the models map.
			TransformationsManager.executeASPmappingsTransfo(new HashMap(), modelManager,globalEditor.getXmlFile(), tc);
		    WeaverResourceUtil.refreshResourceFolder(modelManager.getWeavingModel());
		    MessageDialog.openInformation(globalEditor.getEditorSite().getShell(), 
				tc.description, "ASP mappings created.");
		} 
		catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(globalEditor.getEditorSite().getShell(), tc.description, "The ASP mappings were not created: " + e.getMessage());
		}
		
	}
	
	/**
	 * Stores all the weaved metamodels to TransformationsManager
	 */
	private void storeMetamodelsToTransformationsManager() {

		DuallyWovenModelPanel currentPanel;
		
		// Panels that are not DuallyWovenModelPanel are skipped. For each one that matches, the
		// viewer input is assumed to be a Resource.
		for (int i = 0; i < globalEditor.getWeaverModelPanels().size(); i++) {
			
			if (globalEditor.getWeaverModelPanels().get(i) instanceof DuallyWovenModelPanel) {
			
				currentPanel = (DuallyWovenModelPanel) globalEditor.getWeaverModelPanels().get(i);
				TransformationsManager.addMetamodel((Resource)currentPanel.getViewer().getInput());
				
			}
				
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.gmt.weaver.editors.weaving.GenericWeavingPanel#dispose()
	 */
	@Override
	public void dispose() {
		// Base disposal runs first. An image is null if its button was never built, for example
		// when createTitleBar never ran, which is why each image is checked.
		super.dispose();
		// The toolbar images are made by this panel, so it releases them.
		for (Image image : new Image[] { collapseAllImage, expandAllImage, searchElementImage,
				generateLeft2RightImage, generateRight2LeftImage, generateASPmappingsImage })
			if (image != null)
				image.dispose();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gmt.weaver.editors.weaving.GenericWeavingPanel#setInput(org.eclipse.emf.ecore.resource.ResourceSet)
	 */
	@Override
	public void setInput(ResourceSet input) {
		// The root name is set after super.setInput so that the tree it reads holds the new input.
		super.setInput(input);
		this.setDefaultRootName(input);
	}
	
	
	/**
	 * Sets the default root name of the weaving model when it is missing,
	 * using the file name of its resource
	 *
	 * @param input the input ResourceSet
	 */
	private void setDefaultRootName(ResourceSet input){
		try {
			// Assumes the tree's first item holds the resource and that item's first child holds
			// the weaving root as a dynamic EObject. An empty tree or another type throws, and the
			// exception is caught below.
			EObject root =  (DynamicEObjectImpl) (((TreeViewer)this.getViewer()).getTree()).getItems()[0].getItems()[0].getData();
			EAttribute feature = (EAttribute) root.eClass().getEStructuralFeature("name");
			
			String rootName = (String) root.eGet(feature);
			// Blank names count as missing, so a name of "  " trims to empty and is replaced.
			if (rootName == null ||  rootName.trim().equals(""))
			{
				 // The new name is the file name that Util.getFileName gives for the resource in
				 // the first tree item.
				 rootName = Util.getFileName((Resource)((TreeViewer)this.getViewer()).getTree().getItems()[0].getData());
				 root.eSet(feature, rootName);
				}
			}
			
		 catch (Exception e) {
			// Any failure leaves the root name unchanged and is only printed.
			e.printStackTrace();
		}
		
		
		
	}
	
}
