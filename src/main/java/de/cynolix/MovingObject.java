package de.cynolix;

import java.awt.Point;

public abstract class MovingObject extends VectorObject {
    protected static int MOVINGOBJECT_ID=1;
    protected int id;

    protected double dx, dy;                   // fraktionelle Bewegung (px/frame)
    protected int x0,y0;                       // initiale Position
   
    protected int x_virtual, y_virtual;        // virtuelle Position, kann außerhalb (0/0)-(1023/767) liegen
    protected int pixelSize=0;                 // Pixelsize 
    protected int squaredPixelSize=0;
   
    protected int frames;                      // Anzahl Frames seit der ersten Detektion
    
    protected int projected_frames, projected_x, projected_y;
    
    protected boolean collision=false;
    protected int collisionFrame=0;
    protected double distance=0.0;
    protected Point  tmpPoint=new Point(0,0);
    
    public MovingObject(int x, int y, int size, int type) {
        super(x,y,size, type);

        this.id=MOVINGOBJECT_ID++;
        
        this.x_virtual=x;
        this.x0=x;
        this.y_virtual=y;
        this.y0=y;
        
        frames=1;
    }
                
    // Geschwindigkeit betragsmäßig - d.h. einfach die Länge des Vektors {dx,dy}
    public double getSpeed() {
        return Math.sqrt(dx*dx + dy*dy);
    }
    
    // Geschwindigkeitswinkel
    public double getAlpha() {
        // atan2 takes (dx,dy) here, so 0 degrees points along +y and 90 degrees along +x.
        return Math.toDegrees(Math.atan2(dx,dy));
    }
    
    /**
     * Writes into p rather than returning a new Point. Each offset is truncated toward zero before
     * wrapping, e.g. 3 frames at dx=-0.5 gives -1, not -2.
     */
    public void getPosition(Point p, int frameHorizon) {
        p.x=x+(int)(frameHorizon*dx);
        p.y=y+(int)(frameHorizon*dy);
        normalize(p);
    }
    
    /**
     * Wraps onto the 1024x768 screen, x into 0..1023 and y into 0..767, e.g. x=-5 becomes 1019.
     */
    public static void normalize(Point p){
        while(p.x<0)   p.x+=1024; 
        while(p.y<0)   p.y+=768; 
        while(p.x>1023)  p.x-=1024; 
        while(p.y>767) p.y-=768; 
    }

    
    
    
    /**
     * Both points are wrapped onto the screen but their difference is not, so two points just
     * across an edge come out far apart. tmpPoint is overwritten on every call.
     */
    public int getSquaredNormalDistance(Point p, int frameHorizon) {
        getPosition(tmpPoint,frameHorizon);
        int dx=p.x-tmpPoint.x, 
            dy=p.y-tmpPoint.y;
        return dx*dx + dy*dy;
    }

    public static int NormalDistSq(Point p1, Point p2){
      int dx=p1.x-p2.x;
      int dy=p1.y-p2.y;
      return dx*dx+dy*dy;
    }
    
    public static int NormalDistSq(Point p, int x, int y){
      int dx=p.x-x;
      int dy=p.y-y;
      return dx*dx+dy*dy;
    }
    
    /**
     * Also overwrites the shot's tmpPoint.
     */
    public int getSquaredNormalDistance(Shot shot, int frameHorizon) {
      getPosition(tmpPoint,frameHorizon);
      shot.getPosition(shot.tmpPoint, frameHorizon);
      int dx=tmpPoint.x-shot.tmpPoint.x, 
         dy=tmpPoint.y-shot.tmpPoint.y;
      return dx*dx + dy*dy;
      }
        
        
    /** Torusdistanz ohne Geschwindigkeitsvektoren */        
       public double getTorusDistance(int vx, int vy) {
        // Each difference is folded into -512..512 and -384..384 so the shorter way round the
        // screen counts, e.g. odx=1000 becomes -24.
        int odx=x-vx, 
            ody=y-vy;

        while(odx> 512) odx-=1024; 
        while(odx<-512) odx+=1024; 
        while(ody> 384) ody-=768; 
        while(ody<-384) ody+=768; 

        return Math.sqrt(odx*odx + ody*ody);
    }

      
       /** 
        * Quadrierte Torusdistanz von der erwarteten Position nach frameHorizon Frames zum Punkt p
        */ 
    public double getSquaredTorusDistance(Point p, int frameHorizon) {
           // Stays in double, so unlike getPosition nothing is truncated before the distance is
           // taken.
           double odx=x-p.x+frameHorizon*dx, 
                  ody=y-p.y+frameHorizon*dy;
           
           while(odx> 512.0) odx-=1024.0; 
           while(odx<-512.0) odx+=1024.0; 
           while(ody> 384.0) ody-=768.0; 
           while(ody<-384.0) ody+=768.0; 

           return odx*odx + ody*ody;
    }
    
    
    public double getTorusDistance(Point p, int frameHorizon) {
       return Math.sqrt(getSquaredTorusDistance(p, frameHorizon));
    }
    
