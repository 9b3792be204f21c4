/*
 * Draws the path of each bullet relative to one chosen kind of target in a Swing component, so
 * that the target always sits at the origin; hits are red and misses green. The constructor loads
 * a dump file, prepares it, runs HitAnalysis over its frames and selects the ship extractor. Each
 * extractor choice rebuilds a HitAndMiss from the dump and repaints. Popup-menu actions change the
 * shared view state (extractor, zoom, overlay shape, its offset and its radius) and then call
 * refresh, which updates the frame title and repaints. A plain click maps a small pixel square
 * back to target-relative coordinates and prints each stored line that crosses it.
 */
package de.torrino.asteroid.rammi;

import de.torrino.asteroid.Asteroid;
import de.torrino.asteroid.Bullet;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.MovingGameObject;
import de.torrino.asteroid.SpaceShip;
import de.torrino.asteroid.Ufo;
import de.torrino.asteroid.analysis.DumpFile;
import de.torrino.asteroid.analysis.FrameKeyInfo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**
 * A graphical representation of the bullet paths relative to the objects they hit or missed.
 */
public class HitAnalysisDisplay extends JComponent
{
  /**
   * Half the side, in pixels, of the square around a mouse click that is tested against the lines;
   * 2 gives a 4x4 pixel probe.
   */
  private static final int HIT_RADIUS = 2;
  private static final Color HIT_COLOR = Color.red;
  private static final Color MISS_COLOR = Color.green;
  private static final int MAX_SHOW_SIZE = 128;
  /**
   * Miss lines are kept only if their bounds touch this square from -256 to 256, which is twice
   * the half-width of the largest zoom (128), so lines far outside any view are never stored or
   * drawn.
   */
  private static final Rectangle2D SHOW_BOX = new Rectangle2D.Double(-MAX_SHOW_SIZE*2, -MAX_SHOW_SIZE*2, 4*MAX_SHOW_SIZE, 4*MAX_SHOW_SIZE);
  
  
  /**
   * One drawn segment together with the frame, bullet and target it came from, so that a clicked
   * line can be printed with its origin.
   */
  private static class LineInfo
  {
    private final Line2D line;
    private final int frameIndex;
    private final Bullet bullet;
    private final MovingGameObject object;
    private final boolean hit;
  
    public LineInfo(final Line2D line,
                    final int frameIndex,
                    final Bullet bullet,
                    final MovingGameObject object,
                    final boolean hit)
    {
      this.line = line;
      this.frameIndex = frameIndex;
      this.bullet = bullet;
      this.object = object;
      this.hit = hit;
    }
  
    public Line2D getLine()
    {
      return line;
    }
  
    public int getFrameIndex()
    {
      return frameIndex;
    }
  
    public Bullet getBullet()
    {
      return bullet;
    }
  
    public MovingGameObject getObject()
    {
      return object;
    }
  
    public boolean isHit()
    {
      return hit;
    }
  
    public String toString()
    {
      // Prints the four endpoint coordinates on the first line and the frame index, bullet
      // identity, object identity and hit flag on an indented second line; both bullet and object
      // must be non-null for getIdentity().
      return String.format("LineInfo(Line(%s, %s, %s, %s),\n         %6d, %4d, %4d, %s)", 
                           Double.toString(line.getX1()),
                           Double.toString(line.getY1()),
                           Double.toString(line.getX2()),
                           Double.toString(line.getY2()),
                           frameIndex,
                           bullet.getIdentity(),
                           object.getIdentity(),
                           hit);
    }
  }
  
  /**
   * Encapsulation for all the hits and misses.
   */
  private static class HitAndMiss
  {
    /**
     * Hit and miss lines are kept apart so they can be painted in different colours, with misses
     * drawn after hits.
     */
    private Collection<LineInfo> hitLines = new LinkedList<LineInfo>();
    private Collection<LineInfo> missLines = new LinkedList<LineInfo>();

