/*
 * Shows nine read, write and execute flags for owner, group and others as icons that switch
 * between a check glyph and a blank circle outline. updateWithInfo loads the flags from a remote
 * file's info, and the user can flip any icon by clicking it. getRemoteChmod then reads the glyphs
 * back into a new chmod object. The glyph name is the only place each flag is stored, so both
 * directions depend on the same two glyph constants. initialize must have run before clicks toggle
 * anything.
 */
package aer;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;

public class AerFilePermissionsControl extends AerController implements Initializable
{
	@FXML
	MaterialDesignIconView _othersExec;
	@FXML
	MaterialDesignIconView _ownerExec;
	@FXML
	MaterialDesignIconView _groupExec;
	@FXML
	MaterialDesignIconView _othersRead;
	@FXML
	MaterialDesignIconView _ownerRead;
	@FXML
	MaterialDesignIconView _groupRead;
	@FXML
	MaterialDesignIconView _othersWrite;
	@FXML
	MaterialDesignIconView _ownerWrite;
	@FXML
	MaterialDesignIconView _groupWrite;

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		attachListeners();

	}


	/**
	 * The nine icons share one handler shape that works on the event source, not on a captured
	 * field. That lets the same lambda body serve every icon.
	 */
	void attachListeners()
	{
		Node arr[] = new Node[]{_othersExec, _ownerExec, _groupExec, _othersRead, _ownerRead,
				_groupRead, _othersWrite, _ownerWrite, _groupWrite};
		for (Node icon : arr)
		{
			EventHandler handler = (javafx.event.Event event) ->
			{
				MaterialDesignIconView iconview = (MaterialDesignIconView) event.getSource();
				// Toggle rule: CHECK becomes the blank outline, and any other glyph becomes CHECK.
				// An icon whose glyph is neither constant therefore turns checked on its first
				// click.
				if (iconview.getGlyphName().equals(MaterialDesignIcon.CHECK.toString()))
				{
					iconview.setGlyphName(MaterialDesignIcon.CHECKBOX_BLANK_CIRCLE_OUTLINE.toString());
				}
				else
				{
					iconview.setGlyphName(MaterialDesignIcon.CHECK.toString());
				}
			};

			icon.setOnMouseClicked(handler);
		}
	}

	/**
	 * Each icon is set independently from its matching flag, so the order of these calls has no
	 * effect. Icons already clicked by the user are overwritten.
	 */
	void updateWithInfo(AerRemoteFileInfo info)
	{
		updatePermissionCheckBox(_ownerRead,
				info.getPermission(AerRemoteFileInfo.Permission.OWNERREAD));
		updatePermissionCheckBox(_groupRead,
				info.getPermission(AerRemoteFileInfo.Permission.GROUPREAD));
		updatePermissionCheckBox(_othersRead,
				info.getPermission(AerRemoteFileInfo.Permission.OTHERSREAD));
		updatePermissionCheckBox(_ownerWrite,
				info.getPermission(AerRemoteFileInfo.Permission.OWNERWRITE));
		updatePermissionCheckBox(_groupWrite,
				info.getPermission(AerRemoteFileInfo.Permission.GROUPWRITE));
		updatePermissionCheckBox(_othersWrite,
				info.getPermission(AerRemoteFileInfo.Permission.OTHERSWRITE));
		updatePermissionCheckBox(_ownerExec,
				info.getPermission(AerRemoteFileInfo.Permission.OWNEREXEC));
		updatePermissionCheckBox(_groupExec,
				info.getPermission(AerRemoteFileInfo.Permission.GROUPEXEC));
		updatePermissionCheckBox(_othersExec,
				info.getPermission(AerRemoteFileInfo.Permission.OTHERSEXEC));

	}


	private void updatePermissionCheckBox(MaterialDesignIconView icon, boolean permission)
	{
		if (permission)
		{
			icon.setGlyphName(MaterialDesignIcon.CHECK.toString());
		}
		else
		{
			icon.setGlyphName(MaterialDesignIcon.CHECKBOX_BLANK_CIRCLE_OUTLINE.toString());
		}
	}

	/**
	 * Builds the result from whatever the glyphs show now, so it includes clicks made since the
	 * last updateWithInfo. All nine permissions are always set.
	 */
	AerRemoteChmod getRemoteChmod()
	{
		AerRemoteChmod chmod = new AerRemoteChmod();
		chmod.setPermission(AerRemoteFileInfo.Permission.OWNERREAD, isChecked(_ownerRead));
		chmod.setPermission(AerRemoteFileInfo.Permission.OWNERWRITE, isChecked(_ownerWrite));
		chmod.setPermission(AerRemoteFileInfo.Permission.OWNEREXEC, isChecked(_ownerExec));
		chmod.setPermission(AerRemoteFileInfo.Permission.GROUPREAD, isChecked(_groupRead));
		chmod.setPermission(AerRemoteFileInfo.Permission.GROUPWRITE, isChecked(_groupWrite));
		chmod.setPermission(AerRemoteFileInfo.Permission.GROUPEXEC, isChecked(_groupExec));
		chmod.setPermission(AerRemoteFileInfo.Permission.OTHERSREAD, isChecked(_othersRead));
		chmod.setPermission(AerRemoteFileInfo.Permission.OTHERSWRITE, isChecked(_othersWrite));
		chmod.setPermission(AerRemoteFileInfo.Permission.OTHERSEXEC, isChecked(_othersExec));
		return chmod;
	}

	/**
	 * Only the exact CHECK glyph name counts as granted. Every other glyph name reads as false.
	 */
	private boolean isChecked(MaterialDesignIconView iconview)
	{
		if (iconview.getGlyphName().equals(MaterialDesignIcon.CHECK.toString()))
		{
			return true;
		}
		return false;
	}
}
