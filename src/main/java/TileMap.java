/*
 * Loads one map from a packed resource into four tile layers and two tile tables, and keeps the
 * shared sprite sheets loaded to match. It draws the visible part of the map onto a
 * 208-pixel-square screen. load() must run before the other methods: it sets the per-map arrays
 * and sizes the shared ring buffer. updateView() redraws new edge columns and rows into that
 * buffer as the view moves, and draw() copies it to the screen in one, two or four pieces. In
 * train scenes drawBuffer() paints scrolling tile strips directly instead, and draw() then adds
 * the train image and any full-screen colour flash.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   /**
    * Shared by all maps and indexed by sprite id; load() replaces or releases entries as maps
    * change.
    */
   public static TileSheet[] sprites;
   /**
    * One bit per sprite id: bit id%64 of word id/64 is set while that sheet is loaded. Sized from
    * GameState.spriteCount on the first load().
    */
   public static long[] loadedMask;
   private int width;
   private int height;
   private byte cellWidth;
   private byte cellHeight;
   private short mapPixelWidth;
   private short mapPixelHeight;
   /**
    * Ground tiles, one byte per cell in row-major order (row*width+col); a byte of -1 is treated
    * as empty when drawing, other values as 0..255.
    */
   private byte[] layer0;
   /**
    * Object tiles looked up in the animated tables; -1 marks an empty cell.
    */
   private byte[] layer1;
   /**
    * Collision codes: 1 and 15 block walking, and only 15 counts as solid.
    */
   private byte[] layer2;
   /**
    * Not read from the resource: it starts all zero and changes only through setTile calls.
    */
   private byte[] layer3;
   private boolean scrolling = false;
   private short[] staticIds;
   private short[][] staticFrames;
   /**
    * Pairs of (sprite id, frame) indexed by ref number.
    */
   private byte[] staticSpriteRefs;
   /**
    * Two bytes per tile index t: byte 2t is a ref number into staticSpriteRefs, byte 2t+1 the
    * transform passed to the sprite's draw.
    */
   private byte[] staticSpriteParams;
   private byte staticCount;
   private int mapWidth;
   private int mapHeight;
   private short[] animIds;
   private short[][] animFrames;
   private byte[] animSpriteRefs;
   private byte[] animSpriteParams;
   private byte animCount;
   private static byte viewCols;
   private static byte viewRows;
   private static int bufferWidth;
   private static int bufferHeight;
   private static Image buffer;
   private static Graphics bufferGraphics;
   private static Image metroImage = null;
   /**
    * Column and row range already drawn into the buffer; updateView() compares the new view with
    * it so that only edges that came into view are redrawn.
    */
   private static int cachedX0;
   private static int cachedX1;
   private static int cachedY0;
   private static int cachedY1;
   /**
    * Set by refreshScale(). When true, ground tiles go through the buffer at a view position
    * scaled to the map size, while object tiles are drawn directly at the real position.
    */
   private static boolean scaled = true;
   private static boolean drawTiles = true;
   private short wrapWidth = 240;
   /**
    * Horizontal offsets of three strips per row, spaced wrapWidth apart: 80, -160 and -400 with
    * the default 240. Row 1 moves the static layer 2 pixels per drawBuffer call and row 0 the
    * animated layer 10.
    */
   private short[][] wrapOffsets = new short[][]{{80, (short)(-this.wrapWidth + 80), (short)((-this.wrapWidth << 1) + 80)}, {80, (short)(-this.wrapWidth + 80), (short)((-this.wrapWidth << 1) + 80)}};
   private boolean useBuffer = false;
   /**
    * Layer numbers that redrawArea() tests its layer counter against.
    */
   private static byte layerGround = 0;
   private static byte layerObject = 1;

   public final void load(int index, String name) {
      // Outside train scenes the map is drawn through the buffer; inside one, useBuffer keeps its
      // previous value.
      if(!GameState.trainScene) {
         this.scrolling = false;
         this.useBuffer = true;
      }

      metroImage = null;

      try {
         if(loadedMask == null) {
            // Enough 64-bit words for every sprite id: 130 sprites give 130/64+1 = 3 words.
            loadedMask = new long[GameState.spriteCount / 64 + 1];
         }

         // needed gathers the sprites this map uses; toRelease and toLoad are derived from it once
         // all tables are read.
         long[] needed = new long[loadedMask.length];
         long[] toRelease = new long[loadedMask.length];
         long[] toLoad = new long[loadedMask.length];
         DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/bin/").append(name).toString()));
         // Each offset table is a count byte followed by count+1 ints.
         int[] headerOffsets = new int[in.readByte() + 1];

         int n;
         for(n = 0; n < headerOffsets.length; ++n) {
            headerOffsets[n] = in.readInt();
         }

         int[] mapOffsets = new int[in.readByte() + 1];

         for(n = 0; n < mapOffsets.length; ++n) {
            mapOffsets[n] = in.readInt();
         }

         // Map offsets count from the end of the table: skip to the chosen record, read it, then
         // skip from the end of this record to the end of the section, so the stream lands on the
         // next table.
         in.skip(mapOffsets[index]);
         // Only the low 8 bits are kept, so a map is at most 255 cells in each direction.
         this.width = in.readShort() & 255;
         this.height = in.readShort() & 255;
         this.cellWidth = in.readByte();
         this.cellHeight = in.readByte();
         this.mapPixelWidth = (short)(this.width * this.cellWidth);
         this.mapPixelHeight = (short)(this.height * this.cellHeight);
         this.mapWidth = (short)(this.width * this.cellWidth);
         this.mapHeight = (short)(this.height * this.cellHeight);
         byte staticSet = in.readByte();
         byte animSet = in.readByte();
         this.layer0 = new byte[this.width * this.height];
         in.read(this.layer0);
         this.layer1 = new byte[this.width * this.height];
         in.read(this.layer1);
         this.layer2 = new byte[this.width * this.height];
         in.read(this.layer2);
         this.layer3 = new byte[this.layer2.length];
         in.skip(mapOffsets[mapOffsets.length - 1] - mapOffsets[index + 1]);
         int[] staticOffsets = new int[(in.readByte() & 255) + 1];

         for(n = 0; n < staticOffsets.length; ++n) {
            staticOffsets[n] = in.readInt();
         }

         in.skip(staticOffsets[staticSet]);
         this.staticCount = in.readByte();
         this.staticIds = new short[this.staticCount];
         this.staticFrames = new short[this.staticCount][];

         for(n = 0; n < this.staticCount; ++n) {
            this.staticIds[n] = in.readShort();
            // Marks the sprite as needed: id 70 sets bit 70%64 = 6 of word 70/64 = 1.
            needed[this.staticIds[n] / 64] |= 1L << this.staticIds[n] % 64;
         }

         for(n = 0; n < this.staticCount; ++n) {
            short frameCount = in.readShort();
            this.staticFrames[n] = new short[frameCount];

            for(int k = 0; k < frameCount; ++k) {
               this.staticFrames[n][k] = in.readShort();
            }
         }

         // The stored count is of pairs, so the array is twice the count byte.
         this.staticSpriteRefs = new byte[(in.readByte() & 255) << 1];
         in.read(this.staticSpriteRefs);
         this.staticSpriteParams = new byte[(in.readByte() & 255) << 1];
         in.read(this.staticSpriteParams);
         in.skip(staticOffsets[staticOffsets.length - 1] - staticOffsets[staticSet + 1]);
         int[] animOffsets = new int[(in.readByte() & 255) + 1];

         for(n = 0; n < animOffsets.length; ++n) {
            animOffsets[n] = in.readInt();
         }

         in.skip(animOffsets[animSet]);
         this.animCount = in.readByte();
         this.animIds = new short[this.animCount];
         this.animFrames = new short[this.animCount][];

         for(n = 0; n < this.animCount; ++n) {
            this.animIds[n] = in.readShort();
            needed[this.animIds[n] / 64] |= 1L << this.animIds[n] % 64;
         }

         for(n = 0; n < this.animCount; ++n) {
            short frameCount = in.readShort();
            this.animFrames[n] = new short[frameCount];

            for(int k = 0; k < frameCount; ++k) {
               this.animFrames[n][k] = in.readShort();
            }
         }

         this.animSpriteRefs = new byte[(in.readByte() & 255) << 1];
         in.read(this.animSpriteRefs);
         this.animSpriteParams = new byte[(in.readByte() & 255) << 1];
         in.read(this.animSpriteParams);
         in.skip(animOffsets[animOffsets.length - 1] - animOffsets[animSet + 1]);
         // With spriteCount+1 offsets, each sheet's length is the gap between neighbouring
         // offsets, which lets sheets that are not to be loaded be skipped.
         int[] spriteOffsets = new int[GameState.spriteCount + 1];

         int s;
         for(s = 0; s < spriteOffsets.length; ++s) {
            spriteOffsets[s] = in.readInt();
         }

         // Sprites no longer needed are freed, newly needed ones are loaded
         for(s = 0; s < loadedMask.length; ++s) {
            // toRelease keeps bits loaded but not needed, toLoad bits needed but not loaded.
            // Example: loaded 0110, needed 0011 give release 0100 and load 0001, and the mask ends
            // as 0011, equal to needed.
            toRelease[s] = (loadedMask[s] ^ needed[s]) & loadedMask[s];
            toLoad[s] = (loadedMask[s] ^ needed[s]) & needed[s];
            loadedMask[s] |= toLoad[s];
            loadedMask[s] &= ~toRelease[s];
         }

         for(s = 0; s < GameState.spriteCount; ++s) {
            if((toRelease[s / 64] & 1L << s % 64) != 0L) {
               sprites[s].release();
            }
         }

         // Sheets lie back to back in the stream, so every id must be visited in order, either
         // read or skipped.
         for(s = 0; s < GameState.spriteCount; ++s) {
            if((toLoad[s / 64] & 1L << s % 64) != 0L) {
               sprites[s] = TileSheet.load(in);
            } else {
               in.skip(spriteOffsets[s + 1] - spriteOffsets[s]);
            }
         }

         in.close();
         // Cells needed to span 208 pixels, rounded up, plus one for a partly scrolled cell:
         // 16-pixel cells give 13 + 1 = 14, and 24-pixel cells give 8 + 1 + 1 = 10.
         viewCols = (byte)(208 / this.cellWidth);
         viewRows = (byte)(208 / this.cellHeight);
         if(208 % this.cellWidth != 0) {
            ++viewCols;
         }

         if(208 % this.cellHeight != 0) {
            ++viewRows;
         }

         ++viewCols;
         ++viewRows;
         int newWidth;
         // Buffer width in whole cells: 16-pixel cells give 208 + 16 = 224, and 24-pixel cells
         // give (8 + 2) * 24 = 240.
         if(208 % this.cellWidth == 0) {
            newWidth = 208 + this.cellWidth;
         } else {
            newWidth = (208 / this.cellWidth + 2) * this.cellWidth;
         }

         int newHeight;
         if(208 % this.cellHeight == 0) {
            newHeight = 208 + 2 * this.cellHeight;
         } else {
            newHeight = (208 / this.cellHeight + 2) * this.cellHeight;
         }

         // The buffer is recreated when either size changes or none exists yet.
         if(newWidth != bufferWidth || newHeight != bufferHeight || buffer == null) {
            bufferWidth = newWidth;
            bufferHeight = newHeight;
            buffer = Image.createImage(bufferWidth, bufferHeight);
            // clearBuffer() also binds bufferGraphics to the new image; redrawArea() draws through
            // it.
            clearBuffer();
         }
         return;
      } catch (Exception e) {
         // On any failure the trace is printed and load() returns with only the fields set before
         // the failure.
         e.printStackTrace();
      }

   }

   /**
    * Takes pixel coordinates. With 16-pixel cells and width 20, (40, 35) maps to cell 2*20 + 2 =
    * 42. Layer 0 is returned as 0..255, the other layers signed; an unknown layer gives -1.
    */
   public final int getTile(byte layer, int x, int y) {
      int cell = y / this.cellHeight * this.width + x / this.cellWidth;
      switch(layer) {
      case 0:
         return this.layer0[cell] & 255;
      case 1:
         return this.layer1[cell];
      case 2:
         return this.layer2[cell];
      case 3:
         return this.layer3[cell];
      default:
         return -1;
      }
   }

   /**
    * Returns the cell index it wrote, found the same way as in getTile().
    */
   public final short setTile(byte layer, int x, int y, byte value) {
      int cell = y / this.cellHeight * this.width + x / this.cellWidth;
      this.writeTile(layer, value, cell);
      return (short)cell;
   }

   /**
    * Like setTile(), but takes cell column and row instead of pixels.
    */
   public final short setTileDirect(byte layer, int col, int row, byte value) {
      int cell = row * this.width + col;
      this.writeTile(layer, value, cell);
      return (short)cell;
   }

   /**
    * An unknown layer number writes nothing.
    */
   private void writeTile(byte layer, byte value, int cell) {
      switch(layer) {
      case 0:
         this.layer0[cell] = value;
         return;
      case 1:
         this.layer1[cell] = value;
         return;
      case 2:
         this.layer2[cell] = value;
         return;
      case 3:
         this.layer3[cell] = value;
         return;
      default:
      }
   }

   /**
    * True when (x, y) is not blocked.
    */
   public final boolean isWalkable(int x, int y) {
      return !this.isBlocked(x, y);
   }

   public final boolean isBlocked(int x, int y) {
      int cell;
      // A cell index outside the layer arrays counts as blocked.
      if((cell = y / this.cellHeight * this.width + x / this.cellWidth) >= 0 && cell < this.layer0.length) {
         byte type;
         if((type = this.layer2[cell]) == 1 || type == 15) {
            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   public final boolean isSolid(int x, int y) {
      int cell;
      if((cell = y / this.cellHeight * this.width + x / this.cellWidth) >= 0 && cell < this.layer0.length) {
         // Unlike isBlocked(), only code 15 counts here.
         if(this.layer2[cell] == 15) {
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * Frees only this map's arrays; the shared sprite sheets and buffer stay for the next load().
    */
   public final void release() {
      this.layer0 = null;
      this.layer1 = null;
      this.layer2 = null;
      this.layer3 = null;
      this.staticIds = null;
      this.staticFrames = null;
      this.staticSpriteRefs = null;
      this.staticSpriteParams = null;
      this.animIds = null;
      this.animFrames = null;
      this.animSpriteRefs = null;
      this.animSpriteParams = null;
   }

   public final void draw(Graphics graphics, int x, int y) {
      int wrapY = 0;
      int originalY = y;
      int startX;
      int endX;
      if(scaled) {
         // Scales the view position to the map size; e.g. x -100 with mapWidth 416 gives 20800 /
         // 209 = 99.
         int scaledX = x * -208 / (this.mapWidth + 1 - 208);
         y = y * -208 / (this.mapHeight + 1 - 208);
         startX = scaledX % bufferWidth;
         endX = (scaledX + 208) % bufferWidth;
      } else {
         // Where the 208-pixel window starts and ends in the ring buffer; endX <= startX means the
         // window crosses the buffer's right edge.
         startX = x % bufferWidth;
         endX = (x + 208) % bufferWidth;
      }

      int startY;
      if(scaled) {
         if(y >= -208) {
            startY = -208;
         } else {
            startY = y;
            wrapY = (y + 208) % bufferHeight;
         }
      } else {
         startY = y % bufferHeight;
         wrapY = (y + 208) % bufferHeight;
      }

      if(drawTiles) {
         // Without the buffer, every visible cell is drawn straight to the screen each frame.
         if(!this.useBuffer) {
            short row = (short)(originalY / this.cellHeight);
            short col = (short)(x / this.cellWidth);
            byte offsetY = (byte)(originalY % this.cellHeight);
            this.drawLayers(graphics, col, row, (byte)(x % this.cellWidth), offsetY);
         } else if(endX > startX) {
            if(wrapY > startY) {
               this.drawBuffer(graphics, startX, startY, 208, 208, 0, 0);
            } else {
               this.drawBuffer(graphics, startX, startY, 208, 208 - wrapY, 0, 0);
               this.drawBuffer(graphics, startX, 0, 208, wrapY, 0, 208 - wrapY);
            }
         } else if(wrapY > startY) {
            this.drawBuffer(graphics, startX, startY, 208 - endX, 208, 0, 0);
            this.drawBuffer(graphics, 0, startY, endX, 208, 208 - endX, 0);
         } else {
            this.drawBuffer(graphics, startX, startY, 208 - endX, 208 - wrapY, 0, 0);
            this.drawBuffer(graphics, startX, 0, 208 - endX, wrapY, 0, 208 - wrapY);
            this.drawBuffer(graphics, 0, startY, endX, 208 - wrapY, 208 - endX, 0);
            this.drawBuffer(graphics, 0, 0, endX, wrapY, 208 - endX, 208 - wrapY);
         }
      }

      // In scaled mode object tiles are drawn on top at the unscaled position; drawTileRegion()
      // leaves out ground tiles there.
      if(scaled && drawTiles) {
         short row = (short)(originalY / this.cellHeight);
         short col = (short)(x / this.cellWidth);
         byte offsetY = (byte)(originalY % this.cellHeight);
         this.drawLayers(graphics, col, row, (byte)(x % this.cellWidth), offsetY);
      }

      if(GameState.showTrain) {
         if(GameState.trainScene) {
            GameState.trainImage = GameState.drawCachedImage(graphics, GameState.trainImage, "train", GameState.trainScene?GameState.trainX:(short)190, 0, -1, 36);
         } else {
            if(GameState.trainImage == null) {
               GameState.trainImage = Rng.loadImage("train");
            }

            // Enough copies to span the map width, plus one, shifted left by trainScroll; anchor
            // 36 is BOTTOM|LEFT at y 95.
            int copies = this.mapPixelWidth / GameState.trainImage.getWidth();

            for(int n = 0; n < copies + 1; ++n) {
               graphics.drawImage(GameState.trainImage, GameState.trainImage.getWidth() * n - GameState.trainScroll, 95, 36);
            }
         }
      }

      if(Actor.screenBlack) {
         graphics.setColor(0);
         graphics.setClip(0, 0, 208, 208);
         graphics.fillRect(0, 0, 208, 208);
      }

      // Red and white flashes fill the screen on even frames only.
      if(Actor.flashRed && GameState.frameCounter % 2 == 0) {
         graphics.setColor(16711680);
         graphics.setClip(0, 0, 208, 208);
         graphics.fillRect(0, 0, 208, 208);
      }

      if(Actor.flashWhite && GameState.frameCounter % 2 == 0) {
         graphics.setColor(16777215);
         graphics.setClip(0, 0, 208, 208);
         graphics.fillRect(0, 0, 208, 208);
      }

      // Alternates red on even frames and white on odd ones.
      if(Actor.flashRedWhite) {
         if(GameState.frameCounter % 2 == 0) {
            graphics.setColor(16711680);
            graphics.setClip(0, 0, 208, 208);
            graphics.fillRect(0, 0, 208, 208);
            return;
         }

         graphics.setColor(16777215);
         graphics.setClip(0, 0, 208, 208);
         graphics.fillRect(0, 0, 208, 208);
      }

   }

   public static boolean hasFlag(byte flag) {
      if((GameState.sceneFlags & flag) != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static void refreshScale() {
      // Scaled drawing is on when scene flag 2 or 4 is set.
      if(hasFlag((byte)2) || hasFlag((byte)4)) {
         scaled = true;
         return;
      }

      scaled = false;
   }

   private void drawTileRegion(Graphics graphics, int col, int row, int offsetX, int offsetY, boolean drawAnim, boolean drawStatic, boolean drawMetro) {
      // Cells from (col, row) rightward and downward, enough to span 208 pixels plus one: 16-pixel
      // cells give row+13 inclusive, 14 rows. Negative indices are skipped, and drawing stops at
      // the map's last row and column.
      int lastRow = row + (208 + this.cellHeight - 1) / this.cellHeight;
      int lastCol = col + (208 + this.cellWidth - 1) / this.cellWidth;
      if(drawMetro) {
         metroImage = GameState.drawCachedImage(graphics, metroImage, "metro", (short)0, 18, 0, 20);
      }

      for(int r = row; r <= lastRow; ++r) {
         if(r >= 0) {
            if(r >= this.height) {
               return;
            }

            for(int c = col; c <= lastCol; ++c) {
               if(c >= 0) {
                  if(c >= this.width) {
                     break;
                  }

                  int drawX = (c - col) * this.cellWidth - offsetX;
                  int drawY = (r - row) * this.cellHeight - offsetY;
                  if(drawStatic) {
                     int tile;
                     // -1 stays -1 and is skipped; other negative bytes become 128..255, e.g. -2
                     // becomes 254.
                     if((tile = this.layer0[r * this.width + c]) != -1) {
                        tile &= 255;
                     }

                     if(!scaled && tile >= 0) {
                        // Tile t reads params 2t and 2t+1, then the sprite id and frame from refs
                        // at 2*refIndex and 2*refIndex+1.
                        int refIndex = this.staticSpriteParams[tile << 1] & 255;
                        byte transform = this.staticSpriteParams[(tile << 1) + 1];
                        int ref = refIndex << 1;
                        byte sprite = this.staticSpriteRefs[ref++];
                        byte frame = this.staticSpriteRefs[ref];
                        sprites[sprite].draw(graphics, frame, drawX, drawY, 20, transform);
                     }
                  }

                  if(drawAnim) {
                     int tile;
                     if((tile = this.layer1[r * this.width + c]) != -1) {
                        tile &= 255;
                     }

                     if(tile >= 0) {
                        int refIndex = this.animSpriteParams[tile << 1] & 255;
                        byte transform = this.animSpriteParams[(tile << 1) + 1];
                        int ref = refIndex << 1;
                        byte sprite = this.animSpriteRefs[ref++];
                        int frame = this.animSpriteRefs[ref] & 255;
                        sprites[sprite].draw(graphics, frame, drawX, drawY, 20, transform);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Fills the whole buffer black and must run before redrawArea() draws into it.
    */
   public static void clearBuffer() {
      bufferGraphics = buffer.getGraphics();
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
   }

   /**
    * Outside train scenes it copies a clipWidth×clipHeight area of the buffer, starting at (srcX,
    * srcY), to (destX, destY). It does this by drawing the whole image shifted and clipped, then
    * restores the full-screen clip.
    */
   private void drawBuffer(Graphics graphics, int srcX, int srcY, int clipWidth, int clipHeight, int destX, int destY) {
      if(GameState.trainScene) {

         // Scroll the repeating strips past the screen at two speeds
         for(int n = 0; n < this.wrapOffsets[1].length; ++n) {
            this.wrapOffsets[1][n] = (short)(this.wrapOffsets[1][n] + 2);
            if(this.wrapOffsets[1][n] >= 208) {
               if(n == 0) {
                  // A strip that passed the screen's right edge goes behind the last strip. The
                  // last strip has not moved yet in this call, so the speed is added to keep the
                  // spacing at wrapWidth.
                  this.wrapOffsets[1][n] = (short)(this.wrapOffsets[1][this.wrapOffsets[1].length - 1] - this.wrapWidth + 2);
               } else {
                  this.wrapOffsets[1][n] = (short)(this.wrapOffsets[1][n - 1] - this.wrapWidth);
               }
            }

            this.drawTileRegion(graphics, 0, 0, this.wrapOffsets[1][n], 0, false, true, false);
         }

         for(int n = 0; n < this.wrapOffsets[0].length; ++n) {
            this.wrapOffsets[0][n] = (short)(this.wrapOffsets[0][n] + 10);
            if(this.wrapOffsets[0][n] >= 208) {
               if(n == 0) {
                  this.wrapOffsets[0][n] = (short)(this.wrapOffsets[0][this.wrapOffsets[0].length - 1] - this.wrapWidth + 10);
               } else {
                  this.wrapOffsets[0][n] = (short)(this.wrapOffsets[0][n - 1] - this.wrapWidth);
               }
            }

            this.drawTileRegion(graphics, 0, 0, this.wrapOffsets[0][n], 0, true, false, false);
         }

         // Dropping the buffer makes the next load() create a new one.
         buffer = null;
      } else {
         graphics.setClip(destX, destY, clipWidth, clipHeight);
         graphics.drawImage(buffer, destX - srcX, destY - srcY, 20);
         graphics.setClip(0, 0, 208, 208);
      }
   }

   public final int getMapPixelWidth() {
      return this.mapPixelWidth;
   }

   public final int getMapPixelHeight() {
      return this.mapPixelHeight;
   }

   public final int getCellWidth() {
      return this.cellWidth;
   }

   public final int getCellHeight() {
      return this.cellHeight;
   }

   public final void updateView(int x, int y, boolean force) {
      if(scaled && this.mapWidth - 208 != 0) {
         x = x * -208 / (this.mapWidth + 1 - 208);
         y = y * -208 / (this.mapHeight + 1 - 208);
      }

      // Visible range in cells; with 16-pixel cells the columns span firstCol..firstCol+13 and the
      // rows firstRow..firstRow+14.
      int firstCol = x / this.cellWidth;
      int lastCol = firstCol + (208 + this.cellWidth - 1) / this.cellWidth;
      int firstRow = y / this.cellHeight;
      int lastRow = firstRow + 208 / this.cellHeight + 1;
      // A forced call redraws the whole range and resets the cache, so the checks below find
      // nothing left to do.
      if(force) {
         this.redrawArea(firstCol, firstRow, lastCol, lastRow);
         cachedX0 = firstCol;
         cachedY0 = firstRow;
         cachedX1 = lastCol;
         cachedY1 = lastRow;
      }

      // Only the columns and rows that came into view are redrawn into the buffer
      if(cachedX0 != firstCol || cachedX1 != lastCol) {
         int from;
         int to;
         // Moving right redraws only the new columns: cache 3..16 and view 4..17 redraw column 17.
         // Moving left, view 3..16 against cache 4..17 redraws column 3.
         if(cachedX0 < firstCol) {
            from = cachedX1 + 1;
            to = lastCol;
         } else {
            from = firstCol;
            to = cachedX0 - 1;
         }

         this.redrawArea(from, firstRow, to, lastRow);
         cachedX0 = firstCol;
         cachedX1 = lastCol;
      }

      // Rows are redrawn across the column range already brought up to date above.
      if(cachedY0 != firstRow || cachedY1 != lastRow) {
         int from;
         int to;
         if(cachedY0 < firstRow) {
            from = cachedY1 + 1;
            to = lastRow;
         } else {
            from = firstRow;
            to = cachedY0 - 1;
         }

         this.redrawArea(firstCol, from, lastCol, to);
         cachedY0 = firstRow;
         cachedY1 = lastRow;
      }

   }

   /**
    * Clamps the range to the map and draws each cell into the ring buffer at its pixel position
    * modulo the buffer size, so a cell always lands in the same buffer slot however far the view
    * scrolls.
    */
   private void redrawArea(int col0, int row0, int col1, int row1) {
      int tile = 0;
      if(col0 < 0) {
         col0 = 0;
      }

      if(row0 < 0) {
         row0 = 0;
      }

      if(col1 >= this.width) {
         col1 = this.width - 1;
      }

      if(row1 >= this.height) {
         row1 = this.height - 1;
      }

      // e.g. row 20 with 16-pixel cells and bufferHeight 240 starts at 320 % 240 = 80.
      int drawY = row0 * this.cellHeight % bufferHeight;

      for(int r = row0; r <= row1; ++r) {
         int drawX = col0 * this.cellWidth % bufferWidth;

         for(int c = col0; c <= col1; ++c) {
            int layer = 0;

            // The pass with layer 2 matches neither branch, so only ground and object tiles reach
            // the buffer.
            while(layer < 3) {
               int cell = this.width * r + c;
               if(layer == layerGround) {
                  // Only values below -1 are masked, so -1 stays empty and is skipped.
                  if((tile = this.layer0[cell]) < -1) {
                     tile &= 255;
                  }
               } else if(layer == layerObject && (tile = this.layer1[cell]) < -1) {
                  tile &= 255;
               }

               if(tile >= 0) {
                  if(layer == layerGround) {
                     try {
                        int refIndex = this.staticSpriteParams[tile << 1] & 255;
                        byte transform = this.staticSpriteParams[(tile << 1) + 1];
                        tile = refIndex << 1;
                        byte sprite = this.staticSpriteRefs[tile++];
                        int frame = this.staticSpriteRefs[tile] & 255;
                        sprites[sprite].draw(bufferGraphics, frame, drawX, drawY, 20, transform);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if(layer == layerObject && !scaled) {
                     int refIndex = this.animSpriteParams[tile << 1] & 255;
                     byte transform = this.animSpriteParams[(tile << 1) + 1];
                     tile = refIndex << 1;
                     byte sprite = this.animSpriteRefs[tile++];
                     int frame = this.animSpriteRefs[tile] & 255;
                     sprites[sprite].draw(bufferGraphics, frame, drawX, drawY, 20, transform);
                  }
               }

               ++layer;
            }

            drawX += this.cellWidth;
            // Subtracting once keeps the position within 0..bufferWidth-1, because each step adds
            // at most one cell width.
            if(drawX >= bufferWidth) {
               drawX -= bufferWidth;
            }
         }

         drawY += this.cellHeight;
         if(drawY >= bufferHeight) {
            drawY -= bufferHeight;
         }
      }

   }

   private void drawLayers(Graphics graphics, int col, int row, int offsetX, int offsetY) {
      // Draws both layers straight to the screen, without the metro image.
      this.drawTileRegion(graphics, col, row, offsetX, offsetY, true, true, false);
   }
}
