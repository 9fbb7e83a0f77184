package sybenia;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Splash screen used by Splash: shows an image in an undecorated window centred on the screen
 * while the main class is started.
 */
public class SplashWindow
{
    private static JWindow
        splashWindow;

    public static void splash(URL imageURL)
    {
        splashWindow = new JWindow();
        splashWindow.getContentPane().add(new JLabel(new ImageIcon(imageURL)));
        splashWindow.pack();
        // null centres the window on the screen, after pack() so its size is known
        splashWindow.setLocationRelativeTo(null);
        splashWindow.setVisible(true);
    }

    /**
     * Runs the static main method of className by reflection.
     */
    public static void invokeMain(String className, String[] args)
    {
        try
        {
            Class.forName(className).getMethod("main", String[].class).invoke(null, (Object)args);
        }
        catch (ReflectiveOperationException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void disposeSplash()
    {
        splashWindow.dispose();
    }
}
