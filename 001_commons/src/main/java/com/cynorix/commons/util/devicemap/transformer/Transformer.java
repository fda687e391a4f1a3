/*
 * Declares a single operation that maps one string value to another.
 */
package com.cynorix.commons.util.devicemap.transformer;

public interface Transformer {
  
  public String transform(String value);
}
