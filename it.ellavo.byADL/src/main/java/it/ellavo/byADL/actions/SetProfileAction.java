/*
 * Action holding the metamodels tree whose run posts an empty task synchronously to the UI thread.
 */
package it.ellavo.byADL.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class SetProfileAction extends Action{
	
	private TreeViewer metamodelsTree;

	public SetProfileAction(TreeViewer metamodelsTree)
	{
		this.metamodelsTree=metamodelsTree;
	}
		
	public void run() 
	{
		// syncExec blocks the caller until the empty body has run on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
			}
			
			});
	}
	

}
