/*
 * MIDlet entry point: the constructor builds the GameCanvas and keeps a static instance, startApp
 * shows that canvas and starts its thread, and exitApp stops the canvas, destroys the MIDlet and
 * clears the instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Baby extends MIDlet 
{
   private GameCanvas canvas;
   private static Baby instance;
    
   public Baby()
   {
      super();
      canvas = new GameCanvas();
      instance = this;
   }

   public void startApp()
   {
      Display.getDisplay(this).setCurrent(canvas);
      canvas.startThread();
   }

   public void pauseApp()
   {
   }

   public void destroyApp(boolean unconditional)
   {
   }

   /**
    * Needs a constructed instance, because every step after stopRunning goes through it.
    */
   public static void exitApp()
   {
      GameCanvas.stopRunning();
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
}
