/**
 * A fixed-size store of parallel per-slot arrays. The constructor sizes every array to the given
 * slot count and sizes the three grids at that count by 7. configure then writes starting values
 * and an x/y position into the slot chosen by its mode. Modes 1 to 7 write slot slotMode-1, and
 * modes 8 and 9 only move slot 1. All state is public, so any caller can read or change it between
 * calls. baseOffset is copied from GameCanvas.cameraOffsetY when the object is built, so later
 * changes to that value are not seen here.
 */
public class BlockCoder{
   public int 
   bitDepth=3,
   bufferLength=8,
   windowSize=20,
   channelCount=15,
   zeroRun=1,
   yStep=3,
   gainShift=5,
   depth=5,
   levelCount=7,
   jumpLength=9,
   anchorIndex=8,
   frameCount=6;

   public boolean
   activeFlags[][]=null,
   decoded=false,
   ready=false,
   corrupt=false,
   kept=false,
   flushed=false,
   hasHeader=false,
   joined=false,
   isInit=false,
   enabled=false;

   public int
   xLimit=20,
   outLength=20,
   cursorK=0,
   hitCount=0,
   errorCount=0,

   frameIndex=0,
   sampleIndex=0,
   phaseIndex=0,
   rowIndex=0,
   size=0;

   public boolean
   overflow=false,
   underflow=false;

   public int[]
   levelTable=null,
   lengthTable=null,
   valueTable=null,
   gainTable=null,
   amplitudeTable=null,
   tapTable=null,
   quantTable=null,
   nodeTable=null,
   yTable=null,
   offsetTable=null,
   xTable=null,
   pitchTable=null,
   countTable=null;

   public boolean[]
   frameFlags=null;
   public int[]
   keyTable=null,
   posXTable=null,
   posYTable=null,
   envelopeTable=null,
   rangeTable=null,
   baseTable=null,
   zoneTable=null,
   shiftTable=null,
   coefTable=null,
   maskTable=null;

   public int[]
   attackTable=null,
   decayTable=null,
   widthTable=null,
   bitTable=null,
   indexTable=null;

   public boolean[]
   blockFlags=null,
   dirtyFlags=null,
   activeSlots=null,
   gateFlags=null;

   public int[]
   usageTable=null,
   historyTable=null;

   public int[][]
   primaryGrid=null,
   secondaryGrid=null;

   public int
   nibbleBits=4,
   shiftBits=5,
   maxLevel=16,
   tapLimit=16,
   spanLength=32,
   gridHeight=16,
   floorLevel=-5,
   ceilingLevel=18,
   peakLevel=24,
   bandWidth=16,
   baseOffset=GameCanvas.cameraOffsetY;

   public boolean
   checkedFlags[]=null,
   emptyFlags[]=null,
   hitFlags[]=null;

   /**
    * A negative size throws NegativeArraySizeException at the first allocation. A size of 0 builds
    * empty arrays, so any configure mode from 1 to 9 then throws ArrayIndexOutOfBoundsException.
    * Modes up to 7 need size of at least 7, and modes 8 and 9 need at least 2.
    */
   public BlockCoder(int size){
      this.size=size;

      levelTable=new int[size];
      lengthTable=new int[size];
      valueTable=new int[size];
      gainTable=new int[size];
      amplitudeTable=new int[size];
      tapTable=new int[size];
      quantTable=new int[size];
      nodeTable=new int[size];
      yTable=new int[size];
      offsetTable=new int[size];
      xTable=new int[size];
      pitchTable=new int[size];
      countTable=new int[size];
      frameFlags=new boolean[size];
      coefTable=new int[size];
      attackTable=new int[size];
      decayTable=new int[size];
      keyTable=new int[size];
      posXTable=new int[size];
      posYTable=new int[size];
      envelopeTable=new int[size];
      rangeTable=new int[size];
      maskTable=new int[size];
      baseTable=new int[size];
      zoneTable=new int[size];
      shiftTable=new int[size];
      widthTable=new int[size];
      bitTable=new int[size];
      indexTable=new int[size];
      blockFlags=new boolean[size];
      dirtyFlags=new boolean[size];
      activeSlots=new boolean[size];
      gateFlags=new boolean[size];
      usageTable=new int[size];
      checkedFlags=new boolean[size];
      hitFlags=new boolean[size];
      emptyFlags=new boolean[size];
      historyTable=new int[size];
      primaryGrid=new int[size][7];
      secondaryGrid=new int[size][7];
      activeFlags=new boolean[size][7];
   }

   // Sets up the table entries for the slot selected by slotMode.
   public void configure(int slotMode, int x, int y){
      // A mode outside 1 to 9 matches no case and changes nothing.
      switch (slotMode) {
         case 1:
            valueTable[0] = (43 << 1) - 13;   // 73
            gainTable[0] = (43 << 1) - 13;   // 73
            // This must run after gainTable[0] is set, so that the amplitude copies 73 and not the
            // old value.
            amplitudeTable[0] = gainTable[0];
            tapTable[0] = (11 << 1) + 20; // 42
            quantTable[0] = (11 << 1) + 20; // 42
            // The same ordering holds here: nodeTable[0] takes the 42 just stored in
            // quantTable[0].
            nodeTable[0] = quantTable[0];
            yTable[0] = 3 + 3 + 3 + 1;   // 10
            keyTable[0] = 3 + 3 + 3 + 1;   // 10
            posXTable[0] = x;
            posYTable[0] = y;
            envelopeTable[0] = (6 << 1) + 2; // 14
            rangeTable[0] = 0;
            // nibbleBits is a single field, not a per-slot entry, so mode 1 resets it for the
            // whole object.
            nibbleBits=4;
            indexTable[0] = (5 << 3);     // 40
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            // The slot is slotMode-1, so mode 4 writes index 3. Unlike mode 1, this path leaves
            // gainTable, tapTable, quantTable, nodeTable and keyTable untouched.
            valueTable[slotMode - 1] = (5 << 2); // 20
            amplitudeTable[slotMode - 1] = (3 << 2) * 5; // 60

            posXTable[slotMode - 1] = x;
            posYTable[slotMode - 1] = y;
            envelopeTable[slotMode - 1] = 0;

            rangeTable[slotMode - 1] = 0;

            // Each call clears this slot's hit flag, so a hit recorded before the call does not
            // carry over.
            hitFlags[slotMode - 1] = false;
            bitTable[slotMode - 1] = (3 << 4) + 7; // 55
            break;
         case 8:
            // Modes 8 and 9 do the same thing. They move slot 1, which mode 2 fills, without
            // resetting its other values.
            posXTable[1] = x;
            // The offset is y + baseOffset + spanLength. For example, y=10 with
            // baseOffset=0 and spanLength=32 stores 42.
            posYTable[1] = y+baseOffset+spanLength;
            break;
         case 9:
            posXTable[1] = x;
            posYTable[1] = y +baseOffset+spanLength;
            break;
      }
   }
}
