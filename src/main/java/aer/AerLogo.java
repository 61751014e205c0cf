/*
 * Controller with no behavior of its own; initialize does nothing.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class AerLogo extends AerController implements Initializable {


	@Override
	public void initialize(URL url, ResourceBundle rb) {

	}

}
