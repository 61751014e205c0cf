/*
 * A controller that also keeps a reference to its containing controller, set through
 * setParentController.
 */
package aer;

class AerCustomControl extends AerController
{
    AerController _parentController;

    void setParentController(AerController parentController)
    {
        _parentController = parentController;
    }
}
