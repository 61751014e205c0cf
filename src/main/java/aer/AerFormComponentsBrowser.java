/*
 * Fills a vertical stack with AerFormComponent views when it initializes. Each view comes from a
 * freshly loaded controller.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.VBox;

public class AerFormComponentsBrowser extends AerController implements Initializable
{
	@FXML
	VBox _stack;

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		refresh();
	}

	/**
	 * Clearing first means a repeated call rebuilds the list instead of appending to it. The count
	 * of seven is fixed here and does not come from any data.
	 */
	private void refresh()
	{
		_stack.getChildren().clear();
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
		_stack.getChildren().add(Aer.AerApp.loadController(AerFormComponent.class).rootView());
	}
}
