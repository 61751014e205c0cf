/*
 * Loads the library on first use: allObjects lists the objects directory, wraps each .json file in
 * an AerServoObject and caches the list. Later calls return the same list, so files added
 * afterwards are not seen. Which directory is used depends on OsUtils.runningAsDotApp.
 */
package aer;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the servo objects (.json files) in the servo objects directory.
 */
public class AerServoObjectsLibrary {
    private ArrayList<AerServoObject> _objs = null;

    public AerServoObjectsLibrary() {

    }

    public ArrayList<AerServoObject> allObjects() {
        if (_objs != null)
            return _objs;

        _objs = new ArrayList<AerServoObject>();
        File objsdir = getObjectsDir();
        File[] files = objsdir.listFiles();


        for (File f : files) {
            if (!f.getName().endsWith(".json"))
                continue;

            AerServoObject o = new AerServoObject(f);
            _objs.add(o);
        }


        return _objs;
    }

    private File getObjectsDir() {
        if (OsUtils.runningAsDotApp() == false)
            return new File("/Users/devuser/Dropbox/ServoLibraryObjects");
        else {
            return new File(OsUtils.servoLibraryObjectsDir());
        }


    }

    public AerServoObject objectForName(String name) {
        for (AerServoObject o : allObjects()) {
            // Matches basedOnPath exactly and returns null when nothing matches.
            if (o.basedOnPath().equals(name)) {
                return o;
            }
        }
        return null;
    }
}
