package com.mimevex.dv2.host;

import camera.stub.CameraStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the app under Robolectric (its host here) against the camera stand-in, driven by actions on
 * standard input, one per line:
 * tap ID | type ID TEXT | item ID POSITION | drag ID X1 Y1 X2 Y2 | back | wait MS | shot FILE.png | quit
 * After each it prints the current activity, any open dialog, new toasts, intents for other apps
 * and the texts on screen.
 * Not a test: started by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    public static void main(String[] args) throws Exception {
        CameraStandIn camera = CameraStandIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0, "V316");
        System.setProperty("dv2.camera.url", camera.baseUrl());
        System.setProperty("dv2.camera.url.v3", camera.baseUrl());
        System.out.println("camera stand-in: " + camera.baseUrl());
        int failures = JUnitCore.runClasses(AppRunner.class).getFailureCount();
        camera.stop();
        System.exit(failures);
    }

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.launch();
        System.out.print(host.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap": host.tap(words[1]); break;
                    case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "item": host.item(words[1], Integer.parseInt(words[2])); break;
                    case "drag": {
                        String[] f = words[2].split("\\s+");
                        host.drag(words[1], Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]));
                        break;
                    }
                    case "back": host.back(); break;
                    case "wait": host.pump(Long.parseLong(words[1])); break;
                    case "shot": host.screenshot(words[1]); break;
                    case "quit": return;
                    case "": continue;
                    default: System.out.println("unknown action: " + words[0]); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("failed: " + e);
            }
            System.out.println("> " + line);
            System.out.print(host.describe());
        }
    }
}