    /**
     * Add a hit line.
     * @param hitInfo the hit info
     */
    @SuppressWarnings({"AutoBoxing"})
    public void addHitLine(final HitAnalysis.HitInfo hitInfo)
    {
      // The segment runs from the target-relative position before destruction to the one at
      // destruction, which matches the direction of miss lines (previous position to current
      // position).
      hitLines.add(new LineInfo(new Line2D.Double(hitInfo.getPreDestructionDelta(),
                                                  hitInfo.getDestructionDelta()),
                                hitInfo.getFrameIndex(),
                                hitInfo.getBullet(),
                                hitInfo.getObject(),
                                true));
    }

    /**
     * Add a missed line.
     *
     * @param line       the line
     * @param frameIndex the frame index
     * @param bullet     the bullet
     * @param object     the missed object
     */
    @SuppressWarnings({"AutoBoxing"})
    public void addMissLine(final Line2D line, final int frameIndex, final Bullet bullet, final MovingGameObject object)
    {
      missLines.add(new LineInfo(line, frameIndex, bullet, object, false));
    }

    /**
     * Get the read-only collection of hit lines.
     * @return a collection
     */
    public Collection<LineInfo> getHitLines()
    {
      // Returns a read-only view over the live list, not a copy.
      return Collections.unmodifiableCollection(hitLines);
    }

    /**
     * Get the read-only collection of missed lines.
     * @return a collection
     */
    public Collection<LineInfo> getMissLines()
    {
      return Collections.unmodifiableCollection(missLines);
    }
  }

  
  /**
   * One strategy per target kind: it decides which hits and which targets count, and it supplies
   * the size that scales the overlay shape.
   */
  private interface DataExtractor
  {
    /**
     * Compute a hit- and a miss-collection from a dump file.
     *
     * @param dumpFile the dump file
     * @param analysis the hit analysis
     * @return a hit and miss object
     */
    public HitAndMiss getHitAndMiss(DumpFile dumpFile, final HitAnalysis analysis);

    /**
     * Get the size recommendation for this data extractor.
     * @return a 'good' size.
     */
    public int getSize();
  }
  
  /**
   * Draws an optional overlay outline centred on the target. It is an inner class, so it reads the
   * display's current extractor, deltaR, deltaX and deltaY at every paint.
   */
  private abstract class ShapePainter
  {
    private final Shape shape;

    protected ShapePainter(final Shape shape)
    {
      this.shape = shape;
    }
    
    public void drawShape(Graphics2D g)
    {
      if (shape != null)
      {
        // The unit shape spans -1 to 1, so scaling by extractor size plus deltaR gives that
        // half-width; for example, the ship extractor (13) with deltaR 2 gives a shape from -15 to
        // 15.
        Shape drawShape = AffineTransform.getScaleInstance(extractor.getSize() + deltaR, extractor.getSize() + deltaR).createTransformedShape(shape);
        if (deltaX != 0 || deltaY != 0)
        {
          // The offset is applied after scaling, so one step of deltaX or deltaY moves the shape
          // by one target-relative unit whatever its size.
          drawShape = AffineTransform.getTranslateInstance(deltaX, deltaY).createTransformedShape(drawShape);
        }
        g.setColor(Color.yellow);
        g.draw(drawShape);
        // The translucent fill keeps the lines beneath the shape visible.
        g.setColor(new Color(255, 255, 0, 64));
        g.fill(drawShape);
        g.setColor(new Color(255, 255, 255));
        // The cross is drawn at the untranslated origin, so it marks the target's position even
        // when the shape is shifted; it appears only while a shape is selected.
        g.drawLine(-4, 0, 4, 0);
        g.drawLine(0, -4, 0, 4);
      }
    }
  }
  
  private class NullShapePainter extends ShapePainter
  {
    NullShapePainter()
    {
      // A null shape makes drawShape draw nothing, so selecting this painter turns the overlay
      // off.
      super(null);
    }
  }
  
  private class RectangularShapePainter extends ShapePainter
  {
    RectangularShapePainter()
    {
      super(new Rectangle2D.Double(-1, -1, 2, 2));
    }
  }
  
  private class CircularShapePainter extends ShapePainter
  {
    CircularShapePainter()
    {
      super(new Ellipse2D.Double(-1, -1, 2, 2));
    }
  }
  
