// Stand-in for the InMobi ad SDK's user id provider (outside code): only the type an ad request carries.
package com.inmobi.commons.core.utilities.uid;

public final class UidProvider {
}
