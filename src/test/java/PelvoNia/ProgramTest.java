/*
 * Exercises the applet, the central drawing object and the colour editor through real AWT frames,
 * one scenario per test. Drawing runs on a separate thread, so each test joins drawThread_ before
 * reading image_. The first test plays the host: it sets a stub, calls init, packs and shows a
 * frame, presses the button on the event thread, then finds the opened window by its title. Each
 * test disposes the frames it opened.
 */
package PelvoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("removal")
class ProgramTest {
    /**
     * Turns a classpath resource into a file URI string; a missing resource makes getResource
     * return null and this throws.
     */
    static String url(String resource) throws Exception {
        return Path.of(ProgramTest.class.getResource("/" + resource).toURI()).toUri().toString();
    }

    @Test
    void firstPressOpensTheWindowWithTheRecordDrawn() throws Exception {
        String record = url("axis_trap.txt");
        JQButtonApplet applet = new JQButtonApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            // Only "url" is answered, so the applet gets no trap parameter.
            public String getParameter(String name) { return name.equals("url") ? record : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        Frame page = new Frame();
        page.add(applet);
        applet.init();
        page.pack();
        page.setVisible(true);
        // invokeAndWait lets the press handler finish before the frame search below runs.
        EventQueue.invokeAndWait(() -> applet.startButton.dispatchEvent(
            new ActionEvent(applet.startButton, ActionEvent.ACTION_PERFORMED, "")));
        Frame window = null;
        // Keeps the last displayable match; if none matches, window stays null and the cast below
        // throws.
        for (Frame frame : Frame.getFrames())
            if (frame.isDisplayable() && frame.getTitle().equals("Fractal picture"))
                window = frame;
        JQCanvas canvas = (JQCanvas) window.getComponent(0);
        // Waits for the drawing thread so the pixels read below are final.
        canvas.drawThread_.join();
        assertEquals(320, canvas.image_.getWidth());
        assertEquals(240, canvas.image_.getHeight());
        // The corner escapes; the set is black.
        assertNotEquals(Color.black.getRGB(), canvas.image_.getRGB(0, 0));
        // Walks every pixel by linear index: p=321 gives x=1, y=1.
        assertTrue(IntStream.range(0, 320*240)
                   .anyMatch(p -> canvas.image_.getRGB(p % 320, p / 320) == Color.black.getRGB()));
        window.dispose();
        page.dispose();
    }

    @Test
    void mistakesAreReportedAndNothingDrawn(@TempDir Path dir) throws Exception {
        Path record = dir.resolve("record.txt");
        Files.writeString(record, "log_id 1 id LoopHCx");
        JQCentral central = new JQCentral(null);
        // Three failing loads: an unknown loop id, a missing file, and a trap that is not a GIF;
        // each adds one message line.
        central.loadInitialImage(record.toUri().toString(), null);
        central.loadInitialImage(dir.resolve("none.txt").toUri().toString(), null);
        central.loadInitialImage(null, url("axis_trap.txt"));
        assertNull(central.canvas_.drawThread_);
        assertEquals("Unknown loop id: HcxPower2\n" + dir.resolve("none.txt")
                     + " (No such file or directory)\nTrap GIF: The trap is not a GIF image.\n",
                     central.messages_.getText());
        central.frame_.dispose();
    }

    @Test
    void colorEditorRedrawsInTheNewColours() throws Exception {
        JQCentral central = new JQCentral(null);
        central.loadInitialImage(url("axis_trap.txt"), null);
        central.canvas_.drawThread_.join();
        int before = central.canvas_.image_.getRGB(0, 0);
        ColorEditor editor = new ColorEditor(central, central.canvas_.colors_);
        editor.cyclesField_.setText("many");
        // Calls the handler directly with a null event.
        editor.cyclesField_.actionPerformed(null);
        assertTrue(central.messages_.getText().endsWith("Bad value: color cycles\n"));
        assertEquals(3.0, central.canvas_.colors_.getCycles());
        editor.cyclesField_.setText("5");
        editor.cyclesField_.actionPerformed(null);
        central.canvas_.drawThread_.join();
        assertEquals(5.0, central.spec_.color_cycles);
        // Finds the first palette index whose 3-cycle colour matches the old corner, so the corner
        // can be expected at that index's 5-cycle colour.
        int index = IntStream.range(0, 256)
            .filter(i -> new ColorProducer(3.0).getColor(i).getRGB() == before).findFirst().getAsInt();
        assertEquals(new ColorProducer(5.0).getColor(index).getRGB(), central.canvas_.image_.getRGB(0, 0));
        assertNotEquals(before, central.canvas_.image_.getRGB(0, 0));
        editor.dispose();
        central.frame_.dispose();
    }
}
