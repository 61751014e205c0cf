/*
 * Holds the parts of a SELECT statement, namely table, shown columns, condition components,
 * ordering and limit, all set through setters. getQueryString assembles them into one SQL string.
 * Components are stored as AbstractElement, but allComponents casts each one to SQLQueryComponent.
 */
package aer.SQL;

import aer.AbstractElement;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SQLSavedQuery {
    String _table;
    ArrayList<AbstractElement> _components=new ArrayList<AbstractElement>();
    String _limit;
    boolean _ordering;
    boolean _reverseordering;
    String _ordercolumn;
    String _name;
    ArrayList<String> _showcolumns=new ArrayList<String>();
    private boolean _selectStar;
    /**
     * Returns the live list, so callers choose columns by adding to it directly.
     */
    public ArrayList<String> showColumns() {
        return _showcolumns;
    }
    public void setTable(String table) {
        _table=table;
    }
    public void setLimit(String limit) {
        _limit=limit;
    }
    public void setOrdering(boolean state) {
        _ordering=state;
    }
    public void setReverseOrdering(boolean state) {
        _reverseordering=state;
    }
    public String getQueryString() {
        String sql="SELECT "+showColumnsString()+" FROM "+_table;
        // WHERE is added only when at least one component exists. Components are appended in
        // insertion order with no separators, so any connecting words must be components of their
        // own.
        if (allComponents().size()>0)
            sql+=" WHERE ";

        for (SQLQueryComponent q:allComponents()) {
            sql+=" "+q.getString();
        }
        if (_ordering) {
            sql+=" ORDER BY "+_ordercolumn;
            if (_reverseordering) {
                sql+=" DESC";
            }
        }
        if (_limit!=null) {
            sql+=" LIMIT "+_limit;
        }
        sql+=";";
        // WHERE ends with a space and each component starts with one, which doubles the space. For
        // example, "FROM t WHERE  c1 > 3 LIMIT 10;" becomes "FROM t WHERE c1 > 3 LIMIT 10;".
        sql=sql.replaceAll("  "," ");
        return sql;
    }
    public void setOrderColumn(String column) {
        _ordercolumn=column;
    }

    public void addQueryComponent(AbstractElement component) {
        _components.add(component);
    }
    
    public void setName(String name) {
        _name=name;
    }

    public String getName() {
        return _name;
    }
    /**
     * Builds a new list on every call. Any element that is not a SQLQueryComponent throws
     * ClassCastException here.
     */
    public ArrayList<SQLQueryComponent> allComponents() {
        ArrayList<SQLQueryComponent> components=new ArrayList<SQLQueryComponent>();
        for (AbstractElement e:_components) {
            components.add((SQLQueryComponent) e);
        }
        return components;
    }

    public String getTable() {
        return _table;
    }

    public String getLimitNumber() {
        return _limit;
    }

    public boolean getOrdering() {
        return _ordering;
    }

    public boolean getReverseOrdering() {
        return _reverseordering;
    }

    public String getOrderColumn() {
        return _ordercolumn;
    }

    public void selectStar(boolean b) {
        _selectStar=b;
    }

    /**
     * selectStar overrides the column list, and an empty list also gives "*". Otherwise the
     * columns are joined with bare commas, so [a, b] gives "a,b".
     */
    private String showColumnsString() {
       if (_selectStar)
           return "*";
       
       if (_showcolumns.size()==0)
           return "*";
       return StringUtils.join(_showcolumns,",");
       
    }
   
}
