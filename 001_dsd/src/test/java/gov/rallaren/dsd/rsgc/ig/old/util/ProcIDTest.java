package gov.rallaren.dsd.rsgc.ig.old.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * JUnit test fixture for the ProcID class.
 * @see gov.rallaren.dsd.rsgc.ig.old.util.ProcID
 **/
public class ProcIDTest
  extends TestCase {

  /**
   * Standard JUnit 3 constructor taking the test name.
   */
  public ProcIDTest(String name) {
    super(name);
  }

  protected void setUp() {

  }

  /**
   * This placeholder always passes.
   */
  public void testNothing() {

  }

  public static Test suite() {
    return new TestSuite(ProcIDTest.class);
  }

}
