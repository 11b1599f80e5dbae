/*
 * JUnit tests that launch the sketch once in a shared static instance with looping off, then
 * advance it one frame at a time and check its fields and the pixels it shows. A registered post
 * hook reloads g.pixels after each draw so tests can read the finished frame. All tests share this
 * one sketch, so each test sets the fields it relies on before stepping, and whatever it leaves
 * behind carries into the next test.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PImage;


// Starts the real sketch once, as main does, then steps it frame by frame.
public class sketch_sep08aTest {

/**
 * The single instance every test drives; start hands this object to runSketch.
 */
static sketch_sep08a sketch = new sketch_sep08a();

// Reads the frame as shown, after draw() ends, into g.pixels.
public static class Post {
  public void post() {
    // Clearing the loaded flag first makes loadPixels fetch the new frame instead of keeping the
    // old array.
    sketch.g.setLoaded( false );
    sketch.g.loadPixels();
  }
}

@BeforeClass
public static void start() throws Exception {
  sketch.registerMethod( "post", new Post() );
  // With looping off, frames come only from redraw in step.
  sketch.noLoop();
  PApplet.runSketch( new String[] { "--bgcolor=#F0F0F0", "sketch_sep08a" }, sketch );
  waitFor( 2 );
}

static void waitFor( int frame ) throws Exception {
  // Polls every 5 ms and fails after 2000 tries, about 10 seconds.
  for( int t=0; sketch.frameCount < frame; t++ ) {
    assertTrue( "no frame drawn", t < 2000 );
    Thread.sleep( 5 );
  }
}

static void step() throws Exception {
  int f = sketch.frameCount;
  sketch.redraw();
  // Waiting for frameCount to pass f means draw and the post hook have both run.
  waitFor( f + 1 );
}

static boolean redNear( int x, int y ) {
  boolean red = false;
  // Scans a 7x7 window around (x, y); the index assumes 640-pixel rows, so callers keep points at
  // least 3 pixels inside the frame.
  for( int dy=-3; dy<=3; dy++ ) {
    for( int dx=-3; dx<=3; dx++ ) {
      red |= sketch.red( sketch.g.pixels[( y + dy ) * 640 + x + dx] ) > 0;
    }
  }
  return red;
}


@Test
public void startOpensWindowAndDrawsFrames() throws Exception {
  assertEquals( 640, sketch.width );
  assertEquals( 480, sketch.height );
  assertEquals( PApplet.P3D, sketch.sketchRenderer() );
  int f = sketch.frameCount;
  step();
  assertEquals( f + 1, sketch.frameCount );
}


@Test
public void ringsAreDrawnWherePointsAreAndDrift() throws Exception {
  sketch.splinePoints.clear();
  for( int i=0; i<100; i++ ) {
    sketch.AddVertex();
  }
  for( sketch_sep08a.Vertex v : sketch.splinePoints ) {
    assertTrue( v.x >= 0 && v.x < 640 && v.y >= 0 && v.y < 480 && v.z >= 0 && v.z < 100 );
    float x = v.x, y = v.y, z = v.z;
    v.Move();
    // Each Move shifts every coordinate by at most 0.5.
    assertTrue( Math.abs( v.x - x ) <= 0.5f && Math.abs( v.y - y ) <= 0.5f && Math.abs( v.z - z ) <= 0.5f );
  }

  sketch_sep08a.Vertex p = sketch.new Vertex( 400, 300, 0 );
  p.RandomizeVector( 0.5f );
  sketch.splinePoints.clear();
  sketch.splinePoints.add( p );
  sketch.growing = true;
  sketch.lastFrame = null;
  sketch.myAngle = 0;
  // (400, 300) lies (80, 60) from the centre; times 1.2 that is (96, 72), so red should appear
  // near (416, 312).
  step();
  // (400, 300) seen at the centre (320, 240) plus 1.2 times its offset
  assertTrue( redNear( 416, 312 ) );
  assertFalse( redNear( 100, 100 ) );

  float dx = p.x - 400, dy = p.y - 300, dz = p.z;
  step();
  // Each step moves p by its vector once, so after the second step the offset is twice the first.
  assertEquals( 400 + 2 * dx, p.x, 1e-4f );
  assertEquals( 300 + 2 * dy, p.y, 1e-4f );
  assertEquals( 2 * dz, p.z, 1e-4f );
}


