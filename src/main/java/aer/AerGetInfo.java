/*
 * Sheet filled by setFile from a remote item: its name, a human-readable size, the modification
 * time, and a permissions control loaded and placed in its pane. OK sends the control's permission
 * value to the item with chmod and then closes. Closing hides the window on Windows and closes the
 * sheet on other systems.
 */
package aer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.apache.commons.io.FileUtils;

/**
 * Sheet showing a remote file's name, size, date and permissions; OK applies the permissions.
 */
public class AerGetInfo extends AerController
{
    @FXML
    Label _name;
    @FXML
    Label _size;
    @FXML
    Label _date;
    @FXML
    Pane _permissionsPane;

    private RemoteFileSystemItem _file;
    private AerFilePermissionsControl _permissions;

    /**
     * Must run before ok, which uses both fields set here. Each call adds another permissions
     * control to the pane.
     */
    void setFile(RemoteFileSystemItem fd)
    {
        _file = fd;
        AerRemoteFileInfo info = fd.getFileInfo();
        _name.setText(fd.getFilename());
        // byteCountToDisplaySize rounds down to whole units; for example, 1536 bytes show as "1
        // KB".
        _size.setText(FileUtils.byteCountToDisplaySize(info.getSize()));
        _date.setText(info.getModTime());
        _permissions = (AerFilePermissionsControl) Aer.AerApp.loadController(AerFilePermissionsControl.class);
        _permissions.updateWithInfo(info);
        _permissionsPane.getChildren().add(_permissions.rootView());
    }

    @FXML
    void ok(ActionEvent e)
    {
        _file.chmod(_permissions.getRemoteChmod());
        close(e);
    }

    @FXML
    void close(ActionEvent e)
    {
        // On Windows the view's own window is hidden; on other systems the sheet is closed through
        // AerStageSheeting.
        if (OsUtils.isWindows())
        {
            rootView().getScene().getWindow().hide();
        }
        else
        {
            AerStageSheeting.closeSheetifiedWindow();
        }
    }
}
