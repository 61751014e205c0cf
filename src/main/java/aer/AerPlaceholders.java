/*
 * A string-to-string map type with no members of its own.
 */
package aer;

import java.util.HashMap;

public class AerPlaceholders extends HashMap<String,String> {
}
