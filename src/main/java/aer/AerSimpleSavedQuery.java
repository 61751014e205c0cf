/*
 * A named SQL query held in memory; only the name has a setter, used when the list renames it.
 */
package aer;

class AerSimpleSavedQuery {

  String _name = null;
  String _query = null;
  
  AerSimpleSavedQuery(String name, String sql) {
    _name = name;
    _query = sql;
  }

  String getName() {
    return _name;
  }
  
  String getQuery() {
    return _query;
  }
  
  void setName(String name) {
    _name = name;
  }
  
}
