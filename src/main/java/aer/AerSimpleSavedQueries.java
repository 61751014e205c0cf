/*
 * Keeps saved queries in memory in insertion order. save always appends, so duplicate names are
 * allowed, and allQueries returns the list itself rather than a copy.
 */
package aer;

import java.util.ArrayList;

class AerSimpleSavedQueries {

  ArrayList<AerSimpleSavedQuery> _savedQueries = new ArrayList();
  
  void save(String name, String sql) {
    
    AerSimpleSavedQuery q = new AerSimpleSavedQuery (name, sql);
    _savedQueries.add (q);
  }
  
  ArrayList<AerSimpleSavedQuery> allQueries() {
    
    return _savedQueries;
  }

  void delete(AerSimpleSavedQuery q) {
    
    _savedQueries.remove(q);
  }
  
  void rename(AerSimpleSavedQuery q, String name) {
    
    q.setName (name);
  }

}
