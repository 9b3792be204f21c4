/*
 * Records game telemetry in a MySQL database over JDBC (games, UFO sightings, shots, ship vectors
 * and score counters) and reads some of it back for printing or plotting. The constructor opens
 * one connection and sets the available flag, and every method checks that flag first. addGame
 * inserts a game row and keeps its generated key in game_id, which each later insert carries and
 * each score update matches, so rows attach to the most recent game. Writers prepare a statement,
 * bind parameters by position and pass it to execute, which runs and closes it.
 */
package de.cynolix;

import java.awt.Point;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * When there is no connection every method returns without doing anything. setScore logs its
 * values instead.
 */
public class MySQL {
  /**
   * Only the constructor sets this, after getConnection returns, and nothing resets it, so a
   * connection lost later surfaces as SQLExceptions or printed errors rather than silent skips.
   */
  private boolean available=false;
  private Connection connection;
  /**
   * Key from addGame, written as the game_id column by the inserts and used as the WHERE id of the
   * score updates.
   */
  private int game_id;
  
  /**
   * If needed is false or the connection fails, available stays false and nothing is thrown.
   */
  public MySQL(boolean needed) {
    if(!needed) return;
    
    try {
      // Loads the driver class by name so DriverManager can resolve the jdbc:mysql URL; a missing
      // class lands in the general catch and leaves available false.
      Class.forName("com.mysql.jdbc.Driver").newInstance();
      // The server and its account are settings: -Dmysql.url, -Dmysql.user and -Dmysql.password.
      connection=DriverManager.getConnection(System.getProperty("mysql.url", "jdbc:mysql://192.168.0.5/asteroid"),
                                             System.getProperty("mysql.user", "root"),
                                             System.getProperty("mysql.password", ""));
    
      // Reached only when getConnection returned without throwing.
      available=true;
    }
    catch (SQLException ex) {
      System.err.println("SQLException: " + ex.getMessage());
      System.err.println("SQLState: " + ex.getSQLState());
      System.err.println("VendorError: " + ex.getErrorCode());
    }      
    catch(Exception ex) {
      System.err.println("FEHLER: "+ex);           
    }    
  }
  
  /**
   * Runs the statement and closes it, also when it fails. SQL errors are printed, not thrown, so
   * callers cannot tell whether the row was written.
   */
  private void execute(PreparedStatement stmt) {
    if(!available) return;
    
    // Because the statement is closed here, callers must not reuse it after handing it over.
    try (stmt) {
      stmt.execute();
    }
    catch (SQLException ex) {
      System.err.println("SQLException: " + ex.getMessage());
      System.err.println("SQLState: " + ex.getSQLState());
      System.err.println("VendorError: " + ex.getErrorCode());
    }      
  }
  
  /**
   * Must run before the other writers. They all use game_id, which is 0 until this sets it.
   * Returns -1 without a connection and ends the process if no key comes back.
   */
  public int addGame() throws SQLException {
    if(!available) return -1;
    
    Statement stmt = connection.createStatement();    

    // RETURN_GENERATED_KEYS makes the auto-increment id readable through getGeneratedKeys; frames
    // and score start at 0 until setScore overwrites them.
    stmt.executeUpdate ("INSERT INTO game SET frames=0, score=0", 
                          Statement.RETURN_GENERATED_KEYS);
    ResultSet rs = stmt.getGeneratedKeys();
    if (rs.next()) {
      // For example, if the insert produced id 42, game_id becomes 42 and every later shot, ufo
      // and shipvector row carries 42.
      game_id=rs.getInt(1);
    } else {
      System.err.println("ERROR addGame: Keine ID");  
      System.exit(0);
    }
    rs.close();
    stmt.close();
    return game_id;
  }
  
