/*
 * Draws the race overlay: time boxes on the left, place and lap counters on the right, the speed
 * readout and a track outline. Most state is static and shared: visibility flags, offsets, the
 * horizontal slide scrollX and cached text, so any instance paints the same layout. updateLayout
 * sizes the time boxes from the current labels. setCarCount and lapsText supply the suffix text.
 * resetScroll followed by repeated scroll(false) calls slides the time boxes and track in from the
 * left. Per-instance state is just the shown speed and the best-lap blink deadline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hud
{
	public long bestLapBlinkUntil;
	private static int	 offsetX;
	private static int   offsetY;
	/**
	 * Added to the x of every time row and track point, so values below 0 shift them left of their
	 * resting place.
	 */
	private static int   scrollX = 0;
	private static int   labelWidth = 53;
	private static int   lineHeight = 10;
	public static int    maxX;
	public static int    maxY;
	
	private int 		speed;
	
	public static boolean showLap = true;
	public static boolean showPlace = true;
	public static boolean showRaceTime = true;
	public static boolean showLapTime = true;
	public static boolean showBestLap = true;
	public static boolean showTrack = true;
	public static boolean showCar = true;
	
	public static byte[] lapsText;
	private static byte[] carsText;
	private static int carCount;
	
	/**
	 * Shared scratch buffer for drawTime. Each call overwrites bytes 0 to 7 before drawing.
	 */
	public static final byte[] timeChars = new byte[10];
	
	
	public static void reset(){
		lapsText = null;
		carsText = null;
	}
	/**
	 * When Config.options[13] is 1 the speed is multiplied by 0x19C/256, about 1.61; for example 256
	 * becomes 412.
	 */
	public final void setSpeed(int value){
		speed = value;
		if(Config.options[13]==1){
			speed = speed*0x19C>>8;
		}
	}
	/**
	 * From -100, ten calls with false bring scrollX back to 0, and it is clamped there. Passing
	 * true snaps it to 0 at once.
	 */
	public static void scroll(boolean off){
		if(off){
			scrollX = 0;
		}else{
			scrollX += 10;
			if(scrollX>0){
				scrollX = 0;
			}
		}
	}
	public static void resetScroll(){
		scrollX = -100;
	}
	public static void setCarCount(int count){
		carCount = count;
		// Builds the text drawn after the place number, for example "/ 6". carCount also feeds the
		// last-place blink in paintRows.
		carsText = new ByteText("/ " + count).bytes;
	}
	/**
	 * points holds interleaved x,y pairs and must have even length. Both maxima start at 0, so
	 * negative coordinates never lower them.
	 */
	public static void setBounds(int[] points){
		maxX = 0;
		maxY = 0;
		for(int i=0;i<points.length;i+=2){
			if(maxX<points[i]){
				maxX = points[i];
			}
			if(maxY<points[i+1]){
				maxY = points[i+1];
			}
		}
	}
	public static void setOffset(int x,int y){
		offsetX = x;
		offsetY = y;
	}
	/**
	 * Draws the number at (105,100) and the unit label one small-font line below. The unit label
	 * depends on Config.options[13], the same setting setSpeed uses. The early return keeps only
	 * one unit label from being drawn.
	 */
	public final void paintSpeed(Graphics g){
		if(showCar){
			BaseCanvas.layouts[BaseCanvas.fontSmall].drawNumber(g, 105, 100, speed, 3);
			
			int unitY = 100 + (BaseCanvas.layouts[BaseCanvas.fontSmall].lineHeight + 1);
			if(Config.options[13]==1){
				BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, 105, unitY, Resources.labels[68].bytes);
				return;
			}
			BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g, 105, unitY, Resources.labels[67].bytes);
		}
	}
	
	/**
	 * Each enabled row takes 17 pixels, so with all three shown the rows start at y 2, 19 and 36.
	 * A best lap of 0 or less is drawn as zero time.
	 */
	public final void paintTimes(Graphics graphics,long now,long raceTime,long lapTime,long bestLap){
		{
			if(showRaceTime || showLapTime || showBestLap){
				int h = lineHeight;
				int rowY = 2;
				int w = labelWidth;
				if(showRaceTime){
					paintTimeRow(graphics,scrollX, rowY, 16, raceTime, h, w, 0xEA9610, 0xEA9610);
					rowY+=17;
				}
				if(showLapTime){
					paintTimeRow(graphics,scrollX, rowY, 17, lapTime, h, w, 0xEB500E, 0xEB500E);
					rowY+=17;
				}
				if(showBestLap){
					if(bestLap>0){
						// While bestLapBlinkUntil exceeds now, this row is skipped whenever the low 9
						// bits of now are under 256. It is hidden for half of every 512 units,
						// so it blinks.
						if(this.bestLapBlinkUntil>now && (now & 0x1FFL)<256){
							return;
						}
						paintTimeRow(graphics,scrollX, rowY, 18, bestLap, h, w, 0xEC1010, 0xEC1010);
					}else{
						paintTimeRow(graphics,scrollX, rowY, 18, 0, h, w, 0xEC1010, 0xEC1010);
					}
				}
			}
		}
	}
	
	/**
	 * Labels are right-aligned against the canvas width minus 2. A black rectangle is filled
	 * behind each label and number before drawing, clearing the previous frame's digits. The rows
	 * step down by the line height plus 2, then by 20 more.
	 */
	public static void paintRows(Graphics g,int place,int lap){
		{
			if(showPlace || showLap){
				int h = BaseCanvas.layouts[BaseCanvas.fontSmall].lineHeight;
				int rowY = 1;
				int w = Config.canvas.getWidth()-2;
				g.setColor(0);
				if(showPlace){
					int x = w-BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[15])-1;
					g.fillRect(x,4, Config.canvas.getWidth()-x, 7);
				
					int labelX = w-BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[15]);
					BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g,labelX, rowY, Resources.labels[15].bytes);
					rowY+=h+2;
					// The same half-of-512 blink hides the counter when place equals carCount and
					// Config.career.raceType is 3.
					if(place!=carCount || Config.career.raceType!=3 || (Config.elapsed & 0x1FFL)>=256L){
						g.fillRect(103,rowY+3, Config.canvas.getWidth()-104+1, 7);
						BaseCanvas.layouts[BaseCanvas.fontBig].drawNumber(g,104,rowY, place,1);
						BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g,112,rowY, carsText);
					}
					rowY+=20;
				}
				if(showLap){
					int x = w-BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[14])-1;
					g.fillRect(x,rowY+3, Config.canvas.getWidth()-x, 7);
					int labelX = w-BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[14]);
					BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g,labelX, rowY, Resources.labels[14].bytes);
					rowY+=h+2;
					g.fillRect(103,rowY+3, Config.canvas.getWidth()-104+1, 7);
					// A lap below 1 is shown as 1.
					if(lap<1){
						BaseCanvas.layouts[BaseCanvas.fontBig].drawNumber(g,104,rowY,1,1);
					}else{
						BaseCanvas.layouts[BaseCanvas.fontBig].drawNumber(g,104,rowY,lap,1);
					}
					BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g,112,rowY,lapsText);
				}
			}
		}
	}
	/**
	 * The time boxes are as wide as the widest of labels 16, 17 and 18 plus 5. This must run after
	 * the labels or font change, or the boxes keep their old size.
	 */
	public static void updateLayout(){	
		lineHeight = BaseCanvas.layouts[BaseCanvas.fontSmall].lineHeight-1;
		int w = BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[16]);
		if(w<BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[17])){
			w = BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[17]);
		}
		if(w<BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[18])){
			w = BaseCanvas.layouts[BaseCanvas.fontSmall].width(Resources.labels[18]);
		}
		labelWidth = w + 5;
	}
	public static void paintTrack(Graphics graphics,int[] points,int color){
		paintTrack(graphics,points,color,false);
	}
	/**
	 * Draws a grey copy of the polyline, then the given color one pixel to the right, and finally
	 * a 4x4 marker centred on the first point. points holds x,y pairs, with at least one pair.
	 */
	private static void paintTrack(Graphics g,int[] points,int color,boolean monochrome){
		if(showTrack){
			int prevX = points[0];
			int prevY = points[1];
			if(!monochrome){
				g.setColor(0xc0c0c0);
				for(int i=2;i<points.length;i+=2){
					g.drawLine(prevX+offsetX+scrollX,prevY+offsetY,points[i]+offsetX+scrollX,points[i+1]+offsetY);
					prevX = points[i];
					prevY = points[i+1];
				}
			}
			prevX = points[0];
			prevY = points[1];
			g.setColor(color);
			for(int i=2;i<points.length;i+=2){
				g.drawLine(prevX+offsetX+1+scrollX,prevY+offsetY,points[i]+offsetX+1+scrollX,(points[i+1])+offsetY);
				prevX = points[i];
				prevY = points[i+1];
			}
			prevX = points[0];
			prevY = points[1];
			g.setColor(0xad14);
			g.fillRect((prevX+offsetX)-2+scrollX, (prevY+offsetY)-2, 4, 4);
		}
	}
	/**
	 * Stacks a label box over a time box one line height plus 1 lower. The text is raised 3 pixels
	 * into each box.
	 */
	private static void paintTimeRow(Graphics g,int x,int y,int labelIndex,long millis,int h,int w,int labelColor, int timeColor)
	{
		drawBox(g,x,y,w,h,labelColor);
		BaseCanvas.layouts[BaseCanvas.fontSmall].draw(g,x+1, y-3, Resources.labels[labelIndex].bytes);
		y += h+1;
		drawBox(g,x,y,w,h,timeColor);
		drawTime(g, x+1, y-3, millis);
	}

	public static void drawTime(Graphics graphics,int x,int y,long millis){
		// Minutes wrap at 60. For example, 83456 ms gives minutes 01, seconds 23, tenths 4 and
		// hundredths 5, shown as 01'23"45.
		int secs = (int)((millis / 1000L) % 60L);
	    int mins = (int)((millis / 1000L / 60L) % 60L);
	    timeChars[0] = ((byte)(48 + mins / 10 % 10));
	    timeChars[1] = ((byte)(48 + mins % 10));
	    timeChars[2] = 39; //'\''
	    timeChars[3] = ((byte)(48 + secs / 10 % 10));
	    timeChars[4] = ((byte)(48 + secs % 10));
	    timeChars[5] = 34; //'"'
	    timeChars[6] = ((byte)(int)(48L + millis / 100L % 10L));
	    timeChars[7] = ((byte)(int)(48L + millis / 10L % 10L));
	    // offsetX is set only around this draw and reset to 0 afterwards.
	    BaseCanvas.layouts[BaseCanvas.fontSmall].offsetX = 1;
	    BaseCanvas.layouts[BaseCanvas.fontSmall].draw(graphics, x, y, timeChars);
	    BaseCanvas.layouts[BaseCanvas.fontSmall].offsetX = 0;
	}

	/**
	 * Fills the box and then two thin stripes to its right: 2 pixels wide one pixel past it, and 1
	 * pixel wide four past it.
	 */
	private static void drawBox(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.fillRect(x + w + 1, y, 2, h);
		g.fillRect(x + w + 4, y, 1, h);
	}

}
