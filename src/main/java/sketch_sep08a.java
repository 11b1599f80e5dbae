/*
 * A Processing sketch that grows and then shrinks a list of randomly placed, drifting points,
 * drawing each one as a small red circle over a copy of the previous frame. Each frame sets a
 * rotation about the screen centre, repaints the saved frame, draws the rings (which also moves
 * each point), adds or removes one point, then saves the frame, shifted by one pixel, as the next
 * background.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;


public class sketch_sep08a extends PApplet {



// [ A LIST OF ALL THE POINTS ALONG THE SPLINE ]

// [ SUCCESIVE FRAMES ARE USED TO DRAW THE RINGS ]

ArrayList<Vertex> splinePoints = new ArrayList<Vertex>();
PImage  lastFrame;

final int RING_SIZE = 3;


final int  MAX_VERTICES = 500;
final float feedbackOffset = 1.0f;
boolean    growing      = true;


final float ANGLE_CHANGE = 0.001f;
final float MIN_ANGLE    = 0;
final float MAX_ANGLE    = PI * 2;

float myAngle    =  0;
boolean spinClockwise = true;

final float SCALE_CHANGE = 0.0f;
final float MIN_SCALE    = 1.2f;
final float MAX_SCALE    = 3.0f;
float myScale = MIN_SCALE;

boolean zooming = true;





public void settings() {
  size( 640, 480, P3D );
}


public void setup() {
  smooth();

  stroke( 255, 0, 0 );
  noFill();
}


public void draw() {
  background( 0 );

  //If you are going to modify the transformation matrix
  //Then do it before you read out the pixels or you cant
  //do simple feedback to get a history of your last frame.
  RotateAndScale();

  // lastFrame is null only on the first frame, before any capture.
  if(lastFrame != null) {
    image( lastFrame, 0, 0, width, height );
  }

  RenderRings();


  // Growth stops at 501 points; after that the oldest point is removed each frame until the list
  // is empty, when growth resumes.
  if(splinePoints.size() > MAX_VERTICES) {
    growing = false;
  }
  if(splinePoints.size() < 1) {
    growing = true;
  }


  if( growing ) {
    AddVertex();
  }
  else {
    splinePoints.remove( 0 );
  }

  lastFrame = Feedback( g );

}




/**
 * Scales and rotates about the screen centre by moving the origin there and back. The angle is
 * applied before it is updated, and steps by 0.001 until it passes 2π, then runs back below 0.
 * SCALE_CHANGE is 0, so the scale stays at 1.2.
 */
public void RotateAndScale() {
  translate( width/2, height/2 );

  scale( myScale );

  if( myScale > MAX_SCALE ) {
    zooming = false;
  }
  else if( myScale < MIN_SCALE ) {
    zooming = true;
  }

  if( zooming ) {
    myScale += SCALE_CHANGE;
  }

  rotateZ( myAngle );

  if( myAngle > MAX_ANGLE ) {
    spinClockwise = false;
  }
  else if( myAngle < MIN_ANGLE ) {
    spinClockwise = true;
  }

  if( spinClockwise ) {
    myAngle += ANGLE_CHANGE;
  }
  else {
    myAngle -= ANGLE_CHANGE;
  }

  translate( -width/2, -height/2 );
}



public void RenderSpline() {
  if( splinePoints.size() < 1 ) {
    return;
  }

  // The first and last points are each sent twice because curveVertex needs a control point before
  // the first and after the last drawn point.
  Vertex tempC1 = splinePoints.get( 0 );
  Vertex tempC2 = splinePoints.get( splinePoints.size()-1 );

  beginShape();
  curveVertex( tempC1.x, tempC1.y, tempC1.z);

  for( int i=0; i<splinePoints.size(); i++ ) {
    Vertex tempC = splinePoints.get( i );

    curveVertex( tempC.x, tempC.y, tempC.z );
    //  Add tempC.vector to tempC Vector.
    tempC.Move();
  }

  curveVertex( tempC2.x, tempC2.y, tempC2.z);
  endShape();
}



public void RenderRings() {
  for( int i=0; i<splinePoints.size(); i++ ) {
    Vertex tempC = splinePoints.get( i );

    translate( tempC.x, tempC.y, tempC.z );

    // Deeper points get larger rings, for example z = 50 gives 3 + 5 = 8.
    float myRadius = RING_SIZE + ( tempC.z / 10.0f );

    ellipse( 0, 0,
             myRadius, myRadius );

    translate( -tempC.x, -tempC.y, -tempC.z );

    //  Add tempC.vector to tempC Vector.
    tempC.Move();
  }
}



//  Feedback affects dR ONLY
public PImage Feedback( PGraphics target ) {
  // Pixels with no red are left as createImage set them.
  PImage out = createImage( target.width, target.height, RGB );

  target.loadPixels();
  out.loadPixels();

  // Starting at the offset keeps i - 1 inside the array. Pixel i takes the red of pixel i - 1, so
  // the frame moves one pixel right, and the end of each row spills into the start of the next.
  for (int i=(int)feedbackOffset; i<target.width*target.height; i++) {
    float red = red( target.pixels[i-(int)feedbackOffset] );
    if( red > 0 ) {
      out.pixels[i] = color( red, 0, 0 );
    }
  }

  out.updatePixels();
  return out;
}



public void AddVertex() {
  float myStartX  = random( 0, width );
  float myStartY  = random( 0, height );
  float myStartZ  = random( 0, 100 );

  Vertex temp = new Vertex( myStartX, myStartY, myStartZ );
  temp.RandomizeVector( 0.5f );

  splinePoints.add( temp );
}









class Vertex extends Coord {
  private Vector myVector;

  public Vertex() {
    super();
    myVector = new Vector();
  }

  public Vertex( float x,float y,float z ) {
    super( x,y,z );
    myVector = new Vector();
  }

  public void Move() {
    x += myVector.x;
    y += myVector.y;
    z += myVector.z;
  }

  /**
   * Each component is drawn from [-r, r), so it stays fixed for the life of the point.
   */
  public void RandomizeVector( float r ) {
    myVector.x = random( -r, r );
    myVector.y = random( -r, r );
    myVector.z = random( -r, r );
  }
}


class Vector extends Coord {

  public Vector() {
    super();
  }

  public Vector( float x,float y,float z ) {
    super( x,y,z );
  }
}


class Coord {
  public float x = 0.0f;
  public float y = 0.0f;
  public float z = 0.0f;

  public Coord() {
  }

  public Coord( float x,float y,float z ) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}




  static public void main(String args[]) {
     PApplet.main(new String[] { "--bgcolor=#F0F0F0", "sketch_sep08a" });
  }
}
