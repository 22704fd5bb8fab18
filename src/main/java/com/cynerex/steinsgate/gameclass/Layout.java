/*
 * Fixed screen geometry for the UI, kept as public static constants: centres, layer and mask
 * sizes, text line heights, font sizes, save-slot numbers, and many Rect2 boxes for the phone and
 * mail screens. Static initialisers run in declaration order, so every Rect2 field is built once
 * when the class is first initialised and the same object is then shared by all readers. The two
 * index methods instead build a fresh Rect2 on each call. MASKLayer sizes its frame from
 * GAME_LAYER_WIDTH and READ_MODE_Y.
 */
package com.cynerex.steinsgate.gameclass;

import android.app.Activity;

import org.kd.base.GameRenderer;
import org.kd.types.Rect2;

public class Layout
{ 	 
	 /**
	  * Being the first static initialiser, this block runs when Layout is first touched, before
	  * any Rect2 field below is made.
	  */
	 static
	 {
		 Activity activity = GameRenderer.activity;
	 }

	  	 public static final   float   ORGINE_CENTERX = 640.0f;
	  	 public static final   float   ORGINE_CENTERY = 360.0f;
	  	
	  	 /**
	  	  * Int 480 divided by float 1.2f is folded in float at compile time; since 1.2 has no
	  	  * exact float form, the result is at or very near 400.0f rather than an exact whole
	  	  * number.
	  	  */
	  	 public static final   float   DEVICE_CENTERX = 480/1.2f;
	  	 public static final   float   DEVICE_CENTERY = 240.0f;
	  	 public static final   float   MASK_WIDTH = 240;
	 	 public static final   float   MASK_HEIGHT = 160;
	 	  
	  	 /**
	  	  * GAME_LAYER_WIDTH of 800 is the width MASKLayer gives its frame, and several X plus
	  	  * width pairs below add up to it.
	  	  */
	  	 public static final   int  GAME_LAYER_HEIGHT = 410;
	 	 public static final   int  GAME_LAYER_WIDTH = 800;
	 	 public static final   int  GAME_LAYER_POSY = 35;
	 	  	 
	 	 public static final   int  TEXT_LINE_H = 38;
	 	 public static final   int TEXT_LINE_TOP = 38;
 		 public static final   int TEXT_LINE_TOP1 = 70;
  	 	 public static final   int TEXT_LINE_TOP_PADDING = 10;
 	 	 public static final   int TEXT_LINE_TOP1_PADDING = 50;
	 	 public static final   int SMALL_FONT = 25;
	 	 public static final   int LARGE_FONT = 30;
	 	 public static final   int MES_FONT = 21;  
	     
	     public static final   int  CHARA_OFFSET_Y = 300;
	     /**
	      * MASKLayer passes READ_MODE_Y as the height argument of setFrame, so changing it resizes
	      * that frame as well.
	      */
	     public static final   int   READ_MODE_Y = 450; 
		  public static final   int   MINI_FONT =  17; 
		  public static final   int   ATTACH_TEXT_LINE_HEIGHT = 24;
	     
	     
	 	 /**
	 	  * 642 plus BACK_BTN_W 158 gives 800, equal to GAME_LAYER_WIDTH, so changing one width
	 	  * alone moves that sum off 800.
	 	  */
	 	 public static final   int   BACK_POS_X = 642;
		 public static final   int   BACK_POS_Y = 440;
		 public static final   int   BACK_BTN_W = 158;
		 public static final   int   BACK_BTN_H = 33;
		 
		 public static final   int    TEXT_LOG_LINE_H = 23;
		 public static final   int    COMMA_W = 25;
		 public static final   int    COMMA_H = 25;
		 
		 public static final   int NAME_LABEL_X = 300;
		 public static final   int NAME_LABEL_Y = 460;
		 public static final   int NAME_LABEL_W = 200;
		 public static final   int NAME_LABEL_H = 18;

