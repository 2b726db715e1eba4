/*
 * Pig eval function that ignores its input and returns a pseudo-random long from 0 up to, but not
 * including, 40000.
 */
package com.linkedin.pinot.hadoop.udfs;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

public class RandNum extends EvalFunc<Long> {
  private static long min = 0;
  private static long max = 40000;

  @Override
  public Long exec(Tuple tuple)
      throws IOException {
    return min + (long) (Math.random() * ((max - min)));
  }
}
