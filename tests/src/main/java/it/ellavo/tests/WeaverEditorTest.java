/*
 * Tests the DUALLy weaving editor end to end. Each test writes two Ecore metamodels, a .prop file
 * naming the woven metamodels and an .amw weaving model into the test project, then opens the
 * editor on the .amw. It inspects the three panels (left woven model, weaving model, right woven
 * model) and the weaving model's root through reflective EMF access. It also presses toolbar items
 * found by tooltip. Editors are closed without saving after every test, so each one starts from
 * the files it writes.
 */
package it.ellavo.tests;

import static it.ellavo.tests.TestSupport.*;
import static org.junit.Assert.*;

import it.ellavo.dually.editors.DuallyGlobalWeaverEditor;
import it.ellavo.dually.panel.DUALLyViewerFilter;
import it.ellavo.dually.panel.DUALLyWeavingPanel;
import it.ellavo.dually.panel.DuallyWovenModelPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** The DUALLy editor on a weaving model between two metamodels, and its buttons. */
public class WeaverEditorTest {

	/**
	 * Format template for an EString attribute; %s becomes the attribute name.
	 */
	static final String ATTRIBUTE = "<eStructuralFeatures xsi:type=\"ecore:EAttribute\" name=\"%s\" eType=\"ecore:EDataType http://www.eclipse.org/emf/2002/Ecore#//EString\"/>";

