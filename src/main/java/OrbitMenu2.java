/*
 * Cycles through link names read from applet parameters: each slides in from the right edge of the
 * upper area, holds still, then drops out, while an optional 12-hour clock is drawn below. A
 * background thread calls repaint every refreshRate milliseconds. update builds the next frame in
 * an off-screen image through paintApplet and copies it to the screen. init must run first, since
 * it sets the geometry, colors, font and link lists and then calls initVars for the first link. A
 * click opens the URL of the link on show and may play a sound, and mouse entry and exit swap the
 * colors used by later frames.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/***********************************************************************
*                                                                      *
* Title:        OrbitMenu                                              *
*                                                                      *
* Description:  Multiple Choice Menu utilizing an "Orbit" scroller+    *
* Clock.                                                               *
*                                                                      *
***********************************************************************/

public class OrbitMenu2 extends Applet implements Runnable {

    /**
     * VERTSTEPS is the number of frames in the drop phase, and HORIZSTEPS is the number of pixels
     * the message moves left in each slide frame.
     */
    final static int VERTSTEPS = 24;
    final static int HORIZSTEPS = 2;
    volatile Thread mainThread;
    int numOfLinks;
    /**
     * Starting at -1 makes the first initVars select index 0.
     */
    int currentLink = - 1;
    int refreshRate;
    /**
     * Counts down the frames the message rests before dropping; initVars reloads it from
     * scrollPause.
     */
    int pauseCtr;
    int scrollPause;
    /**
     * xStartPt1 is the x where the slide stops and xStartPt2 is the clock's x; each stays 1 unless
     * centering recomputes it.
     */
    int xStartPt1 = 1;
    int xStartPt2 = 1;
    int yCtr;
    int xCoord;
    int yCoord1;
    int yCoord2;
    int yOffset;

    int width;
    int height;
    /**
     * halfHt is the bottom of the message area cleared on each frame, and the clock area is filled
     * from there down.
     */
    int halfHt;

    /**
     * These three vectors run in parallel, so one index gives a link's name, URL and target frame.
     */
    Vector names = new Vector();
    Vector urls = new Vector();
    Vector targetFrames = new Vector();

    Image offScrImage;
    Graphics offScrGraphics;
    FontMetrics fontMetrics;
    Color msgTxtColor;
    Color clockTxtColor;
    Color bgColor;
    Color hiLiteTxtColor;
    Color hiLiteBgColor;
    /**
     * tColor and bColor are the colors actually painted, switched between the normal and highlight
     * pairs by mouse entry and exit.
     */
    Color tColor;
    Color bColor;
    String theLink;
    String centered;
    String clock;
    AudioClip sound;

    /**
     * Clearing mainThread ends the run loop at its next check, and the interrupt cuts short the
     * sleep it is probably in.
     */
    public final void stop() {
        mainThread.interrupt();
        mainThread = null;
    }

    public boolean mouseEnter( Event e, int x, int y ) {
        tColor = hiLiteTxtColor;
        bColor = hiLiteBgColor;
        return super.mouseEnter( e, x, y );
    }

    public boolean mouseExit( Event e, int x, int y ) {
        tColor = msgTxtColor;
        bColor = bgColor;
        return super.mouseExit( e, x, y );
    }

    final void initVars() {
        pauseCtr = scrollPause;
        // Wraps around the list, so with 3 links index 2 goes back to 0; numOfLinks must be
        // positive here.
        currentLink = ( currentLink + 1 ) % numOfLinks;
        theLink = ( String ) names.elementAt( currentLink );

        if ( centered.equalsIgnoreCase( "yes" ) ) {
            // Centers the name, so a width of 200 and a text width of 80 stop the slide at x = 60.
            xStartPt1 = width / 2 - fontMetrics.stringWidth( theLink ) / 2;
        }

        // Resets the drop counter and puts the next name back at the right edge.
        yCtr = VERTSTEPS;
        xCoord = width;

    }

    public final void paint( Graphics g ) {
        g.drawImage( offScrImage, 0, 0, this );
    }

    /**
     * Overrides the default clear-then-paint, so the screen only ever receives complete off-screen
     * frames.
     */
    public final void update( Graphics g ) {
        if ( offScrImage != null ) {
            paintApplet( offScrGraphics );
            paint( g );
        }
    }

