/*
 * Each test builds an OrbitMenu2 through host(), drives its animation one frame at a time on the
 * test thread, then checks its fields or the colours of pixels in its off-screen image. The tests
 * change process-wide state: System.out, the default time zone, the user.dir property and the
 * default uncaught-exception handler. They also open one window per hosted applet, and close()
 * puts all of it back after every test. The helpers span() and mouse() stand in for looking at the
 * screen and for user input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Hosts the real applet through stubs/AppletHost, steps its animation by calling paintApplet on
 * its off-screen graphics, and reads its fields and pixels. Needs a display (Xvfb).
 */
public class OrbitMenu2Test {

    /**
     * Each link is a name, a target and an optional URL, separated by backslashes; News has no
     * URL, so pressing on it shows nothing.
     */
    static final String[] LINKS = { "link0=Home\\_self\\http://localhost/",
            "link1=News\\_blank", "link2=Mail\\_top\\http://localhost/mail.html" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every applet built by host() is kept here, so close() can dispose its window even when a
     * test fails.
     */
    List<AppletHost> hosts = new ArrayList<AppletHost>();
    /**
     * Saved before a test changes them, so close() can restore them.
     */
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    TimeZone zone = TimeZone.getDefault();
    String userDir = System.getProperty( "user.dir" );

    @After
    public void close() {
        System.setOut( out );
        TimeZone.setDefault( zone );
        System.setProperty( "user.dir", userDir );
        // Passing null removes the handler that startRunsTheRepaintThreadAndStopEndsIt installs.
        Thread.setDefaultUncaughtExceptionHandler( null );
        for ( AppletHost host : hosts ) {
            host.frame.dispose();
        }
    }

    /**
     * The AppletHost constructor sets the stub before init runs, so init can read the parameters;
     * the window is 300 by 40 unless width or height is passed.
     */
    OrbitMenu2 host( String... args ) {
        OrbitMenu2 applet = new OrbitMenu2();
        hosts.add( new AppletHost( applet, args ) );
        applet.init();
        return applet;
    }

    /**
     * Painting directly, with no repaint thread, makes frame counts exact, so a test can predict
     * positions from the number of calls.
     */
    static void frames( OrbitMenu2 applet, int count ) {
        for ( int i = 0; i < count; i++ ) {
            applet.paintApplet( applet.offScrGraphics );
        }
    }

    /**
     * Stops at the first frame where xCoord is at or below xStartPt1.
     */
    static void slideIn( OrbitMenu2 applet ) {
        while ( applet.xCoord > applet.xStartPt1 ) {
            frames( applet, 1 );
        }
    }

    /** The columns of the first and last pixel of the colour in rows y0 to y1. */
    static int[] span( OrbitMenu2 applet, Color color, int y0, int y1 ) {
        BufferedImage image = ( BufferedImage ) applet.offScrImage;
        // Both entries stay -1 when the colour is not found.
        int[] span = { -1, -1 };
        // Columns form the outer loop, so the first match fixes the leftmost column and each later
        // match moves the rightmost column.
        for ( int x = 0; x < image.getWidth(); x++ ) {
            for ( int y = y0; y < y1; y++ ) {
                if ( image.getRGB( x, y ) == color.getRGB() ) {
                    span[ 0 ] = ( span[ 0 ] < 0 ) ? x : span[ 0 ];
                    span[ 1 ] = x;
                }
            }
        }
        return span;
    }

    /**
     * The press lands at (10,10) with button 1. dispatchEvent runs the applet's listeners before
     * it returns, so their output can be checked right away.
     */
    void mouse( OrbitMenu2 applet, int id ) {
        applet.dispatchEvent( new MouseEvent( applet, id, System.currentTimeMillis(), 0, 10, 10, 1,
                false, MouseEvent.BUTTON1 ) );
    }

    @Test
    public void linksScrollInTurnAndWrapAround() {
        // The name starts at x 300 and moves 2 pixels a frame: 300 - 149*2 = 2, and one more frame
        // reaches 0. It then waits 3 frames and scrolls up for VERTSTEPS frames. The next frame
        // loads the next link, and after Mail the list wraps back to Home.
        OrbitMenu2 applet = host( LINKS[ 0 ], LINKS[ 1 ], LINKS[ 2 ], "centered=no", "scrollPause=3" );
        for ( String name : new String[] { "Home", "News", "Mail", "Home" } ) {
            assertEquals( name, applet.theLink );
            assertEquals( 300, applet.xCoord );
            frames( applet, 149 );
            assertEquals( 2, applet.xCoord );
            frames( applet, 1 );
            assertEquals( 0, applet.xCoord );
            frames( applet, 3 );
            assertEquals( 0, applet.pauseCtr );
            assertEquals( OrbitMenu2.VERTSTEPS, applet.yCtr );
            frames( applet, OrbitMenu2.VERTSTEPS );
            // After the upward scroll, no white text remains in rows 0 to 19.
            assertEquals( -1, span( applet, Color.white, 0, 20 )[ 0 ] );
            assertEquals( name, applet.theLink );
            frames( applet, 1 );
        }
    }

    /** Draws the clock with the local time set to hour:minute:second and checks its text. */
    void assertClock( int hour, int minute, int second, String expected ) {
        // The target time is set on today's UTC date, and its distance from now becomes the zone
        // offset. For example, at 10:00 UTC a target of 13:05:07 gives an offset of about
        // +3:05:07. The offset is negative when the target is earlier than now.
        Calendar utc = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
        long now = utc.getTimeInMillis();
        utc.set( Calendar.HOUR_OF_DAY, hour );
        utc.set( Calendar.MINUTE, minute );
        utc.set( Calendar.SECOND, second );
        // Local time starts 100 ms into the target second, so the few milliseconds spent building
        // the applet do not carry the clock into the next second.
        utc.set( Calendar.MILLISECOND, 100 );
        TimeZone.setDefault( new SimpleTimeZone( ( int ) ( utc.getTimeInMillis() - now ), "T" ) );
        // The applet is built after the zone changes, so it reads the time in that zone.
        OrbitMenu2 applet = host( LINKS[ 0 ], "centered=no" );
        frames( applet, 1 );

        BufferedImage drawn = ( BufferedImage ) applet.offScrImage;
        // A TYPE_INT_RGB image starts all black. Drawing the expected text in yellow at (1,35)
        // gives the exact lower half that the clock must produce.
        BufferedImage wanted = new BufferedImage( 300, 40, BufferedImage.TYPE_INT_RGB );
        Graphics g = wanted.getGraphics();
        g.setFont( applet.offScrGraphics.getFont() );
        g.setColor( Color.yellow );
        g.drawString( expected, 1, 35 );
        for ( int y = 20; y < 40; y++ ) {
            for ( int x = 0; x < 300; x++ ) {
                assertEquals( expected + " at " + x + "," + y, wanted.getRGB( x, y ), drawn.getRGB( x, y ) );
            }
        }
    }

    @Test
    public void clockShowsTheTimeInTheLowerHalf() {
        // Hour 13 is shown as 1 PM.
        assertClock( 13, 5, 7, "1:05:07 PM" );
    }

    @Test
    public void clockCountsTwelveHoursWithAmAndPm() {
        assertClock( 9, 30, 45, "9:30:45 AM" );
        // Noon is shown as 12, not 0.
        assertClock( 12, 0, 0, "12:00:00 PM" );
    }

    @Test
    public void withoutClockTheMessageUsesTheWholeHeight() {
        OrbitMenu2 applet = host( LINKS[ 0 ], "clock=no" );
        // Without the clock, the baseline moves down to 30, into the lower half.
        assertEquals( 30, applet.yCoord1 );
        frames( applet, 61 );
        // No pixel is yellow, so no clock is drawn.
        assertEquals( -1, span( applet, Color.yellow, 0, 40 )[ 0 ] );
        int[] lower = span( applet, Color.white, 20, 40 );
        // Only the name is drawn there, no trail of earlier frames.
        assertTrue( lower[ 0 ] > applet.xCoord );
        // The white pixels end within the width of the name plus 2 pixels, starting at xCoord.
        assertTrue( lower[ 1 ] <= applet.xCoord + 2 + applet.fontMetrics.stringWidth( "Home" ) );
    }

    @Test
    public void centeredStartsTheNameAtTheMiddle() {
        OrbitMenu2 applet = host( LINKS[ 0 ] );
        slideIn( applet );
        int[] span = span( applet, Color.white, 0, 20 );
        // The text's midpoint must be within 3 pixels of column 150, the middle of a 300-wide
        // applet.
        assertTrue( Math.abs( ( span[ 0 ] + span[ 1 ] ) / 2 - 150 ) <= 3 );

        applet = host( LINKS[ 0 ], "centered=no" );
        assertEquals( 1, applet.xStartPt1 );
        slideIn( applet );
        span = span( applet, Color.white, 0, 20 );
        assertTrue( span[ 0 ] >= 2 && span[ 0 ] <= 5 );
    }

    @Test
    public void hoverSwapsToTheHighlightColours() {
        OrbitMenu2 applet = host( LINKS[ 0 ] );
        // While hovered, the background at (0,0) turns white and the text is drawn in black.
        mouse( applet, MouseEvent.MOUSE_ENTERED );
        frames( applet, 20 );
        BufferedImage image = ( BufferedImage ) applet.offScrImage;
        assertEquals( Color.white.getRGB(), image.getRGB( 0, 0 ) );
        assertTrue( span( applet, Color.black, 0, 20 )[ 0 ] > 0 );

        mouse( applet, MouseEvent.MOUSE_EXITED );
        // One frame after the pointer leaves, the same image shows the usual colours again.
        frames( applet, 1 );
        assertEquals( Color.black.getRGB(), image.getRGB( 0, 0 ) );
        assertTrue( span( applet, Color.white, 0, 20 )[ 0 ] > 0 );
    }

    @Test
    public void clickShowsTheCurrentLinkInItsTarget() {
        OrbitMenu2 applet = host( LINKS );
        // Without a sound parameter, no clip is loaded.
        assertNull( applet.sound );
        System.setOut( new PrintStream( printed, true ) );
        mouse( applet, MouseEvent.MOUSE_PRESSED );
        assertEquals( "showDocument http://localhost/ _self", printed.toString().trim() );

        printed.reset();
        // initVars moves to the next link: News, which has no URL, then Mail.
        applet.initVars();
        mouse( applet, MouseEvent.MOUSE_PRESSED );
        assertEquals( "", printed.toString() );

        applet.initVars();
        mouse( applet, MouseEvent.MOUSE_PRESSED );
        assertEquals( "showDocument http://localhost/mail.html _top", printed.toString().trim() );
    }

    @Test
    public void soundLoadsFromTheCodeBase() throws Exception {
        // 800 zero bytes make 0.1 s of silent 8 kHz, 8-bit mono audio.
        byte[] samples = new byte[ 800 ];
        AudioFormat format = new AudioFormat( 8000, 8, 1, true, false );
        AudioSystem.write( new AudioInputStream( new ByteArrayInputStream( samples ), format, 800 ),
                AudioFileFormat.Type.WAVE, new File( tmp.getRoot(), "click.wav" ) );
        // AppletHost uses user.dir as the code base, so sound=click.wav resolves to this file.
        System.setProperty( "user.dir", tmp.getRoot().getPath() );
        System.setOut( new PrintStream( printed, true ) );
        OrbitMenu2 applet = host( LINKS[ 0 ], "sound=click.wav" );
        assertNotNull( applet.sound );
        // Having a sound loaded does not stop the click from showing the link.
        mouse( applet, MouseEvent.MOUSE_PRESSED );
        assertEquals( "showDocument http://localhost/ _self", printed.toString().trim() );
    }

    @Test
    public void parametersReplaceTheDefaults() {
        OrbitMenu2 applet = host( LINKS[ 0 ] );
        // These are the defaults when no parameter is given.
        assertEquals( 20, applet.refreshRate );
        assertEquals( 50, applet.scrollPause );
        applet = host( LINKS[ 0 ], "refreshRate=5", "scrollPause=7", "bgColor=#102030", "clockTxtColor=#fff" );
        assertEquals( 5, applet.refreshRate );
        assertEquals( 7, applet.scrollPause );
        // The value #fff gives lightGray.
        assertEquals( Color.lightGray, applet.clockTxtColor );
        frames( applet, 1 );
        // The mask drops the alpha byte, leaving only the RGB value.
        assertEquals( 0x102030, ( ( BufferedImage ) applet.offScrImage ).getRGB( 0, 0 ) & 0xffffff );
        assertTrue( span( applet, Color.lightGray, 20, 40 )[ 0 ] > 0 );

        // Style names ignore case, and an unknown name such as heavy gives bold.
        String[] names = { "PLAIN", "bold", "ITALIC", "heavy" };
        int[] styles = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD };
        for ( int i = 0; i < names.length; i++ ) {
            applet = host( LINKS[ 0 ], "fontStyle=" + names[ i ] );
            assertEquals( names[ i ], styles[ i ], applet.offScrGraphics.getFont().getStyle() );
        }
    }

