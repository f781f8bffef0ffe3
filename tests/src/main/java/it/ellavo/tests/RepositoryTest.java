/*
 * Tests the Metamodels Repository view against its database. Rows are written directly through
 * Metamodel and Tag persistence. The view is then driven by synthetic SWT events: selection,
 * expansion, double click and context menu entries. Each test checks the tree labels, the database
 * rows left for a metamodel, the files retrieved into the test project, and the properties dialog.
 * Dialogs that actions open are answered by TestSupport's timers, which must be scheduled before
 * the action that opens them.
 */
package it.ellavo.tests;

import static it.ellavo.tests.TestSupport.*;
import static org.junit.Assert.*;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.db.Tag;
import it.ellavo.byADL.db.ui.MetamodelInfoDialog;
import it.ellavo.byADL.db.ui.RepositoryBrowser;
import it.ellavo.byADL.plugin.WeaverByADLExtensionPlugin;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.junit.Test;

/** The Metamodels Repository view, its actions and its properties dialog. */
public class RepositoryTest {

	static final String VIEW = "it.ellavo.byADL.db.ui.repositoryBrowser";

	/**
	 * Each stored file gets distinct content from its name, so byte comparisons tell which file
	 * was written; the file is removed when the JVM exits.
	 */
	static File temp(String content) throws Exception {
		File file = File.createTempFile("byadlTest", null);
		file.deleteOnExit();
		Files.writeString(file.toPath(), content);
		return file;
	}

	/** Stores a metamodel with one tag, its files and a description, as the wizard does. */
	static Metamodel store(String name, String tag, Metamodel left, Metamodel right) throws Exception {
		Metamodel metamodel = new Metamodel();
		metamodel.setName(name);
		// Composed depends on LEFT alone; RIGHT is only stored.
		metamodel.setComposed(left != null);
		metamodel.setLeftMetamodel(left);
		metamodel.setRightMetamodel(right);
		metamodel.setMetamodelFile(temp("ecore of " + name));
		metamodel.setProfileFile(temp("profile of " + name));
		metamodel.setAmwFile(temp("weaving model of " + name));
		metamodel.setAmwPropFile(temp("properties of " + name));
		metamodel.setDescription("about " + name);
		// persist must return non-null, or the test fails here before the rest is stored.
		assertNotNull(metamodel.persist());
		// Read back by name to get the id that persist assigned, since the tag row refers to it;
		// fetchTags makes the returned object carry that tag.
		Metamodel stored = Metamodel.getMetamodelByName(name);
		if (tag != null)
			new Tag(stored.getId(), tag).persist();
		stored.fetchTags();
		return stored;
	}

	/** The view's tree, once the view is shown. */
	static Tree viewTree() {
		// Told apart from other trees in the workbench, such as the project explorer, by a
		// Metamodel in its first item, so this returns null when the repository is empty.
		return find(workbenchShell(), Tree.class, t -> t.getItemCount() > 0 && t.getItem(0).getData() instanceof Metamodel);
	}

	/**
	 * Refreshed so that metamodels stored after the view first opened appear.
	 */
	static Tree tree() throws Exception {
		((RepositoryBrowser) page().showView(VIEW)).refresh();
		return viewTree();
	}

	/**
	 * Searches top-level items only, so a parent listed under a composed metamodel is not found
	 * here; returns null when absent.
	 */
	static TreeItem item(Tree tree, String name) {
		for (TreeItem item : tree.getItems())
			if (name.equals(((Metamodel) item.getData()).getName()))
				return item;
		return null;
	}

	/**
	 * setSelection sends no event in SWT, so the listeners are notified by hand with the item set.
	 * Callers pass Selection, Expand or DefaultSelection, the last standing for a double click.
	 */
	static void select(TreeItem item, int eventType) {
		item.getParent().setSelection(item);
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(eventType, event);
	}