    /**
     * Each call advances the animation one step through the slide, pause, drop and next-link
     * phases in that order.
     */
    public final void paintApplet( Graphics g ) {

        Date curTime = new Date();
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        String time = null;

        if ( clock.equalsIgnoreCase( "yes" ) ) {

            hours = curTime.getHours();
            minutes = curTime.getMinutes();
            seconds = curTime.getSeconds();

            // Converts the 24-hour clock to 12-hour form, so 15:04:09 becomes "3:04:09 PM".
            if ( hours < 13 ) {
                time = "" + hours;
            } else if ( hours > 12 ) {
                time = "" + ( hours - 12 );
            } else {
                time = "" + hours;
            }

            time += ( minutes < 10 ) ? ":0" + minutes : ":" + minutes;
            time += ( seconds < 10 ) ? ":0" + seconds : ":" + seconds;
            // Tests the unconverted hour, so 12 through 23 read PM.
            time += ( hours > 11 ) ? " PM" : " AM";

            if ( centered.equalsIgnoreCase( "yes" ) ) {
                xStartPt2 = width / 2 - fontMetrics.stringWidth( time ) / 2;
            }

            g.setColor( bColor );
            g.fillRect( 0, halfHt, width, height );
            g.setColor( clockTxtColor );
            g.drawString( time, xStartPt2, yCoord2 );
        }

        // Slide phase: the message moves 2 pixels left per frame, so from x = 200 it reaches x = 1
        // in about 100 frames.
        if ( xCoord > xStartPt1 ) {
            g.setColor( bColor );
            g.fillRect( 0, 0, width, halfHt );
            g.setColor( tColor );
            g.drawString( theLink, xCoord, yCoord1 );
            xCoord -= HORIZSTEPS;
        } else if ( pauseCtr > 0 ) {
            pauseCtr--;
        } else if ( yCtr > 0 ) {
            g.setColor( bColor );
            g.fillRect( 0, 0, width, halfHt );
            g.setColor( tColor );
            // Drops the message vertically once it has paused. The y position scales yCoord1 by
            // yCtr/VERTSTEPS, so it moves from yCoord1 - yOffset toward -yOffset over 24 frames.
            // With a clock and height 40 that is 15*24/24 - 5 = 10, then 15*23/24 - 5 = 9, and so
            // on. yCtr is decremented after use.
            g.drawString( theLink, xCoord + 1, yCoord1 * yCtr-- / VERTSTEPS - yOffset );
        } else {
            // Once the drop finishes, this frame only loads the next link, which starts sliding on
            // the following call.
            initVars();
        }
        paint( g );
    }

    /**
     * Creates a thread only when none is running.
     */
    public final void start() {
        if ( mainThread == null ) {
            mainThread = new Thread( this );
            mainThread.start();
        }
    }

    public String getAppletInfo () {
        return "OrbitMenu Applet, Copyright 1997 by Example Author.";
    }

    public final boolean mouseDown( Event e, int x, int y ) {

        URL theURL = null;
        String theTarget = null;

        // currentLink is the entry on screen, so a click follows whatever is visible at that
        // moment.
        theTarget = ( String ) targetFrames.elementAt( currentLink );
        try {
            theURL = new URL( ( String ) urls.elementAt( currentLink ) );
        } catch( MalformedURLException ex ) {
        }
        // Clicking a link that has no URL or an unparsable URL opens nothing and plays no sound.
        if ( theURL != null ) {
            getAppletContext().showDocument( theURL, theTarget );
            if ( sound != null ) {
                sound.play();
            }
        }

        return super.mouseDown( e, x, y );
    }


    /**
     * Resolves the name against the code base; any failure is printed and yields null, which
     * mouseDown then skips.
     */
    private AudioClip getClip( String fileName ) {

        AudioClip clip = null;

        try {
            URL url = new URL( getCodeBase(), fileName );
            clip = getAudioClip( url );
        } catch( Exception e ) {
            System.out.println( e );
            clip = null;
        }
        return clip;
    }

    public final void run() {
        // Repaints every refreshRate milliseconds while this thread is mainThread; stop clears it.
        while ( mainThread == Thread.currentThread() ) {
            repaint();
            try {
                Thread.sleep( refreshRate );
            } catch( InterruptedException e ) {}
        }
    }

