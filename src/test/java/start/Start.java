package start;

import android.view.KeyEvent;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher: starts the app on the {@link Device} and carries out the actions given in the
 * system property start.actions, separated by ";":
 * <pre>
 *   tap X Y        tap the game screen at (X, Y) (800x480)
 *   click TEXT     click the button (or other view) showing TEXT, in the dialog on top or the screen
 *                  (what the click starts goes on at the next wait)
 *   back           press the back key
 *   menu           press the menu key
 *   drag X0 Y0 X1 Y1  drag on the game screen from (X0, Y0) to (X1, Y1) (800x480)
 *   wait N         let N frames of the game pass;  wait Ns  let N seconds pass
 *   shot NAME      write what the screen shows (with a dialog on top) to target/screens/NAME.png
 * </pre>
 * Run: mvn -q test -Dtest=Start -Dstart.actions="shot storage; click Expand; ..."
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        String actions = System.getProperty("start.actions");
        Assume.assumeTrue("start.actions not given", actions != null);
        Device device = new Device().launch();
        for (String action : actions.split(";")) {
            run(device, action.trim());
        }
    }

    static void run(Device device, String action) {
        if (action.isEmpty()) return;
        String[] w = action.split("\\s+", 2);
        String arg = w.length > 1 ? w[1].trim() : "";
        System.out.println("start: " + action);
        switch (w[0]) {
            case "tap": {
                String[] xy = arg.split("\\s+");
                device.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                break;
            }
            case "click":
                device.click(arg);
                break;
            case "back":
                device.back();
                break;
            case "menu":
                device.key(KeyEvent.KEYCODE_MENU);
                break;
            case "drag": {
                String[] xy = arg.split("\\s+");
                device.drag(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), Integer.parseInt(xy[2]), Integer.parseInt(xy[3]));
                break;
            }
            case "wait":
                if (arg.endsWith("s")) device.waitSeconds(Double.parseDouble(arg.substring(0, arg.length() - 1)));
                else device.waitFrames(Long.parseLong(arg));
                break;
            case "shot":
                System.out.println("start: wrote " + device.shot(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + action);
        }
    }
}
