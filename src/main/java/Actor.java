/*
 * Animates one map cell. paint runs the behaviour chosen by action, then draws the frameData frame
 * for kind if any corner of it lies in the 176x220 view. The behaviours move content between cells
 * of the shared GameCanvas.mapData grid and the matching game.tiles entries, and each move updates
 * both. Map row 0 holds header values: [0][2] serves as the column count and row stride, [0][3] as
 * the row limit, and [0][1] plus row times [0][5] as a row's top y. So cell (col,row) is
 * mapData[row+1][col] and tiles[row*cols+col]. Slides, pushes and falls each complete one move
 * every third call, with 5-px steps drawn in between.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
  /**
   * Pixel position of the sprite's top-left corner in map space; paint subtracts scrollX and
   * scrollY to get screen coordinates.
   */
  private int posX,posY;
  /**
   * originY is where update puts the actor back after it falls past the screen; phase counts calls
   * for update, drop and dissolve, each of which resets it to 1 when done.
   */
  private int originX,originY,phase;
  /**
   * Row index into frameData; 0 means empty, so paint neither draws it nor checks collisions for
   * it.
   */
  public int kind;
  /**
   * Selects the behaviour paint runs on each call (1 to 9, anything else runs none); a behaviour
   * sets it back to 0 when it finishes.
   */
  public int action;
  /**
   * fallCounter paces descend, pushCount paces pushLeft, slideCounter paces pushRight, and
   * stepCounter paces all four horizontal moves and sets paint's 5-px draw offset.
   */
  public int fallCounter,pushCount,slideCounter,stepCounter;
  /**
   * Recomputed on every paint call.
   */
  private boolean onScreen;
  /**
   * Static, so every Actor shares it and each constructor overwrites it with its own parent.
   */
  private static GameCanvas game;
  
  /*
    {x,y,width,height,image}
  */
  private static byte frameData[][] = {
    {0,0,0,0},
    {0,0,15,15,2},
    {15,0,15,15,2},
    {30,0,15,15,2},
    {45,0,15,15,2},
    {60,0,15,15,2},
    {0,0,15,15,3},
    {15,0,15,15,3},
    {30,0,15,15,3},
    {45,0,15,15,3},
    {0,0,15,9,4},
    {17,0,15,9,4},
    {0,0,15,14,15},
    {0,0,16,15,6},
    {16,0,16,15,6},
    {32,0,16,15,6},
    {48,0,16,15,6},
    {64,0,16,15,6},
    {0,0,15,15,5},
    {15,0,15,15,5},
    {0,0,15,15,20},
    {15,0,15,15,20},
  };
  
  /**
   * All counters start at 1, the value each behaviour resets them to; action 0 means paint only
   * draws.
   */
  public Actor(GameCanvas parent, int sx, int sy, int t) {
    phase = 1;
    fallCounter = 1;
    pushCount = 1;
    slideCounter = 1;
    stepCounter = 1;
    game = parent;
    originX = sx;
    posX = sx;
    originY = sy;
    posY = sy;
    kind = t;
    action = 0;
  }
  
  /**
   * Idles until phase 8 (seven calls), then on the next two calls clears a 10 or 11 in its own map
   * cell. After that it falls 5 px per call, turning player state 1 into 5 and 2 into 6 each time.
   * Once it is drawn past the 220-px screen bottom it empties and returns to originY with phase 1.
   */
  public void update() {
    int[] tile;
    if (phase < 8) {
      phase++;
    }
    else if (phase < 10) {
      phase++;
      // tileAt gives {column,row}; the +1 skips the header row, so this reads the actor's own
      // cell.
      tile = GameCanvas.tileAt(posX,posY,15,15);
      if (( GameCanvas.mapData[tile[1]+1][tile[0]] == 10) || (GameCanvas.mapData[tile[1]+1][tile[0]] == 11)) {
        GameCanvas.mapData[tile[1]+1][tile[0]] = 0;
      }
    }
    else {
      posY += 5;
      if (game.player.state == 1) {
        game.player.state = 5;
      }
      else if (game.player.state == 2) {
        game.player.state = 6;
      }      
      // Compares screen y: with scrollY 0, posY 225 gives 225 > 220 and resets; kind 0 then stops
      // drawing.
      if (posY - GameCanvas.scrollY > 220) {
        phase = 1;
        action = 0;
        kind = 0;
        posY = originY;
      }
    }
  }
  
  /**
   * Runs for actions 2 and 8: it counts phase up while swapping kind to an alternate frame, then
   * shifts the column above down into this cell.
   */
  public void drop(boolean driven) {
    int m = 0;
    // driven (action 8) raises the threshold from 3 to 13, so starting at phase 1 the shift
    // happens on the 13th call instead of the 3rd.
    if(driven) {
      m = 10;
    }
    int[] tile;
    if (phase >= 3+m) {
      // Walks up the actor's column from its own row; mapData[tile[1]][c] is the cell one row
      // above, because of the header offset.
      tile = GameCanvas.tileAt(posX,posY,15,15);
      while (tile[1] != 0) {
        // Codes 3 to 9 move down one row and the walk continues upward. Example: codes 5 and 4
        // above an actor on row 2 give row 2 = 5 and row 1 = 4, and row 0 is cleared after the
        // loop.
        if ((GameCanvas.mapData[tile[1]][tile[0]] == 3) || (GameCanvas.mapData[tile[1]][tile[0]] == 4) || (GameCanvas.mapData[tile[1]][tile[0]] == 5) || (GameCanvas.mapData[tile[1]][tile[0]] == 6) || (GameCanvas.mapData[tile[1]][tile[0]] == 7) || (GameCanvas.mapData[tile[1]][tile[0]] == 8) || (GameCanvas.mapData[tile[1]][tile[0]] == 9)) {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind;
          GameCanvas.mapData[tile[1]+1][tile[0]] = GameCanvas.mapData[tile[1]][tile[0]];
        } else if((GameCanvas.mapData[tile[1]][tile[0]] == 18) || (GameCanvas.mapData[tile[1]][tile[0]] == 19)) {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind;
          GameCanvas.mapData[tile[1]+1][tile[0]] = GameCanvas.mapData[tile[1]][tile[0]];
          if((GameCanvas.mapData[tile[1]-1][tile[0]] == 18) || (GameCanvas.mapData[tile[1]-1][tile[0]] == 19)) {
          
          }
          else {
            game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]][tile[0]] = 0;
            break;
          }
        }
        else {
          // Any other code above stops the shift: this cell is emptied and the cell above stays as
          // it was.
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
          GameCanvas.mapData[tile[1]+1][tile[0]] = 0;
          break;
        }
        tile[1]--;
      }
      // Reaching row 0 means every cell up to the top moved down, so the top cell is emptied.
      if(tile[1] ==0) {
        game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
        GameCanvas.mapData[tile[1]+1][tile[0]] = 0;        
      }
      phase = 1;
      action = 0;
    }
    else {  
      // Before the shift, each call swaps kind to its alternate frame: 8 to 13, 7 to 14, 6 to 15,
      // 9 to 16, and 3, 4 or 5 to 17; other kinds stay.
      phase++;
      if (kind == 8) {
        kind = 13;
      }
      else if (kind == 7) {
        kind = 14;
      }
      else if (kind == 6) {
        kind = 15;
      }
      else if (kind == 9) {
        kind = 16;
      }
      else if ((kind == 3) || (kind == 4) || (kind == 5)) {
        kind = 17;
      }
    }    
  }
  
  /**
   * Runs for action 3 while game.canMove(...,-1) returns false. Every third call it moves this
   * cell's content one column left, then settles the moved content and refills the vacated cell
   * from above.
   */
  public void slideLeft(Graphics g) {
    int[] tile = GameCanvas.tileAt(posX,posY,15,15);
    if (!game.canMove(posX,posY,15,15,-1)) {
      // At column 0 the content wraps: (tile[1]+1)*cols-1 is the last tile of the same row.
      if (tile[0] == 0) {
        if (stepCounter > 2) {
          game.tiles[(tile[1] + 1) * GameCanvas.mapData[0][2] - 1].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
          GameCanvas.mapData[tile[1]+1][GameCanvas.mapData[0][2]-1] = GameCanvas.mapData[tile[1] + 1][tile[0]];
          GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
          tile[0] = GameCanvas.mapData[0][2]-1;
          stepCounter = 1;
        }
        else {
          stepCounter++;
        }
      }
      else {
        if (stepCounter > 2) {
          // On the move call the sprite is first drawn at the current offset, 15 px left at
          // stepCounter 3.
          GameCanvas.drawClippedImage(g,posX - 5 * stepCounter - GameCanvas.scrollX,posY - GameCanvas.scrollY, 
                                      GameCanvas.itemImages[frameData[kind][4]],frameData[kind][0],frameData[kind][1],frameData[kind][2],frameData[kind][3]);
          // Content moves to the column on the left: the tiles kind and the map code are copied
          // there, then the source entry and cell are cleared.
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0] - 1].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
          GameCanvas.mapData[tile[1]+1][tile[0]-1] = GameCanvas.mapData[tile[1] + 1][tile[0]];
          GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
          tile[0]--;
          stepCounter = 1;
        }
        else {
          stepCounter++;
        }
      }
      // stepCounter is 1 only right after a move; the new cell gets action 0 if isWallTile reports
      // it, otherwise action 5, so it starts descending.
      if (stepCounter == 1) {
        if (GameCanvas.isWallTile(tile[0],tile[1])) {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 0;
        }
        else {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 5;
        }
        // Re-reads the actor's own, now vacated cell and pulls any run of 18/19 codes above it
        // down one row; any other code above ends the pull with the vacated cell left empty.
        tile = GameCanvas.tileAt(posX,posY,15,15);
        while (tile[1] != 0) {
          if ((GameCanvas.mapData[tile[1]][tile[0]] == 18) || (GameCanvas.mapData[tile[1]][tile[0]] == 19)) {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind;
            GameCanvas.mapData[tile[1]+1][tile[0]] = GameCanvas.mapData[tile[1]][tile[0]];
            if((GameCanvas.mapData[tile[1]-1][tile[0]] == 18) || (GameCanvas.mapData[tile[1]-1][tile[0]] == 19)) {
            
            }
            else {
              game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
              GameCanvas.mapData[tile[1]][tile[0]] = 0;
              break;
            }
          }
          else {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]+1][tile[0]] = 0;
            break;
          }
          tile[1]--;
        }
      }
    }
    else {
      // Once canMove returns true the slide ends without moving.
      action = 0;
    }
  }
  
  /**
   * Mirror of slideLeft for action 4: it moves right and wraps from the last column to column 0.
   * It takes no Graphics, so the move call draws nothing extra.
   */
  public void slideRight() {
    int[] tile = GameCanvas.tileAt(posX,posY,15,15);
    if (!game.canMove(posX,posY,15,15,1)) {
      if (tile[0] == GameCanvas.mapData[0][2]-1) {
        if (stepCounter > 2) {
          // tile[1]*cols is column 0 of the same row.
          game.tiles[tile[1] * GameCanvas.mapData[0][2]].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
          GameCanvas.mapData[tile[1]+1][0] = GameCanvas.mapData[tile[1] + 1][tile[0]];
          GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
          tile[0] = 0;
          stepCounter = 1;
        }
        else {
          stepCounter++;
        }
      }
      else {
        if (stepCounter > 2) {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0] + 1].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
          GameCanvas.mapData[tile[1]+1][tile[0]+1] = GameCanvas.mapData[tile[1] + 1][tile[0]];
          GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
          tile[0]++;
          stepCounter = 1;
        }
        else {
          stepCounter++;
        }
      }
      if (stepCounter == 1) {
        if (GameCanvas.isWallTile(tile[0],tile[1])) {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 0;
        }
        else {
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 5;
        }
        tile = GameCanvas.tileAt(posX,posY,15,15);
        while (tile[1] != 0) {
          if ((GameCanvas.mapData[tile[1]][tile[0]] == 18) || (GameCanvas.mapData[tile[1]][tile[0]] == 19)) {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind;
            GameCanvas.mapData[tile[1]+1][tile[0]] = GameCanvas.mapData[tile[1]][tile[0]];
            if((GameCanvas.mapData[tile[1]-1][tile[0]] == 18) || (GameCanvas.mapData[tile[1]-1][tile[0]] == 19)) {
            
            }
            else {
              game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
              GameCanvas.mapData[tile[1]][tile[0]] = 0;
              break;
            }
          }
          else {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]+1][tile[0]] = 0;
            break;
          }
          tile[1]--;
        }
      }
    }
    else {
      action = 0;
    }
  }
  
  /**
   * Same move as slideLeft for action 6, but gated by pushCount, so the first two calls only
   * count. After a move, the new cell gets action 6 if isWallTile reports it, continuing the push,
   * otherwise 5.
   */
  public void pushLeft(Graphics g) {
    int[] tile = GameCanvas.tileAt(posX,posY,15,15);
    if (!game.canMove(posX,posY,15,15,-1)) {
      if(pushCount > 2) {
        if (tile[0] == 0) {
          if (stepCounter > 2) {
            game.tiles[(tile[1] + 1) * GameCanvas.mapData[0][2] - 1].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]+1][GameCanvas.mapData[0][2]-1] = GameCanvas.mapData[tile[1] + 1][tile[0]];
            GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
            tile[0] = GameCanvas.mapData[0][2]-1;
            stepCounter = 1;
          }
          else {
            stepCounter++;
          }
        }
        else {
          if (stepCounter > 2) {
            GameCanvas.drawClippedImage(g,posX - 5 * stepCounter - GameCanvas.scrollX,posY - GameCanvas.scrollY, 
                                        GameCanvas.itemImages[frameData[kind][4]],frameData[kind][0],frameData[kind][1],frameData[kind][2],frameData[kind][3]);
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0] - 1].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]+1][tile[0]-1] = GameCanvas.mapData[tile[1] + 1][tile[0]];
            GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
            tile[0]--;
            stepCounter = 1;
          }
          else {
            stepCounter++;
          }
        }
        if (stepCounter == 1) {
          if (GameCanvas.isWallTile(tile[0],tile[1])) {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 6;
          }
          else {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 5;
          }
          tile = GameCanvas.tileAt(posX,posY,15,15);
          while (tile[1] != 0) {
            if ((GameCanvas.mapData[tile[1]][tile[0]] == 18) || (GameCanvas.mapData[tile[1]][tile[0]] == 19)) {
              game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind;
              GameCanvas.mapData[tile[1]+1][tile[0]] = GameCanvas.mapData[tile[1]][tile[0]];
              if((GameCanvas.mapData[tile[1]-1][tile[0]] == 18) || (GameCanvas.mapData[tile[1]-1][tile[0]] == 19)) {
              
              }
              else {
                game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
                GameCanvas.mapData[tile[1]][tile[0]] = 0;
                break;
              }
            }
            else {
              game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
              GameCanvas.mapData[tile[1]+1][tile[0]] = 0;
              break;
            }
            tile[1]--;
          }
          // Reset to 1 and then raised to 2 below, so each move is followed by one call that only
          // counts before stepping resumes.
          pushCount = 1;
        }
      }
      pushCount++;
    }
    else {
      action = 0;
    }
  }
  
  /**
   * Mirror of pushLeft for action 7, using slideCounter as its gate and giving the new cell action
   * 7 when isWallTile reports it.
   */
  public void pushRight() {
    int[] tile = GameCanvas.tileAt(posX,posY,15,15);
    if (!game.canMove(posX,posY,15,15,1)) {
      if(slideCounter > 2) {
      if (tile[0] == GameCanvas.mapData[0][2]-1) {
          if (stepCounter > 2) {
            game.tiles[tile[1] * GameCanvas.mapData[0][2]].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]+1][0] = GameCanvas.mapData[tile[1] + 1][tile[0]];
            GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
            tile[0] = 0;
            stepCounter = 1;
          }
          else {
            stepCounter++;
          }
        }
        else {
          if (stepCounter > 2) {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0] + 1].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
            GameCanvas.mapData[tile[1]+1][tile[0]+1] = GameCanvas.mapData[tile[1] + 1][tile[0]];
            GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
            tile[0]++;
            stepCounter = 1;
          }
          else {
            stepCounter++;
          }
        }
        if (stepCounter == 1) {
          if (GameCanvas.isWallTile(tile[0],tile[1])) {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 7;
          }
          else {
            game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].action = 5;
          }
          tile = GameCanvas.tileAt(posX,posY,15,15);
          while (tile[1] != 0) {
            if ((GameCanvas.mapData[tile[1]][tile[0]] == 18) || (GameCanvas.mapData[tile[1]][tile[0]] == 19)) {
              game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind;
              GameCanvas.mapData[tile[1]+1][tile[0]] = GameCanvas.mapData[tile[1]][tile[0]];
              if((GameCanvas.mapData[tile[1]-1][tile[0]] == 18) || (GameCanvas.mapData[tile[1]-1][tile[0]] == 19)) {
              
              }
              else {
                game.tiles[(tile[1]-1) * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
                GameCanvas.mapData[tile[1]][tile[0]] = 0;
                break;
              }
            }
            else {
              game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
              GameCanvas.mapData[tile[1]+1][tile[0]] = 0;
              break;
            }
            tile[1]--;
          }
          slideCounter = 1;
        }
      }
      slideCounter++;
    }
    else {
      action = 0;
    }
  }
  
  /**
   * Moves content down one row every third call. At fallCounter 1 and 2 it is drawn 5 and then 10
   * px lower. On the third call it is copied to the cell below, which is set to keep falling, and
   * posY snaps back to this actor's row top. On the bottom row the content is removed instead, and
   * posY and fallCounter are reset the same way.
   */
  public void descend() {
    int[] tile = GameCanvas.tileAt(posX,posY,15,15);
    if (!GameCanvas.isWallTile(tile[0],tile[1])) {
      if (fallCounter % 3 == 0) {
        // A row exists below when tile[1]+1 is under the row limit; mapData[tile[1]+2] is that
        // row's map cell.
        if (tile[1]+1 < GameCanvas.mapData[0][3]) {
          game.tiles[(tile[1]+1) * GameCanvas.mapData[0][2] + tile[0]].kind = game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind;
          GameCanvas.mapData[tile[1] + 2][tile[0]] = GameCanvas.mapData[tile[1] + 1][tile[0]];
          game.tiles[tile[1] * GameCanvas.mapData[0][2] + tile[0]].kind = 0;
          GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
          // The lower cell gets action 5 so the fall carries on there.
          game.tiles[(tile[1]+1) * GameCanvas.mapData[0][2] + tile[0]].action = 5;
          // Set to 0 so the increment below makes it 1, restarting the three-call cycle.
          fallCounter = 0;
          // Example: with [0][1] = 20 and [0][5] = 15, row 3 gives posY 20 + 45 = 65.
          posY = GameCanvas.mapData[0][1] + tile[1] * GameCanvas.mapData[0][5];
        }
        else {
         GameCanvas.mapData[tile[1] + 1][tile[0]] = 0;
         kind = 0;
         action = 0;
         fallCounter = 0;
         posY = GameCanvas.mapData[0][1] + tile[1] * GameCanvas.mapData[0][5];
        }
      }
      else {
        posY += 5;
      }
      fallCounter++;
    }
    else {
      // When isWallTile reports this cell, the fall ends: collisions at this box are handled with
      // code 2 and fallCounter returns to 1.
      game.handleCollisions(game.getCollidingSprites(posX,posY,15,15),2);
      action = 0;
      fallCounter = 1;
    }
  }
  
  /**
   * Action 9: from phase 1, three calls show frame 21, and the fourth resets phase and settles on
   * frame 20 with action 0.
   */
  public void dissolve() {
    phase++;
    if(phase < 5) {
      kind = 21;
    }
    else {
      phase = 1;
      kind = 20;
      action = 0;
    }
  }
  
  /**
   * Runs the current behaviour first, so the drawing below uses the kind, position and stepCounter
   * it leaves.
   */
  public void paint(Graphics g) {
    onScreen = false;
    switch (action) {
      case 1:
        update();
        break;
      case 2:
        drop(false);
        break;
      case 3:
        slideLeft(g);
        break;
      case 4:
        slideRight();
        break;
      case 5:
        descend();
        break;
      case 6:
        pushLeft(g);
        break;
      case 7:
        pushRight();
        break;
      case 8:
        drop(true);
        break;
      case 9:
        dissolve();
        break;
    }
    if (kind != 0) {
      if ((kind == 18) || (kind == 19)) {
        // Kinds 18 and 19 handle collisions at their box on every call, and end the game if the
        // player's point (posX+5 to +6, posY+5) lies in this 15x15 box while the action is 6 or 7.
        game.handleCollisions(game.getCollidingSprites(posX,posY,15,15),2);
        if ((posX <= game.player.posX+5) && (game.player.posX+6 <= posX+15) && (posY <= game.player.posY+5) && (game.player.posY+5 <= posY+15) && ((action == 6) || (action == 7))) {
          game.showGameOver();
        }
      }
      // The view is 176 by 220 px from scrollX/scrollY; the sprite counts as visible if any
      // corner, taken from the frame's width and height, lies inside.
      if (( (GameCanvas.scrollX <= posX) && (posX <= GameCanvas.scrollX + 176) && (GameCanvas.scrollY <= posY) && (posY <= GameCanvas.scrollY + 220) )) {
        // top-left corner is on screen
        onScreen = true;
      }
      else 
      if ( (GameCanvas.scrollX <= posX + frameData[kind][2]) && (posX + frameData[kind][2] <= GameCanvas.scrollX + 176) && (GameCanvas.scrollY <= posY) && (posY <= GameCanvas.scrollY + 220) ) {
        // top-right corner is on screen
        onScreen = true;
      }
      else
      if ( (GameCanvas.scrollX <= posX) && (posX <= GameCanvas.scrollX + 176) && (GameCanvas.scrollY <= posY + frameData[kind][3]) && (posY + frameData[kind][3] <= GameCanvas.scrollY + 220) ) {
        // bottom-left corner is on screen
        onScreen = true;
      }
      else
      if ( (GameCanvas.scrollX <= posX + frameData[kind][2]) && (posX + frameData[kind][2] <= GameCanvas.scrollX + 176) && (GameCanvas.scrollY <= posY + frameData[kind][3]) && (posY + frameData[kind][3] <= GameCanvas.scrollY + 220) ) {
        // bottom-right corner is on screen
        onScreen = true;
      }
      if (onScreen) {
        // Left-moving actions draw 5 px per stepCounter to the left and right-moving ones to the
        // right; for example, stepCounter 2 in slideLeft draws 10 px left of posX.
        if ( (action == 3) || (action == 6) ) {
          GameCanvas.drawClippedImage(g,posX - 5 * stepCounter - GameCanvas.scrollX,posY - GameCanvas.scrollY, GameCanvas.itemImages[frameData[kind][4]],frameData[kind][0],frameData[kind][1],frameData[kind][2],frameData[kind][3]);
        }
        else
        if ( (action == 4) || (action == 7) ) {
          GameCanvas.drawClippedImage(g,posX + 5 * stepCounter - GameCanvas.scrollX,posY - GameCanvas.scrollY, GameCanvas.itemImages[frameData[kind][4]],frameData[kind][0],frameData[kind][1],frameData[kind][2],frameData[kind][3]);
        }
        else {
          GameCanvas.drawClippedImage(g,posX - GameCanvas.scrollX,posY - GameCanvas.scrollY,
                                      GameCanvas.itemImages[frameData[kind][4]],frameData[kind][0],frameData[kind][1],frameData[kind][2],frameData[kind][3]);
        }
      }
    }
  }
}
