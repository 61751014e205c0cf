/*
 * Scrolling list of checkable rows, one per picker content item, with select-all and select-none
 * buttons. add loads a row controller and stores it as its root view's user data, which is how
 * allItems gets controllers back from the child nodes.
 */
package aer;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

public class AerMultiPick extends AerController implements Initializable {

	@FXML VBox _stack;
	@FXML ScrollPane _scroller;
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		UIHelper.bindWidthToWidth(_stack, _scroller);
	}

	void add(AerPickerContentItem item) {

		AerMultiPickItem cb = (AerMultiPickItem)Aer.AerApp.loadController(AerMultiPickItem.class);
		cb.setContentItem(item);
		cb.rootView().setUserData(cb);

		_stack.getChildren().add(cb.rootView());
	}
	
	
	/**
	 * Every child of _stack must come from add, since each node's user data is cast back to its
	 * row controller.
	 */
	ArrayList<AerMultiPickItem> allItems()
	{
		ArrayList<AerMultiPickItem> a = new ArrayList<AerMultiPickItem>();

		for (Node n : _stack.getChildren())
			a.add((AerMultiPickItem) n.getUserData());
		
		return a;
	}
	
	@FXML
	void selectAll(ActionEvent e)
	{
		allItems().stream().forEach((item) -> {  item.setSelected(true);  }  );
	}
	
	@FXML
	void selectNone(ActionEvent e)
	{
		allItems().stream().forEach((item) -> {  item.setSelected(false);  }  );
	}
	
	
	
}
