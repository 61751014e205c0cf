/*
 * Base for query components; getString returns each component's SQL text.
 */
package aer.SQL;

import aer.AbstractElement;

public abstract class SQLQueryComponent extends AbstractElement {

    public abstract String getString();

}
