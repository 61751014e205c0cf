/*
 * Builds a PHP script from the added items in insertion order: the opening tag, each item's build
 * output followed by two line separators, one more separator, then the closing tag. With no items,
 * the result is just the two tags separated by two line separators.
 */
package aer;

import java.util.ArrayList;

public class AerServoScriptAutoBuilder {
    private final ArrayList<AerServoScriptAutoBuilderFunctionItem> _items;

    public AerServoScriptAutoBuilder() {
        _items = new ArrayList<AerServoScriptAutoBuilderFunctionItem>();

    }

    public void addItem(AerServoScriptAutoBuilderFunctionItem item) {
        _items.add(item);
    }


    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?php");
        sb.append(System.lineSeparator());

        for (AerServoScriptAutoBuilderFunctionItem item : _items) {

            sb.append(item.build());
            sb.append(System.lineSeparator());
            sb.append(System.lineSeparator());
        }

        sb.append(System.lineSeparator());


        sb.append("?>");

        return sb.toString();
    }
}
