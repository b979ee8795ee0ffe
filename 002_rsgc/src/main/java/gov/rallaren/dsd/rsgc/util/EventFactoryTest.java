/*
 * Gathers this class's public test methods into a JUnit suite through suite(), which passes
 * EventFactoryTest.class for reflection.
 */
package gov.rallaren.dsd.rsgc.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class EventFactoryTest
  extends TestCase {

  public EventFactoryTest(String name) {
    super(name);
  }

  protected void setUp() {

  }

  public void testCreateNodeHelloEvent() {

  }

  public static Test suite() {
    return new TestSuite(EventFactoryTest.class);
  }

}
