/*
 * Runs a sheet dialog in which the user picks a database and a table, then generates a PHP script
 * that inserts posted form data into that table and redirects. setup() must be called after
 * initialize to fill the pickers from the current server. On generate, the sheet closes, the
 * chosen table's columns are read, and the builder receives three function definitions followed by
 * code that builds a $mappings array, connects, inserts and redirects; the result goes to
 * AerTemplateGeneration.
 */
package aer;

import aer.SQL.SQLColumnDescription;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class AerInsertIntoDatabaseTableTemplateEditor extends AerController implements Initializable
{
    @FXML TextField _to;
    @FXML TextField _subject;
    @FXML VBox _dbPane;
    @FXML VBox _tablePane;

    AerPickerControl _dbPicker;
    AerPickerControl _tablePicker;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        _dbPicker = AerPickerControl.createDatabasePicker();
        _dbPane.getChildren().add(_dbPicker.rootView());
        _tablePicker = AerPickerControl.createDatabaseTablePicker();
        _tablePane.getChildren().add(_tablePicker.rootView());
    }

    @FXML
    void cancelClick(ActionEvent e)
    {
        AerStageSheeting.closeSheetifiedWindow();
    }

    @FXML
    void generateClick(ActionEvent e)
    {
        AerStageSheeting.closeSheetifiedWindow();
        AerServoScriptAutoBuilder builder = new AerServoScriptAutoBuilder();
        builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_mysql_connect.json"));
        builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_mysql_easy_insert.json"));
        builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_javascript_redirect.json"));
        // The insert call reads $mappings from this array code and $dbconnection from the connect
        // call, so both are added ahead of it.
        builder.addItem(createAssocArray());
        builder.addItem(createConnectCall());
        builder.addItem(createInsertCall());
        builder.addItem(createRedirectCall());
        String php = builder.build();
        AerTemplateGeneration.requestUserActionForGeneratedTemplate(php, mainWindow());
    }

    private AerServoScriptAutoBuilderFunctionCall createRedirectCall()
    {
        AerServoScriptAutoBuilderFunctionCall call = new AerServoScriptAutoBuilderFunctionCall("escapers_javascript_redirect.json");
        call.setParameter("$url","thanks.html");
        return call;
    }

    private AerServoScriptAutoBuilderFunctionCall createConnectCall()
    {
        AerServoScriptAutoBuilderFunctionCall call = new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_connect.json");
        // The host is the server's database address relative to the web server. The connection the
        // function returns is assigned to $dbconnection, which createInsertCall passes on.
        call.setParameter("$host",mainWindow().currentServer().databaseHostInRelationToWebServer());
        call.setParameter("$username",mainWindow().currentServer().databaseUsername());
        call.setParameter("$password",mainWindow().currentServer().databasePassword());
        call.setParameter("$database",databaseName());
        call.setReturnVar("$dbconnection = ");
        return call;
    }

    private AerServoScriptAutoBuilderFunctionCall createInsertCall()
    {
        AerServoScriptAutoBuilderFunctionCall call = new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_easy_insert.json");
        call.setParameter("$connection","$dbconnection");
        call.setParameter("$table",tableName());
        call.setParameter("$array","$mappings");
        return call;
    }

    private void updateDatabaseList()
    {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        ArrayList<String> dbs=dba.listDatabases();
        // The listener is set before the list and the selection, so that a change of database can
        // refill the table picker through updateTableList.
        _dbPicker.setSelectionChangedListener((l,oldv,newv) -> updateTableList());
        _dbPicker.setContentStrings(dbs);
        _dbPicker.setSelectedTag(mainWindow().currentServer().databaseName());
    }

    private void updateTableList()
    {
        // Opens access on the currently selected database, and selects the first table after
        // refilling the picker.
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(),databaseName());
        ArrayList<String> tables=dba.tableNames();
        _tablePicker.setContentStrings(tables);
        _tablePicker.selectFirst();
    }

    String databaseName()
    {
        return _dbPicker.selectedTag();
    }

    public void setup()
    {
        updateDatabaseList();
        _tablePicker.setSelectionChangedListener((l,oldv,newv) -> {
        });
    }

    private AerServoScriptAutoBuilderFunctionItem createGeneratedBodyCall()
    {
        AerServoScriptAutoBuilderFunctionCall call=new AerServoScriptAutoBuilderFunctionCall("escapers_post_request_as_readable_string.json");
        call.setReturnVar("$generatedbody = ");
        return call;
    }

    AerWholeFormControl wholeFormControl()
    {
        return mainWindow().currentFormBuilder().structureView().wholeFormElement();
     }

    /**
     * Reads fresh column descriptions for the selected database and table on each call.
     */
    private ArrayList<SQLColumnDescription> tableColumns()
    {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(),_dbPicker.selectedTag());
        return dba.columnDescriptions(_tablePicker.selectedTag());
    }

    /**
     * Each non-auto-increment column becomes a key mapped to getFormValue, while each
     * auto-increment column only gets a PHP comment line; a comma follows a mapping unless its
     * column is last in cols. For columns id (auto-increment), Name and Mobile with only Mobile
     * checked, the code is $mappings = array("Name" => "", "Mobile" => $_POST["Mobile"]); followed
     * by a line noting that id is not mapped and two lines showing the $_POST form.
     */
    private AerServoScriptAutoBuilderFunctionItem createAssocArray()
    {
        AerServoScriptAutoBuilderUserCode barecode = new AerServoScriptAutoBuilderUserCode();
        StringBuilder sb = new StringBuilder();
        StringBuilder comments = new StringBuilder();
        comments.append("\n");
        ArrayList<SQLColumnDescription> cols = tableColumns();
        sb.append("\n$mappings = array(");
        for(SQLColumnDescription col : cols)
        {
            if(!col.isAutoIncrement())
            {
                sb.append("\"" + col.getName() + "\" => " + getFormValue(col.getName()));
                if(cols.indexOf(col) < cols.size()-1)
                {
                    sb.append(",\n");
                }
            }
            else
            {
                comments.append("#Not mapping column '"+col.getName()+"', as it is auto-increment\n");
            }
        }
        comments.append("#Mappings can be made to the PHP $_POST array: \n");
        comments.append("#Like this :  \"Mobile\" => $_POST[\"Mobile\"] \n");
        sb.append(");\n");
        comments.append("\n");
        barecode.setTitle("Map Form Elements to Database Table");
        barecode.setDesc("A PHP Associative Array, which has MySQL Table columns as keys, and POST data as values.");
        barecode.setCode(sb.toString()+comments.toString());
        return barecode;
    }

    /**
     * Matches a checked form field by its exact, case-sensitive name; a column with no such field
     * maps to an empty PHP string literal.
     */
    private String getFormValue(String name)
    {
        for(AerSelectElementForGenerationControl element : wholeFormControl().getCheckedForGenerationFields())
        {
            if(element.getName().equals(name))
            {
                return "$_POST[\""+name+"\"]";
            }
        }
        return "\"\"";
    }

    private String tableName()
    {
        return _tablePicker.selectedTag();
    }
}