	static String metamodel(String name, String classes) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\""
				+ name + "\" nsURI=\"http://" + name + "\" nsPrefix=\"" + name + "\">" + classes + "</ecore:EPackage>\n";
	}

	/**
	 * B declares name and id and inherits name and x from A, and A also has an operation; this
	 * lets the panel test check that inherited features are merged with name kept once and
	 * operations left out.
	 */
	static final String LEFT = metamodel("left", "<eClassifiers xsi:type=\"ecore:EClass\" name=\"A\"><eOperations name=\"run\"/>"
			+ String.format(ATTRIBUTE, "name") + String.format(ATTRIBUTE, "x") + "</eClassifiers>"
			+ "<eClassifiers xsi:type=\"ecore:EClass\" name=\"B\" eSuperTypes=\"#//A\">"
			+ String.format(ATTRIBUTE, "name") + String.format(ATTRIBUTE, "id") + "</eClassifiers>");

	static final String RIGHT = metamodel("right", "<eClassifiers xsi:type=\"ecore:EClass\" name=\"C\">" + String.format(ATTRIBUTE, "label") + "</eClassifiers>");

	/**
	 * ROOTNAME is spliced into the root tag right after its namespaces, so it must start with a
	 * space or be empty. Link1 links left class B to right class C.
	 */
	static String weavingModel(String rootName) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weaving:WModel xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:weaving=\"http://stubs/weaving\""
				+ rootName + ">\n <wovenModel name=\"left\" ref=\"platform:/resource/test/left.ecore\"/>\n"
				+ " <wovenModel name=\"right\" ref=\"platform:/resource/test/right.ecore\"/>\n"
				+ " <ownedElement name=\"Link1\" left=\"platform:/resource/test/left.ecore#//B\" right=\"platform:/resource/test/right.ecore#//C\"/>\n</weaving:WModel>\n";
	}

	/** Opens the weaving model NAME.amw, whose metadata file names the two woven metamodels. */
	static DuallyGlobalWeaverEditor open(String name, String content, String left) throws Exception {
		write("left.ecore", LEFT);
		write("right.ecore", RIGHT);
		// Only the left metamodel path varies, so tests can weave a UML profile or model in place
		// of left.ecore.
		write(name + ".prop", "<weaver>\n <wovenModel name=\"left\" metamodel=\"" + left
				+ "\"/>\n <wovenModel name=\"right\" metamodel=\"/test/right.ecore\"/>\n</weaver>\n");
		// The cast fails if the workbench opens a different editor for .amw files.
		return (DuallyGlobalWeaverEditor) IDE.openEditor(page(), write(name + ".amw", content));
	}

	static DuallyGlobalWeaverEditor open(String name, String content) throws Exception {
		return open(name, content, "/test/left.ecore");
	}

	static EObject root(DuallyGlobalWeaverEditor editor) {
		return editor.getModelManager().getWeavingModel().getContents().get(0);
	}

	/**
	 * Features are read by name through the object's own EClass, so the tests need no generated
	 * weaving classes.
	 */
	static Object get(EObject object, String feature) {
		return object.eGet(object.eClass().getEStructuralFeature(feature));
	}

	/**
	 * Panel 1 is the weaving panel, between the two woven-model panels.
	 */
	static TreeViewer weavingViewer(DuallyGlobalWeaverEditor editor) {
		return (TreeViewer) editor.getWeaverModelPanels().get(1).getViewer();
	}

	/**
	 * Finds the first toolbar in the workbench shell with an item of that tooltip, then fires
	 * Selection on each matching item; with no such toolbar, bar is null and the loop throws.
	 */
	static void pressTool(String tooltip) {
		ToolBar bar = find(workbenchShell(), ToolBar.class, b -> {
			for (ToolItem item : b.getItems())
				if (tooltip.equals(item.getToolTipText()))
					return true;
			return false;
		});
		for (ToolItem item : bar.getItems())
			if (tooltip.equals(item.getToolTipText()))
				item.notifyListeners(SWT.Selection, new Event());
	}

	@After
	public void closeEditors() {
		// false closes without a save prompt, so no dialog blocks the next test.
		page().closeAllEditors(false);
	}

	@Test
	public void opensTheWovenMetamodelsMadeAllAndTheWeavingModelNamedAfterItsFile() throws Exception {
		DuallyGlobalWeaverEditor editor = open("j9", weavingModel(""));
		assertEquals(3, editor.getWeaverModelPanels().size());
		assertTrue(editor.getWeaverModelPanels().get(1) instanceof DUALLyWeavingPanel);
		DuallyWovenModelPanel left = (DuallyWovenModelPanel) editor.getWeaverModelPanels().get(0);
		assertTrue(editor.getWeaverModelPanels().get(2) instanceof DuallyWovenModelPanel);
		assertTrue(((TreeViewer) left.getViewer()).getFilters()[0] instanceof DUALLyViewerFilter);

		EClass b = (EClass) ((EPackage) ((Resource) left.getViewer().getInput()).getContents().get(0)).getEClassifier("B");
		List<String> names = new ArrayList<String>();
		b.getEStructuralFeatures().forEach(f -> names.add(f.getName()));
		Collections.sort(names);
		// Expected after sorting, since the order of the merged features is not asserted.
		assertEquals(List.of("id", "name", "x"), names);
		// A root with no name takes the weaving file's base name.
		assertEquals("j9", get(root(editor), "name"));
	}

	@Test
	public void aRootWithANameKeepsIt() throws Exception {
		assertEquals("kept", get(root(open("j9k", weavingModel(" name=\"kept\""))), "name"));
	}

	@Test
	public void aWovenUmlProfileIsShownAsItsEcoreMetamodelBesideUml() throws Exception {
		write("jp.profile.uml", ImportMetamodelWizardTest.PROFILE.replace("NAME", "jp"));
		DuallyGlobalWeaverEditor editor = open("j9p", weavingModel(""), "/test/jp.profile.uml");
		Resource profile = (Resource) editor.getWeaverModelPanels().get(0).getViewer().getInput();
		// The converted profile comes first and a package named uml second, and the supertype
		// Class must lie in the same resource as the profile.
		EPackage converted = (EPackage) profile.getContents().get(0);
		assertEquals("jp", converted.getName());
		assertEquals("Class", ((EClass) converted.getEClassifier("Component")).getESuperTypes().get(0).getName());
		assertEquals("uml", ((EPackage) profile.getContents().get(1)).getName());
		EClass stereotype = (EClass) converted.getEClassifier("Component");
		assertSame(profile, stereotype.getESuperTypes().get(0).eResource());
		List<String> features = new ArrayList<String>();
		stereotype.getEStructuralFeatures().forEach(f -> features.add(f.getName() + " : " + (f.getEType() == null ? null : f.getEType().getName())));
		// The stereotype also shows features inherited from UML Class, such as name and isActive,
		// with their types.
		assertTrue(features.contains("name : String"));
		assertTrue(features.contains("isActive : Boolean"));
	}

	@Test
	public void aWovenUmlModelWithoutAProfileKeepsItsContents() throws Exception {
		write("jm.uml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<uml:Model xmi:version=\"20131001\" xmlns:xmi=\"http://www.omg.org/spec/XMI/20131001\""
				+ " xmlns:uml=\"http://www.eclipse.org/uml2/5.0.0/UML\" xmi:id=\"m\" name=\"jm\"/>\n");
		Resource model = (Resource) open("j9m", weavingModel(""), "/test/jm.uml").getWeaverModelPanels().get(0).getViewer().getInput();
		assertEquals("jm", get(model.getContents().get(0), "name"));
	}

	@Test
	public void theFilterShowsOnlyMetamodelElements() {
		DUALLyViewerFilter filter = new DUALLyViewerFilter();
		// Null viewer and parent are passed, so the filter decides from the element alone: classes
		// and attributes pass, operations and annotations do not.
		assertTrue(filter.select(null, null, EcoreFactory.eINSTANCE.createEClass()));
		assertTrue(filter.select(null, null, EcoreFactory.eINSTANCE.createEAttribute()));
		assertFalse(filter.select(null, null, EcoreFactory.eINSTANCE.createEOperation()));
		assertFalse(filter.select(null, null, EcoreFactory.eINSTANCE.createEAnnotation()));
	}

	@Test
	public void aNewWeavingModelGetsItsRootAndTheReferencesToTheWovenModels() throws Exception {
		// An empty .amw gets a root named after the file and one reference per woven model in the
		// .prop file, left first.
		EObject root = root(open("j10", ""));
		assertEquals("j10", get(root, "name"));
		List<?> references = (List<?>) get(root, "wovenModel");
		assertEquals(2, references.size());
		assertEquals("left", get((EObject) references.get(0), "name"));
		assertEquals("platform:/resource/test/right.ecore", get((EObject) references.get(1), "ref"));
	}

	@Test
	public void collapseAllAndExpandAll() throws Exception {
		DuallyGlobalWeaverEditor editor = open("j11", weavingModel(""));
		TreeViewer viewer = weavingViewer(editor);
		Resource weavingModel = editor.getModelManager().getWeavingModel();
		// The editor opens with the weaving resource expanded; after Expand all, the root beneath
		// it must be expanded too.
		assertTrue(viewer.getExpandedState(weavingModel));
		pressTool("Collapse all");
		assertFalse(viewer.getExpandedState(weavingModel));
		pressTool("Expand all");
		assertTrue(viewer.getExpandedState(root(editor)));
	}

	@Test
	public void searchSelectsTheElementWhoseNameHoldsTheTextOrSaysNotFound() throws Throwable {
		DuallyGlobalWeaverEditor editor = open("j12", weavingModel(""));
		Answer search = answer("Search element", s -> {
			// Upper-case LINK still finds Link1, so the name match ignores case.
			find(s, Text.class, t -> true).setText("LINK");
			press(s, "OK");
		});
		pressTool("Search element");
		search.verify();
		assertEquals("Link1", get((EObject) ((IStructuredSelection) weavingViewer(editor).getSelection()).getFirstElement(), "name"));

		// Both answers are scheduled before the button is pressed; the search dialog appears first
		// and the not-found message only after its OK.
		Answer missing = answer("Search element", s -> {
			find(s, Text.class, t -> true).setText("nothing");
			press(s, "OK");
		});
		Answer notFound = answer("Element not found", s -> press(s, "OK"));
		pressTool("Search element");
		missing.verify();
		notFound.verify();
	}

	/** Presses the button, answers the message and returns its text. */
	private String transform(String button, String title) throws Throwable {
		// An array, so the lambda can hand the message back.
		String[] message = new String[1];
		Answer done = answer(title, s -> {
			// The label containing a period is taken as the message text, which skips labels such
			// as the icon's.
			message[0] = find(s, Label.class, l -> l.getText().contains(".")).getText();
			press(s, "OK");
		});
		pressTool(button);
		done.verify();
		return message[0];
	}

	@Test
	public void generatesTheLeftToRightTransformationBesideTheWeavingModel() throws Throwable {
		open("j13", weavingModel(""));
		String message = transform("Generate the left-to-right transformation", "Left-to-right transformation");
		// The message ends with the platform URI of the output, written as NAME_left2right.xmi
		// beside the weaving model.
		assertTrue(message, message.endsWith("platform:/resource/test/j13_left2right.xmi"));
		assertTrue(project().getFile("j13_left2right.xmi").exists());
	}

	@Test
	public void generatesTheRightToLeftTransformationBesideTheWeavingModel() throws Throwable {
		open("j14", weavingModel(""));
		String message = transform("Generate the right-to-left transformation", "Right-to-left transformation");
		assertTrue(message, message.endsWith("platform:/resource/test/j14_right2left.xmi"));
		assertTrue(project().getFile("j14_right2left.xmi").exists());
	}

	@Test
	public void generatesTheAspMappingsBesideTheWeavingModel() throws Throwable {
		open("j15", weavingModel(""));
		// The ASP message is fixed text and carries no path, yet the file still lands beside the
		// weaving model.
		assertEquals("ASP mappings created.", transform("Generate the ASP mappings", "ASP mappings"));
		assertTrue(project().getFile("j15_ASPmappings.xmi").exists());
	}
}