  /**
   * Builds an octagon with corners at (±1, ±0.5) and (±0.5, ±1), spanning -1 to 1 like the
   * rectangle and the circle, so drawShape scales all three the same way.
   */
  static Shape createOctagon()
  {
    final int size = 1;
    final GeneralPath octagon = new GeneralPath();
    final float factor = 2.0f;
    octagon.moveTo(size, size / 2.0f);
    octagon.lineTo(size / 2.0f, size);
    octagon.lineTo(-size / 2.0f, size);
    octagon.lineTo(-size, size / 2.0f);
    octagon.lineTo(-size, -size / 2.0f);
    octagon.lineTo(-size / 2.0f, -size);
    octagon.lineTo(size / 2.0f, -size);
    octagon.lineTo(size, -size / 2.0f);
    octagon.closePath();
    return octagon;
  }

  private class OctagonalShapePainter extends ShapePainter
  {
    OctagonalShapePainter()
    {
      super(createOctagon());
    }
  }
  

  private static abstract class AbstractBasicDataExtractor implements DataExtractor
  {
    /**
     * Hit lines are taken from the HitAnalysis. Miss lines are built frame by frame from the dump
     * for every selected target that was not hit in that frame.
     */
    public HitAndMiss getHitAndMiss(DumpFile dumpFile, final HitAnalysis hitAnalysis)
    {
      HitAndMiss result = new HitAndMiss();
      List<HitAnalysis.HitInfo> hitInfos = new ArrayList<HitAnalysis.HitInfo>(getHitInfos(hitAnalysis));
      // Maps a frame index to the identities of targets hit in that frame, so the same target is
      // not also drawn as a miss in that frame.
      Map<Integer, List<Integer>> excludedObjectsByFrame = new HashMap<Integer, List<Integer>>();
      Collections.sort(hitInfos, HitAnalysis.FRAME_COMPARATOR);
      for (HitAnalysis.HitInfo info : hitInfos)
      {
        result.addHitLine(info);

        List<Integer> frameObjects = excludedObjectsByFrame.get(info.getFrameIndex());
        if (frameObjects == null)
        {
          frameObjects = new LinkedList<Integer>();
          excludedObjectsByFrame.put(info.getFrameIndex(), frameObjects);
        }
        // Duplicate identities do no harm, because the list is only queried with contains.
        frameObjects.add(info.getObject().getIdentity());
      }
      
      boolean first = true;
      // The first frame of the dump is skipped and yields no miss lines.
      for (FrameKeyInfo frameKeyInfo : dumpFile.getInfos())
      {
        if (first)
        {
          first = false;
          continue;
        }
        
        FrameInfo info = frameKeyInfo.getFrameInfo();
        List<Integer> excludedObjects = excludedObjectsByFrame.get(info.getIndex());
        for (MovingGameObject obj : getInterestingObjects(info))
        {
          // A null list means nothing of this kind was hit in the frame, so every target is
          // considered.
          if (excludedObjects != null && excludedObjects.contains(obj.getIdentity()))
          {
            continue;
          }
          
          // The target's position one step back is computed once per target and reused for each
          // bullet.
          Point2D prevObjPos = obj.getCorrectedPredictedLocation(-1.0);
          for (Bullet bullet : info.getBullets())
          {
            // Only the miss lines are filtered by bullet lifetime here; bullets below 16
            // contribute none.
            if (bullet.getLifetime() < 16)
            {
              continue;
            }
            
            Point2D prevBulletPos = bullet.getCorrectedPredictedLocation(-1.0);
            // Both endpoints are bullet position minus target position, one step back and now, so
            // the segment shows the bullet's path as seen from a target held at the origin. For
            // example, a bullet moving from (100, 50) to (110, 50) against a target moving from
            // (98, 40) to (100, 40) gives the segment (2, 10) to (10, 10).
            Line2D line = new Line2D.Double(prevBulletPos.getX() - prevObjPos.getX(), prevBulletPos.getY() - prevObjPos.getY(), 
                                            bullet.getCorrectedX() - obj.getCorrectedX(), bullet.getCorrectedY() - obj.getCorrectedY());
            // Only the bounding box of the line is tested, so a line is kept when its box touches
            // the square even if the segment itself stays outside.
            if (SHOW_BOX.intersects(line.getBounds2D()))
            {
              result.addMissLine(line, info.getIndex(), bullet, obj);
            }
          }
        }
      }
      return result;
    }

