/*
 * Management interface through which JBoss exposes Launcher's attributes and its launch and
 * shutdown operations, on top of the standard service lifecycle.
 */
package icecube.tools.jboss;

import org.jboss.system.ServiceMBean;

public interface LauncherMBean
    extends ServiceMBean
{
    void setApplication(String clazz);

    void setCommandLine(String commandLine);

    void setConforming(boolean conforming);
    void setLaunchedAtStart(boolean launchedAtStart);
    String getApplication();
    String getCommandLine();
    boolean isConforming();
    boolean isLaunchedAtStart();
    void launch() throws ClassNotFoundException, NoSuchMethodException;

    void shutdown();
}
