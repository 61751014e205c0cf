/*
 * Sheet that collects a recipient, a subject and a GMail sender account, and on Generate turns
 * them into a PHP script that emails form results. Generate requires the recipient, the address
 * and the password, and shows an info dialog and stays open if any is empty. Otherwise it closes
 * the sheet and fills the email template's placeholders. It then replaces _AERFIELDS_ with the
 * fields chosen in the current form builder's structure view and passes the script to the template
 * generation step.
 */
package aer;

import aer.Templates.AerTemplateManager;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

/**
 * This appears when a user goes to generate a script template
 * for emailing form results through a GMail account
 */
public class AerGMailTemplateEditor extends AerController {

    @FXML
    TextField _to;

    @FXML
    TextField _subject;

    @FXML
    TextField _gmailAddress;

    @FXML
    PasswordField _gmailPassword;

    @FXML
    void cancelClick(ActionEvent e) {
        AerStageSheeting.closeSheetifiedWindow();
    }

    @FXML
    void generateClick(ActionEvent e) {
        // The subject may be left empty; only the recipient and the account are required.
        if (_to.getText().equals("")) {
            AerDialogs.showSimpleInfoDialog("Please enter an email address to send the results to", "Each time the form is sent, its results are emailed to this address.");
            return;
        }

        if (_gmailAddress.getText().equals("") || _gmailPassword.getText().equals("")) {
            AerDialogs.showSimpleInfoDialog("Please enter your GMail address and password", "The results are sent through this GMail account.");
            return;
        }

        AerStageSheeting.closeSheetifiedWindow();

        // The keys are the parameters of the escapers_phpmailer_send_email snippet object.
        AerPlaceholders placeholders = new AerPlaceholders();
        placeholders.put("$to", _to.getText());
        placeholders.put("$subject", _subject.getText());
        placeholders.put("$username", _gmailAddress.getText());
        placeholders.put("$password", _gmailPassword.getText());

        String php = AerTemplateManager.generatedPHPForEmailForm(placeholders);
        AerScriptGenerationHelper generationHelper = new AerScriptGenerationHelper();
        // The structure view of the builder shown in the main window decides, through its checked
        // elements, which form fields the script reads.
        generationHelper.setFormStructureView(mainWindow().currentFormBuilder().structureView());
        php = php.replace("_AERFIELDS_", generationHelper.keepOnlyFieldsToInclude().build());

        // From here the user decides what to do with the finished script text.
        AerTemplateGeneration.requestUserActionForGeneratedTemplate(php,mainWindow());
    }
}
