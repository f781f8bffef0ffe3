/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves: a panel
 * of the weaver's editor, a titled tree of EMF objects.
 */
package org.eclipse.gmt.weaver.editors;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;

public abstract class WeaverModelPanel {

	protected GlobalWeaverEditor globalEditor;

	protected Viewer viewer;

	protected ViewForm control;

	protected CLabel titleLabel;

	protected MouseListener mouseListener = new MouseAdapter() {
	};

	public void init(GlobalWeaverEditor editor) {
		globalEditor = editor;
	}

	public void createControl(Composite parent) {
		control = new ViewForm(parent, SWT.BORDER);
		TreeViewer tree = new TreeViewer(control, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setContentProvider(new AdapterFactoryContentProvider(globalEditor.getAdapterFactory()));
		tree.setLabelProvider(new AdapterFactoryLabelProvider(globalEditor.getAdapterFactory()));
		viewer = tree;
		control.setContent(tree.getControl());
		createTitleBar();

		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				populateMenuAboutToShow(manager);
			}
		});
		tree.getControl().setMenu(menu.createContextMenu(tree.getControl()));
	}

	protected void createTitleBar() {
		titleLabel = new CLabel(control, SWT.SHADOW_NONE);
		updateTitles();
		control.setTopLeft(titleLabel);
		titleLabel.addMouseListener(mouseListener);
	}

	/** The title names the woven model, or the weaving model. */
	public void updateTitles() {
		Object input = viewer.getInput();
		titleLabel.setText(input instanceof Resource ? ((Resource) input).getURI().lastSegment() : "Weaving model");
	}

	public void populateMenuAboutToShow(IMenuManager parentMenu) {
	}

	public Viewer getViewer() {
		return viewer;
	}

	public void dispose() {
	}
}
