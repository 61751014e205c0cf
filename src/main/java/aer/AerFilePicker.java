/*
 * Lets the user choose a local file through a FileChooser owned by the main window's stage. It
 * shows the chosen file's name in a label and then notifies the single registered listener.
 */
package aer;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;

public class AerFilePicker extends AerController implements Initializable
{
	@FXML
	Label _text;
	private ChangeListener _fileChosenListener;
	private File _file;

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
	}

	@FXML
	void pickFile(MouseEvent e)
	{
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Open file to import");
		// Canceling the dialog leaves _file null, which file() will return and which empties the
		// label.
		_file = fileChooser.showOpenDialog(mainWindow().getStage());
		if (_file != null)
		{
			_text.setText(_file.getName());
		}
		else
		{
			_text.setText("");
		}
		// The listener is called with all-null arguments, even on cancel, so it has to read file()
		// to learn the result. The call is unguarded, so a listener must be registered before the
		// first click.
		_fileChosenListener.changed(null, null, null);
	}

	/**
	 * Keeps only one listener, and a later call replaces the earlier one.
	 */
	void addFileChosenListener(ChangeListener<File> changeListener)
	{
		_fileChosenListener = changeListener;
	}

	File file()
	{
		return _file;
	}
}
