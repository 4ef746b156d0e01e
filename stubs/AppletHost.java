/*
 * A plain stand-in for the browser or applet viewer that loads the applet, since no served
 * applet host runs on JDK 17. It hands the applet its <param> values, its code base and an
 * AppletContext, and does the host's part and no more: a requested page is printed as
 * "showDocument <url> <target>" rather than opened.
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class AppletHost implements AppletStub, AppletContext {

    // The <param> values and the tag's width and height; names are case-insensitive as in HTML.
    Map<String, String> params = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );
    Frame frame;

    /**
     * Shows the applet in a window sized to the tag's width and height; each argument is
     * name=value.
     */
    public AppletHost( final Applet applet, String... args ) {
        for ( String arg : args ) {
            int eq = arg.indexOf( '=' );
            params.put( arg.substring( 0, eq ), arg.substring( eq + 1 ) );
        }
        int width = Integer.parseInt( params.getOrDefault( "width", "300" ) );
        int height = Integer.parseInt( params.getOrDefault( "height", "40" ) );

        frame = new Frame( applet.getAppletInfo() );
        frame.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                applet.stop();
                applet.destroy();
                System.exit( 0 );
            }
        } );
        applet.setPreferredSize( new Dimension( width, height ) );
        frame.add( applet );
        frame.pack();
        frame.setVisible( true );
        applet.setStub( this );
    }

    public static void main( String[] args ) {
        OrbitMenu2 applet = new OrbitMenu2();
        new AppletHost( applet, args );
        applet.init();
        applet.start();
    }

    public String getParameter( String name ) {
        return params.get( name );
    }

    public URL getCodeBase() {
        try {
            return new File( System.getProperty( "user.dir" ) ).toURI().toURL();
        } catch( MalformedURLException e ) {
            throw new IllegalStateException( e );
        }
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public boolean isActive() {
        return true;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize( int width, int height ) {}

    public AudioClip getAudioClip( URL url ) {
        return Applet.newAudioClip( url );
    }

    public void showDocument( URL url, String target ) {
        System.out.println( "showDocument " + url + " " + target );
    }

    public void showDocument( URL url ) {}

    /**
     * This gives null, while a browser's context returns an Image for the URL.
     */
    public Image getImage( URL url ) {
        return null;
    }

    public Applet getApplet( String name ) {
        return null;
    }

    /**
     * This gives null, while a browser's context returns an enumeration of the document's applets.
     */
    public Enumeration<Applet> getApplets() {
        return null;
    }

    public void showStatus( String status ) {}

    public void setStream( String key, InputStream stream ) {}

    public InputStream getStream( String key ) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
