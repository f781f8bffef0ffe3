package it.ellavo.tests;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * What the tests share: the test project, and the widgets and dialogs as a user works them.
 */
public class TestSupport {

	public static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("test");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	public static IFile write(String name, String content) throws Exception {
		IFile file = project().getFile(name);
		if (file.exists())
			file.delete(true, null);
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static Shell workbenchShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** The answer to a dialog that the test expects: whether it came, and what failed in it. */
	public static class Answer {
		boolean came;
		Throwable failure;

		public void verify() throws Throwable {
			if (failure != null)
				throw failure;
			assertTrue("The dialog did not come", came);
		}
	}

	/** Works the first shell that the predicate picks, when it comes, as ACTION says, which closes it. */
	public static Answer answer(final Predicate<Shell> which, final Consumer<Shell> action) {
		final Answer answer = new Answer();
		final Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			int tries;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && which.test(shell)) {
						answer.came = true;
						try {
							action.accept(shell);
							assertTrue("The dialog is still open", shell.isDisposed());
						} catch (Throwable e) {
							answer.failure = e;
							shell.close();
						}
						return;
					}
				if (tries++ < 50)
					display.timerExec(200, this);
			}
		});
		return answer;
	}

	public static Answer answer(String title, Consumer<Shell> action) {
		return answer(shell -> title.equals(shell.getText()), action);
	}

	/** The first widget of the type under PARENT that the predicate accepts, or null. */
	public static <T extends Widget> T find(Composite parent, Class<T> type, Predicate<T> which) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && which.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, which);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses the button labelled LABEL. */
	public static void press(Composite parent, String label) {
		click(find(parent, Button.class, b -> label.equals(b.getText().replace("&", ""))));
	}

	/** Clicks a push button, or selects a radio button or a check box. */
	public static void click(Button button) {
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void select(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	public static void check(TreeItem item, boolean checked) {
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	public static void flush() {
		while (Display.getCurrent().readAndDispatch())
			;
	}
}
