/*
 * Null checks that throw NullPointerException with a formatted message. All three public methods
 * pass shouldThrow as true, so they either return or throw.
 */
package org.galvalor.stark.interstitial.common;

import java.util.IllegalFormatException;

public final class Preconditions2 {

  public static void checkNotNull(Object reference) {
    checkCondition(reference, true, "Object can not be null.", "");
  }

  public static void checkNotNull(Object reference, String errorMessageTemplate) {
    checkCondition(reference, true, errorMessageTemplate, "");
  }

  public static void checkNotNullWithMessage(Object reference, String errorMessageTemplate) {
    checkCondition(reference, true, errorMessageTemplate, "");
  }

  private static boolean checkCondition(Object reference, boolean shouldThrow,
      String errorMessageTemplate, Object... errorMessageArgs) {
    if (reference != null) {
      return true;
    }
    // The message is built only on the failing path, so successful checks do no formatting work.
    String message = formatMessage(errorMessageTemplate, errorMessageArgs);
    if (shouldThrow) {
      throw new NullPointerException(message);
    }
    return false;
  }


  private static String formatMessage(String errorMessageTemplate, Object... errorMessageArgs) {
    // A null template becomes "null". The "" argument fills a single %s if the template has one,
    // and a template that String.format rejects is returned unchanged.
    String s = String.valueOf(errorMessageTemplate);
    try {
      return String.format(s, errorMessageArgs);
    } catch (IllegalFormatException e) {
      return s;
    }
  }
}
