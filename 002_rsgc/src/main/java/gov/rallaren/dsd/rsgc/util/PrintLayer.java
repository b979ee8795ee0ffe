/*
 * Prints each event with the layer's name and passes it on: sends go to the lower layer and
 * receives to the upper layer. It prints a notice instead when the stack ends.
 */
package gov.rallaren.dsd.rsgc.util;

/**
 * A simple test layer that prints received events and then forwards
 * accordingly.
 **/
public class PrintLayer extends Layer {

  private String name;


  public PrintLayer() {
    this("unnamed");
  }

  public PrintLayer(String name) {
    this.name = name;
  }


  public void onSendEvent(Event event) throws RSGCException {
    System.out.println(name + " - Received from above:\n" + event);
    Layer downLayer = getLowerLayer();
    if(downLayer != null) {
      downLayer.onSendEvent(event);
    }else {
      System.out.println(name + " - Not forwarding down");
    }
  }

  public void onReceiveEvent(Event event) throws RSGCException {
    System.out.println(name + " - Received from below:\n" + event);
    // The upper link is weak, so it can be null even after setUpperLayer was called.
    Layer upLayer = getUpperLayer();
    if(upLayer != null) {
      upLayer.onReceiveEvent(event);
    }else {
      System.out.println(name + " - Not forwarding up");
    }
  }

}
