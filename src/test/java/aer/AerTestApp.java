package aer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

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
        return later(c).get();
    }

    /**
     * Runs the call on the FX thread later; its result comes in the future.
     */
    static <T> CompletableFuture<T> later(Callable<T> c)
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
        return f;
    }

    /**
     * How many of this process's open files (Linux's /proc) lead to a target that passes the test.
     */
    static long openFiles(Predicate<String> target) throws IOException
    {
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
        {
            return fds.filter(fd -> {
                try
                {
                    return target.test(Files.readSymbolicLink(fd).toString());
                }
                catch (IOException closedMeanwhile)
                {
                    return false;
                }
            }).count();
        }
    }

    /**
     * The open files of this process that are TCP connections (Linux's /proc/self/net), as
     * openFiles sees them; the toolkit's local sockets to the display and the desktop bus are not.
     */
    static Set<String> tcpConnections() throws IOException
    {
        Set<String> sockets = new HashSet<>();
        for (String table : List.of("/proc/self/net/tcp", "/proc/self/net/tcp6"))
        {
            List<String> lines = Files.readAllLines(Path.of(table));
            for (String line : lines.subList(1, lines.size()))
                sockets.add("socket:[" + line.trim().split("\\s+")[9] + "]");
        }
        return sockets;
    }

    /**
     * Opens the main window as Aer.start does, once for all the tests. The trial reminder and the
     * update offer that follow the start are answered as they come (each dialog waits in a nested
     * event loop, and an unanswered one would hold up every dialog shown after it).
     */
    static synchronized MainWindow mainWindow() throws Exception
    {
        start();
        if (Aer.AerApp._mainWindows.isEmpty())
        {
            onFX(() -> {
                Aer.AerApp.start(new Stage());
                return null;
            });
            Thread answerer = new Thread(() -> {
                for (int i = 0; i < 600; i++)
                {
                    Platform.runLater(() -> {
                        pressIfShowing("You have 30 days left in your trial.", "OK");
                        pressIfShowing("An update to Aer is available", "No");
                    });
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            });
            answerer.setDaemon(true);
            answerer.start();
        }
        return Aer.AerApp.mainWindow();
    }

    private static void pressIfShowing(String header, String buttonText)
    {
        Window w = dialog(header);
        if (w != null)
        {
            nodes(w.getScene().getRoot(), Button.class).stream().filter(b -> buttonText.equals(((Button) b).getText()))
                    .forEach(b -> ((Button) b).fire());
        }
    }

    /**
     * Waits for the dialog with this header, then presses its button.
     */
    static void answer(String header, String buttonText) throws Exception
    {
        waitFor(() -> dialog(header) != null);
        onFX(() -> {
            for (Node n : nodes(dialog(header).getScene().getRoot(), Button.class))
            {
                if (buttonText.equals(((Button) n).getText()))
                {
                    ((Button) n).fire();
                }
            }
            return null;
        });
    }

    static Window dialog(String header)
    {
        return Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane
                && header.equals(((DialogPane) w.getScene().getRoot()).getHeaderText())).findFirst().orElse(null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 200 && !onFX(condition); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(onFX(condition));
    }

    static List<Node> nodes(Stage stage, Class<?> type)
    {
        return nodes(stage.getScene().getRoot(), type);
    }

    static List<Node> nodes(Parent root, Class<?> type)
    {
        return UIHelper.getAllNodes(root).stream().filter(type::isInstance).collect(Collectors.toList());
    }

    static Button button(Stage stage, String text)
    {
        return (Button) nodes(stage, Button.class).stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
    }

    static List<String> texts(Parent root)
    {
        return nodes(root, Labeled.class).stream().map(n -> ((Labeled) n).getText()).collect(Collectors.toList());
    }
}
