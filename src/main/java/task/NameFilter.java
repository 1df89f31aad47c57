/*
 * Single-method contract mapping an input string to a filtered string.
 */
package task;

public interface NameFilter {
    String filter(String input);
}
