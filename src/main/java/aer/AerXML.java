/*
 * Turns a JDBC result set into a DOM document under a "results" root, one element per row, and
 * reports progress as it goes. The progress total comes from AerJDBCHelper.getRowCount before the
 * rows are read.
 */
package aer;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AerXML
{
    /**
     * One "row" element per row of the result set, holding one "field" element per column, named
     * by its "name" attribute.
     */
    static Document toDocument (ResultSet rs, IAerProgressReporting reporting) throws ParserConfigurationException, SQLException
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element results = doc.createElement("results");
        doc.appendChild(results);

        ResultSetMetaData rsmd = rs.getMetaData();
        int columnsNumber = rsmd.getColumnCount();
        int rownum = 0;
        int rowcount = AerJDBCHelper.getRowCount(rs);

        while (rs.next())
        {
            // Progress is reported before each row is added, so the counter runs from 0 to total −
            // 1; with 3 rows the reporter sees 0, 1 and 2 of 3.
            reporting.reportProgress(rownum, rowcount, "Exporting XML data", "Please wait.");
            Element row = doc.createElement("row");
            results.appendChild(row);
            // JDBC columns are numbered from 1, so the loop runs from 1 to the column count
            // inclusive.
            for (int i = 1; i <= columnsNumber; i++)
            {
                Element field = doc.createElement("field");
                // The column label is used, so an SQL alias given with AS names the field.
                field.setAttribute("name", rsmd.getColumnLabel(i));
                Object value = rs.getObject(i);
                // An SQL NULL leaves the field with no text content. Any other value is written
                // with String.valueOf; for example, an Integer 7 becomes "7".
                if (value != null)
                {
                    field.setTextContent(String.valueOf(value));
                }
                row.appendChild(field);
            }
            rownum++;
        }
        return doc;
    }
}
