/*
 * Holds a main method with an empty body, so running it returns at once.
 */
package gov.rallaren.dsd.rsgc.sgl;

public class DynamicGDHTest {


  public static void main(String args[]) {
  }

}
