/*
 * Runs the player character as a small state machine. Each update advances the animation, applies
 * left and right input, then calls the handler for the current state: 1 rises, 2 falls, 11 and 12
 * play the death sequence, and 21 and 23 are prop flights. y is the sprite's bottom edge; rising
 * overshoot above screen y 160 and falling overshoot below 266 become world scrolls through the
 * shared canvas. Prop effects are GameState flags set by useProp and cleared with the shared
 * stateTimer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class Player2 {
	public int roleId;
	public Image sprite;
	public static Image effectImage;
	/**
	 * Steps 0 to 3 while jumping and picks a 43 px column of effectImage.
	 */
	private int effectFrame;
	
	public int x,y;
	public int frameWidth;
	public int frameHeight;
	//当前状态
    public int state;
	
    //状态计数器
    public int stateTimer;
    /**
     * Row of ANIM_FRAMES being played; frameIndex is the position in that row and wraps to 0 in
     * update.
     */
    public int animState;
    public int frameIndex;
    private int deadX;
    public int horizontalSpeed;
    /**
     * Added to verticalSpeed each tick: bounce sets -3 for rising, and fall sets 2, or 1 under the
     * umbrella. While rising a positive speed moves up; while falling it moves down.
     */
    public int gravity;
    //跳跃速度
    public int verticalSpeed;
    private Image deadSprite;
    
    //动画变换
    public static final int[][] ANIM_FRAMES = {
    	new int[]{0},
        new int[]{6},
        new int[]{3},
        new int[]{1},
        new int[]{0,1,2,3},
        new int[]{4,4,5,5}
    };
	
	public Player2(){
		this(0);
	}
	
	public Player2(int role){
		roleId = role;
        sprite = ImageUtil.loadImage("/role/role" + roleId + ".png");
        // Seven frames sit side by side, so a sheet 280 px wide gives 40 px frames.
        frameWidth = sprite.getWidth() / 7;
        frameHeight = sprite.getHeight();
        if (effectImage == null) {
        	effectImage = ImageUtil.loadImage("/main/effect.png");
        }
        setAnimState(0);
	}
	
    public final void render(Graphics g){
        if(state == 1){
        	// Centres the 43 px effect on the sprite; with frameWidth 40 the offset is -3/2,
        	// truncated to -1.
        	int xx = x + (frameWidth - 43) / 2;
        	GraphicsUtil.drawImageRegion(g, effectImage, effectFrame * 43, 0, 43, 100, xx, y);
        }
        GraphicsUtil.drawImageRegion(g, sprite, frameWidth * ANIM_FRAMES[animState][frameIndex], 0, frameWidth, frameHeight, x, y - frameHeight);
        // The dead image is drawn only in state 12 while the bottom edge is between 160 and 320,
        // its position nudged by ImageUtil.randomInt(2) on each axis every frame.
        if(state == 12 && y > 160 && y < 320){
        	if(deadSprite != null){
        		g.drawImage(deadSprite, deadX + ImageUtil.randomInt(2), 160 + ImageUtil.randomInt(2),
                    Graphics.HCENTER | Graphics.VCENTER);
        	}
        }
    }

    public final void update(){
    	frameIndex++;
        if(frameIndex >= ANIM_FRAMES[animState].length)
        	frameIndex = 0;
        // Steering is ignored while dying or falling out.
        if(state != 11 && state != 12){
            if(GameCanvas.leftPressed){
                moveLeft();
            }
            if(GameCanvas.rightPressed){
                moveRight();
            }
        }
        switch(state){
        	//事件1,跳
	        case 1:
	        	updateJumping();
	        	break;
        	//事件2,不跳
	        case 2:
	        	updateFalling();
	        	break;
        	//事件11,死亡后的处理
	        case 11:
				updateDying();
				break;
			//case 12,下落出屏幕
			case 12:
				updateFallingOut();
				break;
	        //case 21,事件A的处理
	        case 21:
	        	updateFirecracker();
	        	break;
	        //case 23,事件C的处理
	        case 23:
				updateSuperman();
				break;
	        default:
	        	break;
        }
 
		// This shared counter runs while any of these flags is set. inkOn is dropped at 50 ticks
		// and the rest at 100. firecrackerOn and supermanOn are cleared in their own state handlers.
		if(GameState.flagB || GameState.flagD ||
	                GameState.umbrellaOn || GameState.shoesOn ||
	                GameState.magnetOn || GameState.inkOn){
			// useProp resets this counter to 0, so each prop is timed from its own start; the prop
			// flights also advance it in their handlers.
			stateTimer++;
	 
	        if(stateTimer >= 50){
	            if(GameState.inkOn){
	                GameState.propInUse = false;
	                GameState.hasProp = false;
	                GameState.inkOn = false;
	            }
	        }
	 
	        if(stateTimer >= 100){
	            GameState.propInUse = false;
	            GameState.hasProp = false;
	            GameState.flagB = false;
	            GameState.flagD = false;
	            GameState.umbrellaOn = false;
	            GameState.magnetOn = false;
	            GameState.shoesOn = false;
	        }
		}
    }
	
	//case 23,事件C。计数到100后重新起跳。
    private void updateSuperman(){
    	// The return value of the swept collision test is not used here; grabbed and released are
    	// cleared right after it.
    	GameState.canvas.collidesAny(x, y - frameHeight - computeMove(), frameWidth, frameHeight + computeMove());
        GameState.grabbed = false;
        GameState.released = false;
        // No gravity is added during a flight, so verticalSpeed stays at the 50 set by useProp and
        // the climb is constant: with gravity -3 left from a bounce, 49 px per tick.
        y -= computeMove();
        // The player's top edge may not rise above y 160. Any overshoot becomes a world scroll
        // instead. With y 200 and frameHeight 50 the top is at 150, so i = 10, y becomes 210 and
        // the world scrolls 10. backgroundY collects the scroll up to 320.
        if(y - frameHeight < 160){
            int i = 160 - y + frameHeight;
            y = 160 + frameHeight;
            GameState.canvas.scrollBy(i);
            if(GameCanvas.backgroundY < 320){
            	GameCanvas.backgroundY += i;
                if(GameCanvas.backgroundY > 320)
                	GameCanvas.backgroundY = 320;
            }
        }
        stateTimer++;
        if(stateTimer >= 100){
        	// After 100 ticks launch starts a normal jump from the flight state, so the row chosen
        	// is 1, not the landing row 5.
        	launch();
        	GameState.supermanOn = false;
            GameState.propInUse = false;
            GameState.hasProp = false;
        }
    }
    
    //case 21,事件A。计数到100后重新起跳。
    private void updateFirecracker(){
    	GameState.canvas.collidesAny(x, y - frameHeight - computeMove(), frameWidth, frameHeight + computeMove());
        GameState.grabbed = false;
        GameState.released = false;
        y -= computeMove();
        if(y - frameHeight < 160){
            int i = 160 - y + frameHeight;
            y = 160 + frameHeight;
            GameState.canvas.scrollBy(i);
            if(GameCanvas.backgroundY < 320){
                GameCanvas.backgroundY += i;
                if(GameCanvas.backgroundY > 320)
                    GameCanvas.backgroundY = 320;
            }
        }
        stateTimer++;
        if (stateTimer >= 100) {
            launch();
            GameState.firecrackerOn = false;
            GameState.propInUse = false;
            GameState.hasProp = false;
        }
    }
	
    //case 12,下落，掉出屏幕后显示结果
    private void updateFallingOut(){
    	// Drops 15 px per tick; showResult is called once y passes the bottom at 320.
    	y += 15;
    	if(y > 320){
    		deadSprite = null;
    		GameState.canvas.showResult();
    	}
    }
    
	//事件1,跳
    private void updateJumping(){
        // Row 5 plays frames 4, 4, 5, 5 after a landing; once its last entry is reached the row
        // switches to 1.
        if(animState == 5){
            if(frameIndex == ANIM_FRAMES[5].length - 1){
                setAnimState(1);
            }
        }
        effectFrame++;
        if(effectFrame >= 4){
            effectFrame = 0;
        }
 
        boolean hitted = false;
	    // The box spans the sprite plus this tick's rise: its top is y - frameHeight - move and
	    // its height is frameHeight + move.
	    if(GameState.canvas.collidesAny(x, y - frameHeight - computeMove(), frameWidth,
	                frameHeight + computeMove())){
	        // A grab ends the jump at once: fall runs and the player does not move this tick.
	        if(GameState.grabbed){
	            GameState.grabbed = false;
	            fall();
	            return;
	        } else {
	            // A release flashes the screen and the rise continues without a relaunch.
	            if(GameState.released){
	                GameState.released = false;
	                GameState.canvas.startFlash();
	            } else {
	                hitted = true;
	            }
	        }
	    }
	    // Each step is verticalSpeed + gravity/2, and Java truncates -3/2 to -1. Starting from 30,
	    // the steps are 29, 26, 23 and so on until verticalSpeed reaches 0 and the player falls.
	    y -= computeMove();
	    verticalSpeed += gravity;
        if(verticalSpeed <= 0){
            // fall sets state 2 with speed 0, but the scroll check below still uses the y just
            // moved.
            fall();
        }
        if(y - frameHeight < 160){
            int i = 160 - y + frameHeight;
            y = 160 + frameHeight;
            GameState.canvas.scrollBy(i);
            if(GameCanvas.backgroundY < 320){
                GameCanvas.backgroundY += i;
                if(GameCanvas.backgroundY > 320)
                	GameCanvas.backgroundY = 320;
            }
        }
        // If fall ran above, state is 2 here and bounce picks the landing row 5.
        if(hitted){
            launch();
        }
    }
    
    //事件2,不跳
    private void updateFalling(){
    	// Tests this tick's drop below the bottom edge; on a hit the player relaunches from state
    	// 2, so the landing row 5 plays.
    	if(GameState.canvas.collidesFromTop(x, y, frameWidth, computeMove())){
            if(GameState.grabbed){
                GameState.grabbed = false;
            }
            if(GameState.released){
                GameState.released = false;
                GameState.canvas.startFlash();
            }
            launch();
        } else {
	        y += computeMove();
	        verticalSpeed += gravity;
	        // Fall speed is capped at 30, which is a 31 px step with gravity 2.
	        if(verticalSpeed > 30){
	            verticalSpeed = 30;
	        }
	        // The bottom edge is held at 266 and the overshoot scrolls the world the other way: at
	        // y 280, i is -14.
	        if(y > 266){
	            int i = 266 - y;
	            y = 266;
	            GameState.canvas.scrollBy(i);
	        }
	        if(GameCanvas.scrollY < -349){
	            startDying();
	        }
        }
    }
    
    private void startDying(){
    	// startFallingOut reads this image's width, so it must be loaded before state 12 begins.
    	deadSprite = ImageUtil.loadImage(("/main/dead.png"));
        state = 11;
    }
    
    //事件11,死亡后的处理
    private void updateDying(){
    	// Pulls the view back 30 px per update until backgroundY reaches 200, then moves to state 12.
    	// y never goes below 106.
    	if(GameCanvas.backgroundY > 200){
            y -= 30;
            if(y < 106)
                y = 106;
            GameCanvas.backgroundY -= 30;
            GameCanvas.cloudY -= 30;
            if(GameCanvas.backgroundY < 200){
                GameCanvas.backgroundY = 200;
                startFallingOut();
            }
        }
        // On the crossing update startFallingOut runs twice. It only sets fields from the same inputs,
        // so the result is the same.
        if(GameCanvas.backgroundY <= 200){
            startFallingOut();
        }
    }
    
    private void startFallingOut(){
    	//12.进入下落状态
    	state = 12;
    	setAnimState(4);
    	// deadX is the sprite's centre, clamped so the dead image stays inside 0 to 240: with an
    	// image 100 px wide and a centre at 30, deadX becomes 50.
    	deadX = x + frameWidth / 2;
    	if(deadX - deadSprite.getWidth() / 2 < 0){
    		deadX = deadSprite.getWidth() / 2;
    	}else if(deadX + deadSprite.getWidth() / 2 > 240){
    		deadX = 240 - deadSprite.getWidth() / 2;
    	}
    }
    
    /**
     * 主角出发
     */
    public final void useProp(){
        // propInUse is set just before the test, so the test always passes.
        GameState.propInUse = true;
        if (GameState.propInUse) {
        	//这些类型触发后记录已不是第一次
            if(GameState.propId == 0|| GameState.propId == 6 || GameState.propId == 5|| GameState.propId == 2 || GameState.propId == 4) {
            	GameState.firstRun = false;
            	try {
            		RecordStorage.saveRecord("first", new byte[]{0});
            	} catch (RecordStoreException e) {
            		e.printStackTrace();
            	}
            }
        }
        stateTimer = 0;
        // Events 0 and 2 enter their own states with speed 50. Events 1 and 3 to 6 only raise a
        // flag and keep the current state. Event 7 raises inkOn and flashes.
        switch(GameState.propId){
	        case 0://事件A
	            state = 21;
	            GameState.firecrackerOn = true;
	            setAnimState(1);
	            // Only the speed changes here; gravity keeps its value from the last bounce or
	            // fall.
	            verticalSpeed = 50;
	            return;
	        case 1:
	            GameState.flagB = true;
	            return;
	        case 2://事件C
	            state = 23;
	            GameState.supermanOn = true;
	            setAnimState(1);
	            verticalSpeed = 50;
	            return;
	        case 3:
	        	GameState.flagD = true;
	            return;
	        case 4:
	        	GameState.umbrellaOn = true;
	            return;
	        case 5:
	        	GameState.shoesOn = true;
	            return;
	        case 6:
	        	GameState.magnetOn = true;
	            return;
	        case 7:
	            GameState.inkOn = true;
	            GameState.canvas.startFlash();
	            break;
	        default:
	        	break;
        }
    }
    
    private int computeMove(){
    	// Adds half of this tick's gravity to the speed, close to the average of the speeds before
    	// and after the tick: speed 10 with gravity 2 gives 11.
    	return verticalSpeed+gravity/2;
    }
    
    //重新起跳
    private void launch(){
    	// The shoes give a launch speed of 40 instead of 30.
    	if(GameState.shoesOn){
            bounce(40);
            return;
        }
        bounce(30);
    }
    
    public final void bounce(int verticalSpeed){
    	if(state == 2){
    		setAnimState(5);
    	}else{
    		setAnimState(1);
    	}
        state = 1;
        gravity = -3;
        this.verticalSpeed = verticalSpeed;
    }
    
    private void fall(){
    	setAnimState(0);
        state = 2;
        // Under the umbrella the fall is gentler, with gravity 1 instead of 2.
        if(GameState.umbrellaOn)
            gravity = 1;
        else
                gravity = 2;
        this.verticalSpeed = 0;
    }
    
    public final void setAnimState(int state){
        // frameIndex restarts only when the row changes, so repeated calls with the same row keep
        // the animation running.
        if(animState != state){
            animState = state;
            frameIndex = 0;
        }
    }
    
    public final void setPosition(int x, int y){
        this.x = x;
        this.y = y;
    }
    
    //往左走
    public final void moveLeft(){
    	// A change of direction restarts at 8 px whatever the speed was; holding the key adds 1 px
    	// per tick up to 12.
    	if(horizontalSpeed >= 0){
    		horizontalSpeed = -8;
    	}
        x += horizontalSpeed;
        // Wraps around: once half the sprite is past the left edge it reappears half past the
        // right edge; with frameWidth 40, x -20 becomes 220.
        if (x <= -(frameWidth / 2)) {
        	x = 240 - frameWidth / 2;
		}
        if(horizontalSpeed > -12)
        	horizontalSpeed--;
    }
    
    //往右走
    public final void moveRight(){
    	if(horizontalSpeed <= 0){
    		horizontalSpeed = 8;
    	}
        x += horizontalSpeed;
        if (x >= 240 - frameWidth / 2) {
        	x = -(frameWidth / 2);
		}
        if(horizontalSpeed < 12)
        	horizontalSpeed++;
    }
}
