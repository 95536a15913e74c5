/*
 * Plays an opening sequence of seven stages over fourteen images loaded from /j/j0.png to
 * /j/j13.png. tick advances frame on every call and moves to the next stage once that stage's
 * frame limit passes, except stage 1, which waits for a soft key that turns music on or off. paint
 * clears the 240 by 320 screen and draws the current stage; mode 0 and mode 1 run the same stages
 * with different positions. After stage 6 the canvas's showCover is called, and stage 7 paints
 * only the black background.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title Screen, drawn in one of two layouts (mode 0 or 1)
 */
public final class TitleScreen {
    /**
     * images[i] comes from /j/j{i}.png; a file that fails to load leaves null.
     */
    public Image[] images = null;

    /**
     * Current step, 0 to 6 while playing; tick leaves it at 7 after calling showCover.
     */
    public int stage = 0;
    /**
     * Ticks counted within the current stage; every stage change sets it back to 0.
     */
    public int frame = 0;
    
    public int screenWidth = 0;
    public int screenHeight = 0;
    
    /**
     * 0 or 1 selects the layout; any other value paints only the black background.
     */
    public int mode = 0;

    public TitleScreen(int mode){
    	this.mode = mode;
        images = new Image[14];
        for(int i = 0; i < images.length; i++){
            images[i] =	loadImage("/j/j" + i + ".png");
        }
        //Title Screen ステップ
        stage = 0;
        //フレームカウンター
        frame = 0;
        //スクリーンサイズ
        screenWidth = 240;
        // Fixed size; paint positions come from these two values or from fixed pixel offsets.
        screenHeight = 320;
    }

