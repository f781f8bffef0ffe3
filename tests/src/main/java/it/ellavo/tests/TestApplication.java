package it.ellavo.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the workbench and runs every *Test class of this bundle on its UI thread, then prints
 * each failure and the line "N passed, N failed", and ends the run with 0 when all passed.
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		final Result[] result = new Result[1];
		final Class<?>[] tests = testClasses();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public void initialize(IWorkbenchConfigurer configurer) {
				// As the IDE does: workspace resources get their labels and images.
				IDE.registerAdapters();
			}

			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			public void postStartup() {
				display.asyncExec(new Runnable() {
					public void run() {
						result[0] = new JUnitCore().run(tests);
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		for (Failure failure : result[0].getFailures())
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		System.out.println((result[0].getRunCount() - result[0].getFailureCount()) + " passed, "
				+ result[0].getFailureCount() + " failed");
		return result[0].wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
	}

	private Class<?>[] testClasses() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Enumeration<URL> e = bundle.findEntries("it/ellavo/tests", "*Test.class", true); e.hasMoreElements();) {
			String path = e.nextElement().getPath();
			classes.add(bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.')));
		}
		return classes.toArray(new Class<?>[0]);
	}

	public void stop() {
	}
}
