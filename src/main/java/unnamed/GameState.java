package unnamed;

import java.util.Random;

/**
 * All state is static and shared by the canvas and the player.
 */
public final class GameState {

	public static String portalUrl =
            "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
    public static GameCanvas canvas;
    public static Random random = new Random();
    
    public static int progress;
    public static int scrollTotal;
    public static int coinCount;
    public static int bestProgress;
    public static int lastItemProgress;
    public static int propId;
    
    public static boolean hasProp = false;
    public static boolean propInUse = false;
    public static boolean firecrackerOn = false;
    public static boolean flagB = false;
    public static boolean supermanOn = false;
    public static boolean flagD = false;
    
    public static boolean umbrellaOn = false;
    public static boolean shoesOn = false;
    public static boolean magnetOn = false;
    public static boolean inkOn = false;
    public static boolean grabbed = false;
    public static boolean released = false;
    public static boolean firstRun = false;

    public GameState() {
    }

    /**
     * propId and lastItemProgress are not cleared here.
     */
    public static void resetState(){
    	coinCount = 0;
        progress = 0;
        scrollTotal = 0;
        bestProgress = 0;
        hasProp = false;
        propInUse = false;
        firecrackerOn = flagB = supermanOn = flagD = false;
        umbrellaOn = false;
        shoesOn = false;
        magnetOn = false;
        inkOn = false;
        grabbed = false;
        released = false;

        // firstRun depends only on whether the "first" store holds any record. Player2.useProp
        // writes that record. A storage failure counts as 0 records, so it reads as a first run.
        if(RecordStorage.countRecords("first") > 0){
        	firstRun = false;
        }else{
        	firstRun = true;
        }
    }
}