    /**
     * Quadrierte Torusdistanz zu einem anderen Objekt nach frameHorizon Frames
     */
    public double getSquaredTorusDistance(MovingObject obj, int frameHorizon) {
      // Uses the relative velocity of the two objects over the same horizon.
      double odx=x-obj.x+frameHorizon*(dx-obj.dx), 
             ody=y-obj.y+frameHorizon*(dy-obj.dy);
      
      while(odx> 512.0) odx-=1024.0; 
      while(odx<-512.0) odx+=1024.0; 
      while(ody> 384.0) ody-=768.0; 
      while(ody<-384.0) ody+=768.0; 

      return odx*odx + ody*ody;
     }
    
    public double getTorusDistance(MovingObject obj, int frameHorizon) {
       return Math.sqrt(getSquaredTorusDistance(obj,frameHorizon));
    }
   
    public double getTorusDistance(MovingObject obj) {
      return getTorusDistance(obj, 0);
   }
    
   
   public boolean shotWillHit(Point p, int frameHorizon) {
      // squaredPixelSize/4 is the squared half size, with integer division, so 10x10 pixels gives
      // a hit radius of 5.
      if(getSquaredNormalDistance(p, frameHorizon) < squaredPixelSize/4) return true;
      return false;
   }
      
   public boolean shotWillHit(Shot shot, int frameHorizon){
      if(getSquaredNormalDistance(shot, frameHorizon) < squaredPixelSize/4) return true;
      return false;
   }
   
    
    /*
     *  Ein bestehendes Objekt bekommt mit der neu detektierten Position 
     *  ein update.
     */                
    public void update(Point p) {
        // Die virtuelle Position wird angepasst
        
        int odx=p.x-x, 
            ody=p.y-y;

        while(odx> 512) odx-=1024; 
        while(odx<-512) odx+=1024; 
        while(ody> 384) ody-=768; 
        while(ody<-384) ody+=768; 
        
        // The virtual position accumulates the wrapped step, so crossing an edge is not a jump,
        // e.g. x=1020 to p.x=4 adds 8.
        x_virtual+=odx;
        y_virtual+=ody;
        
        // In den ersten acht Frames wird die Geschwindigkeit aus den 
        // Messwerten berechnet.
        
        if(frames<=8) {
            // Average over all updates so far: 12 pixels after 4 updates gives dx=3. After the
            // eighth update dx and dy stay fixed.
            dx=(x_virtual-x0)/(double)frames;
            dy=(y_virtual-y0)/(double)frames;
        }
        
        // Neue Position
        x=p.x;
        y=p.y;
        
        if(8==frames && Debug.subraumpixel) Log.debug(String.format("Frame#%5d: MovingObject ID#%5d: dx,dy=%5f,%5f", 
                                                               AsteroidApp.frame_cnt, id, 8*dx,8*dy));
        
        if(Debug.asteroid_projection) {
          // Predicts the position 100 updates ahead, then counts down. At zero an Asteroid more
          // than 2 pixels off the prediction is logged.
          if(8==frames) {
            projected_frames=100;
            projected_x=(int)(x+projected_frames*dx);
            projected_y=(int)(y+projected_frames*dy);
  
            while(projected_x<0) projected_x+=1024;
            while(projected_y<0) projected_y+=768;
            while(projected_x>1023) projected_x-=1024;
            while(projected_y>767) projected_y-=768;
          }
          else
          if(projected_frames>0 && --projected_frames==0) {
            if(this instanceof Asteroid) {                    
              double dist=getTorusDistance(projected_x,projected_y);
              if(dist>2) Log.error(String.format("Frame#%5d: PROJEKTIONSFEHLER: MovingObject ID#%5d[%4d,%4d]"+
                                                         ", P=[%4d,%4d]"+
                                                         ", frames=%4d"+
                                                         ", dist=%5f"
                                                         , 
                                                 AsteroidApp.frame_cnt, 
                                                 id,
                                                 x,y,
                                                 projected_x,projected_y,
                                                 frames,
                                                 dist));
            }              
          }
        }
        // Comes last, so the checks against 8 above see the count from before this update.
        frames++;
    } // update(Point)



} // MovingObject
