// Stand-in for the Dart side of the Flutter app (no Dart runs here): starts the SDK server stand-in
// (pointing the app at it through the aegis.server setting) and the device's decoders, then MainActivity
// under Robolectric; reads the script named by -Ddart.script line by line, sends what each line says on
// the engine's messenger and prints each reply, each call the app makes back on a channel and each event.
// Script lines (JSON arguments; '#' starts a comment; $otp, $playbackInfo and $server in a line are
// replaced by the last OTP's values and the server's address):
//   otp <videoId>                    get an OTP and playbackInfo for a video, as the app's backend would
//   send <channel> <json>            a message on a basic message channel
//   call <channel> <method> <json>   a method call on a method channel
//   listen <channel>                 listen to an event channel
//   view <type> <json>               create a platform view of the type with the creation arguments
//   wait <ms>                        let the main looper run for that long, and the app's own threads
//                                    (network, player) as long in real time
//   png <file>                       save the activity's window as a PNG
//   requests                         print how often the stand-in server was asked for each path
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.misc2.DataHolder;

import channel.MethodInvocation;

import com.ols.student.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartMessenger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DartDriver {

    private final Set<String> listened = new HashSet<>();

    private final Map<String, String> variables = new HashMap<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("dart.script", "");
        if (script.isEmpty()) {
            throw new IllegalArgumentException("Name a script: -Ddart.script=<file>");
        }
        List<String> lines = Files.readAllLines(Paths.get(script));
        SdkServer server = SdkServer.start();
        System.setProperty("aegis.server", server.baseUrl());
        variables.put("$server", server.baseUrl());
        DeviceCodecs.install();
        // The system's part: the app's process carries the package's name (WorkManager runs work only there).
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        DartMessenger messenger = engine.getDartMessenger();
        messenger.setDartSide((channel, message, reply) -> {
            if (message instanceof MethodInvocation) {
                MethodInvocation call = (MethodInvocation) message;
                print("app " + channel + " " + call.method + " " + toJson(call.arguments));
            } else {
                print((listened.contains(channel) ? "event " : "message ") + channel + " " + toJson(message));
            }
            // Every message or call from the app gets null as its answer, which PlatformChannel
            // turns into notImplemented for the caller, where a real Dart side would answer with a
            // result.
            if (reply != null) {
                reply.send(null);
            }
        });
        for (String line : lines) {
            for (Map.Entry<String, String> variable : variables.entrySet()) {
                line = line.replace(variable.getKey(), variable.getValue());
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most four words are split off, so JSON in a send or call line may hold spaces:
            // for 'call ch m {"a": 1}', rest(line, 3) gives {"a": 1}.
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "otp":
                    Map<String, String> otp = server.issueOtp(words[1]);
                    variables.put("$otp", otp.get("otp"));
                    variables.put("$playbackInfo", otp.get("playbackInfo"));
                    print("otp " + words[1]);
                    break;
                case "send":
                    messenger.sendFromDart(words[1], fromJson(rest(line, 2)), reply("reply " + words[1]));
                    break;
                case "call":
                    messenger.sendFromDart(words[1], new MethodInvocation(words[2], fromJson(rest(line, 3))),
                            reply("reply " + words[1] + " " + words[2]));
                    break;
                case "listen":
                    listened.add(words[1]);
                    messenger.sendFromDart(words[1], new MethodInvocation("listen", null), reply("reply " + words[1] + " listen"));
                    break;
                case "view":
                    print("view " + words[1] + " " + engine.createPlatformView(words[1], fromJson(rest(line, 2))));
                    break;
                case "wait":
                    // The player's loading threads run in real time: each step lets as much real time pass.
                    for (long left = Long.parseLong(words[1]); left > 0; left -= 10) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                        Thread.sleep(Math.min(10, left));
                    }
                    break;
                case "png":
                    savePng(activity.getWindow().getDecorView(), words[1]);
                    print("png " + words[1]);
                    break;
                case "requests":
                    print("requests " + new TreeMap<>(server.requests));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown script line: " + line);
            }
            // Runs the tasks this line posted to the main looper before the next line is read,
            // without moving the looper's clock forward.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    private static String rest(String line, int words) {
        String[] parts = line.split("\\s+", words + 1);
        // A line with nothing after its words sends null, so 'send ch' sends a null message.
        return parts.length > words ? parts[words] : "null";
    }

    private DataHolder reply(String prefix) {
        return new DataHolder() {
            @Override
            public void send(Object message) {
                print(prefix + " " + toJson(message));
            }
        };
    }

    private static void print(String line) {
        System.out.println(line);
    }

    private static void savePng(View view, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Object fromJson(String json) throws JSONException {
        return plain(new JSONTokener(json).nextValue());
    }

    /** JSON values as the messenger carries them: lists, maps, Integer or Long, Double, String, Boolean, null. */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        // JSONObject.NULL becomes Java null, so a JSON null reaches the handlers as null.
        return value == JSONObject.NULL ? null : value;
    }

    private static String toJson(Object value) {
        Object json = JSONObject.wrap(value);
        return json == null ? String.valueOf(value) : json.toString();
    }
}
