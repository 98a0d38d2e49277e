/*
 * Draws a horizontal strip of colour swatches from a colour scale, highlights the swatch under the
 * mouse and gives each swatch a tooltip taken from its metric. Colour scheme and gradation are
 * chosen from radio items in a popup menu, and through one shared menu agent also in a menu that
 * JPMenu builds. Both sets of items act on the scale of the browser in the top window, as found by
 * findActiveScale. A choice is pushed into static state on JPColorScale, saved and loaded by name
 * through writeIni and readIni, and shown again in both menus by updateMenu.
 */
package com.klg.dratafen.profheap;

import com.klg.dratafen.JPColorScale;
import com.klg.dratafen.JPColorScaleListener;
import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPMenu;
import com.klg.dratafen.components.JPMenuItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

public class JPColorScaleComponent extends JComponent
                                   implements MouseListener, MouseMotionListener,
                                              JPColorScaleListener
{
    /**
     * Set by the MenuAgent constructor; updateMenu forwards to it when present.
     */
    static MenuAgent agentSingleton = null;

  /** Call this method to register this class as a menu creation agent.
   */
    protected static void registerMenuAgent()
    {
        // Creates the agent at most once; the constructor itself stores the instance and registers
        // it with JPMenu.
        if( agentSingleton==null ) new MenuAgent();
    }

    /**
     * Builds the scheme and gradation submenu for menus that JPMenu creates under the
     * colorScaleOption key, and keeps its radio items in step with the active scale.
     */
    static class MenuAgent implements JPMenu.MenuCreationAgent
    {
        private final String COLOR_SCALE_MENU = "colorScaleOption";
        /**
         * Last submenu built by createMenu; updateMenu touches only this one.
         */
        protected JMenu subMenu = null;

        public MenuAgent()
        {
            JPMenu.registerMenuCreationAgent( COLOR_SCALE_MENU, this );
            agentSingleton = this;
        }

        /**
         * Lists every registered colour scheme, then a separator, then every gradation, each group
         * in its own ButtonGroup so one of each stays selected; items are named after their scheme
         * or gradation, which is how the listeners and updateMenu match them.
         */
        public void createMenu( JMenu menu, String name )
        {
            JPResourceManager rm = JPResourceManager.getInstance();
            subMenu = new JMenu( name );
            String txt = rm.getLabel( name );
            txt = JPUtil.removeMnemonic( txt, subMenu );
            subMenu.setText( txt );
            subMenu.setFont( UIManager.getFont("MenuItem") );

            ButtonGroup schemeGroup = new ButtonGroup();
            SchemeListener schemeListener = new SchemeListener();

            Iterator it = JPColorScheme.colorSchemeIterator();
            while( it.hasNext() )
            {
				JPColorScheme cscheme = (JPColorScheme)it.next();
                String schemeName = cscheme.getName();
                String lab = rm.getLabel( schemeName );
                ImageIcon ic = rm.getIcon( schemeName );
                JRadioButtonMenuItem mitem = new JRadioButtonMenuItem( lab, ic );
                mitem.setName( schemeName );
                mitem.setFont( UIManager.getFont("MenuItem") );
                mitem.addItemListener( schemeListener );
                schemeGroup.add( mitem );
                subMenu.add( mitem );
            }

            subMenu.addSeparator();

            ButtonGroup gradationGroup = new ButtonGroup();
            GradationListener gradationListener = new GradationListener();
            String gradationNames[] = JPColorScale.Gradation.getNameList();
            for( int i = 0; i < gradationNames.length; i++ )
            {
                ImageIcon ic = rm.getIcon( gradationNames[i] );
                String s = rm.getLabel( gradationNames[i] );
                final JRadioButtonMenuItem mitem = new JRadioButtonMenuItem( s, ic );
                mitem.setName( gradationNames[i] );
                mitem.setFont( UIManager.getFont("MenuItem") );
                gradationGroup.add( mitem );
                mitem.addItemListener( gradationListener );
                subMenu.add( mitem );
            }

            menu.add( subMenu );

            // Marks the active scale's current scheme and gradation, if it has both.
            JPColorScaleComponent currentScale = findActiveScale();
            if( currentScale != null ) currentScale.updateMenu();

            // The package-colour item goes into the parent menu after the submenu, not inside it.
            menu.add( new JPMenuItem("assignPackageColoursMenuItem") );
        }

        /**
         * Menu bars get no colour-scale menu.
         */
        public void createMenu( JMenuBar menubar, String name ) {}

        /**
         * Selects the items whose names equal the scale's scheme or gradation name, and the
         * ButtonGroups clear the previous selections; returns early while the scale has no
         * gradation.
         */
        protected void updateMenu( JPColorScaleComponent currentScale )
        {
            if( currentScale==null || subMenu==null
                || currentScale.colorScheme==null || currentScale.gradation==null ) return;

            for( int i = 0; i < subMenu.getItemCount(); i++ )
            {
                JMenuItem mi = subMenu.getItem(i);
                if( mi instanceof JRadioButtonMenuItem &&
                    ( mi.getName().equals(currentScale.colorScheme.getName()) ||
                      mi.getName().equals(currentScale.gradation.getName()) ) )
                {
                    mi.setSelected( true );
                }
            }
        }
    } //...end MenuAgent class

    /**
     * Number of swatches, set by setColorMetric; 10 when there is no metric.
     */
    private int ncolors;
    private JPColorScale colorProviderScale;
    /**
     * Screen rectangle of each swatch by colour index, filled in by paintComponent; entries stay
     * null until the first paint, and hit testing and highlight repaints skip them.
     */
    private Rectangle rects[];
    /**
     * Colour index under the mouse, or -1 for none.
     */
    private int hilite = -1;
    private Color hiliteColor;
    private BaseMetric colorMetric;
    private BaseBrowser browser;
    private JPopupMenu menu;

    private static final String COLOR_SCHEME = "colorScheme";
    private static final String COLOR_GRADATION = "colorGradation";
    private JPColorScheme colorScheme = JPColorScheme.getColorScheme(null);
    /**
     * No gradation at first, so menu syncing does nothing until readIni or a menu choice sets one.
     */
    private JPColorScale.Gradation gradation = null;

    public JPColorScaleComponent( BaseBrowser browser )
    {
        this( browser, null );
    }
     
    public JPColorScaleComponent( BaseBrowser browser, BaseMetric met )
    {
        this.browser = browser;
        setName( "colorscale" );
        addMouseListener( this );
        addMouseMotionListener( this );
        setColorMetric( met );
        createPopupMenu();
        // Separate from this component's own mouse listener, which only handles highlighting.
        addMouseListener( new PopupListener() );
    }

    /**
     * Same layout as MenuAgent.createMenu, but it preselects the current scheme and gradation and
     * ends with the browser's hide-colour-scale action instead of the package-colour item.
     */
    protected void createPopupMenu()
    {
        menu = new JPopupMenu();

        ButtonGroup schemeGroup = new ButtonGroup();
        SchemeListener schemeListener = new SchemeListener();
        GradationListener gradationListener = new GradationListener();

        Iterator it = JPColorScheme.colorSchemeIterator();
        while( it.hasNext() )
        {
			JPColorScheme cscheme = (JPColorScheme)it.next();
            String schemeName = cscheme.getName();
			JPResourceManager rm = JPResourceManager.getInstance();
            String lab = rm.getLabel( schemeName );
            ImageIcon ic = rm.getIcon( schemeName );
            JRadioButtonMenuItem mitem = new JRadioButtonMenuItem( lab, ic );
            mitem.setName( schemeName );
            Font f = UIManager.getFont("MenuItem");
            mitem.setFont( f );
            mitem.addItemListener( schemeListener );
            if( cscheme == colorScheme )
                mitem.setSelected( true );
            schemeGroup.add( mitem );
            menu.add( mitem );
        }

        menu.addSeparator();

        ButtonGroup gradationGroup = new ButtonGroup();
        String gradationNames[] = JPColorScale.Gradation.getNameList();
        for( int i = 0; i < gradationNames.length; i++ )
        {
            ImageIcon ic = JPResourceManager.getInstance().getIcon( gradationNames[i] );
            String s = JPResourceManager.getInstance().getLabel( gradationNames[i] );
            final JRadioButtonMenuItem mitem = new JRadioButtonMenuItem( s, ic );
            mitem.setName( gradationNames[i] );
            Font f = UIManager.getFont("MenuItem");
            mitem.setFont( f );
            if( gradation != null && gradation.getName().equals(gradationNames[i]) )
                mitem.setSelected( true );
            gradationGroup.add( mitem );
            mitem.addItemListener( gradationListener );
            menu.add( mitem );
        }

        menu.addSeparator();

        JPMenuItem mitem = new JPMenuItem( browser.getHideColorScaleActionName() );
        menu.add( mitem );
    }

    /**
     * Walks only the popup's direct children, which hold every radio item because they are added
     * straight to it.
     */
    protected void updatePopupMenu()
    {
        if( colorScheme==null || gradation==null ) return;
        Component items[] = menu.getComponents();
            
        for( int i = 0; i < items.length; i++ )
        {
            if( items[i] instanceof JRadioButtonMenuItem )
            {
                JRadioButtonMenuItem item = (JRadioButtonMenuItem)items[i];
               if( item.getName().equals(colorScheme.getName()) ||
                    item.getName().equals(gradation.getName()) )
                {
                    item.setSelected( true );
                }
            }
        }
    }

    /**
     * Syncs this component's popup and the shared agent's submenu to the current choice.
     */
    public void updateMenu()
    {
        updatePopupMenu();
        if( agentSingleton != null ) agentSingleton.updateMenu( this );
    }

    /**
     * Static, so it changes findActiveScale's scale, not necessarily the component whose menu was
     * used; deselection events are ignored.
     */
    static class SchemeListener implements ItemListener
    {
        public void itemStateChanged( ItemEvent e )
        {
            Component mi = (Component)e.getItem();
            String schemeName = mi.getName();
            
            JPColorScaleComponent currentScale = findActiveScale();
            if( currentScale == null ) return;

            int chg = e.getStateChange();
            if( chg == ItemEvent.SELECTED )
            {
                // The name check stops the selection made by updateMenu from applying the same
                // scheme again.
                if( currentScale.colorScheme == null
                     || !currentScale.colorScheme.getName().equals(schemeName) )
                {
                    currentScale.setColorScheme( JPColorScheme.getColorScheme(schemeName) );
                    currentScale.updateMenu();
                }
            }
        }
    }

    static class GradationListener implements ItemListener
    {
        public void itemStateChanged( ItemEvent e )
        {
            Component mi = (Component)e.getItem();
            String gradationName = mi.getName();
            JPColorScaleComponent currentScale = findActiveScale();
            if( currentScale == null ) return;

            int chg = e.getStateChange();
            if( chg == ItemEvent.SELECTED )
            {
                // Same guard as in SchemeListener, keyed on the gradation name.
                if( currentScale.gradation == null
                     || !currentScale.gradation.getName().equals(gradationName) )
                {
                    JPColorScale.Gradation gr = JPColorScale.Gradation.getGradation( gradationName );
                    currentScale.setGradation( gr );
                    currentScale.updateMenu();
                }
            }
        }
    }

    /**
     * Swatch count and colour source come from the metric, or from a new default JPColorScale with
     * 10 colours; rects is reallocated to match, so hit testing finds nothing until the next
     * paint.
     */
    protected void setColorMetric( BaseMetric metric )
    {
        if( metric == null )
        {
            ncolors = 10;
            colorProviderScale = new JPColorScale();
        }
        else {
            ncolors = metric.getNumColors();
            colorProviderScale = metric.getColorScale();
        }

        colorMetric = metric;
        rects = new Rectangle[ncolors];
        colorScaleChanged();
     }

    /**
     * Also takes the scheme's highlight colour and passes its min and max background colours to a
     * static JPColorScale call, not to this component's colorProviderScale.
     */
    public void setColorScheme( JPColorScheme scheme )
    {
        colorScheme = scheme;
        setHiliteColor( scheme.getColor( JPColorScheme.COLOR_HIGHLIGHT ) );
        JPColorScale.setColorScale( scheme.getColor( JPColorScheme.COLOR_MIN_BACKGROUND ),
                                                     scheme.getColor( JPColorScheme.COLOR_MAX_BACKGROUND ) );
    }

    public JPColorScheme getColorScheme()
    {
        return colorScheme;
    }

    /**
     * Also hands the gradation to JPColorScale statically.
     */
    public void setGradation( JPColorScale.Gradation gradation )
    {
        this.gradation = gradation;
        JPColorScale.setGradation( gradation );
    }

    protected void setHiliteColor( Color c )
    {
        hiliteColor = c;
    }

    protected Color getHiliteColor()
    {
        return hiliteColor;
    }

    protected Rectangle getDrawingArea()
    {
        Rectangle r = new Rectangle();
        getDrawingArea( r );
        return r;
    }

    /**
     * Fills rect with the area inside the insets, with width and height clamped at 0; MARGIN is 0,
     * so the insets alone decide it.
     */
    protected void getDrawingArea( Rectangle rect )
    {
        final int MARGIN = 0;
        Insets ins = getInsets();
        Dimension d = getSize();
        rect.setBounds
            ( MARGIN + ins.left, MARGIN + ins.top,
              Math.max(0, d.width - (2 * MARGIN + ins.left + ins.right)),
              Math.max(0, d.height - (2 * MARGIN + ins.top + ins.bottom)) );
    }

    /**
     * Swatches run left to right from the highest colour index down, each incr = width/ncolors
     * wide less a border b on each side: width 200 with 10 colours gives incr 20 and b 2, so index
     * 9 covers x 2..17 and index 0 covers x 182..197; a width under 40 gives b 0, under 100 gives
     * b 1.
     */
    protected void paintComponent( Graphics g )
    {
        Rectangle r = getDrawingArea();

        double x = 0.0;
        double incr = ((double)r.width) / ((double)ncolors);
        for( int i=0, cnum = ncolors-1; i < ncolors; i++, cnum-- )
        {
            g.setColor( colorProviderScale.getColorByIndex( cnum ) );
            int b = 2;
            if( r.width < 40 )
                b = 0;
            else if( r.width < 100 )
                b = 1;

            // x is truncated for each swatch but accumulated as a double, so rounding does not
            // drift across the strip.
            rects[cnum] = new Rectangle( (int)x + b, r.y + b,(int)(incr-2*b),r.height-2*b);
            g.fillRect( rects[cnum].x, rects[cnum].y, rects[cnum].width, rects[cnum].height );
            x += incr;
        }

        // Second pass over the fills: the highlighted index gets a frame, and every other index
        // except ncolors-1 gets a light-gray vertical line at its left edge.
        for( int i=0; i < ncolors; i++ )
        {
            if( i == hilite )
            {
                g.setColor( getHiliteColor() );

                // Three nested outlines, each shifted one pixel and two pixels smaller, form a
                // 3-pixel frame; the translate after the loop undoes the three shifts so later
                // drawing is not offset.
                int j=0;
                for(; j < 3; j++)
                {
                    g.drawRect( rects[i].x, rects[i].y,
                                rects[i].width-2*j-1, rects[i].height-2*j-1 );
                    g.translate( 1, 1 );
                }
                g.translate( -j, -j );
            }
            else if( i != (ncolors-1) )  // draw vertical line except for right most
            {
                g.setColor( Color.lightGray );
                g.drawRect( rects[i].x, rects[i].y, 0, rects[i].height );
            }
        }
    }

    /**
     * Repaints only the old and new swatch areas; an index outside 0..ncolors-1, or a swatch not
     * yet painted, only updates the field.
     */
    public void setHilite( int n )
    {
        if( n != hilite )
        {
            if( hilite >= 0 && hilite < ncolors &&  rects[hilite]!=null )
                repaint( rects[hilite] );     // repaint old hilited rect.

            hilite = n;

            if( hilite >= 0 && hilite < ncolors &&  rects[hilite]!=null )
                repaint( rects[hilite] );     // repaint the newly hilited rect.
        }
    }

    public void clearHilite()
    {
        setHilite( -1 );
    }

    /**
     * Stores the scheme and gradation names under root, in the two keys readIni reads.
     */
    public void writeIni( String root )
    {
        JPIniFileManager.getInstance().setIniValue( root, COLOR_SCHEME, colorScheme.getName() );
        JPIniFileManager.getInstance().setIniValue( root, COLOR_GRADATION, gradation.getName() );
    }

    public void readIni( String root )
    {
        JPIniFileManager mgr = JPIniFileManager.getInstance();
        // A missing entry gives null, the same argument the field initializer passes to
        // getColorScheme.
        String schemeName = mgr.getIniString( root, COLOR_SCHEME, null );
        setColorScheme( JPColorScheme.getColorScheme( schemeName ) );
        String n = JPIniFileManager.getInstance().getIniString( root, COLOR_GRADATION, null );
        JPColorScale.Gradation g = JPColorScale.Gradation.getGradation( n );
        setGradation( g );
        // Syncs both menus to the loaded choice.
        updateMenu();
    }

    public void mouseClicked( MouseEvent evt ) { }
    public void mousePressed( MouseEvent evt ) { }
    public void mouseReleased( MouseEvent evt ) { }
    public void mouseDragged( MouseEvent evt ) { }

    /**
     * Tests only x against each painted swatch's range, left edge included and right edge
     * excluded; the 2b-wide gaps between swatches return -1.
     */
    private int findRect( int x )
    {
        if( rects==null ) return -1;
        for( int i=0; i < ncolors; i++ )
        {
            if( rects[i]==null ) continue;
            if( x >= rects[i].x && x < rects[i].x + rects[i].width )
                return( i );
        }
        return( -1 );
    }

    /**
     * Null when the pointer is over no swatch or there is no metric, so no tooltip appears;
     * otherwise the metric's text for that colour index, wrapped as HTML.
     */
    public String getToolTipText( MouseEvent evt )
    {
        int n = findRect( evt.getX() );
        String txt = null;
        if( n >= 0 && n < ncolors && colorMetric != null )
        {
            txt = colorMetric.getIndexTip( n );
            txt = JPUtil.getHtmlTooltip( txt );
        }
        return txt;
    }

    public void mouseEntered( MouseEvent evt )
    {
        setHilite( findRect(evt.getX()) );
    }

    /**
     * Each move repeats the hit test so the highlight follows the pointer.
     */
    public void mouseMoved( MouseEvent evt )
    {
        mouseEntered( evt );
    }

    public void mouseExited( MouseEvent evt )
    {
        clearHilite();
    }

    // Implementation of the JPColorScaleListener interface
    //   This method is called when the colorscale changes
    //   and the component must be repainted
    public void colorScaleChanged()
    {
        // Repaints the whole strip; setColorMetric calls it too.
        repaint();
    }

    // Color scale of the browser in the top window, or null
    static JPColorScaleComponent findActiveScale()
    {
        // Stays null when the top window has no BaseBrowser, and the listeners then do nothing.
        JPColorScaleComponent currentScale = null;
        BaseBrowser browser = (BaseBrowser)JPUtil.getTopWindowChild( BaseBrowser.class );
        if( browser != null ) currentScale = browser.colorScaleComponent;
        return currentScale;
    }

    class PopupListener extends MouseAdapter
    {
        public void mousePressed( MouseEvent e )
        {
            maybeShowPopup( e );
        }

        public void mouseReleased( MouseEvent e )
        {
            maybeShowPopup( e );
        }

        /**
         * Checked on both press and release because platforms differ in which one is the popup
         * trigger; the radio items are resynced before the popup shows.
         */
        private void maybeShowPopup( MouseEvent e )
        {
            if( e.isPopupTrigger() == false ) return;
            updatePopupMenu();
            menu.show( e.getComponent(), e.getX(), e.getY() );
        }
    }
}