		 public static final   int PANNEL_Y = 315; 
		 public static final   int SLOT_PER_PAGE = 6;  
		 /**
		  * QUICK_SAVE_SLOTNUM is derived from AUTO_SAVE_SLOTNUM, so with 49 it is 48, and moving
		  * the auto slot moves the quick slot with it.
		  */
		 public static final   int MAX_SAVE_SLOTS = 50;  
		 public static final   int AUTO_SAVE_SLOTNUM = 49;
		 public static final   int QUICK_SAVE_SLOTNUM = AUTO_SAVE_SLOTNUM-1;
		 public static final   int ICON_W = 145; 
		 public static final   int ICON_H = 90; 
		 public static final   int PANNEL_H = 155; 
		 public static final   int CANCEL_BTN_H = 72; 
		 
	     /**
	      * PHONE_VIEW_Y is negative and PHONE_VIEW_X is a float unlike its int neighbours; 538
	      * plus PHONE_VIEW_W 262 is again 800.
	      */
	     public static final   int PHONE_VIEW_Y = -40;
		 public static final float PHONE_VIEW_X = 538.0f; 
		 public static final   int PHONE_VIEW_W = 262; 
		 public static final   int PHONE_VIEW_H = 500;
	 
		 /**
		  * The frame's first two arguments, 0 and 40, repeat PHONE_DISPLAY_CLIENT_X and _Y, and 40
		  * plus its last argument 210 gives 250, the last argument of PHONE_DISPLAY_CLIENT_BOUNDS;
		  * the (int) casts on whole float literals change no value.
		  */
		 public static final Rect2 PHONE_DISPLAY_CLIENT_FRAME = Rect2.make((int)(0.0f),(int)(40.0f),(int)(201.0f),(int)(210.0f));
		 public static final Rect2 PHONE_DISPLAY_CLIENT_BOUNDS = Rect2.make((int)(0.0f),(int)(0.0f),(int)(201.0f),(int)(250.0f));
		 public static final   int    PHONE_DISPLAY_CLIENT_X = 0;
		 public static final   int    PHONE_DISPLAY_CLIENT_Y = 40;
		 public static final   int    PHONE_DISPLAY_CLIENT_W =  256;
		 public static final   int    PHONE_DISPLAY_CLIENT_H =  267;
			 
		 public static final   int    PHONE_TRIGGER_X = 645;
		 public static final   int    PHONE_TRIGGER_Y = 0;
		 public static final   int    PHONE_TRIGGER_W =  173;
		 public static final   int    PHONE_TRIGGER_H =  39;
		 
		 public static final   int    PHONE_DISPLAY_X = 32;
		 public static final   int    PHONE_DISPLAY_Y = 67;
		 public static final   int    PHONE_DISPLAY_WIDTH = 200;
		 public static final   int    PHONE_DISPLAY_HEIGHT = 250;
		 public static final   int    PHONE_MES_X = 183;
		 public static final   int    PHONE_MES_Y = 175;
		 public static final   int    PHONE_MES_W = 330;
		 public static final   int    PHONE_TEXT_W = 350;
		 public static final   int    PHONE_TEXT_X = 195;
		 public static final   int    PHONE_TEXT_Y = 175;
		 public static final   int    PHONE_TEXT_H = 200;
		 public static final   int    PHONE_TEXT_LINE_H = 25;
		 
		 public static final   int    PHONE_CANCEN_X = 32;
		 public static final   int    PHONE_CANCEN_Y = 88;
		 public static final   int    PHONE_CANCEN_W = 50;
		 public static final   int    PHONE_CANCEN_H = 25;
		   
		 /**
		  * 19 and 38 equal the second arguments of PHONEMAIL_RECT8 and RECT11 (19) and
		  * PHONEMAIL_RECT9 (38), but those fields use literals, so the values must be kept in step
		  * by hand.
		  */
		 public static final   int    PHONEMAIL_Y1 = 19;
		 public static final   int    PHONEMAIL_Y2 = 38;
		 
