/*
 * Remembers, per function string, whether its card was collapsed, so rebuilt cards keep their
 * state; keys never set count as expanded.
 */
package aer;

import java.util.HashMap;

public class AerServoStructureViewCollapseStateMemorizer {

  HashMap<String, Boolean> _memo;
  
  public AerServoStructureViewCollapseStateMemorizer() {
    _memo = new HashMap();
  }
  
  boolean isCollapsed(String function) {
    
    if (!_memo.containsKey (function)) {
      return false;
    }
    
    return _memo.get(function);
  }
  
  void setCollapsed(String function, boolean state) {
    _memo.put (function, state);
  }
}