  /**
   * Adds one ufo row per call; vx, vy and vs fill the x, y and size columns. A failing
   * prepareStatement throws to the caller, unlike failures inside execute, which are only printed.
   */
  public void addUFO(int framecnt, int asteroids, int vx, int vy, int vs) throws SQLException {
    if(!available) return;
   
    PreparedStatement stmt=connection.prepareStatement(
      "INSERT INTO ufo "+
      "   SET game_id =?,"+
      "        frame   =?,"+
      "        asteroids=?,"+
      "        x       =?,"+
      "        y       =?,"+
      "        size    =?");
      // Indexes are 1-based and follow the order of the ? marks in the SQL.
      stmt.setInt(1, game_id);
      stmt.setInt(2, framecnt);
      stmt.setInt(3, asteroids);
      stmt.setInt(4, vx);
      stmt.setInt(5, vy);
      stmt.setInt(6, vs);
      execute(stmt);
  }
  
  /**
   * Adds one shot row; the frame column is filled from shot.frames rather than from a frame count
   * passed in.
   */
  public void addShot(Shot shot, int shotsOnScreen) throws SQLException {
     if(!available) return;
     
     PreparedStatement stmt=connection.prepareStatement(
        "INSERT INTO shot"+
        "    SET game_id=?,"+
        "        shot_id=?,"+
        "        shots_screen=?,"+
        "        frame=?,"+
        "        x=?,"+
        "        y=?,"+
        "        dx=?,"+
        "        dy=?  "); 
     stmt.setInt(1, game_id);
     stmt.setInt(2, shot.id);
     stmt.setInt(3, shotsOnScreen);
     stmt.setInt(4, shot.frames);
     stmt.setInt(5, shot.x);
     stmt.setInt(6, shot.y);
     // dx and dy are bound as doubles; the other columns take ints.
     stmt.setDouble(7, shot.dx);
     stmt.setDouble(8, shot.dy);
     execute(stmt);
  }
  
  /**
   * Prints averages per sdx,sdy group: first the stored dx,dy for frames 3 to 9, then the offset
   * from sx0,sy0 at frame 1.
   */
  public void shotAnalysis() {
    if(!available) return;

    try (Statement stmt = connection.createStatement()) {
      // Keeps rows with frame from 3 to 9 inclusive and prints one line per distinct sdx,sdy pair,
      // sorted by sdx then sdy.
      ResultSet rs = stmt.executeQuery(
         "SELECT AVG(dx) AS dx, AVG(dy) AS dy, sdx, sdy "+
         "  FROM shot "+
         " WHERE frame > 2 AND frame < 10"+
         " GROUP BY sdx,sdy "+
         "ORDER by sdx, sdy");
      
      while(rs.next()) {
        double dx=rs.getDouble("dx");
        double dy=rs.getDouble("dy");
        int sdx=rs.getInt("sdx");
        int sdy=rs.getInt("sdy");
        // dist is the length of the averaged vector; averages of dx=3.0 and dy=4.0 print dist=5.0.
        System.err.println(String.format("sdx,sdy[%5d,%5d] -> dx,dy = [%f,%f]"+
                                         ", dist=%f",
                                         sdx, sdy, dx, dy, Math.sqrt(dx*dx+dy*dy)));
      }
      
      rs.close();

      // Reuses the same Statement; the second query takes only frame 1 and averages the position
      // minus sx0,sy0.
      rs = stmt.executeQuery(
         "SELECT AVG(x-sx0) AS dx, AVG(y-sy0) AS dy, sdx, sdy "+
         "  FROM shot "+
         " WHERE frame = 1 "+
         " GROUP BY sdx,sdy "+
         "ORDER by sdx, sdy");
      
      while(rs.next()) {
        double dx=rs.getDouble("dx");
        double dy=rs.getDouble("dy");
        int sdx=rs.getInt("sdx");
        int sdy=rs.getInt("sdy");
        System.err.println(String.format("sdx,sdy[%5d,%5d] -> dx,dy = [%f,%f]"+
                                         ", dist=%f",
                                         sdx, sdy, dx, dy, Math.sqrt(dx*dx+dy*dy)));
      }
      
      
      
      rs.close();
      stmt.close();
    } catch (SQLException e) {
      System.err.println(e);
    }
  }
  
