/*
 * Contract for supplying an object built from a configured class name.
 */
package app.loader;

public interface InstanceProvider {
    void setClassName(String className);
    Object getInstance();
}