    protected abstract Collection<MovingGameObject> getInterestingObjects(FrameInfo info);
    protected abstract Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis);
  }

  /**
   * Fetches information about misses and hits on small asteroids.
   */
  private static final DataExtractor SMALL_ASTEROIDS_EXTRACTOR = new AbstractBasicDataExtractor()
  {
    protected Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis)
    {
      return hitAnalysis.getSmallAsteroidsInfo();
    }

    protected Collection<MovingGameObject> getInterestingObjects(FrameInfo info)
    {
      Collection<MovingGameObject> result = new LinkedList<MovingGameObject>();
      for (Asteroid ast : info.getAsteroids())
      {
        // Asteroids are picked by getScore(): 100 here, 50 in the middle extractor and 20 in the
        // large one.
        if (ast.getScore() == 100)
        {
          result.add(ast);
        }
      }
      return result;
    }

    public int getSize()
    {
      // This value is used only as the overlay half-width before deltaR is added.
      return 8;
    }
    
    public String toString()
    {
      return "Small Asteroids";
    }
  };

  /**
   * Fetches information about misses and hits on middle sized asteroids.
   */
  private static final DataExtractor MIDDLE_ASTEROIDS_EXTRACTOR = new AbstractBasicDataExtractor()
  {
    protected Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis)
    {
      return hitAnalysis.getMiddleAsteroidsInfo();
    }

    protected Collection<MovingGameObject> getInterestingObjects(FrameInfo info)
    {
      Collection<MovingGameObject> result = new LinkedList<MovingGameObject>();
      for (Asteroid ast : info.getAsteroids())
      {
        if (ast.getScore() == 50)
        {
          result.add(ast);
        }
      }
      return result;
    }

    public int getSize()
    {
      return 16;
    }
    
    public String toString()
    {
      return "Middle Asteroids";
    }
  };

  /**
   * Fetches information about misses and hits on large asteroids.
   */
  private static final DataExtractor LARGE_ASTEROIDS_EXTRACTOR = new AbstractBasicDataExtractor()
  {
    protected Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis)
    {
      return hitAnalysis.getLargeAsteroidsInfo();
    }

    protected Collection<MovingGameObject> getInterestingObjects(FrameInfo info)
    {
      Collection<MovingGameObject> result = new LinkedList<MovingGameObject>();
      for (Asteroid ast : info.getAsteroids())
      {
        if (ast.getScore() == 20)
        {
          result.add(ast);
        }
      }
      return result;
    }

    public int getSize()
    {
      return 32;
    }
    
    public String toString()
    {
      return "Large Asteroids";
    }
  };
  
  /**
   * Fetches information about misses and hits on small ufos.
   */
  private static final DataExtractor SMALL_UFOS_EXTRACTOR = new AbstractBasicDataExtractor()
  {
    protected Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis)
    {
      return hitAnalysis.getSmallUfosInfo();
    }

    protected Collection<MovingGameObject> getInterestingObjects(FrameInfo info)
    {
      Collection<MovingGameObject> result = new LinkedList<MovingGameObject>();
      Ufo ufo = info.getUfo();
      // A frame without a ufo yields no target; the ufo is picked by getScore() of 1000 here and
      // 200 in the large-ufo extractor.
      if (ufo != null && ufo.getScore() == 1000)
      {
        result.add(ufo);
      }
      return result;
    }

    public int getSize()
    {
      return 8;
    }
    
    public String toString()
    {
      return "Small Ufos";
    }
  };
  
  /**
   * Fetches information about misses and hits on large ufos
   */
  private static final DataExtractor LARGE_UFOS_EXTRACTOR = new AbstractBasicDataExtractor()
  {
    protected Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis)
    {
      return hitAnalysis.getLargeUfosInfo();
    }

    protected Collection<MovingGameObject> getInterestingObjects(FrameInfo info)
    {
      Collection<MovingGameObject> result = new LinkedList<MovingGameObject>();
      Ufo ufo = info.getUfo();
      if (ufo != null && ufo.getScore() == 200)
      {
        result.add(ufo);
      }
      return result;
    }

    public int getSize()
    {
      return 16;
    }
    
    public String toString()
    {
      return "Large Ufos";
    }
  };
  
  /**
   * Fetches information about misses and hits on ships.
   */
  private static final DataExtractor SHIPS_EXTRACTOR = new AbstractBasicDataExtractor()
  {
    protected Collection<HitAnalysis.HitInfo> getHitInfos(HitAnalysis hitAnalysis)
    {
      return hitAnalysis.getShipsInfo();
    }

    protected Collection<MovingGameObject> getInterestingObjects(FrameInfo info)
    {
      Collection<MovingGameObject> result = new LinkedList<MovingGameObject>();
      SpaceShip ship = info.getSpaceShip();
      // Any ship present counts as a target; there is no score test.
      if (ship != null)
      {
        result.add(ship);
      }
      return result;
    }

    public int getSize()
    {
      return 13;
    }
    
    public String toString()
    {
      return "Ships";
    }
  };
  
  
  /**
   * dumpFile and analysis are built once in the constructor and reused by every extractor;
   * hitAndMiss is replaced whenever the extractor changes.
   */
  private DumpFile dumpFile;
  private HitAnalysis analysis;
  private HitAndMiss hitAndMiss;
  private JFrame frame;
  private DataExtractor extractor;
  
  /**
   * A menu entry labelled with the extractor's toString; choosing it rebuilds all lines for that
   * target kind through setExtractor.
   */
  private static class AnalyseAction extends AbstractAction
  {
    private final HitAnalysisDisplay display;
    private final DataExtractor dataExtractor;
    
    AnalyseAction(final HitAnalysisDisplay display, final DataExtractor dataExtractor)
    {
      super(dataExtractor.toString());
      this.display = display;
      this.dataExtractor = dataExtractor;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      display.setExtractor(dataExtractor);
    }

    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }
  }
  
  private class ShapePainterAction extends AbstractAction
  {
    private final ShapePainter shapePainter;
  
    ShapePainterAction(String name, final ShapePainter shapePainter)
    {
      super(name);
      this.shapePainter = shapePainter;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      painter = shapePainter;
      refresh();
    }

    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }
  }
  
  private class ShowSizeAction extends AbstractAction
  {
    private final int size;
  
    ShowSizeAction(final int size)
    {
      // The label shows the full visible span, twice the half-width; for example, 64 reads
      // "128x128".
      super(String.format("%dx%d", 2*size, 2*size));
      this.size = size;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      showSize = size;
      refresh();
    }

    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }
  }
  
  private class ChangeSizeAction extends AbstractAction
  {
    private final int delta;

    private ChangeSizeAction(final String name, final int delta)
    {
      super(name);
      this.delta = delta;
    }

    public void actionPerformed(final ActionEvent e)
    {
      // deltaR has a lower bound but no upper bound; the clamp at -4 keeps the overlay scale
      // (extractor size plus deltaR) at 4 or more, even for the size-8 extractors.
      deltaR += delta;
      if (deltaR < -4)
      {
        deltaR = -4;
      }
      refresh();
    }

    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }
  }
  
  private class DeltaAction extends AbstractAction
  {
    private final Point delta;
  
    DeltaAction(final String name, final int dx, final int dy)
    {
      super(name);
      delta = new Point(dx, dy);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // The offsets accumulate without bounds and stay in effect when the extractor changes.
      deltaX += delta.x;
      deltaY += delta.y;
      refresh();
    }

    protected Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }
  }
  
  /**
   * showSize is the target-relative half-width shown along the smaller side of the component; the
   * default of 64 shows -64 to 64.
   */
  private ShapePainter painter = new NullShapePainter();
  private int showSize = MAX_SHOW_SIZE / 2;
  private int deltaX = 0;
  private int deltaY = 0;
  private int deltaR = 0;

  /**
   * Create a hit and miss display from a dump file.
   *
   * @param frame the frame whose title shows the display settings
   * @param dump the dump file
   * @throws IOException on open/read error.
   */
  public HitAnalysisDisplay(JFrame frame, final String dump) throws IOException
  {
    // frame must be set before setExtractor runs, because refresh writes the title into it.
    this.frame = frame;
    dumpFile = new DumpFile(dump);
    // The preparer runs before analyse, so the analysis and the miss lines both work on the
    // prepared frames.
    dumpFile.runPreparerDirectly(new ImprovedVelocityPreparer());
    analysis = new HitAnalysis();
    analysis.analyse(dumpFile.getInfos());
    // This sets hitAndMiss, which paintComponent and the click handler read without a null check.
    setExtractor(SHIPS_EXTRACTOR);
    
    setPreferredSize(new Dimension(500, 500));

    JPopupMenu popupMenu = new JPopupMenu("Select Objects");
    popupMenu.add(new AnalyseAction(this, SMALL_ASTEROIDS_EXTRACTOR));
    popupMenu.add(new AnalyseAction(this, MIDDLE_ASTEROIDS_EXTRACTOR));
    popupMenu.add(new AnalyseAction(this, LARGE_ASTEROIDS_EXTRACTOR));
    popupMenu.add(new AnalyseAction(this, SMALL_UFOS_EXTRACTOR));
    popupMenu.add(new AnalyseAction(this, LARGE_UFOS_EXTRACTOR));
    popupMenu.add(new AnalyseAction(this, SHIPS_EXTRACTOR));
    popupMenu.addSeparator();
    popupMenu.add(new ShowSizeAction(128));
    popupMenu.add(new ShowSizeAction(64));
    popupMenu.add(new ShowSizeAction(32));
    popupMenu.add(new ShowSizeAction(16));
    popupMenu.add(new ShowSizeAction(8));
    popupMenu.addSeparator();
    popupMenu.add(new ShapePainterAction("No Shape", new NullShapePainter()));
    popupMenu.add(new ShapePainterAction("Rectangle", new RectangularShapePainter()));
    popupMenu.add(new ShapePainterAction("Circle", new CircularShapePainter()));
    popupMenu.add(new ShapePainterAction("Octagon", new OctagonalShapePainter()));
    popupMenu.addSeparator();
    popupMenu.add(new DeltaAction("Shape left", -1, 0));
    popupMenu.add(new DeltaAction("Shape right", 1, 0));
    // "Shape up" adds +1 to deltaY because painting flips the y axis, so positive y points up on
    // screen.
    popupMenu.add(new DeltaAction("Shape up", 0, 1));
    popupMenu.add(new DeltaAction("Shape down", 0, -1));
    popupMenu.addSeparator();
    popupMenu.add(new ChangeSizeAction("Shrink Shape", -1));
    popupMenu.add(new ChangeSizeAction("Expand Shape", 1));

    this.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // The popup is shown only from mousePressed and mouseReleased; a click that is itself a
        // popup trigger prints nothing.
        if (e.isPopupTrigger())
        {
          return;
        }

        Collection<LineInfo> hits = new LinkedList<LineInfo>();
        // The probe square is first built in pixel coordinates around the click.
        Rectangle2D hitArea = new Rectangle2D.Double(e.getX() - HIT_RADIUS, e.getY() - HIT_RADIUS, HIT_RADIUS*2, HIT_RADIUS*2);
        final int smaller = Math.min(getWidth(), getHeight());
        // Uses the same scaling and centre as paintComponent; for example, a 500x500 component
        // with showSize 64 gives about 3.9 pixels per unit, so the 4-pixel probe covers about one
        // unit.
        final double scaling = (double)smaller / (2*showSize);
        // backTrafo reverses paintComponent's translate-then-flipped-scale, in reverse order, to
        // map pixels to target-relative coordinates; the integer halving of width and height
        // matches the painting.
        AffineTransform backTrafo = AffineTransform.getScaleInstance(1.0 / scaling, -1.0 / scaling);
        backTrafo.concatenate(AffineTransform.getTranslateInstance(-getWidth() / 2, -getHeight() / 2));
        // Taking the bounds of the transformed shape gives a rectangle again, which intersectsLine
        // needs.
        hitArea = backTrafo.createTransformedShape(hitArea).getBounds2D();
        
        for (LineInfo lineInfo : hitAndMiss.getHitLines())
        {
          if (hitArea.intersectsLine(lineInfo.getLine()))
          {
            hits.add(lineInfo);
          }
        }
        
        for (LineInfo lineInfo : hitAndMiss.getMissLines())
        {
          if (hitArea.intersectsLine(lineInfo.getLine()))
          {
            hits.add(lineInfo);
          }
        }

        // Matches go to standard output, hits first and then misses, followed by one blank line
        // even when nothing matched.
        for (LineInfo info : hits)
        {
          System.out.println(info);
        }
        System.out.println();
      }

      public void mousePressed(MouseEvent e)
      {
        if (e.isPopupTrigger())
        {
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }

      public void mouseReleased(MouseEvent e)
      {
        // some platforms trigger the popup on release
        mousePressed(e);
      }
    });
  }
  
  /**
   * Rebuilds all hit and miss lines for the new target kind, which is a full pass over the dump,
   * then updates the title and repaints.
   */
  private void setExtractor(final DataExtractor extractor)
  {
    this.extractor = extractor;
    hitAndMiss = extractor.getHitAndMiss(dumpFile, analysis);
    refresh();
  }
  
  private void refresh()
  {
    refreshTitle();
    repaint();
  }
  
  private void refreshTitle()
  {
    // At startup this reads "Hit Analysis -- Ships, [128x128], delta=[0,0;0]".
    frame.setTitle(String.format("Hit Analysis -- %s, [%dx%d], delta=[%d,%d;%d]",
                                 extractor.toString(), 2*showSize, 2*showSize, deltaX, deltaY, deltaR));
  }
  
  @SuppressWarnings({"AutoBoxing"})
  protected void paintComponent(Graphics g)
  {
    // A component with zero width or height draws nothing, which also avoids a zero scaling.
    final int smaller = Math.min(getWidth(), getHeight());
    if (smaller > 0)
    {
      g.setColor(Color.black);
      g.fillRect(0, 0, getWidth(), getHeight());
      
      // Works on a copy so that the translation, flipped scale and stroke do not leak into the
      // caller's Graphics.
      Graphics2D g2 = (Graphics2D) g.create();
      double scaling = (double)smaller / (2 * showSize);
      // Puts the origin, where the target sits, at the centre and flips y so positive y points up;
      // showSize units then fill half of the smaller side.
      g2.translate(getWidth() / 2, getHeight() / 2);
      g2.scale(scaling, -scaling);
      // A zero-width stroke draws the thinnest line the device allows, so lines stay thin at any
      // zoom.
      g2.setStroke(new BasicStroke(0.0f));
      g2.setColor(HIT_COLOR);
      for (LineInfo lineInfo : hitAndMiss.getHitLines())
      {
        g2.draw(lineInfo.getLine());
      }
      g2.setColor(MISS_COLOR);
      for (LineInfo lineInfo : hitAndMiss.getMissLines())
      {
        g2.draw(lineInfo.getLine());
      }
      // The overlay is painted last, so its translucent fill lies over the lines.
      painter.drawShape(g2);
      g2.dispose();
    }
  }
  
  public static void main(String[] args) throws IOException
  {
    // Needs the dump file path as the first argument and does nothing without one; closing the
    // frame ends the application.
    if (args.length > 0)
    {
      JFrame frame = new JFrame("Hit Analysis");
      HitAnalysisDisplay display = new HitAnalysisDisplay(frame, args[0]);
      frame.getContentPane().add(display, BorderLayout.CENTER);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
    }
  }
}
