/*
 * Two JavaFX helpers: one runs a task on the FX application thread and blocks the caller until it
 * finishes, the other formats a color as a hex RGB string.
 */
package aer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.paint.Color;

public class EscapersFXUtilities {

    public static void runAndWait(Runnable runnable) throws InterruptedException, ExecutionException {
        FutureTask future = new FutureTask(runnable, null);
        Platform.runLater(future);
        // Calling this from the FX thread itself would block that thread before the queued task
        // could run.
        future.get(); // this blocks and waits for FutureTask to complete
    }
    
    public static String toRGBCode( Color color )
    {
        // Each channel in 0.0–1.0 is scaled and truncated, e.g. red 0.5 gives 127, printed 7F;
        // opacity is dropped.
        return String.format( "#%02X%02X%02X",
                              (int)( color.getRed() * 255 ),
                              (int)( color.getGreen() * 255 ),
                              (int)( color.getBlue() * 255 ) );
    }
    
}
