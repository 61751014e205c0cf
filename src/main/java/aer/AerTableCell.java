/*
 * Provides an editable text cell for the data table. It shows the row's string value, swaps in a
 * reused TextField when editing starts, and commits on Enter, Tab, Shift+Tab or loss of focus.
 * Each updateItem call also restyles the cell and its row, using the row state held by the
 * AerTableView (new or failed) and the viewer's quick-find match. Tab and Shift+Tab commit and
 * then start editing the neighbouring column in the same row. Right-clicking the field shows a
 * cut, copy and paste menu that acts on the field.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import escapers.EscapersClipboard;
import escapers.EscapersLogging;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class AerTableCell extends TableCell<AerDataTableRow, String> {

	/**
	 * Created on the first edit and kept for the cell's lifetime; the clipboard actions are
	 * reached only through its context menu, so it exists by the time they run.
	 */
	private TextField textField;
    
    private AerDataTable _table;
    
    // FIXME: need to bind to the data type info for this column
    // and change what type of editor we create if there is support
    // for it, eg boolean / date, etc
    
    public AerTableCell() {       
    }
    
    private DatePicker datePicker;

    @Override
    public void startEdit() {
        // Empty cells, which are rows with no item, never enter edit mode.
        if (!isEmpty()) {
            super.startEdit();
            // One text field per cell, reused as the cell is recycled across rows, so it takes
            // the cell's text on every edit.
            if (textField == null) {
                createTextField();
            }
            textField.setText(getString());
            setText(null);
            setGraphic(textField);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            textField.requestFocus();
            // The cell's own menu is cleared while editing, because the field handles right-clicks
            // itself.
            setContextMenu(null);
        }
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // Back to text display; the field's text is dropped because nothing is committed.
        setText(String.valueOf(getItem()));
        setContentDisplay(ContentDisplay.TEXT_ONLY);
    }
    
    void updateAppearance() {
    	
    	if (getTableRow()!=null)
    	{
    	
	    	int index = getTableRow().getIndex();
	    	
	    	// apply state css
	    	
	    	if (index==-1) return;
	    	
	    	AerTableView tv = (AerTableView) getTableRow().getTableView();	    	
	    	
	        if (tv.getRow(index)==null) return;    	
	    	
	    	// Cells and rows are reused for other items, so styles are reset first to keep an
	    	// earlier highlight from lingering.
	    	setStyle("");
	    	    	
	    	// Row tint priority is new (green), then failed (red), then none; the low alpha byte
	    	// keeps the tint faint.
	    	if (tv.getRow(index).isNewRow())
				getTableRow().setStyle("-fx-background-color:#00FF0011");
	    	else if (tv.getRow(index).isFailedRow()) {
	    		getTableRow().setStyle("-fx-background-color:#FF000011");
	    	}
	    	else 
	    		getTableRow().setStyle("");
	    	
	    	
	    	// A quick-find match overrides the row tint with yellow and marks this cell itself
	    	// more strongly.
	    	if (tv.databaseTableViewer().matchesQuickFind(getString())) {
	    		setStyle("-fx-background-color:#FFFF0044");
	    		getTableRow().setStyle("-fx-background-color:#FFFF0011");
	    	}

    	} 
	    	
    }

    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } 
        else
        {
        
	        if (isEditing()) {
	            if (textField != null) {
	                textField.setText(getString());
	            }
	            setGraphic(textField);
	            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
	        } 
	        else {
	            setText(getString());
	            setContentDisplay(ContentDisplay.TEXT_ONLY);
	        }
	        
        }
        
        // Runs for empty cells too; updateAppearance returns early when the row has no index or no
        // row data.
        updateAppearance();
    }
    
    private void createTextField() {
        textField = new TextField(getString());
        
        textField.setContextMenu(null);
        textField.setOnContextMenuRequested( e-> {
        	e.consume();
        	requestContextMenu(e);
        });
        
        textField.getStyleClass().add("tablecelleditor");
        
        // The listener fires on both focus gain and loss, but only loss commits, so clicking
        // elsewhere keeps the edit instead of discarding it.
        textField.focusedProperty().addListener(new ChangeListener() {
			
        	
			@Override
			public void changed(ObservableValue ov, Object t, Object t1) {
				
				EscapersLogging.log("FOCUS CHANGED! " + textField.focusedProperty().getValue());
				if (!textField.focusedProperty().getValue()) {
					commitEdit(textField.getText());
				}
				
			}
		});
      
        // The width is fixed once, from the cell's width when the field is first created.
        textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
        textField.setOnKeyPressed(new EventHandler<KeyEvent>() {
	        
	        @Override
	        public void handle(KeyEvent t) {
	        	
	        	// Read before any commit, so the row used for Tab navigation below is the focused
	        	// row at the moment of the key press.
	        	TablePosition tp = getTableView().getFocusModel().getFocusedCell();
	        	
	            if (t.getCode() == KeyCode.ENTER) {
	                commitEdit(AerTableCell.this.textField.getText());
	                getTableView().requestFocus();
	                // Consumed, or the table takes the Enter too and edits this cell again.
	                t.consume();
	            } else if (t.getCode() == KeyCode.TAB && t.isShiftDown()) {
	                commitEdit(AerTableCell.this.textField.getText());
	                getTableView().requestFocus();     
	                
	                
	                
	                // navigate left
	                TableColumn prevcol = getPreviousColumn(getTableColumn());
	                
	                EscapersLogging.log("ATTEMPT EDIT ROW: " + tp.getRow() + " COL :" + prevcol.getText());
	                // Starts editing the previous column in the same row; on the first column this
	                // is the same column again.
	                getTableView().edit(tp.getRow(), prevcol);
	                
	                t.consume();
	                
	            } else if (t.getCode() == KeyCode.TAB) {
	                commitEdit(AerTableCell.this.textField.getText());
	                getTableView().requestFocus();
	                
	                // navigate right
	                
	                TableColumn nextcol = getNextColumn(getTableColumn());
	                
	                EscapersLogging.log("ATTEMPT EDIT ROW: " + tp.getRow() + " COL :" + nextcol.getText());
	                
	                // Starts editing the next column in the same row; on the last column this is
	                // the same column again.
	                getTableView().edit(tp.getRow(), nextcol);

	                t.consume();
	                }
	            else if (t.getCode() == KeyCode.ESCAPE) {
	                // Escape is not consumed, so the event also continues on to the table.
	                cancelEdit();
	            }
	            
	        }
	        // Neighbours are found by position in the table's top-level column list; the last and
	        // the first column are their own neighbours at the ends.
	        private TableColumn <AerDataTableRow, ?> getNextColumn(TableColumn<AerDataTableRow, String> tc)
	        {
	            int thiscol = getTableView().getColumns().indexOf(tc);
	            EscapersLogging.log("THIS COL : " + thiscol);
	            
	            int next;
	            // With 4 columns, index 3 gives min(4, 3) = 3, so the last column stays put; a
	            // column missing from the top-level list (indexOf -1) gives 0.
	            next = Math.min(thiscol + 1, getTableView().getColumns().size() - 1);
	            
	            return getTableView().getColumns().get(next);
	        }
	
		private TableColumn getPreviousColumn(TableColumn<AerDataTableRow, String> tc) {
						
		        int thiscol = getTableView().getColumns().indexOf(tc);
	            EscapersLogging.log("THIS COL : " + thiscol);
	            
	            int previous;
	            // Index 0 gives max(-1, 0) = 0, so Shift+Tab on the first column stays there;
	            // indexOf -1 also maps to 0.
	            previous = Math.max(thiscol - 1, 0);
	            
	            return getTableView().getColumns().get(previous);
		}
	    });

    }
    
    

    private String getString() {
        // A null item is shown and edited as an empty string.
        return getItem() == null ? "" : getItem();
    }
    
    
	void pasteClick() {
		EscapersClipboard.paste(textField);
	}    

	void cutClick() {
		EscapersClipboard.cut(textField);
	}
	
	void copyClick() {
		// Only the selected text is copied; with nothing selected it is an empty string.
		String s = textField.getSelectedText();
		EscapersClipboard.copy(s);
	}
	
	private void requestContextMenu(ContextMenuEvent e) {
		
		GTContextMenu menu = new GTContextMenu();
		
		// Each item acts on the text field, the only place this menu is requested from.
		menu.add(new GTContextMenuItem("Cut", this::cutClick));
		menu.add(new GTContextMenuItem("Copy", this::copyClick));
		menu.add(new GTContextMenuItem("Paste", this::pasteClick));
						
				
		menu.show(e);		
	}

	void setTable(AerDataTable data) {
		_table = data;
		
	}
    
}