@Test
public void listGrowsThenShrinksThenGrowsAgain() throws Exception {
  sketch.splinePoints.clear();
  sketch.growing = true;
  step();
  assertEquals( 1, sketch.splinePoints.size() );

  for( int i=1; i<sketch.MAX_VERTICES; i++ ) {
    sketch.AddVertex();
  }
  step();
  // 500 points from the loop plus the one this step adds while growing.
  assertEquals( 501, sketch.splinePoints.size() );
  sketch_sep08a.Vertex second = sketch.splinePoints.get( 1 );
  // At 501 points the step turns growing off and removes the head, so the old second point moves
  // to the front.
  step();
  assertFalse( sketch.growing );
  assertEquals( 500, sketch.splinePoints.size() );
  assertSame( second, sketch.splinePoints.get( 0 ) );

  // Only one point is left; the next step removes it, and a step on the empty list turns growing
  // back on and adds one.
  sketch.splinePoints.subList( 1, 500 ).clear();
  step();
  assertEquals( 0, sketch.splinePoints.size() );
  step();
  assertTrue( sketch.growing );
  assertEquals( 1, sketch.splinePoints.size() );
}


@Test
public void feedbackKeepsRedShiftedAndDrawsItTurnedAndZoomed() throws Exception {
  for( int i=0; i<50; i++ ) {
    sketch.AddVertex();
  }
  step();
  int[] drawn = sketch.g.pixels;
  int[] kept = sketch.lastFrame.pixels;
  // The kept frame is the drawn red shifted one pixel along, with the first pixel black; the drawn
  // frame has no green or blue.
  assertEquals( 0, kept[0] & 0xFFFFFF );
  for( int i=1; i<drawn.length; i++ ) {
    assertEquals( 0, drawn[i] & 0xFFFF );
    assertEquals( drawn[i-1] & 0xFF0000, kept[i] & 0xFFFFFF );
  }

  PImage dot = sketch.createImage( 640, 480, PApplet.RGB );
  for( int y=295; y<305; y++ ) {
    for( int x=395; x<405; x++ ) {
      dot.pixels[y * 640 + x] = 0xFFFF0000;
    }
  }
  dot.updatePixels();
  sketch.splinePoints.clear();
  sketch.lastFrame = dot;
  sketch.myAngle = PApplet.HALF_PI;
  step();
  // (400, 300) turned a quarter about the centre and zoomed by 1.2
  assertTrue( redNear( 248, 336 ) );
  assertFalse( redNear( 416, 312 ) );
}


@Test
public void angleTurnsBackAndZoomFlips() throws Exception {
  sketch.myAngle = 0;
  sketch.spinClockwise = true;
  step();
  assertEquals( sketch.ANGLE_CHANGE, sketch.myAngle, 1e-6f );

  // Just past MAX_ANGLE the step reverses the spin and moves the angle back by ANGLE_CHANGE.
  sketch.myAngle = sketch.MAX_ANGLE + 0.0005f;
  step();
  assertFalse( sketch.spinClockwise );
  assertEquals( sketch.MAX_ANGLE + 0.0005f - sketch.ANGLE_CHANGE, sketch.myAngle, 1e-6f );

  sketch.myAngle = sketch.MIN_ANGLE - 0.0005f;
  step();
  assertTrue( sketch.spinClockwise );

  sketch.myScale = sketch.MAX_SCALE + 0.1f;
  step();
  assertFalse( sketch.zooming );
  sketch.myScale = sketch.MIN_SCALE - 0.1f;
  step();
  assertTrue( sketch.zooming );
  assertEquals( sketch.MIN_SCALE - 0.1f, sketch.myScale, 1e-6f );
  sketch.myScale = sketch.MIN_SCALE;
}
}
