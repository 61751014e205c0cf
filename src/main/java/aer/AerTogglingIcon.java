/*
 * Controller for an icon whose initialization and FXML click handler are both empty, so clicking
 * it changes nothing.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;

public class AerTogglingIcon extends AerController implements Initializable
{

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		
	}
	
	
	@FXML
	void clicked(MouseEvent e)
	{
		
	}
	
	
}
