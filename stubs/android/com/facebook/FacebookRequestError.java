// Stand-in for the Facebook SDK 3.x FacebookRequestError (the stand-in requests never fail).
package com.facebook;

/**
 * Empty, while the SDK class holds the error code and message.
 */
public final class FacebookRequestError {
}
