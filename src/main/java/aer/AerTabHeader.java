/*
 * Controls a tab's header, which holds an icon, a title and a close control whose look follows the
 * dirty flag of the bound tab content controller. setTabContentController must run before any
 * mouse handler fires, since each handler reads that controller. It also listens to the dirty flag
 * and, through setupIntroTab, to the main window's tab list. A dirty tab shows a filled circle
 * that stays visible, while a clean tab shows the close glyph only when hovered. Clicking the
 * glyph hands the close request to the content controller.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;

public class AerTabHeader extends AerController implements Initializable, ListChangeListener {

	@FXML FontAwesomeIconView _icon;
	@FXML FontAwesomeIconView _close;
	@FXML HBox _closeContainer;
	@FXML Label _title;
	
	private AerTabContentController _tabcontroller;

	@Override
	public void initialize(URL url	, ResourceBundle rb) {
		
		// The close control starts invisible; hovering or a dirty state fades it in.
		_closeContainer.setOpacity(0);
		

		
	}
	
	@FXML void mouseExit(MouseEvent e) {
		// While the tab is dirty the indicator must stay visible, so hover changes are skipped.
		if (!_tabcontroller.isDirty().getValue()) {
			EscapersAnimation.opacityTo(_closeContainer, 0);
		}
	}
	
	@FXML void mouseEnter(MouseEvent e) {
		if (!_tabcontroller.isDirty().getValue()) {
			EscapersAnimation.opacityTo(_closeContainer, .7);
		}
	}
	
	@FXML void pressClose(MouseEvent e) {
		// Consumed so the press stops here and does not bubble up to the header's parents.
		e.consume();
	}

	@FXML void clickClose(MouseEvent e) {
		e.consume();
		// The returned result is ignored; the content controller itself decides whether and how
		// the tab closes.
		_tabcontroller.closeRequested();
	}

	String title() {
		return _title.getText();
	}

	void setText(String text) {
		_title.setText(text);
	}
	
	private void updateDirtyState() {
		EscapersLogging.log("Dirrty state changed...");
		if (_tabcontroller.isDirty().getValue()) {
			_close.setGlyphName(FontAwesomeIcon.CIRCLE.toString());
			EscapersAnimation.opacityTo(_closeContainer, .7);
		}
		else {
			_close.setGlyphName(FontAwesomeIcon.TIMES_CIRCLE.toString());
			EscapersAnimation.opacityTo(_closeContainer, 0);
		}
	}

	void setTabContentController(AerTabContentController t) {
		
		_tabcontroller = t;
		
		EscapersLogging.log("Set tab content controller... " + t);
		
		_tabcontroller.isDirty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue ov, Object t, Object t1) {
				updateDirtyState();
			}
		});
		// The listener fires only on a real change, so this reset refreshes the look only if the
		// flag was true; a freshly created flag is already false.
		_tabcontroller.isDirty().set(false);	
		
		setupIntroTab();
	}
	

	void setIcon(FontAwesomeIcon fontAwesomeIcon) {
		
		EscapersLogging.log("SETTING HEADER: " + fontAwesomeIcon);
		
		_icon.setIcon(fontAwesomeIcon);
	}
	
	void setTone(String s) {
		_icon.setFill(Paint.valueOf(s));
		_title.setTextFill(Paint.valueOf(s));
		_close.setFill(Paint.valueOf(s));
		
	}

	private void setupIntroTab() {
		
		// we support the ability to hide the close button on the intro tab
		// but need to listen out for other tabs being opened and displaying it
		
		if (_tabcontroller instanceof AerIntroTab) {
			// Only the intro tab's close control starts hidden; onChanged may show it later.
			_close.setVisible(false);
		}
		
		// Every header registers itself, so onChanged runs in each header whenever a tab is added
		// or removed.
		mainWindow().tabs().getTabs().addListener(this);
		
		
	}


	@Override
	public void onChanged(Change c) {
		// This runs in every header, not only the intro tab's, so each close control is hidden
		// whenever no tab but the intro tab is open.
		if (mainWindow().hasATabOtherThanIntroOpen()) {
			_close.setVisible(true);
		} else {
			_close.setVisible(false);
		}
		
	}
	
	
}