	/**
	 * The item is selected first and a Show event is sent so the menu's listeners can enable
	 * entries for that selection; only an enabled entry with the exact text is run, and otherwise
	 * the test fails.
	 */
	static void runMenu(TreeItem item, String text) {
		select(item, SWT.Selection);
		Menu menu = item.getParent().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem entry : menu.getItems())
			if (text.equals(entry.getText()) && entry.isEnabled()) {
				entry.notifyListeners(SWT.Selection, new Event());
				return;
			}
		fail("No entry " + text);
	}

	/**
	 * COUNT(*) always yields one row, so next() is called once without a check.
	 */
	static int fileRows(String metamodelId) throws Exception {
		PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin().getDbManager()
				.prepareStatement("SELECT COUNT(*) FROM file WHERE id_metamodel = ?");
		stmt.setString(1, metamodelId);
		ResultSet rs = stmt.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void viewListsTheStoredMetamodelsSortedWithTheParentsOfAComposedOne() throws Exception {
		// Stored out of alphabetical order, so the order asserted below comes from sorting and not
		// from insertion.
		Metamodel right = store("j1b", "ADL", null, null);
		Metamodel left = store("j1a", "domain", null, null);
		store("j1c", "analysis", left, right);
		// Stored without a tag, so labelling an untagged entry is exercised too.
		store("j1d", null, null, null);
		// A label that fails is only logged, so the log tells.
		List<IStatus> errors = new ArrayList<IStatus>();
		// Listens only while the tree is built, so unrelated log entries from other steps do not
		// fail this test.
		ILogListener listener = (status, plugin) -> errors.add(status);
		Platform.addLogListener(listener);
		Tree tree = tree();
		Platform.removeLogListener(listener);
		assertTrue(errors.toString(), errors.isEmpty());

		assertTrue(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "byadl.db").isFile());
		List<String> labels = new ArrayList<String>();
		for (TreeItem item : tree.getItems())
			labels.add(item.getText());
		// Labels take the form "name [tag]".
		assertTrue(labels.indexOf("j1a [domain]") >= 0);
		assertTrue(labels.indexOf("j1a [domain]") < labels.indexOf("j1b [ADL]"));
		assertTrue(labels.indexOf("j1b [ADL]") < labels.indexOf("j1c [analysis]"));
		assertNotNull(item(tree, "j1a").getImage());
		TreeItem composed = item(tree, "j1c");
		// The composed item's children are expected to be filled on expansion, left parent first,
		// then right.
		select(composed, SWT.Expand);
		assertEquals(2, composed.getItemCount());
		assertEquals("j1a [domain]", composed.getItem(0).getText());
		assertEquals("j1b [ADL]", composed.getItem(1).getText());
	}

	private void retrieve(String name, String entry, String extension, File stored) throws Throwable {
		TreeItem item = item(tree(), name);
		// The folder dialog is found by its data, not by a title; it picks the project named test
		// and confirms.
		Answer folder = answer(s -> s.getData() instanceof ContainerSelectionDialog, s -> {
			Tree folders = find(s, Tree.class, t -> true);
			for (TreeItem project : folders.getItems())
				if (project.getText().equals("test"))
					select(project, SWT.Selection);
			press(s, "OK");
		});
		runMenu(item, entry);
		folder.verify();
		IFile file = project().getFile(name + extension);
		assertTrue(file.exists());
		assertArrayEquals(Files.readAllBytes(stored.toPath()), file.getContents().readAllBytes());
	}

	@Test
	public void retrieveMetamodelWritesTheStoredEcoreFileIntoTheChosenFolder() throws Throwable {
		// Creates the test project first so the folder dialog has it to list.
		project();
		Metamodel metamodel = store("j4", "ADL", null, null);
		retrieve("j4", "Retrieve Metamodel", ".ecore", metamodel.getMetamodelFile());
	}

	@Test
	public void retrieveProfileWritesTheStoredProfile() throws Throwable {
		project();
		Metamodel metamodel = store("j5", "ADL", null, null);
		retrieve("j5", "Retrieve the UML Profile (if there is one)", ".profile.uml", metamodel.getProfileFile());
	}

	@Test
	public void retrieveWeavingModelWritesTheStoredWeavingModel() throws Throwable {
		project();
		Metamodel metamodel = store("j6", "ADL", null, null);
		retrieve("j6", "Retrieve the Semantics weaving model", ".amw", metamodel.getAmwFile());
		// Retrieving the weaving model also writes its properties file beside it, as NAME.prop.
		assertArrayEquals(Files.readAllBytes(metamodel.getAmwPropFile().toPath()), project().getFile("j6.prop").getContents().readAllBytes());
	}

	@Test
	public void deleteRemovesTheMetamodelItsTagsAndItsFiles() throws Throwable {
		Metamodel metamodel = store("j7", "process", null, null);
		// The inserted row is the only file row for this id, as the count of 1 shows, so the count
		// of 0 after deletion proves the delete removed it.
		PreparedStatement stmt = WeaverByADLExtensionPlugin.getPlugin().getDbManager().prepareStatement(
				"INSERT INTO file (name, type, id_metamodel, resource, description) VALUES (?, ?, ?, ?, ?)");
		stmt.setString(1, "notes");
		stmt.setString(2, "txt");
		stmt.setString(3, metamodel.getId());
		stmt.setBytes(4, new byte[] { 1 });
		stmt.setString(5, "");
		WeaverByADLExtensionPlugin.getPlugin().getDbManager().executeInsertQuery(stmt);
		assertEquals(1, fileRows(metamodel.getId()));

		Answer confirm = answer("Delete", s -> press(s, "OK"));
		runMenu(item(tree(), "j7"), "Delete from the Metamodels Repository");
		confirm.verify();

		assertNull(item(viewTree(), "j7"));
		// For an id that no longer exists, the lookup is expected to return an object whose name
		// is null rather than null itself.
		assertNull(Metamodel.getMetamodelById(metamodel.getId()).getName());
		assertTrue(Tag.getTags(metamodel).isEmpty());
		assertEquals(0, fileRows(metamodel.getId()));
	}

	@Test
	public void cancelledDeleteKeepsTheMetamodel() throws Throwable {
		store("j7c", "process", null, null);
		Answer confirm = answer("Delete", s -> press(s, "Cancel"));
		runMenu(item(tree(), "j7c"), "Delete from the Metamodels Repository");
		confirm.verify();
		assertNotNull(item(tree(), "j7c"));
	}

	/**
	 * The properties dialog is matched by the data on its shell.
	 */
	private static Answer properties(java.util.function.Consumer<MetamodelInfoDialog> action) {
		return answer(s -> s.getData() instanceof MetamodelInfoDialog, s -> action.accept((MetamodelInfoDialog) s.getData()));
	}

	@Test
	public void doubleClickShowsTheMetamodelProperties() throws Throwable {
		Metamodel left = store("j8l", "ADL", null, null);
		Metamodel right = store("j8r", "domain", null, null);
		store("j8", "analysis", left, right);
		Answer dialog = properties(d -> {
			assertEquals("j8", d.getNameText().getText());
			assertEquals("composite", d.getMetamodelTypeCombo().getText());
			assertEquals("j8l", d.getLeftMetamodelCombo().getText());
			assertEquals("j8r", d.getRightMetamodelCombo().getText());
			assertEquals(1, d.getCheckedTags().size());
			assertEquals("analysis", d.getCheckedTags().get(0).getText());
			assertEquals("about j8", d.getDescriptionText().getText());
			press(d.getShell(), "OK");
		});
		// DefaultSelection stands for the double click that opens the properties dialog.
		select(item(tree(), "j8"), SWT.DefaultSelection);
		dialog.verify();
	}

	@Test
	public void propertiesOkNeedsATagAndBothParentsOfAComposite() throws Throwable {
		store("j8b", "ADL", null, null);
		Answer dialog = properties(d -> {
			Button ok = find(d.getShell(), Button.class, b -> "OK".equals(b.getText()));
			// Item 0 holds the metamodel's only tag (ADL), so unchecking it leaves none and OK
			// must turn off.
			check(d.getTagsTree().getItem(0), false);
			assertFalse(ok.isEnabled());
			check(d.getTagsTree().getItem(1), true);
			assertTrue(ok.isEnabled());
			// Qualified because the local select(TreeItem, int) hides the statically imported
			// combo overload.
			TestSupport.select(d.getMetamodelTypeCombo(), "composite");
			assertFalse(ok.isEnabled());
			TestSupport.select(d.getLeftMetamodelCombo(), "j8b");
			assertFalse(ok.isEnabled());
			// The same metamodel is accepted as both left and right parent.
			TestSupport.select(d.getRightMetamodelCombo(), "j8b");
			assertTrue(ok.isEnabled());
			press(d.getShell(), "Cancel");
		});
		select(item(tree(), "j8b"), SWT.DefaultSelection);
		dialog.verify();
	}
}
