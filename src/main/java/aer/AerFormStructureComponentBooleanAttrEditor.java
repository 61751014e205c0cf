/*
 * Editor for a boolean attribute that, on FXML initialisation, loads an AerToggler controller and
 * places its root view inside the slider panel.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.VBox;

public class AerFormStructureComponentBooleanAttrEditor extends AerFormStructureComponentAttrEditor implements Initializable
{
	@FXML VBox _sliderPanel;
	private AerToggler _booltoggler;
	
	public void initialize(URL url, ResourceBundle rb)
	{
		_booltoggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
		_sliderPanel.getChildren().add(_booltoggler.rootView());
	}
	@Override
	void update()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
