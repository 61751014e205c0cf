package aer;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Tab;

/**
 * Base for controllers shown as tab content. Every subclass must say how it saves and how it
 * answers a close request.
 */
public abstract class AerTabContentController extends AerController {
	
	public enum AerCloseRequestResult {
		SAVE,
		DONTSAVE,
		CANCEL,
		SAVENOTREQUIRED
	}
	
	void revertToSaved() {
		// subclasses are expected to override and use where
		// appropriate
	}
	
	abstract boolean save();
	abstract AerCloseRequestResult closeRequested();
	
	// subclasses that manage data and require the opportunity to
	// save it, can use this flag to track if their is state to be saved
	// presumably simple lightweight tabs that contain no extent data
	// would have no use for this. all however expected to override closeRequested

	private SimpleBooleanProperty _isDirty = null;
	
	
	/**
	 * Created on first use and starting false. The same instance is returned every time, so
	 * listeners added by the header stay attached.
	 */
	public SimpleBooleanProperty isDirty() {
		if (_isDirty==null) {
			_isDirty = new SimpleBooleanProperty();
			_isDirty.set(false);
		}
		return _isDirty;
	}
			
	/**
	 * setTab must have been called first.
	 */
	void closeTab() {
		mainWindow().closeTab(getTab());
	}
	
	

	private Tab _tab;
	
	void setTab(Tab t) {
		_tab = t;
	}
	
	Tab getTab() {
		return _tab;
	}

}
