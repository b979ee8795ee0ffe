/*
 * Command-line tool that generates Diffie-Hellman parameters for a requested prime size and
 * exponent size and writes their encoded form to the named file.
 */
package gov.rallaren.dsd.rsgc.sgl;

import java.io.FileOutputStream;
import java.security.AlgorithmParameterGenerator;

import javax.crypto.spec.DHGenParameterSpec;

public class PrimeGenerator {

  public static void main(String args[]) {

    try {

      // Exactly three arguments are required: the file name, then the two sizes; otherwise it
      // prints usage and returns without creating a file.
      if(args.length != 3) {
        System.out.println("Usage: ./PrimeGenerator filename primeSize exponentSize     (512 and 8 are good)");
        return;
      }

      int primeSize = Integer.parseInt(args[1]);
      int exponentSize = Integer.parseInt(args[2]);

      // generate a DH parameter set suitable for a DH context.
      AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("DH");
      // DHGenParameterSpec takes the prime size in bits first, then the private exponent size in
      // bits.
      apg.init(new DHGenParameterSpec(primeSize, exponentSize));

      FileOutputStream fos = new FileOutputStream(args[0]);
      // getEncoded returns the parameters in their primary encoding format.
      fos.write(apg.generateParameters().getEncoded());
      fos.close();

    } catch(Exception ex) {
      // Any failure, such as a non-numeric size or an I/O error, prints the exception and exits
      // with status -1.
      System.out.println("MAIN Exception: " + ex);
      System.exit(-1);
    }

  }

}
