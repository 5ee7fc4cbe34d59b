package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite{
	private Image image;
	private short[] frames;
	private int frameCount;
	
	/**
	 * The low 10 bits of data[0] are the frame count. If no higher bits are set, data is already
	 * in the 6-short layout and is kept as is.
	 */
	public final void load(Image image,short[] data){
		int cmd, ccount, offset , frame, cStart;
		boolean altDefinitionF;
		this.image = image;
		int flag0;
		cmd = (flag0=data[0]) & 1023;
		if(cmd == flag0){
			this.frames = data;
			this.frameCount = data[0];
			return;
		}
		// Frame i lives at frames[1+6*i] as src x, src y, width, height, anchor x and anchor y.
		ccount = flag0 & 1023;
		this.frameCount = ccount;
		this.frames = new short[1+(6*ccount)];
		frame = 0;
		// Unless the bits from 12 up equal 2, the frames stay all zero.
		if(flag0 >> 12 != 2){
			return;
		}
		altDefinitionF = false;
		if(((flag0 >> 11) & 1) == 1){
			altDefinitionF = true;//Frames may be packed two bytes per short
		}
		cStart = 1;//Work index starts at frame data
		while(frame < ccount){
			// A -1 uses one short and leaves that frame zeroed.
			if(data[cStart] == -1){
				cStart++;//Empty frame slot
				frame++;
				continue;
			}
			offset = 1+(6*frame);
			// A packed frame is three shorts of two bytes each. Anchors carry a +128 bias, so a
			// byte of 126 gives -2. A -2 entry still takes the full six shorts.
			if((altDefinitionF != false) && (data[cStart] != -2)){
				//Alt definition for frame
				this.frames[offset] = (short)((data[cStart] >> 8)&'\377');//src x
	            this.frames[offset + 1] = (short)(data[cStart] & '\377'); //src y
	            this.frames[offset + 2] = (short)((data[cStart + 1] >> 8)&'\377');//width
	            this.frames[offset + 3] = (short)(data[cStart + 1] & '\377');//height
	            this.frames[offset + 4] = (short)(((data[cStart + 2] >> 8)&'\377') - 128);//anchor x
	            this.frames[offset + 5] = (short)(((data[cStart + 2])&'\377')  - 128);//anchor y
	            
	            cStart += 3;//NEXT FRAME (alt)
			}else{
				this.frames[offset] = data[cStart];//src x
	            this.frames[offset + 1] = data[cStart + 1]; //src y
	            this.frames[offset + 2] = data[cStart + 2]; //width
	            this.frames[offset + 3] = data[cStart + 3];//height
	            this.frames[offset + 4] = data[cStart + 4];//anchor x
	            this.frames[offset + 5] = data[cStart + 5];//anchor y
	            cStart += 6;//NEXT FRAME
			}
			frame++;
		}
	}
	private void drawFrame(Graphics g, int w, int h,int index){
		draw(g, w, h, index, 0);
	}
	/**
	 * The index wraps modulo frameCount, and negatives become 0. The anchor is subtracted from
	 * (w,h), and 0x14 is TOP|LEFT.
	 */
	public final void draw(Graphics g,int w,int h,int index,int transform){
		if(this.image == null)
			return;
		short x, y, width, height,cWidth,cHeight;
		if(index >= this.frameCount){
          index = index % this.frameCount;
        }else{
            if(index < 0){
              index = 0;
            }
        }
		int bank = 1+(6*index);
		cHeight = 0;
		cWidth = 0;
		boolean isAnimation = false;
		// A frame whose first slot is -2 draws the frame indices in its next slots at the same
		// point, and these may nest.
		if(this.frames[bank] == -2){
			isAnimation = true;//Animation frame
		}
		if(!isAnimation){
			x = this.frames[bank++];
            y = this.frames[bank++];
            width = this.frames[bank++];
            height = this.frames[bank++];
            cWidth = this.frames[bank++];
            cHeight = this.frames[bank];
            g.drawRegion(this.image, x, y, width,height, transform, w - cWidth,h - cHeight, 0x14); //20
		}else{
			//Up to five referenced frames, -1 ends the list
			for(int k=bank+1;k< bank+6;k++){
				short refIdx = 0;
				if((refIdx = this.frames[k]) == -1){
					break;
				}
				drawFrame(g, w, h, refIdx);
			}
		}
	}
	/**
	 * flag is the slot within a frame: 2 is width, 3 is height and 5 is anchor y. For -2 frames,
	 * flag 3 spans all referenced frames. For example, anchors 10 and 4 with heights 20 and 30
	 * give tops -10 and -4 and bottoms 10 and 26, so the span is 36. Other flags use the first
	 * referenced frame.
	 */
	private int measure(int idx,int flag){
		int val = 1+(6*idx);
		int m = this.frames[val+flag];
		boolean isAnimation = false;
		if(this.frames[val] == -2){
			isAnimation = true;//Animation frame
		}
		if(isAnimation){
			switch(flag){
			case 3: //MAX WIDTH
				int leftDiff = -measure(this.frames[val+1],5);
				int rightDiff = leftDiff + measure(this.frames[val+1], 3);
				for(int j=2;j<6;j++){
					if(this.frames[val+j] == -1){
						break;
					}
					int nLeftDiff = -measure(this.frames[val+j],5);
					int nRightDiff = nLeftDiff + measure(this.frames[val+j], 3);
					if(leftDiff == -1 || (nLeftDiff < leftDiff)){
						leftDiff = nLeftDiff;
					}
					if(rightDiff < nRightDiff){
						rightDiff = nRightDiff;
					}
				}
				m = rightDiff - leftDiff;
				break;
			default:
				m = measure(this.frames[val+1],flag);
				break;
			}
		}
		return m;
	}

	public final int measure(int sid){
		return measure(sid,2);
	}
}
