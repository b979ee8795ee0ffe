/*
 * Links layers into a stack. The lower layer is held strongly and the upper one only weakly, so
 * getUpperLayer returns null once an upper layer with no other strong reference is collected.
 */
package gov.rallaren.dsd.rsgc.util;

import java.lang.ref.WeakReference;

public abstract class Layer implements SendEventListener, ReceiveEventListener {

  private Layer downLayer;
  private WeakReference upLayer = new WeakReference(null);

  public final Layer setLowerLayer(Layer downLayer) {
    Layer ret = this.downLayer;
    this.downLayer = downLayer;
    return ret;
  }

  public final Layer getLowerLayer() {
    return downLayer;
  }

  public final Layer setUpperLayer(Layer upLayer) {
    Layer ret = (Layer)this.upLayer.get();
    this.upLayer = new WeakReference(upLayer);
    return ret; 
  }

  public final Layer getUpperLayer() {
    return (Layer)upLayer.get();
  }

}
