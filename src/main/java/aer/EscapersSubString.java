package aer;

/**
 * A substring is a TextRange plus the actual substring text.
 * 
 */

public class EscapersSubString extends EscapersTextRange {
    
    private String _text;
    
    public void setText(String t) {
        _text = t;
    }
    
    public String getText() {
        return(_text);
    }
    
}
