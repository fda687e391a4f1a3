/*
 * Implements the string mapping by lower-casing the input with the JVM default locale; a null
 * input throws NullPointerException.
 */
package com.cynorix.commons.util.devicemap.transformer;

public class TransformerLowerCase implements Transformer {

  @Override
  public String transform(String value) {
    return value.toLowerCase();
  }
  
  @Override
  public String toString() {
    return "TransformerLowerCase";
  }

}