    public final void init() {

        String value;
        String fontName;
        int fontStyle;
        // The size is read once, so the off-screen image and all layout keep these values.
        width = size().width;
        height = size().height;
        halfHt = height / 2;

        value = getParameter( "bgColor" );
        bgColor = ( value == null ) ? Color.black : parseColorString( value );
        bColor = bgColor;
        setBackground( bgColor );
        value = getParameter( "hiLiteBgColor" );
        hiLiteBgColor = ( value == null ) ? Color.white : parseColorString( value );

        value = getParameter( "msgTxtColor" );
        msgTxtColor = ( value == null ) ? Color.white : parseColorString( value );
        tColor = msgTxtColor;

        value = getParameter( "clockTxtColor" );
        clockTxtColor = ( value == null ) ? Color.yellow : parseColorString( value );

        value = getParameter( "hiLiteTxtColor" );
        hiLiteTxtColor = ( value == null ) ? Color.black : parseColorString( value );

        value = getParameter( "refreshRate" );
        refreshRate = ( value == null ) ? 20 : Integer.parseInt( value );

        value = getParameter( "scrollPause" );
        scrollPause = ( value == null ) ? 50 : Integer.parseInt( value );

        value = getParameter( "sound" );
        sound = getClip( value );

        value = getParameter( "centered" );
        centered = ( value == null ) ? "yes" : value;

        value = getParameter( "clock" );
        clock = ( value == null ) ? "yes" : value;

        xCoord = width;

        if ( clock.equalsIgnoreCase( "yes" ) ) {
            // With a clock and height 40, the message baseline is at 15, the drop offset is 5 and
            // the clock baseline is at 35.
            yCoord1 = ( height * 3 / 8 );
            yOffset = ( height / 8 );
            yCoord2 = ( height * 7 / 8 );
        } else {
            yCoord1 = ( height * 3 / 4 );
            yOffset = ( height / 4 );
            yCoord2 = ( height * 7 / 4 );
            // The message then reaches into the lower half, so each frame clears all of it.
            halfHt = height;
        }

        value = getParameter( "fontName" );
        fontName = ( value == null ) ? "TimesRoman" : value;

        value = getParameter( "fontStyle" );
        if ( "PLAIN".equalsIgnoreCase( value ) ) {
            fontStyle = Font.PLAIN;
        } else if ( "BOLD".equalsIgnoreCase( value ) ) {
            fontStyle = Font.BOLD;
        } else if ( "ITALIC".equalsIgnoreCase( value ) ) {
            fontStyle = Font.ITALIC;
        } else {
            fontStyle = Font.BOLD;
        }
        // Now create the font.
        Font font = new Font( fontName, fontStyle, yCoord1 );

        offScrImage = createImage( width, height );
        offScrGraphics = offScrImage.getGraphics();
        offScrGraphics.setFont( font );

        // Reads link0, link1 and so on, stopping at the first missing number.
        while ( true ) {
            value = getParameter( "link" + numOfLinks );

            if ( value == null ) {
                break;
            } else {
                numOfLinks++;
            }

            StringTokenizer tokenizer = new StringTokenizer( value, "\\" );

            names.addElement( tokenizer.nextToken() );
            // A name alone has no URL either, so its empty target is never used.
            targetFrames.addElement( tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "" );
            try {
                // A missing URL token throws, and a null is stored instead so the three vectors
                // stay the same length.
                urls.addElement( tokenizer.nextToken() );
            } catch( Exception e ) {
                urls.addElement( null );
            }
        }
        if ( centered.equalsIgnoreCase( "yes" ) ) {
            // Metrics are fetched only when centering is on, and only the centering branches use
            // them.
            fontMetrics = offScrGraphics.getFontMetrics();
        }
        // Moves currentLink from -1 to 0 and sets up the first slide.
        initVars();
    }

    /**
     * Expects "#RRGGBB" with the first character skipped, so "#FF8000" gives 255, 128, 0; any
     * other length gives light gray.
     */
    private final Color parseColorString( String colorString ) {
        if ( colorString.length() == 7 ) {
            final int R = Integer.valueOf( colorString.substring( 1, 3 ), 16 );
            final int G = Integer.valueOf( colorString.substring( 3, 5 ), 16 );
            final int B = Integer.valueOf( colorString.substring( 5, 7 ), 16 );
            return  new Color( R, G, B );
        }
        return  Color.lightGray;
    }
}
