/*
 * Controller for an on/off switch whose circle slides 28 units and fades between grey and blue
 * over 200 ms. A click is ignored while the switch is disabled; otherwise it flips the state,
 * tells every registered change listener, then animates and informs the parent controller.
 * setState changes the value without telling the listeners, but the parent is still informed
 * through showState.
 */
package aer;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.animation.FillTransition;
import javafx.animation.Interpolator;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

/**
 * The toggler control.
 */
public class AerToggler extends AerCustomControl implements Initializable
{

	@FXML
	Circle _circle;
	boolean _state = false;
	ArrayList <ChangeListener> _listeners = new ArrayList();
	private boolean _disabled;


	/**
	 * Creates the control through the application's controller loader and casts the result.
	 */
	public static AerToggler make()
	{
		return (AerToggler) Aer.AerApp.loadController(AerToggler.class);
	}


	@Override
	public void initialize(URL url, ResourceBundle rb)
	{

	}


	@FXML
	void clicked(MouseEvent e)
	{
		if (isDisabled())
		{
			return;
		}

		_state = ! _state;
		// Listeners are told before the animation starts; the parent controller is told at the end
		// of showState.
		reportToListeners();
		showState();
	}


	private void showState()
	{
		if (_state)
		{
			FillTransition ft = new FillTransition(Duration.millis(200), _circle, Color.GRAY, AerUI.macBlue());

			ft.play();

			EscapersAnimation.animateTranslateX(_circle, 0, 28, 0, 200, Interpolator.LINEAR);
		}
		else
		{
			EscapersAnimation.animateTranslateX(_circle, 28, 0, 0, 200, Interpolator.LINEAR);

			FillTransition ft = new FillTransition(Duration.millis(200), _circle, AerUI.macBlue(), Color.GREY);

			ft.play();
		}

		// Runs for clicks and for setState changes alike, whenever a parent controller is set.
		if (_parentController != null)
		{
			_parentController.togglerChanged(this);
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


	void addChangeListener(ChangeListener<Boolean> cl)
	{
		_listeners.add(cl);
	}


	private void reportToListeners()
	{
		_listeners.stream().forEach((cl) ->
		{
			// The observable is null and the old and new values are both the new state, so
			// listeners can only read the current value.
			cl.changed(null, _state, _state);
		});
	}


	boolean isDisabled()
	{
		return _disabled;
	}


	/**
	 * 'Disabling' the toggler means to dim it and not allow it to work.
	 * 
	 * @param b
	 */
	void setDisabled(boolean b)
	{
		// Disabling blocks clicks only; setState still changes and animates the switch.
		_disabled = b;

		if (b)
		{
			rootView().setOpacity(0.5);
		}
		else
		{
			rootView().setOpacity(1.0);
		}
	}

}
