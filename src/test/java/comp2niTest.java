/*
 * The tests start comp2ni through Visionneuse.main, as the program does, and keep its frame and
 * applet in fields. Each one then drives the applet with synthetic events sent on the AWT event
 * thread and checks fields or pixels drawn into an offscreen image. Timing helpers poll ind from
 * the test thread. Each test gets a fresh frame from lancer, and fermer disposes of it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Chaque test lance l'applet par la Visionneuse, comme le programme, et l'appelle sur le fil AWT. */
public class comp2niTest
{
    comp2ni a;
    Frame cadre;

    /**
     * invokeAndWait in main has already run lancer, so the frame exists; frames disposed by
     * earlier tests are no longer displayable and are skipped, and the applet is the frame's first
     * component.
     */
    @Before public void lancer () throws Exception {
        Visionneuse.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable()) { cadre = f; a = (comp2ni) f.getComponent(0); }
    }

    /**
     * dispose does not raise windowClosing, so the System.exit in Visionneuse's listener never
     * ends the test JVM.
     */
    @After public void fermer () throws Exception {
        EventQueue.invokeAndWait(cadre::dispose);
    }

    /**
     * The 600×400 image matches the preferred size that lancer gives the applet, so pixel checks
     * need no on-screen capture.
     */
    BufferedImage dessin () throws Exception {
        BufferedImage im = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> a.update(im.getGraphics()));
        return im;
    }

    /**
     * dispatchEvent runs the applet's mouse listeners synchronously, before invokeAndWait returns,
     * so the caller can check state at once.
     */
    void souris (int id, int x, int y) throws Exception {
        EventQueue.invokeAndWait(() -> a.dispatchEvent(new MouseEvent(a, id, 0,
            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /**
     * The press lands at k[0] + k[2] across and k[1] + 3 down, and the drag and release keep that
     * height so only x changes.
     */
    void glisser (int c, int x) throws Exception { // prend le bouton du curseur c et l'amène en x
        int[] k = a.Xcur[c];
        souris(MouseEvent.MOUSE_PRESSED, k[0] + k[2], k[1] + 3);
        souris(MouseEvent.MOUSE_DRAGGED, x, k[1] + 3);
        souris(MouseEvent.MOUSE_RELEASED, x, k[1] + 3);
    }

    /**
     * Delivers the action straight to the n-th child button, running its listener without a real
     * click.
     */
    void bouton (int n) throws Exception {
        Button b = (Button) a.getComponent(n);
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "")));
    }

    /**
     * Returns true only if ind changes during a 300 ms window that opens after a 100 ms delay; a
     * paused animation gives false.
     */
    boolean bouge () throws Exception {
        Thread.sleep(100);
        int n = a.ind;
        Thread.sleep(300);
        return a.ind != n;
    }

    /**
     * Polls every millisecond; after 2 s it returns n, so the caller's assertEquals fails instead
     * of hanging.
     */
    int suivant (int n) throws Exception { // attend que ind quitte n
        long fin = System.currentTimeMillis() + 2000;
        while (a.ind == n && System.currentTimeMillis() < fin) Thread.sleep(1);
        return a.ind;
    }

    /** Ordonnée de ue (Vm = 75) au point i de la période, sur l'écran en base de temps. */
    static int yUe (int i) { return (int)(120 - 75*Math.sin(2*Math.PI*i/250)); }

    /**
     * Both points at height 30 must show ecrCol, and point 20 of the ue curve must be green.
     */
    @Test public void demarrage () throws Exception {
        assertNotNull(a.ima);
        assertEquals("Autre présentation", ((Button) a.getComponent(0)).getLabel());
        assertEquals("Pause / Animation", ((Button) a.getComponent(1)).getLabel());
        BufferedImage im = dessin();
        assertEquals(a.ecrCol.getRGB(), im.getRGB(45, 30));
        assertEquals(a.ecrCol.getRGB(), im.getRGB(325, 30));
        assertEquals(a.vert.getRGB(), im.getRGB(35 + 20, yUe(20)));
    }

    /**
     * The loop replays the expected output from -75: it switches to 75 only once ue exceeds 52 and
     * back only once ue drops below -22, otherwise keeping its last value.
     */
    @Test public void reponseDuComparateur () throws Exception {
        EventQueue.invokeAndWait(a::calculs);
        // Vb± = ±R1·Vsat/R2 + (R1 + R2)·Vref/R2 en entiers : ±(750/20 = 37) + 300/20 = 15.
        assertEquals(52, a.Vbp, 0);
        assertEquals(-22, a.Vbm, 0);
        double us = -75;
        for (int i = 0; i <= 250; i++) {
            double ue = 75*Math.sin(2*Math.PI*i/250);
            if (ue > 52) us = 75;
            if (ue < -22) us = -75;
            assertEquals("i = " + i, us, a.y[i], 0);
        }
        // Vb+ = 52 >= Vm = 10 : us ne bascule jamais et reste à -Vsat.
        EventQueue.invokeAndWait(() -> { a.Vm = 10; a.calculs(); });
        for (double y : a.y) assertEquals(-75, y, 0);
        // Vref = -24 : Vb+ = 37 - 36 = 1 < Vm = 50, Vb- = -73 <= -50 : us reste à +Vsat.
        EventQueue.invokeAndWait(() -> { a.Vm = 50; a.Vref = -24; a.calculs(); });
        for (double y : a.y) assertEquals(75, y, 0);
    }

    /**
     * With integer division over a 160-pixel course, an offset of 80 gives 10 + 5200/160 = 42, 40
     * gives -24 + 1920/160 = -12, and 100 gives 25 + 5000/160 = 56.
     */
    @Test public void curseurs () throws Exception {
        glisser(0, 25 + 80);
        assertEquals(10 + 65*80/160, a.Vm);
        glisser(1, 210 + 40);
        assertEquals(-24 + 48*40/160, a.Vref);
        glisser(2, 25 + 100);
        assertEquals(25 + 50*100/160, a.Vsat);
        glisser(3, 210 + 120);
        assertEquals(60, a.R2);
        // Au-delà des bouts la course reste dans 0..160, et R2 ne descend pas sous 10 kΩ.
        glisser(0, 0);
        assertEquals(0, a.Xcur[0][2]);
        assertEquals(10, a.Vm);
        glisser(2, 599);
        assertEquals(160, a.Xcur[2][2]);
        assertEquals(75, a.Vsat);
        glisser(3, 0);
        assertEquals(10, a.R2);
        // Relâché, un glissé ne déplace plus rien.
        souris(MouseEvent.MOUSE_DRAGGED, 300, 328);
        assertEquals(20, a.Xcur[3][2]);
        assertEquals(10, a.R2);
        // arrondi writes a comma and keeps the sign below one: -1/5 gives "-0,2".
        assertEquals("15,0", a.arrondi(75/5d, 1));
        assertEquals("-4,8", a.arrondi(-24/5d, 1));
        assertEquals("0,2", a.arrondi(1/5d, 1));
        assertEquals("-0,2", a.arrondi(-1/5d, 1));
    }

    /**
     * From 248 the steps read 250, 0, 2. A mouse press toggles the pause like button 1, and
     * stop/start while paused must end the old thread without resuming.
     */
    @Test public void animation () throws Exception {
        assertTrue(bouge());
        bouton(1);
        assertFalse(bouge());
        EventQueue.invokeAndWait(() -> a.ind = 248);
        bouton(1);
        assertEquals(250, suivant(248));
        assertEquals(0, suivant(250));
        assertEquals(2, suivant(0));
        souris(MouseEvent.MOUSE_PRESSED, 300, 100);
        assertFalse(bouge());
        souris(MouseEvent.MOUSE_PRESSED, 300, 100);
        assertTrue(bouge());
        // Arrêtée en pause puis relancée : l'ancien fil s'est terminé, et le bouton relance le point.
        Thread t = a.thr;
        bouton(1);
        EventQueue.invokeAndWait(() -> { a.stop(); a.start(); });
        t.join(1000);
        assertFalse(t.isAlive());
        assertFalse(bouge());
        bouton(1);
        assertTrue(bouge());
    }

    /**
     * Paused at ind 100, button 0 sets index to 100: point 20 is green, point 210 stays the screen
     * colour. A second press sets 250 and point 210 turns green.
     */
    @Test public void autrePresentation () throws Exception {
        bouton(1);
        Thread.sleep(100);
        EventQueue.invokeAndWait(() -> a.ind = 100);
        bouton(0);
        BufferedImage im = dessin();
        assertEquals(100, a.index);
        assertEquals(a.vert.getRGB(), im.getRGB(35 + 20, yUe(20)));
        assertEquals(a.ecrCol.getRGB(), im.getRGB(35 + 210, yUe(210)));
        bouton(0);
        im = dessin();
        assertEquals(250, a.index);
        assertEquals(a.vert.getRGB(), im.getRGB(35 + 210, yUe(210)));
    }
}
