package aer;

/**
 * One picker entry with a shown header, a tag identifying it, and a multi-pick flag. setOwner must
 * be called before setMultiPickSelected, because changing the flag asks the owning picker to
 * update.
 */
public class AerPickerContentItem {
    
    private final String _header;
    private final String _tag;
    boolean _multiPickSelected= false;
    private AerPickerControl _picker;
    
    AerPickerContentItem(String header, String tag) {
        _header = header;
        _tag = tag;
    }
    
    public String header() {return _header;}
    public String tag() {return _tag;}
    
    void setMultiPickSelected(boolean s) {
        _multiPickSelected = s;
        _picker.update();
    }
    
    boolean isMultiPickSelected() { return _multiPickSelected; }

    void setOwner(AerPickerControl picker) {
        _picker = picker;
    }
}
