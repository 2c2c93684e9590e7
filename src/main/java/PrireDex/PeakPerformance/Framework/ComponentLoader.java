/*
 * Loads one class from a jar file through its own JarClassLoader and creates a new instance on
 * each getComponent call. init must come before getComponent. When the file exists, init starts a
 * worker thread whose context class loader is the jar loader, lets it load the class by name, and
 * waits for it. Failures are logged and not thrown, so a missing file or class makes getComponent
 * return null.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Assembly.JarClassLoader;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.File;
import java.io.FileNotFoundException;

public class ComponentLoader {
    private ComponentLoaderImpl loader = null;
    private final String fileName;
    private final String className;
    private JarClassLoader classLoader = null;

    public ComponentLoader(String p_className, String p_fileName) {
        fileName = p_fileName;
        className = p_className;
    }

    public void init() throws FileNotFoundException {
        loader = new ComponentLoaderImpl();
        loader.init();
    }

    public Object getComponent() throws InstantiationException, IllegalAccessException {
        return loader.getComponent();
    }

    public class ComponentLoaderImpl {
        private Class classComponent = null;

        private Object getComponent() throws InstantiationException, IllegalAccessException {
            Object l_result = null;
            // Each call builds a fresh instance, which needs a public no-argument constructor. No
            // instance is cached.
            if (classComponent != null)
                l_result = classComponent.newInstance();

            return l_result;
        }

        @SuppressWarnings("deprecation")
        private void init() throws FileNotFoundException {
            Class l_workflowClass = null;
            try {
                File l_file = null;
                l_file = new File(fileName);
                // A missing path or a directory is skipped without logging, leaving classLoader
                // and classComponent null.
                if (l_file.exists() && l_file.isFile()) {
                    classLoader = new JarClassLoader(fileName);
                    Thread t = new Thread(new ThreadStart(this, "TLoadComponent"));

                    t.setName("WorkflowLoader : TLoadComponent");
                    // The jar loader becomes the worker thread's context class loader while the
                    // class is being loaded.
                    t.setContextClassLoader(classLoader);
                    t.start();
                    // join makes init synchronous, so classComponent is already set, or left null,
                    // by the time init returns.
                    t.join();
                }
            } catch (Exception e) {
                Trace.writeLog("WorkflowLoaderImpl", "init", StringHandler.getStackTrace(e), (short) 10);
            }
        }

        /**
         * ThreadStart receives this method's name as the string "TLoadComponent" in init, so a
         * rename must change that string too.
         */
        public void TLoadComponent() {
            try {
                if (classLoader != null) {
                    classComponent = classLoader.loadClass(className);
                    if (classComponent == null)
                        Trace.writeLog("WorkflowLoaderImpl", "init", className + " Component is null.", (short) 10);
                } else {
                    Trace.writeLog("WorkflowLoaderImpl", "init", className + " ClassLoader is null.", (short) 10);
                }
            } catch (Exception e) {
                Trace.writeLog("WorkflowLoaderImpl", "TLoadWorkflow", StringHandler.getStackTrace(e), (short) 10);
            }
        }
    }

    /**
     * Null unless init found the file.
     */
    public JarClassLoader getClassLoader() {
        return classLoader;
    }
}
