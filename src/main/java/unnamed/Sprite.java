package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two kinds of sprite: a frame sheet (fonts and type-11 records: load, draw with a frame index,
 * measure), and the scaled car image of Sprite(Image, int) (draw with a scale).
 */
public final class Sprite{
	private Image image;
	private short[] frames;
	private int frameCount;
	
	// The scaled car image: source size and 16-bit pixels, the scaled size and pixels, the
	// maximum and current scale in percent.
	private int sourceWidth;
	private int sourceHeight;
	private short[] sourcePixels;
	public int width;
	public int height;
	private short[] scaledPixels;
	private int maxScale;
	private int scale;
	private static int format;
	
	public Sprite(){
	}
	
	/**
	 * Renders the image onto an offscreen DirectGraphics image, then reads it back as 16-bit pixels
	 * in the format stored in format. 4444 is the DirectGraphics 4-4-4-4 ARGB ushort type, and
	 * draw(g,x,y,scale) reuses it for drawPixels. The field is static, so every instance shares it.
	 */
	public Sprite(Image image, int maxScale) {
		this.maxScale = 100;
		sourceWidth = image.getWidth();
		sourceHeight = image.getHeight();
		short[] buffer = new short[sourceWidth * sourceHeight];
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(DirectUtils.createImage(sourceWidth, sourceHeight, 16777215).getGraphics());
		format = 4444;
		directGraphics.drawImage(image, 0, 0, 0, 0);
		directGraphics.getPixels(buffer, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight, format);
		sourcePixels = buffer;
		this.maxScale = maxScale;
		// scale starts at 0, so any nonzero maxScale counts as a change and sets the scaled size. A
		// 40x20 image at 50 gives width 20, height 10 and a 200-short buffer. A maxScale of 0 leaves
		// both sizes 0 and the buffer empty.
		setScale(this.maxScale);
		scale = this.maxScale;
		scaledPixels = new short[this.width * this.height];
		rebuildPixels();
	}
	
	// Clamps the scale to the maximum and recomputes the scaled size; true if it changed.
	private boolean setScale(int scale) {
		if (this.scale != scale) {
			if (scale <= maxScale) {
				this.scale = scale;
			} else {
				this.scale = maxScale;
			}
			
			// Integer percent, truncated. A width of 40 at 75 gives 30.
			width = (this.scale * sourceWidth / 100);
			height = (this.scale * sourceHeight / 100);
			return true;
		} else {
			return false;
		}
	}
	
	// nearest-neighbour scaling of sourcePixels into scaledPixels
	private void rebuildPixels() {
		for (int row = height - 1; row >= 0; row--) {
			int targetRow = width * row;
			int sourceRow = sourceWidth * (row * sourceHeight / height);
			for (int column = width - 1; column >= 0; column--) {
				int sourceIndex = sourceRow + column * sourceWidth / width;
				scaledPixels[targetRow + column] = sourcePixels[sourceIndex];
			}
		}
	}
	
	public final void draw(Graphics g, int x, int y, int scale) {
		if (this.setScale(scale)) {
			this.rebuildPixels();
		}
		
		// The point (x, y) is the bottom-right corner. With x=100 and a scaled width of 30, the image
		// covers columns 70 to 99.
		int left = x - width;
		int top = y - height;
		DirectUtils.getDirectGraphics(g).drawPixels(scaledPixels, true, 0, width, left, top, width, height, 0, format);
	}
	
