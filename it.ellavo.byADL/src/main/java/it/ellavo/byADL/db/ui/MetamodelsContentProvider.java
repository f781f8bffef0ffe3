package it.ellavo.byADL.db.ui;

import it.ellavo.byADL.db.Metamodel;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Content provider for the repository browser: the metamodels stored in the repository, each
 * composed metamodel with its left and right parents beneath it. As a part listener it refreshes
 * the tree when the view is activated again.
 */
public class MetamodelsContentProvider implements ITreeContentProvider, IPartListener {

	private Viewer viewer;

	private boolean activatedBefore;

	public Object[] getElements(Object inputElement) {
		List<Metamodel> metamodels = Metamodel.getAll();
		for (Metamodel metamodel : metamodels)
			metamodel.fetchTags();
		return metamodels.toArray();
	}

	public Object[] getChildren(Object parentElement) {
		Metamodel metamodel = (Metamodel) parentElement;
		if (!metamodel.isComposed())
			return new Object[0];
		metamodel.getLeftMetamodel().fetchTags();
		metamodel.getRightMetamodel().fetchTags();
		return new Object[] { metamodel.getLeftMetamodel(), metamodel.getRightMetamodel() };
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return ((Metamodel) element).isComposed();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}

	public void dispose() {
	}

	/**
	 * Refreshes the tree when the view is activated again; its first activation shows the tree as
	 * it was just made, composed metamodels expanded.
	 */
	public void partActivated(IWorkbenchPart part) {
		if (!(part instanceof RepositoryBrowser))
			return;
		if (activatedBefore && !viewer.getControl().isDisposed())
			viewer.refresh();
		activatedBefore = true;
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}
}
