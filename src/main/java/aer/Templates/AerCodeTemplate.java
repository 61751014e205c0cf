/*
 * Names one code template and reads its text on demand through EscapersJavaHelper.readResource,
 * with this class passed along; the name is fixed at construction.
 */
package aer.Templates;

import aer.EscapersJavaHelper;

public class AerCodeTemplate extends AerTemplate {

    
    private final String _name;

    AerCodeTemplate(String name) {
        _name = name;
    }

    public String read(){
        return EscapersJavaHelper.readResource(_name, AerCodeTemplate.class);    
    }
    public String name() {
        return _name;
    }

    
}
