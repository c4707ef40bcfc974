/*
 * Starts with a JAD that sets the more-games link, opens that link, and checks that the platform
 * receives the URL and that the MIDlet, told it must exit, shuts down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import util.LQMIDlet;

public class WebLinkTest {
    @Test
    public void theLinkPropertyOpensItsUrlAndTheMidletStopsWhenThePlatformAsks() throws Exception {
        start("--propertiesjad", "src/test/resources/link.jad");
        assertTrue(LQMIDlet.SUPPORT_GMG);
        assertEquals("http://shop.example/more-games", LQMIDlet.UrlGmg);
        chooseSlot(0);

        MicroEmulator host = MIDletBridge.getMicroEmulator();
        List<String> opened = new ArrayList<>();
        CountDownLatch screenChecked = new CountDownLatch(1);
        // The proxy records each URL and holds platformRequest until the latch opens; what await
        // returns, true once counted down or false after 5 s, goes back as the platform's answer
        // to whether the MIDlet must exit.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        opened.add((String) args[0]);
                        return screenChecked.await(5, TimeUnit.SECONDS);
                    }
                    return method.invoke(host, args);
                }));
        LQMIDlet.WebRequest(LQMIDlet.UrlGmg);
        // The slot list must still be showing while the request is held.
        assertTrue(waitFor("PLAYER 4").contains("Choose the player slot to use."));
        screenChecked.countDown();
        // Polls up to 50 × 100 ms = 5 s for the MIDlet to clear its instance.
        for (int i = 0; i < 50 && LQMIDlet.instance != null; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("http://shop.example/more-games"), opened);
        assertTrue(LQMIDlet.isWebMustExit);
        assertFalse(LQMIDlet.IS_START);
        assertNull(LQMIDlet.instance);
    }
}
