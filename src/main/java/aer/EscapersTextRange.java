package aer;

/**
 * A range of text given by a begin and an end offset.
 */

public class EscapersTextRange {
    
    private int _begin;  //integer address of start of substring when lined up with text, starting zero.
    private int _end;
    
    public   EscapersTextRange(int begin, int end) {
        _begin = begin;
        _end = end;
    }

    public void setEnd(int s) {
        _end = s;
    }
    
    public void setBegin(int s) {
        _begin = s;
    }
    
    EscapersTextRange() {
        _begin = 0;
        _end = 0;
    }
    
    public int getEnd() {
      return(_end);
    }
    public int getBegin() {
        return(_begin);
    }
    
    
}
