package sybenia;

public class Splash {

  /**
   * Alternative entry point that shows a splash image before starting sybenia.Main.
   */
  public static void main(String[] args) {
    // Show the splash screen
    SplashWindow.splash(Splash.class.getResource("splash/splash_img.gif"));
    // Instantiate the real application
    SplashWindow.invokeMain("sybenia.Main",
            args);
    // Dispose the splash screen
    SplashWindow.disposeSplash();    
  }
  
}