    @Test
    public void startRunsTheRepaintThreadAndStopEndsIt() throws Exception {
        final List<Throwable> thrown = new ArrayList<Throwable>();
        // Records any exception that ends a thread, including the repaint thread.
        Thread.setDefaultUncaughtExceptionHandler( ( t, e ) -> thrown.add( e ) );
        OrbitMenu2 applet = host( LINKS[ 0 ], "refreshRate=5" );
        applet.start();
        Thread thread = applet.mainThread;
        // At refreshRate 5, half a second is long enough for several frames to move the name left.
        Thread.sleep( 500 );
        assertTrue( thread.isAlive() );
        assertTrue( applet.xCoord < 300 );
        applet.stop();
        // stop clears mainThread, and the old thread's loop is expected to end by itself.
        assertNull( applet.mainThread );
        // Coming back to the page starts a new thread, and the old one still ends.
        applet.start();
        Thread again = applet.mainThread;
        // Waits up to 2 seconds for the first thread to finish.
        thread.join( 2000 );
        assertFalse( thread.isAlive() );
        assertTrue( again.isAlive() );
        applet.stop();
        again.join( 2000 );
        assertFalse( again.isAlive() );
        // Each ended its loop, rather than being killed by Thread.stop, which current JDKs refuse.
        assertEquals( "[]", thrown.toString() );
    }
}