	/**
	 * The low 10 bits of data[0] are the frame count. If no higher bits are set, data is already
	 * in the 6-short layout and is kept as is.
	 */
	public final void load(Image image,short[] data){
		int lowBits, count, offset , frame, pos;
		boolean packed;
		this.image = image;
		int header;
		lowBits = (header=data[0]) & 1023;
		if(lowBits == header){
			this.frames = data;
			this.frameCount = data[0];
			return;
		}
		// Frame i lives at frames[1+6*i] as src x, src y, width, height, anchor x and anchor y.
		count = header & 1023;
		this.frameCount = count;
		this.frames = new short[1+(6*count)];
		frame = 0;
		// Unless the bits from 12 up equal 2, the frames stay all zero.
		if(header >> 12 != 2){
			return;
		}
		packed = false;
		if(((header >> 11) & 1) == 1){
			packed = true;//Frames may be packed two bytes per short
		}
		pos = 1;//Work index starts at frame data
		while(frame < count){
			// A -1 uses one short and leaves that frame zeroed.
			if(data[pos] == -1){
				pos++;//Empty frame slot
				frame++;
				continue;
			}
			offset = 1+(6*frame);
			// A packed frame is three shorts of two bytes each. Anchors carry a +128 bias, so a
			// byte of 126 gives -2. A -2 entry still takes the full six shorts.
			if((packed != false) && (data[pos] != -2)){
				//Alt definition for frame
				this.frames[offset] = (short)((data[pos] >> 8)&'\377');//src x
	            this.frames[offset + 1] = (short)(data[pos] & '\377'); //src y
	            this.frames[offset + 2] = (short)((data[pos + 1] >> 8)&'\377');//width
	            this.frames[offset + 3] = (short)(data[pos + 1] & '\377');//height
	            this.frames[offset + 4] = (short)(((data[pos + 2] >> 8)&'\377') - 128);//anchor x
	            this.frames[offset + 5] = (short)(((data[pos + 2])&'\377')  - 128);//anchor y
	            
	            pos += 3;//NEXT FRAME (alt)
			}else{
				this.frames[offset] = data[pos];//src x
	            this.frames[offset + 1] = data[pos + 1]; //src y
	            this.frames[offset + 2] = data[pos + 2]; //width
	            this.frames[offset + 3] = data[pos + 3];//height
	            this.frames[offset + 4] = data[pos + 4];//anchor x
	            this.frames[offset + 5] = data[pos + 5];//anchor y
	            pos += 6;//NEXT FRAME
			}
			frame++;
		}
	}
	private void drawFrame(Graphics g, int x, int y,int index){
		draw(g, x, y, index, 0);
	}
	/**
	 * The index wraps modulo frameCount, and negatives become 0. The anchor is subtracted from
	 * (x,y).
	 */
	public final void draw(Graphics g,int x,int y,int index,int transform){
		if(this.image == null)
			return;
		short srcX, srcY, srcWidth, srcHeight,anchorX,anchorY;
		if(index >= this.frameCount){
          index = index % this.frameCount;
        }else{
            if(index < 0){
              index = 0;
            }
        }
		int pos = 1+(6*index);
		anchorY = 0;
		anchorX = 0;
		boolean composite = false;
		// A frame whose first slot is -2 draws the frame indices in its next slots at the same
		// point, and these may nest.
		if(this.frames[pos] == -2){
			composite = true;//Composite frame
		}
		if(!composite){
			srcX = this.frames[pos++];
            srcY = this.frames[pos++];
            srcWidth = this.frames[pos++];
            srcHeight = this.frames[pos++];
            anchorX = this.frames[pos++];
            anchorY = this.frames[pos];
            g.drawRegion(this.image, srcX, srcY, srcWidth,srcHeight, transform, x - anchorX,y - anchorY, Graphics.TOP | Graphics.LEFT);
		}else{
			//Up to five referenced frames, -1 ends the list
			for(int k=pos+1;k< pos+6;k++){
				short refIdx = 0;
				if((refIdx = this.frames[k]) == -1){
					break;
				}
				drawFrame(g, x, y, refIdx);
			}
		}
	}
	/**
	 * field is the slot within a frame: 2 is width, 3 is height and 5 is anchor y. For -2 frames,
	 * field 3 spans all referenced frames. For example, anchors 10 and 4 with heights 20 and 30
	 * give tops -10 and -4 and bottoms 10 and 26, so the span is 36. Other fields use the first
	 * referenced frame.
	 */
	private int measure(int frame,int field){
		int pos = 1+(6*frame);
		int value = this.frames[pos+field];
		boolean composite = false;
		if(this.frames[pos] == -2){
			composite = true;//Composite frame
		}
		if(composite){
			switch(field){
			case 3: //MAX WIDTH
				int leftDiff = -measure(this.frames[pos+1],5);
				int rightDiff = leftDiff + measure(this.frames[pos+1], 3);
				for(int j=2;j<6;j++){
					if(this.frames[pos+j] == -1){
						break;
					}
					int nLeftDiff = -measure(this.frames[pos+j],5);
					int nRightDiff = nLeftDiff + measure(this.frames[pos+j], 3);
					if(nLeftDiff < leftDiff){
						leftDiff = nLeftDiff;
					}
					if(rightDiff < nRightDiff){
						rightDiff = nRightDiff;
					}
				}
				value = rightDiff - leftDiff;
				break;
			default:
				value = measure(this.frames[pos+1],field);
				break;
			}
		}
		return value;
	}

	public final int measure(int frame){
		return measure(frame,2);
	}
}
