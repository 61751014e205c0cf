/*
 * A list of saved queries in which store first removes every entry with the same name and then
 * appends the new one.
 */
package aer.SQL;

import java.util.ArrayList;

public class SQLSavedQueries extends ArrayList<SQLSavedQuery> {

    public void store(SQLSavedQuery query) {
        removeWithName(query.getName());
        add(query);
    }

    private void removeWithName(String name) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException.
        ArrayList<SQLSavedQuery> toremove=new ArrayList<SQLSavedQuery>();
        
        for (SQLSavedQuery query:this) {
            if (query.getName().equals(name)) {
                toremove.add(query);
            }
        }
        for (SQLSavedQuery query:toremove) {
            this.remove(query);
        }
    }
    
}
