package aer;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;

import javafx.application.Platform;

import org.apache.commons.io.FileUtils;

/**
 * Starts the JavaFX toolkit and the Aer application object once for the tests, with a fresh
 * ~/.aer in the test user home (target/home, set by the build).
 */
class AerTestApp
{
    static synchronized Aer start() throws Exception
    {
        if (Aer.AerApp == null)
        {
            Platform.startup(() -> {});
            Platform.setImplicitExit(false);
            FileUtils.deleteDirectory(new File(System.getProperty("user.home"), ".aer"));
            Aer.AerApp = new Aer();
        }
        return Aer.AerApp;
    }

    /**
     * Runs the call on the FX thread and waits for its result.
     */
    static <T> T onFX(Callable<T> c) throws Exception
    {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try
            {
                f.complete(c.call());
            }
            catch (Throwable t)
            {
                f.completeExceptionally(t);
            }
        });
        return f.get();
    }
}
