/*
 * Holds a group view as an immutable sorted member set paired with a view id. Views order by view
 * id alone, so two views with different members but equal ids compare as equal.
 */
package gov.rallaren.dsd.rsgc.ig.common;

import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.api.ViewId;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class IGView implements View,Comparable {
  private static Set EMPTY_SET = Collections.unmodifiableSet(new TreeSet());
  public static IGView DEFAULT_IG_VIEW = new IGView();

  private Set     members;
  private ViewId  viewId;

  public IGView() {
    members = EMPTY_SET;
    viewId = ViewId.DEFAULT_VIEW_ID;
  }

  public IGView(Set members, ViewId viewId) {
    if (members == null || viewId == null) {
      throw new IllegalArgumentException();
    }
    // Copying into a TreeSet sorts the members and detaches the view from later changes to the
    // caller's set.
    this.members = Collections.unmodifiableSortedSet(new TreeSet(members));
    this.viewId = viewId;
  }

  public Set members() {
    return members;
  }

  public boolean containsMember(Object member) {
    return members.contains(member);
  }

  public ViewId viewId() {
    return viewId;
  }

  public int compareTo(Object obj) {
    return viewId.compareTo(((IGView)obj).viewId);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append('[');
    sb.append(members);
    sb.append(',');
    sb.append(viewId);
    sb.append(']');
    return sb.toString();
  }
}
