/*
 * Runs a Java application inside a JBoss service. launch loads the named class through this
 * class's loader, splits the command line into arguments and calls the class's static main on an
 * AsyncShutdownThread. A non-null thread marks the application as running; while it is set, launch
 * and the application and command-line setters refuse to run, and only shutdown clears it.
 * startService launches when launchedAtStart is set, and stopService shuts down first.
 */
package icecube.tools.jboss;

import icecube.icebucket.util.AsyncShutdownThread;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jboss.system.ServiceMBeanSupport;

public class Launcher
    extends ServiceMBeanSupport
    implements LauncherMBean
{
    private static final String MAIN_NAME = "main";
    private String application;
    private String commandLine;
    private boolean conforming;
    private String executionLine;
    private boolean launchedAtStart;
    /**
     * Set by launch and cleared only by a shutdown that completes; the conforming flag is copied
     * to it, so isConforming reports the running thread's value.
     */
    private AsyncShutdownThread thread;

    public String getApplication()
    {
        return application;
    }

    public String getCommandLine()
    {
        return commandLine;
    }

    public boolean isConforming()
    {
        if (null == thread) {
            return conforming;
        }
        else {
            return thread.isConforming();
        }
    }

    public boolean isLaunchedAtStart()
    {
        return launchedAtStart;
    }
    /**
     * Requires application and commandLine to be set first; the class must have a public main
     * taking a String array, or getMethod throws NoSuchMethodException.
     */
    public void launch()
        throws ClassNotFoundException, NoSuchMethodException
    {
        if (null != thread) {
            throw new IllegalStateException("The application is " +
                "currently executing.");
        }
        Class clazz = getClass().getClassLoader().loadClass(
                                            application);
        String[] args = parseCommandLine(commandLine);
        // Rejoins the parsed arguments with single spaces and without their quotes, for the start
        // and stop log messages.
        StringBuffer parsedArguments = new StringBuffer();
        for (int i = 0, finished = args.length; finished != i; ++i) {
            if (0 != i) {
                parsedArguments.append(' ');
            }
            parsedArguments.append(args[i]);
        }
        // The argument array's own class, String[], selects the main(String[]) overload; wrapping
        // the array in an Object array makes invoke pass it as one argument instead of spreading
        // its elements.
        final Class[] parameters = { args.getClass() };
        final Method mainMethod;
        mainMethod = clazz.getMethod(MAIN_NAME, parameters);
        final Object[] arguments = { args };
        executionLine = application + ' ' + parsedArguments.toString();
        final String startAnnounce = "Executing: " + executionLine;

        thread = new AsyncShutdownThread(new Runnable() {
            public void run() {
                try {
                    log.info(startAnnounce);
                    mainMethod.invoke(null, arguments);
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setConforming(conforming);
        thread.start();
    }

    /**
     * Returns the arguments in order, for example a 'b c' gives the two arguments a and b c.
     */
    private static String[] parseCommandLine(String line)
    {
        String[] result = null;
        List tokens = new ArrayList();
        Reader reader = new StringReader(line);
        StreamTokenizer tokenizer = new StreamTokenizer(reader);
        // an argument is any run of characters but white space, or a quote
        tokenizer.resetSyntax();
        tokenizer.wordChars('!', 0xFF);
        // Characters up to and including the space separate arguments; quoteChar comes last, so
        // both quote marks stop being word characters.
        tokenizer.whitespaceChars(0, ' ');
        tokenizer.quoteChar('"');
        tokenizer.quoteChar('\'');
        try {
            int ttype;
            ttype = tokenizer.nextToken();
            while (StreamTokenizer.TT_EOF != ttype) {
                tokens.add(tokenizer.sval);
                ttype = tokenizer.nextToken();
            }
            int finished = tokens.size();
            result = new String[finished];
            for (int i = 0; finished != i; ++i) {
                result[i] = (String)tokens.get(i);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setApplication(String clazz)
    {
        if (null != thread) {
            throw new IllegalStateException("Can not change the " +
                "application while it is " + "executing.");
        }
        application = clazz;
    }

    public void setCommandLine(String commandLine)
    {
        if (null != thread) {
            throw new IllegalStateException("Can not change the " +
                "command line while the " + "application is executing.");
        }
        this.commandLine = commandLine;
    }

    public void setConforming(boolean conforming)
    {
        this.conforming = conforming;
        if (null != thread) {
            thread.setConforming(conforming);
        }
    }

    public void setLaunchedAtStart(boolean launchedAtStart)
    {
        this.launchedAtStart = launchedAtStart;
    }

    /**
     * Acts only when a thread is recorded and reports itself conforming; it waits for that thread
     * to end, then clears it so a later launch is allowed. If the wait is interrupted, the thread
     * stays recorded.
     */
    public void shutdown()
    {
        if (null != thread) {
            if (thread.isConforming()) {
                try {
                    thread.shutdownAndWait();
                    thread = null;
                    log.info("Terminated: " + executionLine);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void startService()
        throws Exception
    {
        super.startService();
        if (launchedAtStart) {
            launch();
        }
    }

    protected void stopService()
        throws Exception
    {
        shutdown();
        super.stopService();
    }

    /**
     * Command-line entry: args[0] is the class name and args[1] is the whole command line as one
     * string, for example "-v 'a b'".
     */
    public static void main(String[] args)
        throws NoSuchMethodException, ClassNotFoundException
    {
        Launcher launcher = new Launcher();
        launcher.setApplication(args[0]);
        launcher.setCommandLine(args[1]);
        launcher.launch();
    }
}