		 public static final   int    PHONE_ATTACHVIEW_X = 222;
		 public static final   int    PHONE_ATTACHVIEW_Y = 21;
		 public static final   int    PHONE_ATTACHVIEW_W = 353;
		 public static final   int    PHONE_ATTACHVIEW_H = 400;
		  
		 /**
		  * Zero is also the fadetime for which MASKLayer.drawMask skips the tween and sets opacity
		  * at once.
		  */
		 public static final   int    NO_ANIMATION = 0;
		 
	   
	 public static final Rect2 PHONE_RECT1 =  Rect2.make((int)( 30),(int)(140),(int)(100),(int)(30));
	  	                               
	   
	 public static final Rect2 PHONE_RECT2 =  Rect2.make((int)(10),(int)(165),(int)(200),(int)(30));
	 public static final Rect2 PHONE_RECT3 =  Rect2.make((int)(10),(int)(185),(int)(200),(int)(30));
	 public static final Rect2 PHONE_RECT4 =  Rect2.make((int)(65),(int)(36),(int)(256),(int)(20));
	 public static final Rect2 PHONE_RECT5 =  Rect2.make((int)(30),(int)(100),(int)(220),(int)(50));
	 public static final Rect2 PHONE_RECT7 =  Rect2.make((int)(80),(int)(100),(int)(57),(int)(42));
	 public static final Rect2 PHONE_RECT8 =  Rect2.make((int)(100),(int)(100),(int)(50),(int)(72));
	
	 /**
	  * Each call builds a new Rect2 whose second argument is 120 plus 30 per index, the same 30
	  * given as the last argument: index 0 gives 120 and index 2 gives 180; any int is accepted,
	  * negatives included.
	  */
	 public static final Rect2 PHONE_RECT38(int index) 
	 {
		Activity activity = GameRenderer.activity;
	    return Rect2.make((int)(30), (int)(120+index*30), (int)(140), (int)(30));
	 }
	 /**
	  * Each call builds a new Rect2 whose first argument steps by 140, the same as its third, so
	  * index 3 gives 420.
	  */
	 public static final Rect2 PHONE_RECT47(int index) 
	 {
		Activity activity = GameRenderer.activity;
		return Rect2.make((int)(0+index*140), (int)(0), (int)(140), (int)(80));
	 }
	
	 public static final Rect2 PHONE_RECT9 =  Rect2.make((int)(0),(int)(0),(int)(50),(int)(72));
	 public static final Rect2 PHONE_RECT10 =  Rect2.make((int)(50),(int)(0),(int)(50),(int)(72));
	
	 public static final Rect2 PHONE_RECT11 =  Rect2.make((int)(16),(int)(95),(int)(180),(int)(40));
	 public static final Rect2 PHONE_RECT12 =  Rect2.make((int)(16),(int)(130),(int)(180),(int)(40));
	
	 public static final Rect2 PHONE_RECT13 =  Rect2.make((int)(5),(int)(270),(int)(240),(int)(40));
	
	 public static final Rect2 PHONE_RECT14 =  Rect2.make((int)(15),(int)(105),(int)(11),(int)(14));
	 public static final Rect2 PHONE_RECT15 =  Rect2.make((int)(15),(int)(135),(int)(11),(int)(14));
	
	 public static final Rect2 PHONE_RECT16 =  Rect2.make((int)(40),(int)(150),(int)(200),(int)(60));
	
	 /**
	  * Holds the same four values as PHONE_RECT7 but is a separate object; likewise PHONE_RECT34
	  * repeats PHONE_RECT18, and PHONE_RECT35 and PHONE_RECT37 repeat PHONE_RECT26, so editing one
	  * leaves its twin unchanged.
	  */
	 public static final Rect2 PHONE_RECT17 =  Rect2.make((int)(80),(int)(100),(int)(57),(int)(42));
	 public static final Rect2 PHONE_RECT18 =  Rect2.make((int)(44),(int)(79),(int)(109),(int)(80));
	 
