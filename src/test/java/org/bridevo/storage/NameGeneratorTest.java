package org.bridevo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameGeneratorTest {

  @Test
  public void buildsALowercaseNameOfTheLengthAskedFromTheSameBytesAlike() {
    byte[] seed = {12, -3, 99, 41, -128, 7, 64, 5, 33, 90};
    String name = new NameGenerator().generate(seed, 9);
    assertEquals(9, name.length());
    assertTrue(name.matches("[a-z]+"));
    assertEquals(name, new NameGenerator().generate(seed, 9));
  }
}
