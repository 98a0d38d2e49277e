/*
 * Draws call-graph nodes in the profiler view and maps mouse positions on a node to small
 * clickable decorations. The five decorations are created once and shared by every renderer
 * instance. Each one says whether a node needs it (isRequired), draws itself (draw), hit-tests a
 * point (isInside) and reports the space it needs (fitInRect). In draw, the node is painted in a
 * fixed order: decorations first, then the text body, then the border. Each decoration takes its
 * share of a shared rectangle as it goes, so what is left for the next step depends on the array
 * order and on which decorations a node requires.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.graph.DynamicGraph;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphBorder;
import com.klg.dratafen.graph.GraphPanner;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profheap.JPNodeRenderer;
import com.klg.dratafen.profheap.PackageColourAssignmentsManager;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PerfNodeRenderer extends JPNodeRenderer
{
  /**
   * Static, so every renderer shares these instances and their per-decoration state, such as the
   * double-click tracking and the cached popups. The index order sets both drawing order and
   * hit-test order: index 0 must stay the children navigator, because drawDecor and drawNodeBorder
   * treat slot 0 specially.
   */
  static Decoration decorations[] = {null, null, null, null, null};

  /**
   * Scratch rectangle reused by hit-testing, size calculation and drawing. drawDecor leaves the
   * filled background area in it, and drawNodeBorder reads that area afterwards.
   */
  Rectangle   bgBox = new Rectangle();

  /**
   * Values returned by Decoration.getType, and the values getDecoration matches against.
   */
  protected static final int DECORATOR_NONE = 0;
  protected static final int PARENTS_NAVIGATOR = 1;
  protected static final int CHILDREN_NAVIGATOR = 2;
  protected static final int CLOSE_BUTTON = 3;
  protected static final int SMALL_ICON = 4;
  protected static final int LARGE_ICON = 5;

  /**
   * Create an instance of this class
   */
  public PerfNodeRenderer()
  {
    super ();

    // The children navigator is kept first so it can be drawn before the node background
    if (decorations[0] == null)
    {
      decorations[0] = new DecoChildrenNavigator();
      decorations[1] = new DecoParentsNavigator();
      decorations[2] = new DecoCloseButton();
      decorations[3] = new DecoSmallIcon();
      decorations[4] = new DecoLargeIcon();
    }

    bgBox = new Rectangle ();

    highlightColor = Color.yellow;
  }

  /**
   * Drops the shared decorations; the next renderer constructed creates fresh ones, including
   * fresh popup caches and click history.
   */
  public static void cleanUp()
  {
    decorations[0] = null;
    decorations[1] = null;
    decorations[2] = null;
    decorations[3] = null;
    decorations[4] = null;
  }

  /**
   * Returns the first required decoration whose area contains the point, or null. The point is
   * node-relative and is shifted by 2 to match the 2-pixel inset that drawDecor uses. Several
   * isInside methods shrink bgBox as they test, so each later decoration is tested only against
   * what remains. For example, on a 100x24 node the box is 96x20. The children navigator claims x
   * 86..95 and cuts the width to 86. The parents navigator then claims x 0..9 and moves the box to
   * start at 10.
   */
  public Decoration getDecorationAtPos (GraphLayout.Node layoutNode, JPCallNode modelNode, int x, int y)
  {
    bgBox.setBounds (0, 0,
                     layoutNode.getBounds()
                     .width - 4,
                     layoutNode.getBounds()
                     .height - 4);

    x -= 2;
    y -= 2;

    for (int i = 0; i < decorations.length; i++)
    {
      if (decorations[i] == null)
        continue;

      if ((decorations[i].isRequired (modelNode) == true)
          && (decorations[i].isInside (bgBox, x, y) == true))
        return decorations[i];
    }

    return null;
  }

  /**
   * Finds a decoration by type constant, but only if the node requires it; otherwise it returns
   * null even though the decoration exists.
   */
  public Decoration getDecoration (JPCallNode modelNode, int decorationType)
  {
    for (int i = 0; i < decorations.length; i++)
    {
      if (decorations[i] == null)
        continue;

      if ((decorations[i].isRequired (modelNode) == true)
          && (decorations[i].getType() == decorationType))
        return decorations[i];
    }

    return null;
  }

  /**
   * Draw the body of the specified NODE, using the specified
   * GRAPH and MODEL to supply information about the node and
   * how it should be drawn.
   */
  protected void drawBody (Graph graph, Graphics g, GraphLayout.Node layoutNode, BaseNode modelNode,
                           BaseGraphModel graphModel)
  {
    // When the graph is at proxy scale, only the background is filled; no text or decorations are
    // drawn at that scale.
    boolean isSelected = graphModel.isNodeSelected (modelNode);

    if (graph.isProxyScale() == true)
    {
      g.setColor (backgroundColor);
      g.fillRect (bounds.x, bounds.y, bounds.width, bounds.height);
      return;
    }

    int detailLevel = ((JPCallNode) layoutNode.getModelNode()).getDisplayDetailLevel();

    // Detail levels 3, 5 and 6 show the large icon instead of text
    if ((detailLevel == ProfilerConstants.ENCAPSULATED_DETAIL)
        || (detailLevel == ProfilerConstants.SIMPLE_DETAIL)
        || (detailLevel == ProfilerConstants.GROUPED_DETAIL))
      return;

    g.setColor (isSelected == true ? selectionForegroundColor : foregroundColor);
    setRenderFont (g, graph);

    // Clipping to textBox keeps long labels inside the area drawDecor left free; the old clip is
    // restored afterwards so later border drawing is not cut.
    Rectangle oldClip = g.getClipBounds ();

    g.clipRect (textBox.x, textBox.y, textBox.width, textBox.height);

    // The first baseline sits one font ascent below the text box top. With two lines, the method
    // label is drawn half the box height lower.
    int y = textBox.y + g.getFontMetrics ().getAscent ();

    // Any show option other than 2 draws the class label above the method label; option 2 draws
    // only the method label.
    if (((JPCallGraphModel) graphModel).getMethodNameShowOption() != 2)
    {
      g.drawString (((JPCallNode) layoutNode.getModelNode()).getClazzLabel (), textBox.x, y);
      y += (textBox.height / 2);
    }

    g.drawString (((JPCallNode) layoutNode.getModelNode()).getMethodLabel (), textBox.x, y);
    g.setClip (oldClip);
  }

  protected void drawDecor (Graph graph, Graphics g, GraphLayout.Node layoutNode, BaseNode modelNode,
                            BaseGraphModel graphModel)
  {
    if (graph.isProxyScale() == true)
      return;

    // textBox starts 2 pixels inside the node on every side. Each decoration's draw then shrinks
    // it, so drawBody gets only the space left over.
    textBox.setBounds (bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4);

    // The children navigator is drawn before the background, and its draw narrows textBox first.
    // That keeps the fill from covering the navigator triangle at the right end.
    if ((decorations[0] != null)
        && (decorations[0].isRequired ((JPCallNode) modelNode) == true))
      decorations[0].draw (graph, g, layoutNode, textBox, this);

    g.setColor (backgroundColor);
    // The background covers what is left after the children navigator, plus one extra row.
    // drawNodeBorder later uses these bounds to place the pentagon outline.
    bgBox.setBounds (textBox.x, textBox.y, textBox.width, textBox.height + 1);
    g.fillRect (bgBox.x, bgBox.y, bgBox.width, bgBox.height);

    // Starts at 1 because slot 0 was already handled above.
    for (int i = 1; i < decorations.length; i++)
    {
      if (decorations[i] == null)
        continue;

      if (decorations[i].isRequired ((JPCallNode) modelNode) == true)
        decorations[i].draw (graph, g, layoutNode, textBox, this);
    }

    // Leaves one pixel of padding on each side between the decorations and the text drawn by
    // drawBody.
    textBox.grow (-1, 0);
  }

  protected void drawNodeBorder (Graph graph, Graphics g, GraphLayout.Node layoutNode, BaseNode modelNode,
                                 BaseGraphModel graphModel)
  {
    boolean isSelected = graphModel.isNodeSelected (modelNode);
    boolean isHighlight = graph.isNodeHighlighted (layoutNode);

    // At proxy scale, a border is drawn only for selected or highlighted nodes.
    if (graph.isProxyScale() == true)
      if ((isSelected == false) && (isHighlight == false))
        return;

    // Selection takes precedence over highlight, and highlight over the normal border colour. The
    // bottom and right edges use a darker shade of the same colour.
    Color topColor = (isSelected == true ? selectionForegroundColor
                      : isHighlight == true ? ((DynamicGraph) graph).getColor (JPColorScheme.COLOR_HIGHLIGHT)
                      : ((DynamicGraph) graph).getColor (JPColorScheme.COLOR_BORDER));
    Color bottomColor = topColor.darker ();

    // A node with children gets an arrow-shaped outline. Its points are the bottom-left and
    // top-left of the background, the top-right of the background, a tip at the node's right edge
    // at half height, and back to the bottom-right of the background. This relies on bgBox still
    // holding the values drawDecor set.
    if ((graph.isProxyScale() == false)
        && (decorations[0].isRequired ((JPCallNode) modelNode) == true))
      GraphBorder.drawPentagon (g, 2,
                                new int[] {bgBox.x - 1, bgBox.x - 1, bgBox.x + bgBox.width,
                                           bounds.x + bounds.width - 1, bgBox.x + bgBox.width},
                                new int[] {bgBox.y + bgBox.height, bgBox.y - 1, bgBox.y - 1, bounds.y + bounds.height / 2,
                                           bgBox.y + bgBox.height}, topColor, bottomColor);
    else
    {
      // Rectangular border, darker along the bottom
      GraphBorder.drawTopLines (g, 2, bounds.x, bounds.y, bounds.width, bounds.height, topColor);
      GraphBorder.drawBottomLines (g, 2, bounds.x, bounds.y, bounds.width, bounds.height,
                                   bottomColor);
    }
  }

  /**
   * Draws the entire node into the specified GRAPH
   */
  public void draw (Graph graph, Graphics g, Object layoutNode)
  {
    if (graph == null)
      return;

    if (layoutNode == null)
      return;

    // The casts assume a layout node whose model node is a BaseNode, drawn in a DynamicGraph.
    GraphLayout.Node mynode = (GraphLayout.Node) layoutNode;
    BaseNode modelNode = (BaseNode) mynode.getModelNode();
    BaseGraphModel graphModel = (BaseGraphModel) ((DynamicGraph) graph).getGraphModel();

    prepareDrawing (graph, mynode, modelNode);

    // Graphs that are panners take a separate path and skip decorations, text and border entirely.
    if ((Object) graph instanceof GraphPanner)
    {
      drawInPanner (graph, g, mynode, modelNode, graphModel);
      return;
    }

    // The order matters: drawDecor sets textBox and bgBox, which drawBody and drawNodeBorder then
    // read.
    drawDecor (graph, g, mynode, modelNode, graphModel);
    drawBody (graph, g, mynode, modelNode, graphModel);
    drawNodeBorder (graph, g, mynode, modelNode, graphModel);
  }

  /**
   * Works out the minimum node size the required decorations need, starting from zero width and
   * the given height. For example, with height 10 on a non-root node that has parents and
   * children: the parents navigator raises the height to 17 and adds (17+1)/2 = 9 width. The
   * children navigator adds another 9. The close button adds 9. The result is 27x17.
   */
  public Dimension getDecorationSize (JPCallNode modelNode, int height)
  {
    bgBox.setBounds (0, 0, 0, height);

    for (int i = 0; i < decorations.length; i++)
      if (decorations[i].isRequired (modelNode))
        decorations[i].fitInRect (bgBox);

    return new Dimension (bgBox.width, bgBox.height);
  }

  /**
   * Sets the view bounds of the node and of its text and triangle boxes
   */
  public void setElementBounds (Graph graph, GraphLayout.Node layoutNode)
  {
    Rectangle rect = layoutNode.getBounds();

    // Converts the layout rectangle into view coordinates in the inherited bounds field. Every
    // draw method works from those view bounds.
    graph.toViewRect (bounds, rect);

    // The triangle boxes below are computed from a zero size. They end up as empty boxes just
    // inside the left and right edges, at half height.
    Dimension decorSize = new Dimension (0, 0);

    viewShadowThickness = 0;
    viewFocusThickness = 0;

    parentTriBox.setBounds (bounds.x + 1,
                            bounds.y + (bounds.height - decorSize.height) / 2, 0, 0);
    childTriBox.setBounds (bounds.x + bounds.width - decorSize.width - 1,
                           parentTriBox.y, 0, 0);
    // textBox starts as the whole node; drawDecor later insets it and trims it before the body is
    // drawn.
    textBox.setBounds (bounds.x, bounds.y, bounds.width, bounds.height);
  }

  /**
   * The offset and size, given relative to (x, y), are scaled only when the graph is zoomed out
   * below 0.99, rounding to the nearest pixel. At scale 1 or larger, icons keep their pixel size.
   * For example, at scale 0.5, relX 3 becomes (int)(1.5+0.5) = 2 and relW 6 becomes 3. The origin
   * x, y is already in view coordinates and is not scaled.
   */
  public void fillRect (Graphics g, Graph graph, int x, int y, int relX, int relY, int relW,
                        int relH)
  {
    Graph.Scale scale = graph.getScale();

    double fx = scale.x;
    double fy = scale.y;

    if (fx < 0.99)
    {
      relX = (int) (relX * fx + 0.5);
      relW = (int) (relW * fx + 0.5);
    }

    if (fy < 0.99)
    {
      relY = (int) (relY * fy + 0.5);
      relH = (int) (relH * fy + 0.5);
    }

    x += relX;
    y += relY;

    g.fillRect (x, y, relW, relH);
  }

  /**
   * Uses the same zoom-out scaling and rounding as fillRect, then draws the outline instead of
   * filling it.
   */
  public void drawRect (Graphics g, Graph graph, int x, int y, int relX, int relY, int relW,
                        int relH)
  {
    Graph.Scale scale = graph.getScale();

    double fx = scale.x;
    double fy = scale.y;

    if (fx < 0.99)
    {
      relX = (int) (relX * fx + 0.5);
      relW = (int) (relW * fx + 0.5);
    }

    if (fy < 0.99)
    {
      relY = (int) (relY * fy + 0.5);
      relH = (int) (relH * fy + 0.5);
    }

    x += relX;
    y += relY;

    g.drawRect (x, y, relW, relH);
  }

  /**
   * Both endpoints are scaled like fillRect offsets, then shifted by the unscaled origin (x, y).
   * Icon glyphs written in 15-pixel coordinates therefore shrink with the zoom.
   */
  public void drawLine (Graphics g, Graph graph, int x, int y, int fromX, int fromY, int toX,
                        int toY)
  {
    Graph.Scale scale = graph.getScale();

    double fx = scale.x;
    double fy = scale.y;

    if (fx < 0.99)
    {
      fromX = (int) (fromX * fx + 0.5);
      toX = (int) (toX * fx + 0.5);
    }

    if (fy < 0.99)
    {
      fromY = (int) (fromY * fy + 0.5);
      toY = (int) (toY * fy + 0.5);
    }

    fromX += x;
    fromY += y;
    toX += x;
    toY += y;

    g.drawLine (fromX, fromY, toX, toY);
  }

  /**
   * A triangle at the left end of the node that toggles display of the node's parents. It is
   * filled with the colour assigned to the node class's package.
   */
  public class DecoParentsNavigator extends Decoration
  {
    protected JPPopupMenu parentPopupMenu = null;

    protected DecoParentsNavigator()
    {
      type = PARENTS_NAVIGATOR;
    }

    protected void draw (Graph graph, Graphics g, GraphLayout.Node layoutNode,
                         Rectangle rect, PerfNodeRenderer renderer)
    {
      DynamicGraph dynamicGraph = (DynamicGraph) graph;
      JPCallNode modelNode = (JPCallNode) layoutNode.getModelNode();
      String packageName = modelNode.getMethod().getClazz().getPackage();
      Color packageColour = PackageColourAssignmentsManager.getInstance().getPackageColour (packageName);
      Color arrowColour = dynamicGraph.getColor (JPColorScheme.COLOR_NAVIGATOR_EXPANDED);

      BaseGraphModel graphModel = (BaseGraphModel) dynamicGraph.getGraphModel();

      // The triangle width is half the remaining height, rounded up, and matches the width that
      // isInside and fitInRect use.
      decoBox.setBounds (rect.x, rect.y, (rect.height + 1) / 2, rect.height);

      g.setColor(packageColour);
      renderer.fillTriangle (g, decoBox, 0);

      g.setColor (arrowColour);
      // Draws a plus sign when parentsNeedExpansion is true, and a minus sign (the horizontal
      // stroke only) otherwise.
      if (((JPCallGraphModel)graphModel).parentsNeedExpansion (modelNode) == true)
      {
        g.drawLine ((int) decoBox.getCenterX () - 3, (int) decoBox.getCenterY (),
                    (int) decoBox.getCenterX () + 1, (int) decoBox.getCenterY ());
        g.drawLine ((int) decoBox.getCenterX () - 1, (int) decoBox.getCenterY () - 2,
                    (int) decoBox.getCenterX () - 1, (int) decoBox.getCenterY () + 2);
      }
      else
      {
        g.drawLine ((int) decoBox.getCenterX () - 3, (int) decoBox.getCenterY (),
                    (int) decoBox.getCenterX () + 1, (int) decoBox.getCenterY ());
      }

      g.setColor(backgroundColor);
      // Moves the left edge of the shared rectangle past the triangle so that later decorations
      // and the text start to its right.
      rect.x += decoBox.width;
      rect.width -= decoBox.width;
    }

    protected boolean isInside (Rectangle rect, int x, int y)
    {
      int h = rect.height;

      // Trims the rectangle the same way draw does, so decorations tested after this one see the
      // space to its right.
      rect.x += ((rect.height + 1) / 2);
      rect.width -= ((rect.height + 1) / 2);

      // Checks x against the triangle width and y against a range that narrows as x grows. At h =
      // 20, a point at x = 4 hits only for y between 4 and 16.
      if ((x >= 0) && (x < (h + 1) / 2) && (y >= x) && (y <= (h - x)))
        return true;
      return false;
    }

    protected boolean mouseDoubleClicked (JPCallNode modelNode)
    {
      BaseGraphModel graphModel = modelNode.getGraphModel();
      GraphLayout.Node layoutNode = graphModel.getGraphLayout()
        .getLayoutNode (modelNode);
      int parentState = graphModel.getNodeParentState (modelNode, layoutNode);

      // A double click shows all parents unless the parent state is fully collapsed; it always
      // returns true to consume the event.
      if (parentState != BaseGraphModel.NODE_FULLY_COLLAPSED)
        modelNode.showAllParentsAction ();

      return true;
    }

    protected boolean mousePressed (JPCallNode modelNode, MouseEvent e)
    {
      // Only presses with the first mouse button are handled; returning false leaves other buttons
      // to other handlers.
      if ((e.getModifiers () & MouseEvent.BUTTON1_MASK) == 0)
        return false;

      // The second press of a double click is consumed here without toggling, so the first press's
      // toggle is not undone.
      if (isDoubleClick (modelNode, e) == true)
        return true;

      // Shift-click shows all parents; a plain click toggles parents between shown and hidden.
      if (e.isShiftDown () == true)
        modelNode.showAllParentsAction ();
      else
        modelNode.showHideParentsAction ();

      return true;
    }

    protected JPPopupMenu getPopupMenu (Graph graph)
    {
      // Built on first use from a resource named after the graph, then cached in this shared
      // instance. Later calls return the cached menu whatever graph they pass.
      if (parentPopupMenu == null)
        parentPopupMenu = JPApplication.appl.createResourcePopup (graph.getName() + "NodeParent");

      return parentPopupMenu;
    }

    protected boolean isRequired (JPCallNode modelNode)
    {
      return (modelNode.parentCount() > 0);
    }

    /**
     * Makes sure the height is at least the navigator height (17), then reserves half of the final
     * height, rounded up, as width.
     */
    protected void fitInRect (Rectangle rect)
    {
      if (rect.height < navigatorHeight)
        rect.height = navigatorHeight;

      rect.width += (rect.height + 1) / 2;
    }
  }

  /**
   * A triangle at the right end of the node that toggles display of the node's children. Its fill
   * colour reflects whether the children are expanded, partly collapsed or fully collapsed.
   */
  public class DecoChildrenNavigator extends Decoration
  {
    /**
     * Set by isInside and read by the next mousePressed, so a hit test must come before each press
     * is handled.
     */
    boolean handleLastHitTest = true;
    protected JPPopupMenu childPopupMenu = null;

    protected DecoChildrenNavigator()
    {
      type = CHILDREN_NAVIGATOR;
    }

    protected void draw (Graph graph, Graphics g, GraphLayout.Node layoutNode,
                         Rectangle rect, PerfNodeRenderer parentRenderer)
    {
      DynamicGraph dynamicGraph = (DynamicGraph) graph;
      Color arrowColourNormal = dynamicGraph.getColor (JPColorScheme.COLOR_NAVIGATOR_EXPANDED);
      Color arrowColourPressed = dynamicGraph.getColor (JPColorScheme.COLOR_NAVIGATOR_PARTIALLY_EXPANDED);
      Color arrowColourDisabled = dynamicGraph.getColor (JPColorScheme.COLOR_NAVIGATOR_COLLAPSED);

      JPCallNode modelNode = (JPCallNode) layoutNode.getModelNode();
      BaseGraphModel graphModel = (BaseGraphModel) dynamicGraph.getGraphModel();

      // Placed against the right end of the rectangle it is given; draw then takes that width off
      // the rectangle.
      decoBox.setBounds (rect.x + rect.width - (rect.height + 1) / 2, rect.y,
                         (rect.height + 1) / 2, rect.height);

      // Each child state picks a fill colour and then a contrasting colour for the plus or minus
      // sign drawn next. Any other state leaves the current colours unchanged.
      switch (graphModel.getNodeChildState (modelNode, layoutNode))
      {
        case BaseGraphModel.NODE_EXPANDED:
        g.setColor (arrowColourNormal);
        parentRenderer.fillTriangle (g, decoBox, 0);
        g.setColor (arrowColourDisabled);
        break;

        case BaseGraphModel.NODE_PARTIALLY_COLLAPSED:
        g.setColor (arrowColourPressed);
        parentRenderer.fillTriangle (g, decoBox, 0);
        g.setColor (arrowColourNormal);
        break;

        case BaseGraphModel.NODE_FULLY_COLLAPSED:
        g.setColor (arrowColourDisabled);
        parentRenderer.fillTriangle (g, decoBox, 0);
        g.setColor (arrowColourNormal);
        break;
      }

      // Draws a plus sign when childrenNeedExpansion is true, and a minus sign otherwise.
      if (((JPCallGraphModel)graphModel).childrenNeedExpansion (modelNode) == true)
      {
        g.drawLine ((int) decoBox.getCenterX () - 2, (int) decoBox.getCenterY (),
                    (int) decoBox.getCenterX () + 2, (int) decoBox.getCenterY ());
        g.drawLine ((int) decoBox.getCenterX (), (int) decoBox.getCenterY () - 2,
                    (int) decoBox.getCenterX (), (int) decoBox.getCenterY () + 2);
      }
      else
      {
        g.drawLine ((int) decoBox.getCenterX () - 2, (int) decoBox.getCenterY (),
                    (int) decoBox.getCenterX () + 2, (int) decoBox.getCenterY ());
      }

      g.setColor (backgroundColor);
      rect.width -= decoBox.width;
    }

    protected boolean isInside (Rectangle rect, int x, int y)
    {
      int w = rect.width;
      int h = rect.height;

      // Cuts the triangle strip off the right of the shared rectangle before testing, so later
      // decorations do not claim this area.
      rect.width -= (rect.height + 1) / 2;
      handleLastHitTest = true;

      // The whole right strip counts as a hit, but handleLastHitTest stays true only inside the
      // triangle. With w = 96, h = 20 and rect.x = 0, the strip is x 86..95. At x = 90, only y
      // from 4 to 16 keeps the flag set. Elsewhere in the strip the press is consumed but nothing
      // happens.
      if ((x - rect.x >= w - (h + 1) / 2) && (x - rect.x < w))
      {
        if ((y < ((x - rect.x) - w + (h + 1) / 2))
            || (y > (h + w - (h + 1) / 2 + rect.x - x)))
          handleLastHitTest = false;

        return true;
      }

      return false;
    }

    protected boolean mouseDoubleClicked (JPCallNode modelNode)
    {
      BaseGraphModel graphModel = modelNode.getGraphModel();
      GraphLayout.Node layoutNode = graphModel.getGraphLayout()
        .getLayoutNode (modelNode);
      int childState = graphModel.getNodeChildState (modelNode, layoutNode);

      // Like the parents navigator, a double click shows every child unless the child state is
      // fully collapsed.
      if (childState != BaseGraphModel.NODE_FULLY_COLLAPSED)
        modelNode.showAllChildrenAction ();

      return true;
    }

    protected boolean mousePressed (JPCallNode modelNode, MouseEvent e)
    {
      if ((e.getModifiers () & MouseEvent.BUTTON1_MASK) == 0)
        return false;

      if (isDoubleClick (modelNode, e) == true)
        return true;

      // The toggle applies only if the last hit test landed inside the triangle itself.
      if (handleLastHitTest == true)
      {
        if (e.isShiftDown () == true)
          modelNode.showAllChildrenAction ();
        else
          modelNode.showHideChildrenAction ();
      }

      return true;
    }

    protected boolean isRequired (JPCallNode modelNode)
    {
      return (modelNode.childCount() > 0);
    }

    protected JPPopupMenu getPopupMenu (Graph graph)
    {
      if (childPopupMenu == null)
        childPopupMenu = JPApplication.appl.createResourcePopup (graph.getName() + "NodeChild");

      return childPopupMenu;
    }

    /**
     * Same sizing rule as the parents navigator: a minimum height of 17 and a width of half the
     * height, rounded up.
     */
    protected void fitInRect (Rectangle rect)
    {
      if (rect.height < navigatorHeight)
        rect.height = navigatorHeight;

      rect.width += (rect.height + 1) / 2;
    }
  }

  /**
   * A small square with an X in the top-right corner of the remaining space. Clicking it hides the
   * node.
   */
  public class DecoCloseButton extends Decoration
  {
    protected DecoCloseButton()
    {
      type = CLOSE_BUTTON;
    }

    protected void draw (Graph graph, Graphics g, GraphLayout.Node layoutNode,
                         Rectangle rect, PerfNodeRenderer parentRenderer)
    {
      // Only the amount cut from the rectangle uses the zoom-scaled size. The box itself is set to
      // the unscaled size, because fillRect and drawLine apply the scale themselves.
      int buttonSize = (int) (closeButtonSize * graph.getScale().x + 0.5);

      decoBox.setBounds (rect.x + rect.width - buttonSize, rect.y,
                         closeButtonSize, closeButtonSize);

      g.setColor(((DynamicGraph)graph).getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));
      parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 0, 0, decoBox.width,
                               decoBox.height);

      g.setColor(((DynamicGraph)graph).getColor (JPColorScheme.COLOR_ACCESSORY_FOREGROUND));
      // The two diagonals run from one pixel inside each corner to form the X.
      parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 1, 1, decoBox.width - 2,
                               decoBox.height - 2);
      parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, decoBox.width - 2, 1, 1,
                               decoBox.height - 2);

      rect.width -= buttonSize;
    }

    protected boolean isInside (Rectangle rect, int x, int y)
    {
      int w = rect.width;

      // Hits the top-right square of the remaining width using the unscaled button size. This test
      // does not shrink the rectangle.
      if ((x - rect.x >= w - closeButtonSize) && (x - rect.x < w) && (y >= 0)
          && (y < closeButtonSize))
        return true;

      return false;
    }

    protected boolean mouseDoubleClicked (JPCallNode modelNode)
    {
      // Consumes double clicks without acting, so a double click does not hide a second node.
      return true;
    }

    protected boolean mousePressed (JPCallNode modelNode, MouseEvent e)
    {
      if ((e.getModifiers () & MouseEvent.BUTTON1_MASK) == 0)
        return false;

      if (isDoubleClick (modelNode, e) == true)
        return true;

      modelNode.hideNodeAction ();
      return true;
    }

    protected boolean isRequired (JPCallNode modelNode)
    {
      // Every node except the root node type gets a close button.
      return (modelNode.getNodeType() != ProfilerConstants.ROOT_NODE_TYPE);
    }

    protected void fitInRect (Rectangle rect)
    {
      rect.width += closeButtonSize;

      if (rect.height < closeButtonSize)
        rect.height = closeButtonSize;
    }
  }

  /**
   * A small glyph in the bottom-right corner that marks certain detail levels. It is only drawn
   * and never takes width from the rectangle.
   */
  public class DecoSmallIcon extends Decoration
  {
    protected DecoSmallIcon()
    {
      type = SMALL_ICON;
    }

    protected void draw (Graph graph, Graphics g, GraphLayout.Node layoutNode,
                         Rectangle rect, PerfNodeRenderer parentRenderer)
    {
      DynamicGraph dynamicGraph = (DynamicGraph) graph;
      JPCallNode modelNode = (JPCallNode) layoutNode.getModelNode();
      int iconHeight = (int) (smallIconHeight * graph.getScale().x + 0.5);

      // Sits just past the right end of the remaining rectangle, in the space the close button
      // freed, and is aligned to the bottom using the zoom-scaled icon height.
      decoBox.setBounds (rect.x + rect.width, rect.y + rect.height - iconHeight,
                         9, smallIconHeight);

      // Only the two detail levels listed draw a glyph; any other level draws nothing.
      switch (modelNode.getDetailLevel())
      {
        case ProfilerConstants.LINE_DETAIL:

        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));
        parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 1, 1, 6, 9);
        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_FOREGROUND));
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 3, 4, 3);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 5, 5, 5);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 7, 4, 7);

        break;

        case ProfilerConstants.ENCAPSULATED_DETAIL:

        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));
        parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 2, 5, 6, 6);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 2, 3, 6);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 6, 2, 6, 6);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 4, 1, 5, 1);

        break;
      }
    }

    protected boolean isInside (Rectangle rect, int x, int y)
    {
      int w = rect.width;
      int h = rect.height;

      // Hits a 9-pixel-wide strip at the right end of the remaining rectangle, below y 9 and above
      // the bottom.
      if ((x - rect.x >= w - 9) && (x - rect.x < w) && (y > 9) && (y < h))
        return true;

      return false;
    }

    protected boolean isRequired (JPCallNode modelNode)
    {
      // Needed only for the two detail levels that draw a glyph, and not when the display level is
      // the one where the large icon replaces the text.
      switch (modelNode.getDetailLevel())
      {
        case ProfilerConstants.ENCAPSULATED_DETAIL:
        return (modelNode.getDisplayDetailLevel() != ProfilerConstants.ENCAPSULATED_DETAIL);

        case ProfilerConstants.METHOD_DETAIL:
          case ProfilerConstants.SIMPLE_DETAIL:
          case ProfilerConstants.GROUPED_DETAIL:
          return false;

        case ProfilerConstants.LINE_DETAIL:
        return (modelNode.getDisplayDetailLevel() != ProfilerConstants.ENCAPSULATED_DETAIL);
      }

      return false;
    }

    /**
     * Adds no width; it only raises the height to at least 21.
     */
    protected void fitInRect (Rectangle rect)
    {
      if (rect.height < 21)
        rect.height = 21;
    }
  }

  /**
   * A 15-pixel icon centred in the space that remains, drawn instead of text at the display detail
   * levels listed in isRequired.
   */
  public class DecoLargeIcon extends Decoration
  {
    protected DecoLargeIcon()
    {
      type = LARGE_ICON;
    }

    protected void draw (Graph graph, Graphics g, GraphLayout.Node layoutNode,
                         Rectangle rect, PerfNodeRenderer parentRenderer)
    {
      DynamicGraph dynamicGraph = (DynamicGraph) graph;
      int iconSize = (int) (largeIconSize * graph.getScale().x + 0.5);

      // Centred using the zoom-scaled size, while the box stays at the unscaled size because the
      // drawing helpers scale the glyph offsets.
      decoBox.setBounds ((int) rect.getCenterX () - iconSize / 2,
                         (int) rect.getCenterY () - iconSize / 2, 15, 15);

      JPCallNode modelNode = (JPCallNode) layoutNode.getModelNode();

      // Thread and root node types have their own glyphs. Every other node type uses a glyph
      // chosen by its detail level.
      switch (modelNode.getNodeType())
      {
        case ProfilerConstants.THREAD_NODE_TYPE:
        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));
        parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 4, 2, 5, 11);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 1, 9, 1);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 13, 9, 13);

        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_FOREGROUND));
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 4, 9, 3);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 7, 9, 6);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 10, 9, 9);
        parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 9, 11, 12, 11);
        break;

        case ProfilerConstants.ROOT_NODE_TYPE:
        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_FOREGROUND));
        parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 3, 2, 8, 11);
        g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));
        parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 6, 5, 3, 2);
        parentRenderer.drawRect (g, graph, decoBox.x, decoBox.y, 3, 2, 8, 11);
        break;

        default:
        if (modelNode.getDetailLevel() == ProfilerConstants.ENCAPSULATED_DETAIL)
        {
          g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));
          parentRenderer.fillRect (g, graph, decoBox.x, decoBox.y, 2, 7, 9, 7);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 4, 6, 4, 2);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 5, 1, 7, 1);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 8, 2, 8, 6);
        }
        else if (modelNode.getDetailLevel() == ProfilerConstants.SIMPLE_DETAIL)
        {
          g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));

          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 9, 1, 5, 5);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 5, 5, 8, 5);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 8, 5, 5, 12);

          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 10, 1, 6, 5);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 6, 5, 9, 5);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 9, 5, 6, 12);
        }
        else if (modelNode.getDetailLevel() == ProfilerConstants.GROUPED_DETAIL)
        {
          g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_BACKGROUND));

          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 3, 6, 9, 6);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 6, 3, 6, 9);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 4, 4, 8, 8);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 4, 8, 8, 4);
        }

        // Any detail level other than the three listed gets a small foreground cross near the
        // bottom of the icon.
        if ( (modelNode.getDetailLevel() != ProfilerConstants.ENCAPSULATED_DETAIL) &&
            (modelNode.getDetailLevel() != ProfilerConstants.SIMPLE_DETAIL) &&
            (modelNode.getDetailLevel() != ProfilerConstants.GROUPED_DETAIL)     )
        {
          g.setColor (dynamicGraph.getColor (JPColorScheme.COLOR_ACCESSORY_FOREGROUND));
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 4, 10, 8, 10);
          parentRenderer.drawLine (g, graph, decoBox.x, decoBox.y, 6, 8, 6, 12);
        }
        break;
      }
    }

    protected boolean isInside (Rectangle rect, int x, int y)
    {
      int w = rect.width;
      int h = rect.height;

      // Claims the whole remaining rectangle. Because this decoration is tested last, any point
      // not taken by another decoration hits it when it is required.
      if ((x - rect.x >= 0) && (x - rect.x < w) && (y >= 0) && (y < h))
        return true;

      return false;
    }

    protected boolean isRequired (JPCallNode modelNode)
    {
      return ( (modelNode.getDisplayDetailLevel() == ProfilerConstants.ENCAPSULATED_DETAIL) ||
               (modelNode.getDisplayDetailLevel() == ProfilerConstants.SIMPLE_DETAIL) ||
               (modelNode.getDisplayDetailLevel() == ProfilerConstants.GROUPED_DETAIL));
    }

    protected void fitInRect (Rectangle rect)
    {
      // Reserves the full unscaled icon width and raises the height to at least the icon size.
      rect.width += largeIconSize;

      if (rect.height < largeIconSize)
        rect.height = largeIconSize;
    }
  }

  /**
   * The shared base for node decorations. Subclasses place themselves in the node rectangle and
   * hit-test against it; this class also tracks the last press to detect double clicks.
   */
  public abstract class Decoration
  {
    /**
     * Sizes are in unscaled pixels; draw methods apply the graph zoom where needed.
     * doubleClickTime is in the units that MouseEvent.getWhen reports.
     */
    protected final int navigatorHeight = 16 + 1;
    protected final int largeIconSize = 15;
    protected final int smallIconHeight = 12;
    protected final int closeButtonSize = 9;
    protected final long doubleClickTime = 500;

    /**
     * Recomputed on each draw and reused, so it only holds the position from the most recent node
     * drawn with this decoration.
     */
    protected Rectangle decoBox;
    JPCallNode lastPressNode = null;
    long whenLastPress = 0;
    int type = 0;

    protected abstract void draw (Graph graph, Graphics g, GraphLayout.Node layoutNode,
                                  Rectangle rect, PerfNodeRenderer parentRenderer);

    protected abstract boolean isInside (Rectangle rect, int x, int y);

    protected boolean mouseDoubleClicked (JPCallNode modelNode)
    {
      return false;
    }

    /**
     * The default handles no press and always returns false, but still calls isDoubleClick so the
     * press is recorded for double-click detection.
     */
    protected boolean mousePressed (JPCallNode modelNode, MouseEvent e)
    {
      boolean ret = false;

      if (isDoubleClick (modelNode, e) == true)
        return ret;

      return ret;
    }

    protected boolean isDoubleClick (JPCallNode modelNode, MouseEvent e)
    {
      // A press counts as a double click when it lands on the same node within 500 of the previous
      // press. Every call records the press, so presses at 1000, 1400 and 1800 make the second and
      // third both double clicks.
      boolean ret = ((modelNode == lastPressNode) && ((e.getWhen() - whenLastPress) <
                                                      doubleClickTime));

      lastPressNode = modelNode;
      whenLastPress = e.getWhen();

      return ret;
    }

    protected abstract boolean isRequired (JPCallNode modelNode);

    /**
     * Decorations without their own menu return null.
     */
    protected JPPopupMenu getPopupMenu (Graph graph)
    {
      return null;
    }

    protected abstract void fitInRect (Rectangle rect);

    protected int getType()
    {
      return type;
    }

    protected Decoration()
    {
      super ();

      decoBox = new Rectangle();
    }
  }
}
