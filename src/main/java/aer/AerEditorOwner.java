/*
 * Callback receiving the ScriptEditor that changed.
 */
package aer;

interface AerEditorOwner {

    public void editorChanged(ScriptEditor _editor);
}
