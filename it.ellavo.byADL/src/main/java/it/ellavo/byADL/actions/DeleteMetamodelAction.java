/*
 * Removes the metamodel selected in the repository tree after the user confirms, then shows and
 * refreshes the repository browser view.
 */
package it.ellavo.byADL.actions;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.db.ui.RepositoryBrowser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class DeleteMetamodelAction extends Action{
	
	private TreeViewer metamodelsTree;
	
	public DeleteMetamodelAction(TreeViewer metamodelsTree)
	{
		this.metamodelsTree=metamodelsTree;
	}
	
	public void run() 
	{
		// syncExec runs the body on the UI thread and blocks the caller until it ends, which the
		// dialog and view calls need because SWT widgets are only usable from that thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{	
		try
		{
			IStructuredSelection metamodelsSel=(IStructuredSelection) metamodelsTree.getSelection();
			// Only the first selected element is used, cast to Metamodel.
			Metamodel metamodel = (Metamodel) metamodelsSel.getFirstElement();	
			boolean goDelete=MessageDialog.openConfirm(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Delete", 
					"Do you really want to delete "+metamodel.getName()+" from the Metamodels Repository?");
				if(goDelete)
				{
					metamodel.deleteFromRepository();
					// showView opens the browser by its id if it is closed and brings it forward,
					// so the refresh reaches a live view.
					RepositoryBrowser view=(RepositoryBrowser)PlatformUI.getWorkbench().getActiveWorkbenchWindow().
					getActivePage().showView("it.ellavo.byADL.db.ui.repositoryBrowser");
					view.refresh();
				}
		 }
		 catch(Exception e)
			{
				// Failures are printed and not passed on to the caller.
				e.printStackTrace();
			}
			}});
	}
	
	/**
	 * Does nothing; the action reads the tree's selection itself when run.
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
	}
}
