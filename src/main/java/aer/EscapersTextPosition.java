package aer;

import escapers.EscapersLogging;

import java.util.List;

/**
 * Represents a position in raw code text.
 *
 */
class EscapersTextPosition {

    private int _charpos;
    private int _line;

    EscapersTextPosition(int line, int charpos) {
        _charpos = charpos;
        _line = line;
    }

    EscapersTextPosition() {
        _charpos = 0;
        _line = 0;
    }

    int linePos() {
        return (_line);
    }

    int charPos() {
        return (_charpos);
    }

    void advance(int length, List<String> lines) {
        for (int i = 0; i < length; i++) {
            advanceOneChar(lines);
        }
    }

    private void advanceOneChar(List<String> lines) {
        if (_line >= lines.size()) {
            return;
        }
        String line = lines.get(_line);
        _charpos++;
        // Lines are taken to hold no newline, so column length-1 is the last; on an empty line the
        // next step moves straight to the following line.
        if (_charpos > (line.length() - 1)) {
            _line++;
            _charpos = 0;
        }
    }

    private void retreatOneChar(List<String> lines) {
        if (_line == 0 && _charpos == 0) {
            return;
        }
        _charpos--;
        if (_charpos < 0) {
            _line--;
            _charpos = lines.get(_line).length() - 1;
        }
    }
    

    
    void retreat(int length, List<String> lines) {
        for (int i=length;i>0;i--) {
            retreatOneChar(lines);
            EscapersLogging.log("LINE : "+_line+" CHAR: "+_charpos);
        }
    }
    
    


}
