/*
 * Controller for a notice that appears when an HTML document holds no form; setStructureView must
 * be called before the insert button is used. Text shorter than 8 characters is treated as not
 * HTML, and the user may replace it with a simple template page. Otherwise the headers snippet is
 * inserted before </head> and a form snippet before </body>. The submit-script and form-content
 * placeholders are cleared, and the editor and structure view are refreshed.
 */
package aer;

import aer.Templates.AerCodeTemplate;
import aer.Templates.AerTemplateManager;

import escapers.EscapersStrings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

public class AerNoFormsInHTMLControl extends AerController implements Initializable {

    @FXML Rectangle _rect;
    @FXML AnchorPane _main;
    @FXML AnchorPane _rectPane;
    private AerFormStructureView _structureView;

    @FXML
    void insertFormClick(ActionEvent e) {
        
        
        // A 6-character text such as "<html>" counts as invalid. Only the first button replaces
        // the text, and both answers return without the insertion path.
        if (_structureView.formBuilder().allHTML().length() < 8) {
            int res = AerDialogs.show3ButtonDialog("This does not appear to be valid HTML", "Would you like to put some simple HTML with an empty form into this file?", "Yes, Add Form", "Cancel", null);
            if (res==AerDialogs.BUTTON1) {
                AerCodeTemplate html = AerTemplateManager.codeTemplateForName("simple.html");
                String htmltext = html.read();
                htmltext = htmltext.replace("_SUBMIT_TO_SCRIPT_", "");
                htmltext = htmltext.replace("_FORM_CONTENT_", "");
                _structureView.formBuilder().editor().setText(htmltext);
                _structureView.setCurrentFormName("myform");
                _structureView.refresh();
            }
            
            return;
        }
        
        String html = _structureView.formBuilder().allHTML(); 
        AerCodeTemplate headers = AerTemplateManager.codeTemplateForName("headers.html");
        AerCodeTemplate form  =  AerTemplateManager.codeTemplateForName("formonly.html");
        // The headers snippet goes just before </head> and the form snippet just before </body>,
        // each padded with blank lines.
        html = EscapersStrings.replaceString(html, "</head>", "\n\n" + headers.read() +"\n\n" + "</head>");
        html = EscapersStrings.replaceString(html, "</body>", "\n\n" +  form.read() +"\n\n" + "</body>");
        html = html.replace("_SUBMIT_TO_SCRIPT_", "");
        html = html.replace("_FORM_CONTENT_", "");
        
        _structureView.formBuilder().editor().setText(html);
        _structureView.refresh();
    }    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Keeps the rectangle exactly as wide as its pane when the pane resizes.
        _rect.widthProperty().bind(_rectPane.widthProperty());
    }

    void setStructureView(AerFormStructureView s) { _structureView = s; }
}
