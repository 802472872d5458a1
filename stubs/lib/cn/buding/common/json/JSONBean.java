// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.json;

import java.io.Serializable;

/**
 * Marker for model classes that JsonParser fills from JSON by public field name.
 */
public interface JSONBean extends Serializable {
}
