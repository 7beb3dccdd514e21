// Starts the app on the Android host's stand-in (Robolectric) against the game server's stand-in, as
// README's start command: it leaves target/screen.png and prints the screen's texts.
package stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        GameServer server = Host.serve(Files.readString(new File(System.getProperty("data", "stubs/data.json")).toPath()));
        Host host = new Host();
        host.launch(System.getProperty("link"));
        Activity activity = host.run(Long.getLong("millis", 8000));
        host.screenshot(new File("target/screen.png"));
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(Host.texts(activity.getWindow().getDecorView()));
        server.stop();
    }
}
