/*
 * Controller whose initialize does nothing, with no fields or behaviour.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class AerFormComponent extends AerController implements Initializable
{
	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
	}
}
