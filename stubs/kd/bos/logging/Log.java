// Stand-in for the kd.bos platform: a logger writing to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    private void write(String level, Object message, Throwable t) {
        System.err.println(level + " " + name + " - " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }

    public void info(String message) {
        write("INFO", message, null);
    }

    public void info(String message, Throwable t) {
        write("INFO", message, t);
    }

    public void warn(String message) {
        write("WARN", message, null);
    }

    public void error(String message) {
        write("ERROR", message, null);
    }

    public void error(Throwable t) {
        write("ERROR", t.getMessage(), t);
    }

    public void error(String message, Throwable t) {
        write("ERROR", message, t);
    }
}
