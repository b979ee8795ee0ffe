/*
 * View that pairs a read-only set of members with a ViewId; DEFAULT_VIEW has no members and uses
 * ViewId.DEFAULT_VIEW_ID.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.api.ViewId;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class NDv2View
  implements gov.rallaren.dsd.rsgc.api.View
{

  // Set before DEFAULT_VIEW, whose constructor reads it.
  private static Set EMPTY_SET = Collections.unmodifiableSet(new TreeSet());

  public static NDv2View DEFAULT_VIEW = new NDv2View();

  private Set members ;
  private ViewId viewId ;

  public NDv2View() {
    // Every view made with the no-argument constructor shares the same empty unmodifiable set.
    this.members = EMPTY_SET;
    this.viewId = ViewId.DEFAULT_VIEW_ID;
  }

  public NDv2View(Set members, ViewId vid) {
    if ( members == null || vid == null ) throw new IllegalArgumentException();
    // The set is wrapped rather than copied, so later changes the caller makes to it still show
    // through members(); a null set or id is rejected.
    this.members = Collections.unmodifiableSet(members);
    this.viewId  = vid;
  }

  public java.util.Set members() {
    return this.members;
  }

  public gov.rallaren.dsd.rsgc.api.ViewId viewId() {
    return viewId;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("NDv2View: members = [").append(members).append("]");
    buf.append(" viewId = [").append(viewId).append("]");
    return buf.toString();
  }
}
