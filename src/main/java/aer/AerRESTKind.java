/*
 * Enumerates three REST kinds: JSON, XML and HTML table.
 */
package aer;

class AerRESTKind {

    enum AerRESTKinds {
        JSON ,
        XML ,
        HTMLTABLE
    }    
}