	 public static final Rect2 PHONE_RECT19 =  Rect2.make((int)(16),(int)90,(int)(100),(int)(30));
	 public static final Rect2 PHONE_RECT20 =  Rect2.make((int)(16),(int)(125),(int)(160),(int)(30));
	
	 public static final Rect2 PHONE_RECT21 =  Rect2.make((int)(16),(int)(160),(int)(180),(int)(30));
	 public static final Rect2 PHONE_RECT22 =  Rect2.make((int)(16),(int)(90),(int)(200),(int)(30));
	 public static final Rect2 PHONE_RECT23 =  Rect2.make((int)(16),(int)(125),(int)(220),(int)(30));
	 public static final Rect2 PHONE_RECT24 =  Rect2.make((int)(10),(int)(160),(int)(230),(int)(40));
	
	 public static final Rect2 PHONE_RECT25 =  Rect2.make((int)(30),(int)(150),(int)(120),(int)(30));
	 public static final Rect2 PHONE_RECT26 =  Rect2.make((int)(30),(int)(120),(int)(120),(int)(30));
	 
	 public static final Rect2 PHONE_RECT27 =  Rect2.make((int)(10),(int)(200),(int)(230),(int)(60)); 
	 /**
	  * These four form a two-by-two pattern: first arguments 28 and 114, second arguments 80 and
	  * 166, both stepping by 86, each with 52 and 52 as the last pair.
	  */
	 public static final Rect2 PHONE_RECT28 =  Rect2.make((int)(28),(int)80,(int)(52),(int)(52));
	 public static final Rect2 PHONE_RECT29 =  Rect2.make((int)(114),(int)80,(int)(52),(int)(52));
	 public static final Rect2 PHONE_RECT30 =  Rect2.make((int)(28),(int)(166),(int)(52),(int)(52));
	 public static final Rect2 PHONE_RECT31 =  Rect2.make((int)(114),(int)(166),(int)(52),(int)(52));
	
	 public static final Rect2 PHONE_RECT32 =  Rect2.make((int)(30),(int)(155),(int)(140),(int)(60));
	 
	 public static final Rect2 PHONE_RECT33 =  Rect2.make((int)(20),(int)(140),(int)(230),(int)(60));
	 public static final Rect2 PHONE_RECT34 =  Rect2.make((int)(44),(int)(79),(int)(109),(int)(80));
	 public static final Rect2 PHONE_RECT35 =  Rect2.make((int)(30),(int)(120),(int)(120),(int)(30));
	 public static final Rect2 PHONE_RECT36 =  Rect2.make((int)(30),(int)(150),(int)(120),(int)(30));
	 public static final Rect2 PHONE_RECT37 =  Rect2.make((int)(30),(int)(120),(int)(120),(int)(30));
	  
	 public static final Rect2 PHONE_RECT39 =  Rect2.make((int)(30),(int)(16),(int)(120),(int)(30));
	 public static final Rect2 PHONE_RECT40 =  Rect2.make((int)(30),(int)(50),(int)(120),(int)(30));
	 
	 public static final Rect2 PHONE_RECT41 =  Rect2.make((int)(30),(int)(16),(int)(60),(int)(30));
	 public static final Rect2 PHONE_RECT42 =  Rect2.make((int)(30),(int)(50),(int)(60),(int)(30));
	 
	 /**
	  * PHONE_RECT43, 44 and 45 hold the same values as PHONE_RECT41, 39 and 42 respectively.
	  */
	 public static final Rect2 PHONE_RECT43 =  Rect2.make((int)(30),(int)(16),(int)(60),(int)(30));
	 public static final Rect2 PHONE_RECT44 =  Rect2.make((int)(30),(int)(16),(int)(120),(int)(30));
	 public static final Rect2 PHONE_RECT45 =  Rect2.make((int)(30),(int)(50),(int)(60),(int)(30));
	 
