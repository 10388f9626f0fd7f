// Tient lieu de la visionneuse d'applets (appletviewer), qu'aucun hôte ne fournit sous Java 17 :
// elle fait la part de l'hôte pour comp2ni, et rien de plus.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class Visionneuse implements AppletStub, AppletContext
{
    URL base;

    public static void main (String[] args) throws Exception {
        // invokeAndWait makes main return only after init() and start() have run, so the test can
        // take the frame and the applet as soon as main returns.
        EventQueue.invokeAndWait(() -> lancer(new comp2ni()));
    }

    static void lancer (final Applet applet) {
        Visionneuse v = new Visionneuse();
        // Resolving "." against the class file gives the directory holding comp2ni.class. It
        // serves as both document base and code base.
        try { v.base = new URL(comp2ni.class.getResource("comp2ni.class"), "."); }
        catch (MalformedURLException e) { throw new IllegalStateException(e); }
        Frame cadre = new Frame("comp2ni");
        // La taille que lui donnait sa page : init() la lit par getSize().
        applet.setPreferredSize(new Dimension(600, 400));
        cadre.add(applet);
        cadre.pack();
        // Visible avant init(), où createImage rend null tant que l'applet n'est pas affichable.
        cadre.setVisible(true);
        // The stub is set before init() so that the applet's base and parameter lookups reach this
        // object during init().
        applet.setStub(v);
        applet.init();
        applet.start();
        // Lays out the components init() added to the applet, such as the two buttons.
        cadre.validate();
        cadre.addWindowListener(new WindowAdapter() {
            public void windowClosing (WindowEvent e) {
                applet.stop();
                applet.destroy();
                // Le cadre n'est pas libéré : sans cela, l'AWT garderait le programme en vie.
                System.exit(0);
            }
        });
    }

    public boolean isActive () { return true; }
    public URL getDocumentBase () { return base; }
    public URL getCodeBase () { return base; }
    /**
     * No page is read, so every parameter comes back absent.
     */
    public String getParameter (String name) { return null; }
    public AppletContext getAppletContext () { return this; }
    /**
     * Resize requests are ignored: the applet keeps the size the frame gave it.
     */
    public void appletResize (int width, int height) {}

    public Image getImage (URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public AudioClip getAudioClip (URL url) { return null; }
    public Applet getApplet (String name) { return null; }
    public Enumeration<Applet> getApplets () { return Collections.emptyEnumeration(); }
    public void showDocument (URL url) {}
    public void showDocument (URL url, String target) {}
    public void showStatus (String status) {}
    public void setStream (String key, InputStream stream) {}
    public InputStream getStream (String key) { return null; }
    public Iterator<String> getStreamKeys () { return Collections.emptyIterator(); }
}
