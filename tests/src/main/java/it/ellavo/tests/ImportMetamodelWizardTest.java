/*
 * Tests the metamodel import path from a workspace file to the repository. Each test writes a file
 * into the test project and runs the popup action that plugin.xml contributes for that file's name
 * pattern. A timer-driven Answer works the modal wizard page by page while the action blocks, and
 * verify rethrows anything that failed inside it. The test then reads the stored metamodel back by
 * name and compares its fields and files with what was entered.
 */
package it.ellavo.tests;

import static it.ellavo.tests.TestSupport.*;
import static org.junit.Assert.*;

import it.ellavo.byADL.db.Metamodel;
import it.ellavo.byADL.wizards.ImportMetamodelWizardFirstPage;
import it.ellavo.byADL.wizards.ImportMetamodelWizardSecondPage;

import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/** Importing a metamodel through the workspace's context menu and the wizard. */
public class ImportMetamodelWizardTest {

	static String ecore(String name) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ecore:EPackage xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\""
				+ " xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"" + name + "\" nsURI=\"http://" + name + "\" nsPrefix=\"" + name + "\"/>\n";
	}

	/**
	 * UML profile whose NAME placeholder callers replace. Its stereotype Component extends the UML
	 * metaclass Class through extension e (end base_Class), has owner typed by UML Component and
	 * host typed by the String primitive, and sits beside a plain class Note; WeaverEditorTest
	 * reuses it.
	 */
	static final String PROFILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<uml:Profile xmi:version=\"20131001\" xmlns:xmi=\"http://www.omg.org/spec/XMI/20131001\" xmlns:uml=\"http://www.eclipse.org/uml2/5.0.0/UML\" xmi:id=\"p\" name=\"NAME\" metamodelReference=\"i\">\n"
			+ " <packageImport xmi:id=\"i\"><importedPackage href=\"pathmap://UML_METAMODELS/UML.metamodel.uml#_0\"/></packageImport>\n"
			+ " <packagedElement xmi:type=\"uml:Stereotype\" xmi:id=\"s\" name=\"Component\">\n"
			+ "  <ownedAttribute xmi:id=\"b\" name=\"base_Class\" association=\"e\"><type xmi:type=\"uml:Class\" href=\"pathmap://UML_METAMODELS/UML.metamodel.uml#Class\"/></ownedAttribute>\n"
			+ "  <ownedAttribute xmi:id=\"c\" name=\"owner\"><type xmi:type=\"uml:Class\" href=\"pathmap://UML_METAMODELS/UML.metamodel.uml#Component\"/></ownedAttribute>\n"
			+ "  <ownedAttribute xmi:id=\"h\" name=\"host\"><type xmi:type=\"uml:PrimitiveType\" href=\"pathmap://UML_LIBRARIES/UMLPrimitiveTypes.library.uml#String\"/></ownedAttribute>\n"
			+ " </packagedElement>\n"
			+ " <packagedElement xmi:type=\"uml:Extension\" xmi:id=\"e\" name=\"E_Component_Class\" memberEnd=\"x b\">\n"
			+ "  <ownedEnd xmi:type=\"uml:ExtensionEnd\" xmi:id=\"x\" name=\"extension_Component\" type=\"s\" aggregation=\"composite\" association=\"e\"/>\n"
			+ " </packagedElement>\n <packagedElement xmi:type=\"uml:Class\" xmi:id=\"n\" name=\"Note\"/>\n</uml:Profile>\n";

	/** Runs the popup entry that plugin.xml contributes to FILE, and works the wizard it opens. */
	static void importFrom(String nameFilter, IFile file, Consumer<WizardDialog> steps) throws Throwable {
		// If no contribution matches the filter, action stays null and the next line fails with a
		// NullPointerException; if several match, the last one wins.
		IObjectActionDelegate action = null;
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			if (nameFilter.equals(contribution.getAttribute("nameFilter")))
				action = (IObjectActionDelegate) contribution.getChildren("action")[0].createExecutableExtension("class");
		action.setActivePart(null, page().showView(IPageLayout.ID_PROJECT_EXPLORER));
		action.selectionChanged(null, new StructuredSelection(file));
		// Scheduled before run, because run blocks in the wizard's modal event loop and only that
		// loop lets the timer fire; the title must match exactly.
		Answer wizard = answer("Import Metamodel into the byADL Metamodels Repository", s -> steps.accept((WizardDialog) s.getData()));
		// verify runs after the dialog has closed, so it rethrows assertions that failed inside
		// the lambda or reports that the wizard never appeared.
		action.run(null);
		wizard.verify();
	}

	static ImportMetamodelWizardFirstPage first(WizardDialog dialog) {
		return (ImportMetamodelWizardFirstPage) dialog.getCurrentPage();
	}

	/**
	 * Casts whatever page is current, so if the first page did not let the wizard advance this
	 * throws ClassCastException.
	 */
	static ImportMetamodelWizardSecondPage next(WizardDialog dialog) {
		press(dialog.getShell(), "Next >");
		return (ImportMetamodelWizardSecondPage) dialog.getCurrentPage();
	}

	@Test
	public void importsAnEcoreFileWithItsTagAndDescription() throws Throwable {
		// Opens the repository view before importing, so that the check at the end can find the
		// view's tree already showing the new entry.
		RepositoryTest.tree();
		IFile file = write("j2.ecore", ecore("j2"));
		importFrom("*.ecore", file, d -> {
			click(first(d).getLoadEcore());
			ImportMetamodelWizardSecondPage second = next(d);
			// Tag item 0 is expected to be ADL, as the assertion below checks.
			check(second.getTagsTree().getItem(0), true);
			second.getDescriptionText().setText("a network");
			press(d.getShell(), "Finish");
		});
		Metamodel metamodel = Metamodel.getMetamodelByName("j2");
		metamodel.fetchTags();
		assertFalse(metamodel.isComposed());
		assertEquals("ADL", metamodel.getTags().get(0).getValue());
		assertEquals("a network", metamodel.getDescription());
		// The repository keeps a byte-for-byte copy of the imported file.
		assertArrayEquals(file.getContents().readAllBytes(), Files.readAllBytes(metamodel.getMetamodelFile().toPath()));
		assertNotNull(RepositoryTest.item(RepositoryTest.viewTree(), "j2"));
	}

	@Test
	public void aCompositeNeedsBothParentsAndFinishNeedsATag() throws Throwable {
		// Parents are stored directly so that the wizard's left and right combos can list them.
		RepositoryTest.store("j2l", "ADL", null, null);
		RepositoryTest.store("j2r", "ADL", null, null);
		importFrom("*.ecore", write("j2c.ecore", ecore("j2c")), d -> {
			ImportMetamodelWizardFirstPage first = first(d);
			click(first.getLoadEcore());
			select(first.getMetamodelTypeCombo(), "composite");
			assertFalse(first.isPageComplete());
			select(first.getLeftMetamodelCombo(), "j2l");
			assertFalse(first.isPageComplete());
			select(first.getRightMetamodelCombo(), "j2r");
			assertTrue(first.isPageComplete());
			ImportMetamodelWizardSecondPage second = next(d);
			// Looked up rather than pressed, so its enabled state can be checked before and after
			// a tag is checked; the mnemonic ampersand is stripped.
			Button finish = find(d.getShell(), Button.class, b -> "Finish".equals(b.getText().replace("&", "")));
			assertFalse(finish.isEnabled());
			check(second.getTagsTree().getItem(2), true);
			assertTrue(finish.isEnabled());
			click(finish);
		});
		Metamodel metamodel = Metamodel.getMetamodelByName("j2c");
		assertTrue(metamodel.isComposed());
		assertEquals("j2l", metamodel.getLeftMetamodel().getName());
		assertEquals("j2r", metamodel.getRightMetamodel().getName());
	}

	@Test
	public void importsAProfileWithTheEcoreMetamodelMadeFromIt() throws Throwable {
		// Two profiles in one file, the first holding a plain class beside its stereotype.
		IFile profile = write("j3.profile.uml", PROFILE.replace("NAME", "j3").replace("<uml:Profile", "<xmi:XMI xmi:version=\"20131001\""
				+ " xmlns:xmi=\"http://www.omg.org/spec/XMI/20131001\" xmlns:uml=\"http://www.eclipse.org/uml2/5.0.0/UML\">\n<uml:Profile")
				+ "<uml:Profile xmi:id=\"q\" name=\"j3b\"/>\n</xmi:XMI>\n");
		// The file holds two profiles: the NAME-filled one and an empty j3b wrapped in one XMI
		// root.
		importFrom("*.profile.uml", profile, d -> {
			click(first(d).getLoadProfile());
			check(next(d).getTagsTree().getItem(4), true);
			press(d.getShell(), "Finish");
		});
		// The repository name is the file name without its .uml extension.
		Metamodel metamodel = Metamodel.getMetamodelByName("j3.profile");
		assertArrayEquals(profile.getContents().readAllBytes(), Files.readAllBytes(metamodel.getProfileFile().toPath()));
		IFile ecore = project().getFile("j3.ecore");
		assertArrayEquals(ecore.getContents().readAllBytes(), Files.readAllBytes(metamodel.getMetamodelFile().toPath()));
		// Reloaded in a fresh resource set. Each profile is expected to become its own top-level
		// package, in file order, so index 0 is j3 and index 1 is j3b.
		List<EObject> packages = new ResourceSetImpl().getResource(URI.createPlatformResourceURI("/test/j3.ecore", true), true).getContents();
		assertEquals("j3b", ((EPackage) packages.get(1)).getName());
		EPackage converted = (EPackage) packages.get(0);
		assertNotNull(converted.getEClassifier("Note"));
		EClass stereotype = (EClass) converted.getEClassifier("Component");
		// The extension to Class becomes a supertype, the base_Class end is dropped, owner's type
		// comes from the same converted UML package as that supertype, and the String primitive
		// maps to EString.
		assertEquals("Class", stereotype.getESuperTypes().get(0).getName());
		assertNull(stereotype.getEStructuralFeature("base_Class"));
		assertEquals(stereotype.getESuperTypes().get(0).getEPackage(), stereotype.getEStructuralFeature("owner").getEType().getEPackage());
		assertEquals(EcorePackage.Literals.ESTRING, stereotype.getEStructuralFeature("host").getEType());
	}
}
