/*
 * Shows the metamodels from the repository in a tree view and lets the user act on them. The
 * content provider feeds the tree and also listens to workbench part events: it is added to the
 * window's part service when the view is created and removed in dispose(), and both calls must use
 * the same provider object. Each time the context menu opens, it is rebuilt with new retrieve,
 * store, manage and delete actions bound to the viewer. A double-click opens MetamodelInfoDialog
 * on the first selected element.
 */
package it.ellavo.byADL.db.ui;

import it.ellavo.byADL.actions.DeleteMetamodelAction;
import it.ellavo.byADL.actions.GetAmwAction;
import it.ellavo.byADL.actions.GetEcoreAction;
import it.ellavo.byADL.actions.GetProfileAction;
import it.ellavo.byADL.actions.ManageMetamodelFilesAction;
import it.ellavo.byADL.actions.SetAmwAction;
import it.ellavo.byADL.actions.SetEcoreAction;
import it.ellavo.byADL.actions.SetProfileAction;
import it.ellavo.byADL.db.Metamodel;

import org.eclipse.emf.ecore.presentation.EcoreEditorPlugin;
import org.eclipse.gmt.weaver.plugin.WeaverPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.uml2.uml.editor.UMLEditorPlugin;

/**
 * The view based on a Metamodels Browser that shows a tree containing the
 * Metamodels saved in the Repository.
 */
public class RepositoryBrowser extends ViewPart implements IDoubleClickListener {

	/** Tree viewer. */
	private TreeViewer metamodelsTree;
	/** Content provider for the tree viewer. */
	private MetamodelsContentProvider metamodelsProvider;
	/** Label provider for the tree viewer. */
	private MetamodelsLabelProvider labelProvider;

	/** Create the tree. */
	public void createPartControl(Composite parent) {
		metamodelsTree = new TreeViewer(parent);
		metamodelsProvider = new MetamodelsContentProvider();
		metamodelsTree.setContentProvider(metamodelsProvider);
		// Registers the content provider with the window's part service so it receives part
		// lifecycle events until the view is disposed.
		getSite().getWorkbenchWindow().getPartService().addPartListener(
				metamodelsProvider);
		labelProvider = new MetamodelsLabelProvider();
		metamodelsTree.setLabelProvider(labelProvider);
		// A plain ViewerSorter orders the items by the text the label provider returns, so
		// metamodels appear sorted by name followed by their tag list.
		metamodelsTree.setSorter(new ViewerSorter());
		// The content provider object itself is the input, so the provider receives itself as the
		// input element when it is asked for the root elements.
		metamodelsTree.setInput(metamodelsProvider);
		// Level 2 expands the top-level items by one level when the tree is first filled, so their
		// direct children are visible.
		metamodelsTree.setAutoExpandLevel(2);

		initContextMenu();
		metamodelsTree.addDoubleClickListener(this);
	}

	public void setFocus() {
		metamodelsTree.getControl().setFocus();
	}

	public void dispose() {
		getSite().getWorkbenchWindow().getPartService().removePartListener(metamodelsProvider);
		super.dispose();
		metamodelsTree = null;
	}

	/** Update the tree. */
	public void refresh() {
		// The selection is captured before refresh because refreshing can drop it; it is put back
		// only when something was selected.
		ISelection selection = metamodelsTree.getSelection();
		metamodelsTree.refresh();
		if (!selection.isEmpty()) {
			metamodelsTree.setSelection(selection);
		}
	}

	public void selectReveal(ISelection selection) {
		metamodelsTree.setSelection(selection);
	}

	// -----------------------------------------------------------------------------------------
	// Context menu methods.
	// -----------------------------------------------------------------------------------------

	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The manager is emptied before each show, so menuAboutToShow builds a new set of actions
		// every time and none are reused between openings.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				Action getEcoreAction = new GetEcoreAction(metamodelsTree);
				getEcoreAction.setText("Retrieve Metamodel");
				getEcoreAction
						.setImageDescriptor(AbstractUIPlugin
								.imageDescriptorFromPlugin(
										EcoreEditorPlugin.getPlugin()
												.getBundle().getSymbolicName(),
										"icons/full/obj16/EcoreModelFile.gif"));
				manager.add(getEcoreAction);

