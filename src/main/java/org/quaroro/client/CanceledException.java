/*
 * IOException the client throws once its cancelled flag is set, so cancellation follows the
 * ordinary I/O error paths.
 */
package org.quaroro.client;

import java.io.IOException;

public class CanceledException extends IOException {

}