	 public static final Rect2 PHONE_RECT46 =  Rect2.make((int)(18),(int)(70),(int)(166),(int)(80));
	 
	 public static final Rect2 PHONE_RECT48 =  Rect2.make((int)(36),(int)(140),(int)(200),(int)(60));
	 
	 public static final Rect2 PHONE_RECT49 =  Rect2.make((int)(10),(int)(10),(int)(210),(int)(100));
	 
	 public static final Rect2 PHONE_RECT50 =  Rect2.make((int)(10),(int)(0),(int)(220),(int)(100));
	 public static final Rect2 PHONE_RECT51 =  Rect2.make((int)(10),(int)(0),(int)(40),(int)(40));
	 public static final Rect2 PHONE_RECT52 =  Rect2.make((int)(10),(int)(0),(int)(40),(int)(40));
	 /**
	  * First arguments 18, 0 and 36 step by 18, equal to the third argument, so ordered by first
	  * argument the sequence is RECT54, RECT53, RECT55.
	  */
	 public static final Rect2 PHONE_RECT53 =  Rect2.make((int)(18),(int)(0),(int)(18),(int)(18));
	 public static final Rect2 PHONE_RECT54 =  Rect2.make((int)(0),(int)(0),(int)(18),(int)(18));
	 public static final Rect2 PHONE_RECT55 =  Rect2.make((int)(36),(int)(0),(int)(18),(int)(18));
	  
	 /**
	  * 143 plus 27 is 170, exactly the first argument of PHONE_RECT61.
	  */
	 public static final Rect2 PHONE_RECT60 =  Rect2.make((int)143,(int)(20),(int)27,(int)20);
	 public static final Rect2 PHONE_RECT61 =  Rect2.make((int)170,(int)(20),(int)28,(int)20); 
	  
	 public static final Rect2 PHONE_MES_COMMA      =  Rect2.make((int)(305),(int)( 95),(int)(25),(int)(25));  
 	
	 public static final Rect2  PHONEMAIL_RECT1=Rect2.make((int)(182),(int)(3),(int)(19),(int)(19));
	 
	 /**
	  * First arguments of RECT2 to RECT6 are 96, 0, 24, 72 and 48, five values 24 apart with a 19
	  * by 19 last pair; sorted by first argument the order is 3, 4, 6, 5, 2.
	  */
	 public static final Rect2  PHONEMAIL_RECT2=Rect2.make((int)(96),(int)0,(int)(19),(int)(19));
	 public static final Rect2  PHONEMAIL_RECT3=Rect2.make((int)(0),(int)0,(int)(19),(int)(19));
	 public static final Rect2  PHONEMAIL_RECT4=Rect2.make((int)(24),(int)0,(int)(19),(int)(19));
	  public static final Rect2  PHONEMAIL_RECT5=Rect2.make((int)(72),(int)0,(int)(19),(int)(19));
	  public static final Rect2  PHONEMAIL_RECT6=Rect2.make((int)(48),(int)0,(int)(19),(int)(19));

	 /**
	  * RECT7 and RECT10 differ only in their first argument, 27 against 22, and RECT8 and RECT11
	  * differ only in their third, 300 against 160.
	  */
	 public static final Rect2  PHONEMAIL_RECT7=Rect2.make((int)(27),(int)(0),(int)(300),(int)(20));
	 public static final Rect2  PHONEMAIL_RECT8=Rect2.make((int)(22),(int)(19),(int)(300),(int)(200));
	 public static final Rect2  PHONEMAIL_RECT9=Rect2.make((int)(22),(int)38,(int)(160),(int)(200));
	 public static final Rect2  PHONEMAIL_RECT10=Rect2.make((int)(22),(int)0,(int)(300),(int)20);
	 public static final Rect2  PHONEMAIL_RECT11=Rect2.make((int)(22),(int)(19),(int)(160),(int)(200)); 
}
