/*
 * Builds the text of a server-side REST script that connects to the current server's database,
 * runs one SQL query and returns the results as JSON, XML or an HTML table. The caller supplies
 * the query through setSQL and the format through setExportType. clickCreateScript then appends
 * function definitions and calls to an AerServoScriptAutoBuilder in script order: connect, query,
 * format, echo. The built text goes to template generation, and the sheet window closes. The
 * export type must be set before the create button is used, because _kind is dereferenced there
 * without a null check.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class AerDatabaseQueryToRESTBuilder extends AerController implements Initializable {
    @FXML
    Label _subheading;

    @FXML
    AnchorPane _sqlPane;

    private AerSQLPreview _sqlPreview;
    /**
     * Chooses which formatter step is added to the script. It is null until setExportType runs.
     */
    private AerRESTKind.AerRESTKinds _kind;

    /**
     * Passed verbatim as the query call's $query parameter and shown in the preview.
     */
    private String _sql;


    public void initialize(URL url, ResourceBundle rb) {
        // The preview controller is created here, so setSQL only works once initialize has run.
        _sqlPreview = (AerSQLPreview)new UIHelper().createControllerOfType(AerSQLPreview.class);
        _sqlPane.getChildren().add(_sqlPreview.rootView());

        _sqlPreview.setFile(null);
    }

    @FXML
    void clickCreateScript(ActionEvent e){
        // Items are appended in the order they will appear in the script, and each function
        // definition is added just before its first call.
        AerServoScriptAutoBuilder builder = new AerServoScriptAutoBuilder();

        // Connect to database
        builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_mysql_connect.json"));
        builder.addItem(createDBConnectCall());

        // Query database
        builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_mysql_query_and_return_results.json"));
        builder.addItem(createDBQueryCall());

        // Format results as appropriate
        if (_kind.equals(AerRESTKind.AerRESTKinds.JSON)){
            builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_mysql_results_as_json.json"));
            builder.addItem(new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_results_as_json.json"));
        }
        else if (_kind.equals(AerRESTKind.AerRESTKinds.HTMLTABLE)){
            builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_2Darray_to_html_table.json"));
            AerServoScriptAutoBuilderFunctionCall funccall = new AerServoScriptAutoBuilderFunctionCall("escapers_2Darray_to_html_table.json");
            // The HTML table function takes its rows from the script variable $results, the
            // query's output. The JSON and XML calls keep their default parameters.
            funccall.setParameter("$rows", "$results");
            builder.addItem(funccall);

        }
        else if (_kind.equals(AerRESTKind.AerRESTKinds.XML)){
            builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_mysql_results_as_xml.json"));
            builder.addItem(new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_results_as_xml.json"));
        }


        // Echo results
        builder.addItem(createEchoCall());

        // The whole script is assembled as one string only after every item has been added.
        String php = builder.build();


        // The generated text goes to template generation together with the main window. The sheet
        // closes only after that call returns.
        AerTemplateGeneration.requestUserActionForGeneratedTemplate(php, mainWindow());
        AerStageSheeting.closeSheetifiedWindow();
    }



    @FXML
    void clickCancel(ActionEvent e){
        AerStageSheeting.closeSheetifiedWindow();
    }

    /**
     * Stores the query for createDBQueryCall and shows it in the preview.
     */
    void setSQL(String s){
        _sql = s;
        _sqlPreview.setText(_sql);
    }

    void setExportType(AerRESTKind.AerRESTKinds kind){
        _kind = kind;
        updateSubHeading();
    }

    /**
     * Leaves the label unchanged if _kind is null or matches none of the three kinds.
     */
    private void updateSubHeading(){
        if (_kind == AerRESTKind.AerRESTKinds.JSON){
            _subheading.setText("Create a REST script, which will return the results of an SQL query, in JSON format.");
        }
        else if (_kind == AerRESTKind.AerRESTKinds.XML){
            _subheading.setText("Create a REST script, which will return the results of an SQL query, in XML format.");
        }
        else if (_kind == AerRESTKind.AerRESTKinds.HTMLTABLE){
            _subheading.setText("Create a REST script, which will return the results of an SQL query, as a HTML table.");
        }
    }

    private AerServoScriptAutoBuilderFunctionCall createDBConnectCall(){
        AerServoScriptAutoBuilderFunctionCall call = new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_connect.json");
        // The host is whatever the current server reports as the database host relative to the web
        // server, not the address this application connects to.
        call.setParameter("$host", haveAGoAtGuessingDBAddress());
        call.setParameter("$username", mainWindow().currentServer().databaseUsername());
        call.setParameter("$password", mainWindow().currentServer().databasePassword());
        call.setParameter("$database", mainWindow().currentServer().databaseName());

        return call;
    }

    private AerServoScriptAutoBuilderFunctionItem createDBQueryCall(){
        AerServoScriptAutoBuilderFunctionCall call = new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_query_and_return_results.json");
        // Binds the $connection parameter to the script variable of the same name.
        call.setParameter("$connection", "$connection");
        call.setParameter("$query", _sql);

        return call;
    }

    private String haveAGoAtGuessingDBAddress(){
        return mainWindow().currentServer().databaseHostInRelationToWebServer();
    }

    private AerServoScriptAutoBuilderFunctionItem createEchoCall(){
        AerServoScriptAutoBuilderFunctionCall call = new AerServoScriptAutoBuilderFunctionCall("escapers_echo.json");
        // Echoes the script variable $results, which holds the query output, or the formatter's
        // output if a formatter reassigns it.
        call.setParameter("$text", "$results");

        return call;
    }
}
