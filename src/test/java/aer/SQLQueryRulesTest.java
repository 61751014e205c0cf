/*
 * Checks three behaviours through their public calls: how SQLSavedQuery builds its query string
 * from table, conditions, operands, shown columns, limit and ordering; that SQLSavedQueries keeps
 * one query per name; and how EscapersVersion compares dotted version strings.
 */
package aer;

import static org.junit.jupiter.api.Assertions.*;

import aer.SQL.SQLCondition;
import aer.SQL.SQLOperand;
import aer.SQL.SQLSavedQueries;
import aer.SQL.SQLSavedQuery;

import org.junit.jupiter.api.Test;

class SQLQueryRulesTest
{
    @Test
    void queryStringsFollowTheirParts()
    {
        SQLSavedQuery q = new SQLSavedQuery();
        q.setTable("t");
        assertEquals("SELECT * FROM t;", q.getQueryString());

        q.addQueryComponent(new SQLCondition("c1", ">", "3"));
        q.addQueryComponent(new SQLOperand("OR"));
        q.addQueryComponent(new SQLCondition("c2", "=", "'x'"));
        q.showColumns().add("c1");
        q.showColumns().add("c2");
        q.setLimit("10");
        assertEquals("SELECT c1,c2 FROM t WHERE c1 > 3 OR c2 = 'x' LIMIT 10;", q.getQueryString());

        q.setOrderColumn("c2");
        q.setReverseOrdering(true);
        // Reverse ordering alone adds nothing to the string; ORDER BY ... DESC appears only once
        // ordering itself is switched on.
        assertFalse(q.getQueryString().contains("DESC"));
        q.setOrdering(true);
        // selectStar(true) brings back "*" even though c1 and c2 are still in showColumns, and
        // ORDER BY goes before LIMIT.
        q.selectStar(true);
        assertEquals("SELECT * FROM t WHERE c1 > 3 OR c2 = 'x' ORDER BY c2 DESC LIMIT 10;", q.getQueryString());
    }

    @Test
    void savedQueriesKeepOneQueryAName()
    {
        SQLSavedQueries saved = new SQLSavedQueries();
        SQLSavedQuery a = new SQLSavedQuery();
        a.setName("a");
        SQLSavedQuery b = new SQLSavedQuery();
        b.setName("b");
        SQLSavedQuery a2 = new SQLSavedQuery();
        a2.setName("a");
        saved.store(a);
        saved.store(b);
        saved.store(a2);
        assertEquals(2, saved.size());
        // Storing a second query named "a" replaces the first rather than adding a third, and the
        // new one sits at index 1, after b.
        assertSame(a2, saved.get(1));
    }

    @Test
    void versionsCompareByTheirParts()
    {
        EscapersVersion v = new EscapersVersion("1.61");
        assertEquals(EscapersVersion.EscapersVersionCompare.SAME, v.isNewerThan(new EscapersVersion("1.61")));
        assertEquals(EscapersVersion.EscapersVersionCompare.OLDER, v.isNewerThan(new EscapersVersion("1.62")));
        assertEquals(EscapersVersion.EscapersVersionCompare.OLDER, v.isNewerThan(new EscapersVersion("2.1")));
        // Parts compare as numbers, not text: 61 > 9, so 1.61 is newer than 1.9.
        assertEquals(EscapersVersion.EscapersVersionCompare.NEWER, v.isNewerThan(new EscapersVersion("1.9")));
        // An extra trailing part makes a version newer when the shared parts are equal.
        assertEquals(EscapersVersion.EscapersVersionCompare.OLDER, v.isNewerThan(new EscapersVersion("1.61.1")));
        assertEquals(EscapersVersion.EscapersVersionCompare.NEWER, new EscapersVersion("1.61.1").isNewerThan(v));
    }
}
