/*
 * A sheet window where the user picks a target directory and one or both output formats, then
 * generates a PHP script template that writes the submitted POST data to files. generateClick
 * checks the input, closes the sheet, and adds function definitions and calls to a script builder
 * in order. It then hands the built text to the template action.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * This appears when a user goes to generate a script template
 * for saving data to a file
 */
public class AerSaveToFileScriptTemplateEditor extends AerController implements Initializable {
   
    @FXML
    TextField _dir;
    
    @FXML
    VBox _humanReadablePane;
    
    @FXML
    VBox _jsonPane;
    
    private AerToggler _humanReadable;
    private AerToggler _json;

        @Override
        public void initialize(URL url, ResourceBundle rb) {
            
            // Each toggler's root view goes into its pane from the FXML, and their states choose
            // the formats in generateClick.
            _humanReadable = AerToggler.make();
            _humanReadablePane.getChildren().add(_humanReadable.rootView());
            
            _json = AerToggler.make();
            _jsonPane.getChildren().add(_json.rootView());
            
        }
        
        @FXML
        void cancelClick(ActionEvent e) {
            AerStageSheeting.closeSheetifiedWindow();
        }
        
        @FXML
        void generateClick(ActionEvent e) {
            // Only an exactly empty field is rejected; a directory made of spaces passes.
            if (_dir.getText().equals("")) {
                AerDialogs.showSimpleInfoDialog("Please enter a directory to save files into", "It should be a directory which is accessible by your web server, which often only includes directories within your HTML folder.");
                return;
            }
            
            if (!_humanReadable.state() && !_json.state()) {
                 AerDialogs.showSimpleInfoDialog("Please choose at least one file type to save", "Please choose one or both file type options.");
                return;
            }
            
           // The sheet closes before the script is built, once both checks have passed.
           AerStageSheeting.closeSheetifiedWindow();

           AerServoScriptAutoBuilder builder = new AerServoScriptAutoBuilder();
           AerScriptGenerationHelper generationHelper = new AerScriptGenerationHelper();
           // The field filter comes first, built from the current form builder's structure. It is
           // followed by the filename-function definition that both formats share, added only
           // once.
           generationHelper.setFormStructureView(mainWindow().currentFormBuilder().structureView());
           builder.addItem(generationHelper.keepOnlyFieldsToInclude());
           builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_create_unique_filename_advanced.json"));
           
           if (_json.state()) {
             builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_encode_as_json_write_to_file.json"));

             AerServoScriptAutoBuilderFunctionCall filenamecall = new AerServoScriptAutoBuilderFunctionCall("escapers_create_unique_filename_advanced.json");
             filenamecall.setParameter("$dir", _dir.getText());
             filenamecall.setParameter("$prefix","MADEBYAER");
             filenamecall.setParameter("$extension","json");
             // The return var carries its own " = ", so the call's result is assigned to
             // $jsonfilename, which the write call then uses as its path.
             filenamecall.setReturnVar("$jsonfilename = ");
             builder.addItem(filenamecall);
             
             AerServoScriptAutoBuilderFunctionCall writecall = new AerServoScriptAutoBuilderFunctionCall("escapers_encode_as_json_write_to_file.json");
             // Writes the whole $_POST array as JSON.
             writecall.setParameter("$object", "$_POST");
             writecall.setParameter("$filepath","$jsonfilename");
             builder.addItem(writecall);
           }
           
           if (_humanReadable.state()) {
             builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition("escapers_post_request_as_readable_string.json"));
             // With both formats on, a second filename call with extension txt names a separate
             // file in the same directory as the JSON one.
             AerServoScriptAutoBuilderFunctionCall filenamecall = new AerServoScriptAutoBuilderFunctionCall("escapers_create_unique_filename_advanced.json");
             filenamecall.setParameter("$dir", _dir.getText());
             filenamecall.setParameter("$prefix","MADEBYAER");
             filenamecall.setParameter("$extension","txt");
             filenamecall.setReturnVar("$txtfilename = ");
             builder.addItem(filenamecall);
             
             // The readable text of the request is stored in $request and then written to
             // $txtfilename.
             AerServoScriptAutoBuilderFunctionCall getstringcall = new AerServoScriptAutoBuilderFunctionCall("escapers_post_request_as_readable_string.json");
             getstringcall.setReturnVar("$request = ");
             builder.addItem(getstringcall);
             
             AerServoScriptAutoBuilderFunctionCall writecall = new AerServoScriptAutoBuilderFunctionCall("escapers_file_put_contents.json");
             writecall.setParameter("$data", "$request");
             writecall.setParameter("$path","$txtfilename");
             builder.addItem(writecall);
           }
           
           String php = builder.build();

           // The built PHP text goes to the shared template flow for the user to act on.
           AerTemplateGeneration.requestUserActionForGeneratedTemplate(php,mainWindow());
        }
}