    public final void paint(Graphics g){
    	g.setColor(0x000000);
    	// The whole screen is cleared on each paint, so a stage shows only what its case draws.
    	g.fillRect(0, 0, screenWidth, screenHeight);
    	
    	if(mode == 0){
	        switch(stage){
	            case 0:
	                // images[0] hangs from the vertical centre: its top edge is at 160.
	                g.drawImage(images[0], screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.TOP);
	                // images[1] ends 10 px above the point half of images[0]'s height over the
	                // centre: with heights 40 and 30 its top is 160 - 20 - 30 - 10 = 100, so its
	                // bottom at 130 sits 30 px above images[0].
	                g.drawImage(images[1], screenWidth/2, screenHeight/2 - images[0].getHeight()/2 - images[1].getHeight() - 10, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 1:
	                g.drawImage(images[0], screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[1], screenWidth/2, screenHeight/2 - images[0].getHeight()/2 - images[1].getHeight() - 10, Graphics.HCENTER | Graphics.TOP);
	                // Stage 1 adds three images along the bottom edge: one centred, one at the
	                // left corner, and one whose right edge meets x 240.
	                g.drawImage(images[2], screenWidth/2, screenHeight - images[2].getHeight(), Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[3], 0, screenHeight - images[3].getHeight(), Graphics.LEFT | Graphics.TOP);
	                g.drawImage(images[4], screenWidth - images[4].getWidth(), screenHeight - images[4].getHeight(), Graphics.LEFT | Graphics.TOP);
	                break;
	            case 2:
	                // From stage 2 on, images[5] is centred vertically behind three slots at x 50,
	                // 120 and 190.
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                // Frames 9 and 10, the last before tick leaves stage 2, draw the three images
	                // 15 px lower.
	                if(frame < 9){
	                	// images[0] fills the left slot, and images[6] and images[7] in the other
	                	// two are raised 4 px.
	                	g.drawImage(images[0], 50, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[6], 120, screenHeight/2 - images[6].getHeight()/2 - 4, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[7], 190, screenHeight/2 - images[7].getHeight()/2 - 4, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[0], 50, screenHeight/2 - images[0].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[6], 120, screenHeight/2 - images[6].getHeight()/2 - 4 + 15, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[7], 190, screenHeight/2 - images[7].getHeight()/2 - 4 + 15, Graphics.HCENTER | Graphics.TOP);
	                }
	                break;
	            case 3:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                // Each slot shows images 8, 9 and 10 in turn by frame % 3; at frame 4 all
	                // three show images[9].
	                g.drawImage(images[8 + (frame % 3)], 50, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 120, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 190, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                break;
	            // Stages 4 to 6 each replace one cycling slot with a fixed image, the middle with
	            // images[0], then the left with images[12], then the right with images[13]; the
	            // new image sits 15 px lower only while frame is 0.
	            case 4:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 50, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 1){
	                	g.drawImage(images[0], 120, screenHeight/2 - images[0].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[0], 120, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                }
	                g.drawImage(images[8 + (frame % 3)], 190, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 5:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 1){
	                	g.drawImage(images[12], 50, screenHeight/2 - images[12].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[12], 50, screenHeight/2 - images[12].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                }
	                g.drawImage(images[0], 120, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 190, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 6:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[12], 50, screenHeight/2 - images[12].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[0], 120, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 1){
	                	g.drawImage(images[13], 190, screenHeight/2 - images[13].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[13], 190, screenHeight/2 - images[13].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                }
	                break;
	            default:
	                break;
	        }
    	}
    	// Mode 1 repeats mode 0 stage by stage with slots at x 35, 88 and 139; only stages 0 and 1
    	// place images[0] and images[1] differently.
    	if(mode == 1){
	        switch(stage){
	            case 0:
	                // images[0]'s top sits 13 px above the centre, at 147.
	                g.drawImage(images[0], screenWidth/2, screenHeight/2 - 13, Graphics.HCENTER | Graphics.TOP);
	                // images[1] is pinned to the top edge here instead of being stacked above
	                // images[0].
	                g.drawImage(images[1], screenWidth/2, 0, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 1:
	                g.drawImage(images[0], screenWidth/2, screenHeight/2 - 13, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[1], screenWidth/2, 0, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[2], screenWidth/2, screenHeight - images[2].getHeight(), Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[3], 0, screenHeight - images[3].getHeight(), Graphics.LEFT | Graphics.TOP);
	                g.drawImage(images[4], screenWidth - images[4].getWidth(), screenHeight - images[4].getHeight(), Graphics.LEFT | Graphics.TOP);
	                break;
	            case 2:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 9){
	                	g.drawImage(images[0], 35, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[6], 88, screenHeight/2 - images[6].getHeight()/2 - 4, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[7], 139, screenHeight/2 - images[7].getHeight()/2 - 4, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[0], 35, screenHeight/2 - images[0].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[6], 88, screenHeight/2 - images[6].getHeight()/2 - 4 + 15, Graphics.HCENTER | Graphics.TOP);
	                	g.drawImage(images[7], 139, screenHeight/2 - images[7].getHeight()/2 - 4 + 15, Graphics.HCENTER | Graphics.TOP);
	                }
	                break;
	            case 3:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                // Same frame % 3 cycling as mode 0 stage 3, in the narrower slots.
	                g.drawImage(images[8 + (frame % 3)], 35, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 88, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 139, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 4:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 35, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 1){
	                	g.drawImage(images[0], 88, screenHeight/2 - images[0].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[0], 88, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                }
	                g.drawImage(images[8 + (frame % 3)], 139, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 5:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 1){
	                	g.drawImage(images[12], 35, screenHeight/2 - images[12].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[12], 35, screenHeight/2 - images[12].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                }
	                g.drawImage(images[0], 88, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[8 + (frame % 3)], 139, screenHeight/2 - images[8 + (frame % 3)].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                break;
	            case 6:
	                g.drawImage(images[5], screenWidth/2, screenHeight/2 - images[5].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[12], 35, screenHeight/2 - images[12].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                g.drawImage(images[0], 88, screenHeight/2 - images[0].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                if(frame < 1){
	                	g.drawImage(images[13], 139, screenHeight/2 - images[13].getHeight()/2 + 15, Graphics.HCENTER | Graphics.TOP);
	                }else{
	                	g.drawImage(images[13], 139, screenHeight/2 - images[13].getHeight()/2, Graphics.HCENTER | Graphics.TOP);
	                }
	                break;
	            default:
	                break;
	        }
    	}
    }
     
    /**
     * frame grows before the checks, so a stage's limit counts ticks since it was entered: stage 0
     * moves on when frame reaches 11.
     */
    public final void tick(){
        frame++;
        switch(stage){
            case 0:
                if(frame > 10){
                    stage++;
                    frame = 0;
                }
                break;
            case 1:
                // The left soft key turns music on and starts /logo.mid; the right soft key turns
                // it off. Either one clears the keys and moves to stage 2.
                if(GameCanvas.softLeftPressed){
                	GameCanvas.clearKeys();
                	GameCanvas.musicOn = true;
                    stage++;
                    frame = 0;
                    // playMusic is called only on the music-on path, after the flag is already
                    // set.
                    GameState.canvas.playMusic("/logo.mid");
                }
                if(GameCanvas.softRightPressed){
                	GameCanvas.clearKeys();
                	GameCanvas.musicOn = false;
                    stage++;
                    frame = 0;
                }
                break;
            case 2:
                if(frame > 10){
                    stage++;
                    frame = 0;
                }
                break;
            case 3:
                // Stages 3, 4 and 5 each last until frame passes 5.
                if(frame > 5){
                    stage++;
                    frame = 0;
                }
                break;
            case 4:
                if(frame > 5){
                    stage++;
                    frame = 0;
                }
                break;
            case 5:
                if(frame > 5){
                    stage++;
                    frame = 0;
                }
                break;
            case 6:
                // Stage 6 holds until frame passes 20, then sets stage 7, which has no case in
                // tick or paint, and calls showCover.
                if(frame > 20){
                    stage++;
                    frame = 0;
                    GameState.canvas.showCover();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null and prints the path when the resource cannot be read.
     */
    private static Image loadImage(String fileName) {
        Image img = null;
        try {
            img = Image.createImage(fileName);
        } catch (IOException e) {
            System.out.println("createImage is failed!" + fileName);
        }
        return img;
    }
}
