/*
 * Controller for a two-state switch whose shape slides 44 units right when on and back when off,
 * over 200 ms. A click flips the state, animates it and tells the whole form to update its
 * get/post handling. setState only animates when the value changes and never notifies the form.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Interpolator;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;

public class AerTextToggler extends AerCustomControl implements Initializable
{

	@FXML
	Rectangle _circle;
	boolean _state = false;
	private AerWholeFormControl _wholeForm;


	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		
	}


	@FXML
	void clicked(MouseEvent e)
	{
		_state = ! _state;
		showState();
		// Needs setWholeForm to have been called before the first click.
		_wholeForm.updateGetPost();
	}


	private void showState()
	{
		if (_state)
		{
			EscapersAnimation.animateTranslateX(_circle, 0, 44, 0, 200, Interpolator.LINEAR);
		}
		else
		{
			EscapersAnimation.animateTranslateX(_circle, 44, 0, 0, 200, Interpolator.LINEAR);
		}
	}


	boolean state()
	{
		return _state;
	}


	void setState(boolean b)
	{
		if (b != _state)
		{
			_state = b;
			showState();
		}
	}


	void setWholeForm(AerWholeFormControl t) {
		_wholeForm = t;
	}

}