  /**
   * Inserts a new row on every call instead of changing an existing one; rotation is stored as
   * text.
   */
  public void updateShipVector(int frame, int dx, int dy, String rotation) 
          throws SQLException {
    if(!available) return;
   
    PreparedStatement stmt=connection.prepareStatement(
      "INSERT INTO shipvector "+
      "   SET game_id=?, frame=?, dx=?, dy=?, rotation=?"); 
    stmt.setInt(1, game_id);
    stmt.setInt(2, frame);
    stmt.setInt(3, dx);
    stmt.setInt(4, dy);
    stmt.setString(5, rotation);
    execute(stmt);
  }  
  
  /**
   * Returns an empty vector, never null, when there is no connection or the query fails.
   */
  public Vector<Point> getUFOAppearances() {
    if(!available) return new Vector<Point>();
    
    Vector<Point> v=new Vector<Point>();    
    try {    
      Statement stmt = connection.createStatement();    
      ResultSet rs = stmt.executeQuery("SELECT x,y FROM ufo");    
      while(rs.next()) v.add(new Point(rs.getInt("x"),rs.getInt("y")));
      rs.close();
      stmt.close();
    } catch (SQLException e) {
      System.err.println(e);
    }
    return v;    
  }
  
  public void setScore(int frame_cnt, int realscore, 
                       int shots_fired, 
                       int large_ast_hit, 
                       int medium_ast_hit, 
                       int small_ast_hit, 
                       int large_ufo_hit, 
                       int small_ufo_hit, 
                       int ships_remain, 
                       int warp_cnt) 
          throws SQLException {
    if(!available) {
      // The logged line leaves out realscore and large_ufo_hit, and its ufo field shows
      // small_ufo_hit.
      Log.info(String.format("Frame#%5d: shots=%4d,ships=%2d,warp=%2d,large=%3d,medium=%3d,small=%3d,ufo=%2d" ,frame_cnt, 
                 shots_fired, 
                 ships_remain, 
                 warp_cnt, 
                 large_ast_hit, 
                 medium_ast_hit, 
                 small_ast_hit, 
                 small_ufo_hit));
      return;      
    }
    
    // Replaces all counters of the current game row in one statement; the values overwrite rather
    // than add to what is stored.
    PreparedStatement stmt=connection.prepareStatement(
        "UPDATE game"+
        "    SET frames=?,score=?,"+
        "        shots_fired   =?,"+
        "        large_ast_hit =?,"+
        "        medium_ast_hit=?,"+
        "        small_ast_hit =?,"+
        "        large_ufo_hit =?,"+
        "        small_ufo_hit =?,"+
        "        ships_remain  =?,"+
        "        warp_cnt      =?"+
        "    WHERE id=?");
    stmt.setInt(1, frame_cnt);
    stmt.setInt(2, realscore);
    stmt.setInt(3, shots_fired);
    stmt.setInt(4, large_ast_hit);
    stmt.setInt(5, medium_ast_hit);
    stmt.setInt(6, small_ast_hit);
    stmt.setInt(7, large_ufo_hit);
    stmt.setInt(8, small_ufo_hit);
    stmt.setInt(9, ships_remain);
    stmt.setInt(10, warp_cnt);
    stmt.setInt(11, game_id);
    execute(stmt);
  }
  
  /**
   * playdate is set to the server's current time with each of the two timed scores.
   */
  public void setScore5min(int score) throws SQLException {
      if(!available) return;
      
      PreparedStatement stmt=connection.prepareStatement("UPDATE game SET score_5min=?, playdate=NOW() "+
                                                "WHERE id=?");
      stmt.setInt(1,score);
      stmt.setInt(2,game_id);
      execute(stmt);
  }
  
  /**
   * Same as setScore5min but writes score_10min, so playdate ends up as the time of whichever of
   * the two ran last.
   */
  public void setScore10min(int score) throws SQLException {
    if(!available) return;
    
    PreparedStatement stmt=connection.prepareStatement("UPDATE game SET score_10min=?, playdate=NOW() "+
                                              "WHERE id=?");
    stmt.setInt(1,score);
    stmt.setInt(2,game_id);
    execute(stmt);
  }
}
