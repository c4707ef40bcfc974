/*
 * Puts a proxy in place of the emulator's device that records each vibrate argument and passes
 * every other call to the real device, then checks which vibrations reach it as the switch is
 * flipped twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import util.LQMIDlet;

public class VibrationTest {
    @Test
    public void vibrationReachesThePhoneOnlyWhileSwitchedOn() throws Exception {
        start();
        Device phone = DeviceFactory.getDevice();
        List<Object> vibrations = new ArrayList<>();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.add(args[0]);
                        return true;
                    }
                    return method.invoke(phone, args);
                }));
        LQMIDlet.vibrate(50);
        LQMIDlet.vibrationSwitch();
        LQMIDlet.vibrate(30);
        LQMIDlet.vibrationSwitch();
        LQMIDlet.vibrate(40);
        // Exactly 100 and then 30 arrive; vibrate(40), made after the second switch, arrives not
        // at all.
        assertEquals(List.of(100, 30), vibrations);
    }
}
