/*
 * Holds one reflectively created object: setting a class name builds it at once, trying the
 * context class loader then Class.forName.
 */
package app.loader;

public class ReflectiveInstanceHolder implements InstanceProvider {

    private String className = null;
    private Object instance = null;

    @Override
    public void setClassName(String className) {
        this.className = className;

        // Loading here means getInstance reflects the new name immediately; a null name keeps the
        // old instance.
        loadInstance();
    }

    @Override
    public Object getInstance() {
        return instance;
    }

    public void loadInstance() {
        if (className != null) {
            try {
                // Needs an accessible no-arg constructor; any failure, including an unknown class,
                // falls back to Class.forName.
                instance = Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
            } catch(Exception e) {
                try {
                    instance = Class.forName(className).newInstance();
                } catch (Exception e1) {
                    // Neither loader could create it; the previous instance is kept.
                }
            }
        }
    }
}
