// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.base;

/**
 * Base of the app's manager singletons.
 */
public abstract class BaseManager {

    protected BaseManager() {
    }
}
