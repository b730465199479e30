/*
 * An empty interface that declares no constants and no methods.
 */
package unnamed;

public interface Constants {
}
