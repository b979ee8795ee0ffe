/*
 * Carries a group View through the stack; every constructor throws IllegalArgumentException on a
 * null view, so getView never returns null. IGLayer compares the member sets of views to decide
 * state changes.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;

public class ViewEvent
  extends GenericProcessEvent
{
  private View view;

  public ViewEvent(View view)
  {
    if (view == null) throw new IllegalArgumentException();
    this.view = view;
  }

  public ViewEvent(ProcessId pid, View view)
  {
    // The super call checks the process id first, so a null id fails before the view is checked.
    super(pid);
    if (view == null) throw new IllegalArgumentException();
    this.view = view;
  }

  public ViewEvent(ProcessId pid, ProcessGroupId pgid, View view)
  {
    super(pid, pgid);
    if (view == null) throw new IllegalArgumentException();
    this.view = view;
  }

  public View getView()
  {
    return view;
  }

  public String toString()
  {
    return "ViewEvent: " + super.toString() + " view = [" + view + "]";
  }
}