				Action setEcoreAction = new SetEcoreAction(metamodelsTree);
				setEcoreAction.setText("Store Metamodel");
				setEcoreAction
				.setImageDescriptor(AbstractUIPlugin
						.imageDescriptorFromPlugin(
								EcoreEditorPlugin.getPlugin()
										.getBundle().getSymbolicName(),
								"icons/full/obj16/EcoreModelFile.gif"));
				// The store actions and Manage Files are added but disabled, so only the retrieve
				// and delete entries can be chosen from this menu.
				setEcoreAction.setEnabled(false);
				manager.add(setEcoreAction);

				Action getProfileAction = new GetProfileAction(metamodelsTree);
				getProfileAction
				.setText("Retrieve the UML Profile (if there is one)");
				getProfileAction
						.setImageDescriptor(AbstractUIPlugin
								.imageDescriptorFromPlugin(
										UMLEditorPlugin.getPlugin().getBundle()
												.getSymbolicName(),
										"icons/full/obj16/UMLModelFile.gif"));
				manager.add(getProfileAction);

				Action setProfileAction = new SetProfileAction(metamodelsTree);
				setProfileAction.setText("Store the UML Profile");
				setProfileAction
						.setImageDescriptor(AbstractUIPlugin
								.imageDescriptorFromPlugin(
										UMLEditorPlugin.getPlugin().getBundle()
												.getSymbolicName(),
										"icons/full/obj16/UMLModelFile.gif"));
				setProfileAction.setEnabled(false);
				manager.add(setProfileAction);
				
				Action getAmwAction = new GetAmwAction(metamodelsTree);
				getAmwAction.setText("Retrieve the Semantics weaving model");
				getAmwAction.setImageDescriptor(WeaverPlugin.getPlugin()
						.getImageDescriptor("weaver"));
				manager.add(getAmwAction);

				Action setAmwAction = new SetAmwAction(metamodelsTree);
				setAmwAction.setText("Store the Semantics weaving model");
				setAmwAction.setImageDescriptor(WeaverPlugin.getPlugin()
						.getImageDescriptor("weaver"));
				setAmwAction.setEnabled(false);
				manager.add(setAmwAction);
				
				Action manageFilesAction = new ManageMetamodelFilesAction(metamodelsTree);
				manageFilesAction.setText("Manage Files");
				manageFilesAction
						.setImageDescriptor(PlatformUI.getWorkbench()
								.getSharedImages()
								.getImageDescriptor(
										ISharedImages.IMG_OBJ_FILE));
				manageFilesAction.setEnabled(false);
				manager.add(manageFilesAction);

				Action deleteAction = new DeleteMetamodelAction(metamodelsTree);
				deleteAction.setText("Delete from the Metamodels Repository");
				deleteAction
						.setImageDescriptor(PlatformUI.getWorkbench()
								.getSharedImages()
								.getImageDescriptor(
										ISharedImages.IMG_TOOL_DELETE));
				manager.add(deleteAction);
			}
		});

		// The menu is attached to the SWT tree control, not to the viewer.
		Menu menu = menuMgr.createContextMenu(metamodelsTree.getTree());
		metamodelsTree.getTree().setMenu(menu);
		// Registering the menu with the site lets workbench contributions be added to it, with the
		// viewer as the selection provider.
		getSite().registerContextMenu(menuMgr, metamodelsTree);
	}

	/** Open the metamodel properties dialog. */
	public void doubleClick(DoubleClickEvent event) {
		// The first element of the viewer's selection is cast to Metamodel, so a double-click
		// expects a metamodel node to be selected.
		MetamodelInfoDialog infoDialog = new MetamodelInfoDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				(Metamodel) ((IStructuredSelection) metamodelsTree
						.getSelection()).getFirstElement());
		// create() must run first because getShell() returns null until the dialog's shell exists;
		// pack() then sizes the shell to the fields built in createDialogArea.
		infoDialog.create();
		infoDialog.getShell().pack();
		infoDialog.setTitle(infoDialog.getMetamodel().getName());
		// open() shows the dialog that already exists and blocks until it closes. It returns
		// Dialog.OK only when the OK button was pressed, and the dialog keeps that button disabled
		// until at least one tag is checked.
		int ok = infoDialog.open();
		if (ok == Dialog.OK) {
			System.out.println("ok pressed");
		}
	}

}
