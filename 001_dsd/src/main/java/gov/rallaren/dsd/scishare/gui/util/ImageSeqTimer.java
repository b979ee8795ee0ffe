package gov.rallaren.dsd.scishare.gui.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Creates an animation by updating frames in a timer; used to show
 * file transfer process.
 */

public class ImageSeqTimer implements ActionListener {

  private ImageSQPanel imageSQPanel;
  /**
   * Static, so all instances share one frame counter and one frozen flag. It starts at -1 and
   * indexes no image until the first tick.
   */
  private static int frameNumber = -1;
  private int delay;
  static boolean frozen = false;

  private Timer timer;

  /**
   * Builds the animation; creates a timer object that updates a list of images.
   * @param container the container in which to place this object
   * @param images the array of images that will be traversed
   * @param xPos the X position of the object
   * @param yPos the Y position of the object
   * @param width the width of the object
   * @param height the height of the object
   */
  public void buildUI(Container container, Image[] images, int xPos, int yPos, int width, int height) {
    int fps = 5;
    //Set up timer, initial delays, and timer coalescing.
    delay = (fps > 0) ? (1000 / fps) : 100;
    timer = new Timer(delay, this);
    // The first frame comes at once on start; coalescing merges queued ticks when painting falls
    // behind.
    timer.setInitialDelay(0);
    timer.setCoalesce(true);

    imageSQPanel = new ImageSQPanel(this, images, xPos, yPos, width, height);
    container.add(imageSQPanel, BorderLayout.CENTER);

    //Add a listener for mouse clicks to pause and resume animation.
    imageSQPanel.addMouseListener(new MouseAdapter() {
      // Each click toggles the animation. While frozen, startAnimation does nothing, so start()
      // cannot resume it; only another click can.
      public void mousePressed(MouseEvent e) {
        if (frozen) {
          //Resume animation.
          frozen = false;
          startAnimation();
        } else {
          //Pause animation.
          frozen = true;
          stopAnimation();
        }
      }
    });
  }

  public void start() {
    startAnimation();
  }

  public void stop() {
    stopAnimation();
  }

  //Start animation, if it's not already running.
  public synchronized void startAnimation() {
    if (frozen) {
      //Do nothing.  The user has requested that we
      //stop changing the image.
    } else {
      //Start changing the image.
      if (timer == null)
        return;
      if (!timer.isRunning()) {
        timer.start();
      }
    }
  }

  //Stop animation if it's not already stopped.
  public synchronized void stopAnimation() {
    if (timer == null)
      return;
    if (timer.isRunning()) {
      timer.stop();
    }
  }

  //Respond to timer event; update the image and repaint.
  public void actionPerformed(ActionEvent e) {
    // Runs on the event dispatch thread, like the paint that reads the counter.
    frameNumber++;
    imageSQPanel.repaint();
  }

  static class ImageSQPanel extends JPanel {

    Image[] images;
    int xPos = 0;
    int yPos = 0;
    int width = 0;
    int height = 0;
    private final ImageSeqTimer owner;

    public ImageSQPanel(ImageSeqTimer owner, Image[] images, int xPos, int yPos, int width, int height) {
      this.owner = owner;
      this.images = images;
      this.xPos = xPos;
      this.yPos = yPos;
      this.width = width;
      this.height = height;
    }

    @Override
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      try {
        // The modulo keeps the index within the array. At -1 it stays negative and the exception
        // is caught.
        g.drawImage(images[frameNumber % images.length], this.xPos, this.yPos, width, height, Color.blue, this);
        // Resetting at 20 keeps the counter small; the modulo still picks the right image.
        if (frameNumber == 20)
          frameNumber = 0;
      } catch (ArrayIndexOutOfBoundsException e) {
        // Nothing to draw before the first timer tick
      }
    }

  }
}
